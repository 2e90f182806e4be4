/*
 * fire wraps the three values in one Delivery that calls onEvent on each listener, with the values
 * in argument order.
 */
package app.util.events;

/** Hands each set of 3 values it is given to its listeners. */
public class ChangeNotifier3<T1, T2, T3> extends Signal<Listener3<T1, T2, T3>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3)
	{
		send(new Delivery<Listener3<T1, T2, T3>>()
		{
			@Override
			public void deliver(Listener3<T1, T2, T3> callback)
			{
				callback.onEvent(v1, v2, v3);
			}
		});
	}
}
