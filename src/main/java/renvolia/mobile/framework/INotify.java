package renvolia.mobile.framework;

/**
 * Receives the Response of an asynchronous call; the context carries the caller's cookie back.
 */
public interface INotify
{
	void Notify(ExecutionContext context, Response response);
}
