package renvolia.mobile.framework;

/**
 * A unit of work that produces a Response (CommRequest).
 */
public interface IRunnable
{
	Response Run();
}
