package renvolia.mobile.framework;

/**
 * Receives the Response of a call made for the slide menu; same shape as INotify.
 */
public interface INotifyForSlideMenu
{
	void Notify(ExecutionContext context, Response response);
}
