/*
 * Wraps a byte array so that arrays with equal contents count as one key in hashed collections.
 */
package app.util;

import java.util.Arrays;

/**
 * An immutable-by-convention wrapper around a byte array with value equality, so ids can be
 * used as map keys. toString reads the bytes as text.
 */
public class ByteArray
{
	private final byte[] bytes;

	/**
	 * Keeps the array itself, not a copy, so changing its bytes later changes equals and hashCode
	 * for a key already stored.
	 */
	public ByteArray(byte[] bytes)
	{
		this.bytes = bytes;
	}

	public byte[] getBytes()
	{
		return bytes;
	}

	public int size()
	{
		return bytes.length;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof ByteArray && Arrays.equals(bytes, ((ByteArray) other).bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(bytes);
	}

	@Override
	public String toString()
	{
		return new String(bytes);
	}
}
