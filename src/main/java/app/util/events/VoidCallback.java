/*
 * Callback with no arguments, called once per ChangeNotifier firing.
 */
package app.util.events;

public interface VoidCallback
{
	void invoke();
}
