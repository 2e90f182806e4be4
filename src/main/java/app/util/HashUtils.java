/*
 * Order-dependent hash over an array of values; overflow wraps silently.
 */
package app.util;

public class HashUtils
{
	/**
	 * Combines the hash codes of the values, in order, starting from seed; null counts as 0.
	 */
	public static int hash(int seed, Object[] values)
	{
		int result = seed;
		for (Object value : values)
		{
			// Worked: hash(7, {"a", null}) is 31*7+97 = 314, then 31*314+0 = 9734.
			result = 31 * result + (value == null ? 0 : value.hashCode());
		}
		return result;
	}
}
