/*
 * fire sends one Delivery that calls invoke on each listener; no value is carried.
 */
package app.util.events;

/** Notifies its listeners that something happened. */
public class ChangeNotifier extends Signal<VoidCallback>
{
	public void fire()
	{
		send(new Delivery<VoidCallback>()
		{
			@Override
			public void deliver(VoidCallback callback)
			{
				callback.invoke();
			}
		});
	}
}
