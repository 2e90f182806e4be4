/*
 * Signal registers a remover for each subscription here and routes every call through deliver, so
 * this class alone decides whether a listener runs now, waits in held, or is cut off by clear.
 */
package app.util.events;

import java.util.ArrayList;
import java.util.List;

/**
 * A scope for listeners: each listener subscribed under a Lifecycle gets its values until the
 * Lifecycle is cleared. While paused, deliveries to its listeners are held, and resume delivers
 * them in order.
 */
public class Lifecycle
{
	private final List<Runnable> removers = new ArrayList<Runnable>();
	private final List<Runnable> held = new ArrayList<Runnable>();
	private boolean paused;
	private boolean setUp;
	private boolean destroyed;

	/**
	 * Drops every listener subscribed under this Lifecycle and every held delivery; it can be used
	 * again afterwards.
	 */
	public void clear()
	{
		List<Runnable> copy;
		synchronized (this)
		{
			// Removers run after the lock is released, since each one takes its own Signal's lock.
			copy = new ArrayList<Runnable>(removers);
			removers.clear();
			// paused and the needsSetup flag are left as they are.
			held.clear();
		}
		for (Runnable remover : copy)
		{
			remover.run();
		}
	}

	/**
	 * Clears this Lifecycle for good: later subscriptions under it are ignored.
	 */
	public void destroy()
	{
		synchronized (this)
		{
			// Set before clearing, so a subscribe racing with destroy is either refused or removed
			// by the clear.
			destroyed = true;
		}
		clear();
	}

	public synchronized void pause()
	{
		paused = true;
	}

	public void resume()
	{
		List<Runnable> copy;
		synchronized (this)
		{
			paused = false;
			copy = new ArrayList<Runnable>(held);
			held.clear();
		}
		for (Runnable delivery : copy)
		{
			delivery.run();
		}
	}

	/**
	 * True on the first call only: the owner sets up its listeners then, and later only resumes.
	 */
	public synchronized boolean needsSetup()
	{
		boolean first = !setUp;
		// setUp is never reset, not even by clear or destroy.
		setUp = true;
		return first;
	}

	synchronized boolean add(Runnable remover)
	{
		if (destroyed)
		{
			return false;
		}
		removers.add(remover);
		return true;
	}

	synchronized void remove(Runnable remover)
	{
		removers.remove(remover);
	}

	void deliver(Runnable delivery)
	{
		synchronized (this)
		{
			if (paused)
			{
				held.add(delivery);
				return;
			}
		}
		// Runs outside the lock, so a slow listener does not block other threads that deliver or
		// subscribe under this Lifecycle.
		delivery.run();
	}
}
