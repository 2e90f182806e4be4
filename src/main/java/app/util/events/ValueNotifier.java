/*
 * fire captures the value in a Delivery, so a held or executor-posted call still gets that
 * firing's value.
 */
package app.util.events;

/** Hands each value it is given to its listeners. */
public class ValueNotifier<T> extends Signal<ValueCallback<T>>
{
	public void fire(final T value)
	{
		send(new Delivery<ValueCallback<T>>()
		{
			@Override
			public void deliver(ValueCallback<T> callback)
			{
				callback.onValue(value);
			}
		});
	}
}
