/*
 * fire freezes its nine values in a Delivery; Signal.send either holds it while the notifier is
 * paused or hands it to each subscription, which runs onEvent on the firing thread or on its
 * executor.
 */
package app.util.events;

/** Hands each set of 9 values it is given to its listeners. */
public class ChangeNotifier9<T1, T2, T3, T4, T5, T6, T7, T8, T9> extends Signal<Listener9<T1, T2, T3, T4, T5, T6, T7, T8, T9>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3, final T4 v4, final T5 v5, final T6 v6, final T7 v7, final T8 v8, final T9 v9)
	{
		send(new Delivery<Listener9<T1, T2, T3, T4, T5, T6, T7, T8, T9>>()
		{
			@Override
			public void deliver(Listener9<T1, T2, T3, T4, T5, T6, T7, T8, T9> callback)
			{
				callback.onEvent(v1, v2, v3, v4, v5, v6, v7, v8, v9);
			}
		});
	}
}
