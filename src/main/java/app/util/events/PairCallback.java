/*
 * Callback for ChangeNotifier2, receiving the two values of each firing.
 */
package app.util.events;

public interface PairCallback<A, B>
{
	void onPair(A first, B second);
}
