/*
 * Throws a NullPointerException with no message when the value is null.
 */
package app.util;

public class Preconditions
{
	public static void checkNonNull(Object value)
	{
		if (value == null)
		{
			throw new NullPointerException();
		}
	}
}
