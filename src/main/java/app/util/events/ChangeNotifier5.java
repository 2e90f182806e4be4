/*
 * fire captures the five values in a Delivery passed to Signal.send, which calls onEvent on each
 * subscribed listener, or holds the Delivery while paused.
 */
package app.util.events;

/** Hands each set of 5 values it is given to its listeners. */
public class ChangeNotifier5<T1, T2, T3, T4, T5> extends Signal<Listener5<T1, T2, T3, T4, T5>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3, final T4 v4, final T5 v5)
	{
		send(new Delivery<Listener5<T1, T2, T3, T4, T5>>()
		{
			@Override
			public void deliver(Listener5<T1, T2, T3, T4, T5> callback)
			{
				callback.onEvent(v1, v2, v3, v4, v5);
			}
		});
	}
}
