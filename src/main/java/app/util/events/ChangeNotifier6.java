/*
 * fire captures its six values in a Delivery and hands it to Signal.send; each listener then gets
 * onEvent with them in the same order, on its own executor.
 */
package app.util.events;

/** Hands each set of 6 values it is given to its listeners. */
public class ChangeNotifier6<T1, T2, T3, T4, T5, T6> extends Signal<Listener6<T1, T2, T3, T4, T5, T6>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3, final T4 v4, final T5 v5, final T6 v6)
	{
		send(new Delivery<Listener6<T1, T2, T3, T4, T5, T6>>()
		{
			@Override
			public void deliver(Listener6<T1, T2, T3, T4, T5, T6> callback)
			{
				callback.onEvent(v1, v2, v3, v4, v5, v6);
			}
		});
	}
}
