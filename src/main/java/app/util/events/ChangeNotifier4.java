/*
 * Each fire builds its own Delivery holding the four values, so listeners reached later through an
 * executor or a resume see that firing's values.
 */
package app.util.events;

/** Hands each set of 4 values it is given to its listeners. */
public class ChangeNotifier4<T1, T2, T3, T4> extends Signal<Listener4<T1, T2, T3, T4>>
{
	public void fire(final T1 v1, final T2 v2, final T3 v3, final T4 v4)
	{
		send(new Delivery<Listener4<T1, T2, T3, T4>>()
		{
			@Override
			public void deliver(Listener4<T1, T2, T3, T4> callback)
			{
				callback.onEvent(v1, v2, v3, v4);
			}
		});
	}
}
