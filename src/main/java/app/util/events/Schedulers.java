/*
 * Hands out Executor instances for Signal.subscribe: one that runs a task inline, and a lazily
 * built one bound to the main looper.
 */
package app.util.events;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where a listener is called: on the thread that fires, or on the main thread.
 */
public final class Schedulers
{
	private static final Executor IMMEDIATE = new Executor()
	{
		@Override
		public void execute(Runnable task)
		{
			task.run();
		}
	};

	private static Executor mainThread;

	private Schedulers()
	{
	}

	public static Executor defaultScheduler()
	{
		return IMMEDIATE;
	}

	/**
	 * Runs at once when already on the main thread, else posts to the main looper.
	 */
	public static synchronized Executor mainThread()
	{
		if (mainThread == null)
		{
			final Handler handler = new Handler(Looper.getMainLooper());
			mainThread = new Executor()
			{
				@Override
				public void execute(Runnable task)
				{
					// On a thread without a looper, myLooper is null, so the task is posted; a
					// task run inline here can overtake tasks already posted.
					if (Looper.myLooper() == Looper.getMainLooper())
					{
						task.run();
					}
					else
					{
						handler.post(task);
					}
				}
			};
		}
		return mainThread;
	}
}
