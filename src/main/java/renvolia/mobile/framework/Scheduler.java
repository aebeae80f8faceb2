package renvolia.mobile.framework;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs an ICustomRunnable on its own timer thread, once after a delay or repeatedly with a period;
 * the runnable gets the timer thread's id. The object is also used by Application as a lock.
 */
public class Scheduler
{
	private final ICustomRunnable _runnable;
	private final Timer _timer;
	private volatile boolean _cancelled = false;

	/** One run after delayMs milliseconds. */
	public Scheduler(ICustomRunnable runnable, long delayMs)
	{
		this(runnable, delayMs, 0);
	}

	/** A first run after delayMs milliseconds, then one every periodMs milliseconds (one run only when periodMs <= 0). */
	public Scheduler(ICustomRunnable runnable, long delayMs, long periodMs)
	{
		_runnable = runnable;
		// The timer thread is a daemon, so a pending or periodic task does not keep the process
		// alive. Each Scheduler owns one thread.
		_timer = new Timer("Scheduler", true);

		TimerTask task = new TimerTask()
		{
			@Override
			public void run()
			{
				try
				{
					_runnable.runTask(Thread.currentThread().getId());
				}
				catch (Exception e)
				{
					// A failing run must not end the timer, or a periodic task would stop for good.
					RenvoliaException.InnerException(e);
				}
			}
		};

		// A negative delay is clamped to 0 because Timer.schedule rejects it. A period of 0 or
		// less schedules a single run.
		if (periodMs > 0)
			_timer.schedule(task, Math.max(0, delayMs), periodMs);
		else
			_timer.schedule(task, Math.max(0, delayMs));
	}

	/** Stops further runs; a run in progress finishes. */
	public void cancel()
	{
		_cancelled = true;
		// Timer.cancel discards the scheduled runs but lets a run in progress finish.
		_timer.cancel();
	}

	/** True once cancel() was called (a one-shot that simply ran is not cancelled). */
	public boolean isCancelled()
	{
		return _cancelled;
	}
}
