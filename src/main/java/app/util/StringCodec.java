/*
 * Each decoder walks the text once, copying characters into a StringBuilder for the current item,
 * key or value and closing it at a separator; escape and unescape form the shared pair that lets
 * separators inside data survive a round trip.
 */
package app.util;

import java.util.List;
import java.util.Vector;

/**
 * Lists and maps of strings as text, the form the appliance uses for them (the mech list body,
 * environment values, prompt data) and the app uses to store them.
 * <ul>
 * <li>A list is its items joined by ';': "2;8;16;24;64". "" is the empty list.</li>
 * <li>A map is one "key=value" line per entry, each ended by '\n', in the map's order:
 * "company=Example\nmechs=password;saml\n". A missing '=' gives an empty value; empty lines are
 * skipped; the last line may lack its '\n'.</li>
 * <li>Escapes: a backslash takes the next character literally, except "\n" which is a newline. A
 * list escapes '\' and ';' in its items; a map escapes '\', '=' and the newline in keys and
 * values. So encoded lists and maps nest as values.</li>
 * </ul>
 * Decoding null gives an empty list or map.
 */
public class StringCodec
{
	public static String encodeList(List<String> list)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
		{
			if (i > 0)
			{
				text.append(';');
			}
			// Items must be non-null, because escape reads each one's length.
			escape(text, list.get(i), "\\;");
		}
		return text.toString();
	}

	public static Vector<String> decodeList(String text)
	{
		Vector<String> list = new Vector<String>();
		if (text == null || text.length() == 0)
		{
			return list;
		}
		StringBuilder item = new StringBuilder();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A backslash as the last character has nothing to escape and is kept as a plain
			// backslash.
			if (c == '\\' && i + 1 < text.length())
			{
				// Worked: in a\;b;c the escaped ';' stays in the item, giving ["a;b", "c"].
				item.append(unescape(text.charAt(++i)));
			}
			else if (c == ';')
			{
				list.add(item.toString());
				item.setLength(0);
			}
			else
			{
				item.append(c);
			}
		}
		// The item after the last ';' is always added, so "a;" gives ["a", ""] and ";" gives ["",
		// ""].
		list.add(item.toString());
		return list;
	}

	public static String encodeMap(PropertyMap map)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < map.size(); i++)
		{
			String key = map.getKey(i);
			escape(text, key, "\\=\n");
			text.append('=');
			// A null value, which PropertyMap.put accepts, throws here, because escape reads its
			// length.
			escape(text, map.get(key), "\\=\n");
			text.append('\n');
		}
		return text.toString();
	}

	public static PropertyMap decodeMap(String text)
	{
		PropertyMap map = new PropertyMap();
		if (text == null)
		{
			return map;
		}
		StringBuilder key = new StringBuilder();
		StringBuilder value = null;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Characters go to the key until the first unescaped '='; after it, value is non-null,
			// so a later '=' falls to the last branch: "a=b=c" gives key "a" with value "b=c".
			StringBuilder part = value == null ? key : value;
			if (c == '\\' && i + 1 < text.length())
			{
				part.append(unescape(text.charAt(++i)));
			}
			else if (c == '=' && value == null)
			{
				value = new StringBuilder();
			}
			else if (c == '\n')
			{
				putEntry(map, key, value);
				key.setLength(0);
				value = null;
			}
			else
			{
				part.append(c);
			}
		}
		putEntry(map, key, value);
		return map;
	}

	private static void putEntry(PropertyMap map, StringBuilder key, StringBuilder value)
	{
		// An empty line, with an empty key and no '=', adds nothing; the line "=x" still adds key
		// "" with value "x", and a repeated key keeps its first place.
		if (key.length() > 0 || value != null)
		{
			map.put(key.toString(), value == null ? "" : value.toString());
		}
	}

	private static void escape(StringBuilder text, String value, String specials)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (specials.indexOf(c) != -1)
			{
				// A newline is written as backslash and 'n', which unescape turns back; any other
				// special character follows the backslash unchanged.
				text.append('\\').append(c == '\n' ? 'n' : c);
			}
			else
			{
				text.append(c);
			}
		}
	}

	private static char unescape(char c)
	{
		return c == 'n' ? '\n' : c;
	}
}
