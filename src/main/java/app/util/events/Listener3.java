/*
 * Callback for ChangeNotifier3, receiving the three values of each firing.
 */
package app.util.events;

public interface Listener3<T1, T2, T3>
{
	void onEvent(T1 v1, T2 v2, T3 v3);
}
