/*
 * Callback for ChangeNotifier4, receiving the four values of each firing.
 */
package app.util.events;

public interface Listener4<T1, T2, T3, T4>
{
	void onEvent(T1 v1, T2 v2, T3 v3, T4 v4);
}
