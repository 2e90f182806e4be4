/*
 * Appends each pair as it is added, so toString gives the pairs in call order.
 */
package app.util;

import android.net.Uri;

/**
 * Builds a URL query string: name=value pairs joined by '&', each part URL-encoded. A null value
 * is sent as an empty one.
 */
public class QueryBuilder
{
	private final StringBuilder query = new StringBuilder();

	public void add(String name, String value)
	{
		if (query.length() > 0)
		{
			query.append('&');
		}
		// Worked: add("q", "a b") then add("n", null) gives "q=a%20b&n=".
		query.append(Uri.encode(name)).append('=').append(value == null ? "" : Uri.encode(value));
	}

	@Override
	public String toString()
	{
		return query.toString();
	}
}
