/*
 * One shared empty array and its wrapper; with length zero, neither can change.
 */
package app.util;

public class EmptyConstants
{
	public static final byte[] EMPTY_BYTES = new byte[0];

	public static final ByteArray EMPTY_WRAPPED = new ByteArray(EMPTY_BYTES);
}
