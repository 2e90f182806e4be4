/*
 * fire wraps its seven values in a Delivery, and Signal decides when, and on which thread, each
 * listener's onEvent runs with them.
 */
package app.util.events;

/** Hands each set of 7 values it is given to its listeners. */
public class ChangeNotifier7<T1, T2, T3, T4, T5, T6, T7> extends Signal<Listener7<T1, T2, T3, T4, T5, T6, T7>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3, final T4 v4, final T5 v5, final T6 v6, final T7 v7)
	{
		send(new Delivery<Listener7<T1, T2, T3, T4, T5, T6, T7>>()
		{
			@Override
			public void deliver(Listener7<T1, T2, T3, T4, T5, T6, T7> callback)
			{
				callback.onEvent(v1, v2, v3, v4, v5, v6, v7);
			}
		});
	}
}
