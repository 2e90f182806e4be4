/*
 * Callback taking one value; ValueNotifier calls it once per firing for each listener.
 */
package app.util.events;

public interface ValueCallback<T>
{
	void onValue(T value);
}
