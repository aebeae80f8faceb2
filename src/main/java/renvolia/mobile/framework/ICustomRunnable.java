package renvolia.mobile.framework;

/**
 * A task run by a Scheduler: runTask gets the scheduler's id, and getSchdeulerThrdId tells which
 * scheduler the task belongs to.
 */
public interface ICustomRunnable
{
	void runTask(long id);

	long getSchdeulerThrdId();
}
