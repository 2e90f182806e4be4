/*
 * Callback for ChangeNotifier9, receiving the nine values of each firing.
 */
package app.util.events;

public interface Listener9<T1, T2, T3, T4, T5, T6, T7, T8, T9>
{
	void onEvent(T1 v1, T2 v2, T3 v3, T4 v4, T5 v5, T6 v6, T7 v7, T8 v8, T9 v9);
}
