/*
 * The pair is captured in the Delivery, so a firing that is held while paused or posted to an
 * executor still carries its own values.
 */
package app.util.events;

/** Hands each pair of values it is given to its listeners. */
public class ChangeNotifier2<A, B> extends Signal<PairCallback<A, B>>
{
	public void fire(final A first, final B second)
	{
		send(new Delivery<PairCallback<A, B>>()
		{
			@Override
			public void deliver(PairCallback<A, B> callback)
			{
				callback.onPair(first, second);
			}
		});
	}
}
