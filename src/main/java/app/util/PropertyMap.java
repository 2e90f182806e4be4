/*
 * Pairs a list of keys, which holds the order, with a hash map, which holds the values; put keeps
 * the two in step, so each key appears once in the list.
 */
package app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * String keys to string values, kept in the order the keys were first put; keys are also reached
 * by index. StringCodec reads and writes it as text.
 */
public class PropertyMap
{
	private final List<String> keys = new ArrayList<String>();
	private final Map<String, String> values = new HashMap<String, String>();

	public PropertyMap()
	{
	}

	/**
	 * Takes each entry of the map, its key as text (toString).
	 */
	public PropertyMap(Map<?, String> map)
	{
		for (Map.Entry<?, String> entry : map.entrySet())
		{
			// Order follows the source map's iteration; two keys with the same text merge, and the
			// later value wins at the first one's place.
			put(entry.getKey().toString(), entry.getValue());
		}
	}

	/**
	 * A key put again keeps its place and takes the new value.
	 */
	public void put(String key, String value)
	{
		if (!values.containsKey(key))
		{
			// containsKey also holds for a key put with a null value, so putting it again does not
			// list it twice.
			keys.add(key);
		}
		values.put(key, value);
	}

	/** The value of the key, null if it is missing. */
	public String get(String key)
	{
		return values.get(key);
	}

	/** The place of the key, -1 if it is missing. */
	public int indexOf(String key)
	{
		return keys.indexOf(key);
	}

	public String getKey(int index)
	{
		return keys.get(index);
	}

	public List<String> getKeys()
	{
		// The list itself is returned, not a copy; changing it leaves values and indexes out of
		// step.
		return keys;
	}

	public int size()
	{
		return keys.size();
	}
}
