/*
 * Firing goes from send to each Subscription, then its Executor, then its Lifecycle's deliver,
 * then the Delivery. Two pause points sit on that path: this notifier's, before fan-out, and each
 * Lifecycle's, after the executor. Lists are copied under the lock and walked outside it, so
 * listeners may subscribe or unsubscribe while being called.
 */
package app.util.events;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * What every notifier shares: listeners subscribed under a Lifecycle, each called on its
 * Executor (the firing thread when none is given). While the notifier is paused, what it fires is
 * held and delivered, in order, on resume.
 */
public abstract class Signal<C>
{
	/** Calls one listener with the values of one firing. */
	protected interface Delivery<C>
	{
		void deliver(C callback);
	}

	private final class Subscription implements Runnable
	{
		final Lifecycle lifecycle;
		final C callback;
		final Executor executor;
		/**
		 * Volatile because it is cleared on the unsubscribing thread and read on whatever thread
		 * the executor or a resume runs the call on.
		 */
		volatile boolean active = true;

		Subscription(Lifecycle lifecycle, C callback, Executor executor)
		{
			this.lifecycle = lifecycle;
			this.callback = callback;
			this.executor = executor;
		}

		@Override
		public void run()
		{
			// Cleared first, so a call already queued on an executor or held by a paused Lifecycle
			// is dropped when it runs.
			active = false;
			synchronized (Signal.this)
			{
				subscriptions.remove(this);
			}
		}

		void send(final Delivery<C> delivery)
		{
			final Runnable call = new Runnable()
			{
				@Override
				public void run()
				{
					if (active)
					{
						delivery.deliver(callback);
					}
				}
			};
			Runnable scoped = new Runnable()
			{
				@Override
				public void run()
				{
					lifecycle.deliver(call);
				}
			};
			if (executor == null)
			{
				scoped.run();
			}
			else
			{
				executor.execute(scoped);
			}
		}
	}

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final List<Delivery<C>> held = new ArrayList<Delivery<C>>();
	private boolean paused;

	public void subscribe(Lifecycle lifecycle, C callback)
	{
		subscribe(lifecycle, callback, null);
	}

	public void subscribe(Lifecycle lifecycle, C callback, Executor executor)
	{
		Subscription subscription = new Subscription(lifecycle, callback, executor);
		synchronized (this)
		{
			// A destroyed Lifecycle refuses the remover, and the subscription is then dropped
			// without notice. The Lifecycle's lock is taken inside this one here; Lifecycle never
			// calls into a Signal while holding its own lock, so the two cannot deadlock.
			if (!lifecycle.add(subscription))
			{
				return;
			}
			subscriptions.add(subscription);
		}
	}

	/**
	 * Removes the listener subscribed under the given Lifecycle.
	 */
	public void unsubscribe(Lifecycle lifecycle, C callback)
	{
		List<Subscription> gone = new ArrayList<Subscription>();
		synchronized (this)
		{
			for (Subscription subscription : subscriptions)
			{
				// Matching is by identity of both Lifecycle and callback; every match, duplicates
				// included, is removed.
				if (subscription.lifecycle == lifecycle && subscription.callback == callback)
				{
					gone.add(subscription);
				}
			}
		}
		for (Subscription subscription : gone)
		{
			subscription.run();
			lifecycle.remove(subscription);
		}
	}

	/**
	 * Removes every listener subscribed under the given Lifecycle.
	 */
	public void unsubscribe(Lifecycle lifecycle)
	{
		List<Subscription> gone = new ArrayList<Subscription>();
		synchronized (this)
		{
			for (Subscription subscription : subscriptions)
			{
				if (subscription.lifecycle == lifecycle)
				{
					gone.add(subscription);
				}
			}
		}
		for (Subscription subscription : gone)
		{
			subscription.run();
			lifecycle.remove(subscription);
		}
	}

	public synchronized void pause()
	{
		paused = true;
	}

	public void resume()
	{
		List<Delivery<C>> copy;
		synchronized (this)
		{
			paused = false;
			copy = new ArrayList<Delivery<C>>(held);
			held.clear();
		}
		for (Delivery<C> delivery : copy)
		{
			// Replayed through send, so the deliveries reach whoever is subscribed at resume, not
			// at firing; pausing again mid-replay holds the rest.
			send(delivery);
		}
	}

	protected void send(Delivery<C> delivery)
	{
		List<Subscription> copy;
		synchronized (this)
		{
			if (paused)
			{
				held.add(delivery);
				return;
			}
			copy = new ArrayList<Subscription>(subscriptions);
		}
		for (Subscription subscription : copy)
		{
			subscription.send(delivery);
		}
	}
}
