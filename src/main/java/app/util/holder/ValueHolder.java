/*
 * Holds null until set is called; get returns the latest value.
 */
package app.util.holder;

/** A slot that a decoder fills with the value it read. */
public class ValueHolder<T>
{
	private T value;

	public T get()
	{
		return value;
	}

	public void set(T value)
	{
		this.value = value;
	}
}
