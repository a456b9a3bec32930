// JSON for the stub server: reads the flat objects the app posts (through org.json), writes maps, lists, strings and numbers.
package kr.co.bradevan.waitnumberstorem.stub;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class Json
{
	/**
	 * Reads one flat object through org.json, which the app builds these bodies with. Each value
	 * is kept as text: a string without its quotes, a number or true/false as its text, null as null.
	 */
	static Map<String, String> read(String text)
	{
		try
		{
			JSONObject o = new JSONObject(text);
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = o.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				map.put(key, o.isNull(key) ? null : o.get(key).toString());
			}
			return map;
		}
		catch (JSONException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/**
	 * Writes a Map, List, Number, Boolean, null or (as a string) anything else. Characters outside
	 * printable ASCII are written as \\uXXXX, so the text reads the same whatever charset the
	 * reader assumes.
	 */
	static String write(Object o)
	{
		StringBuilder b = new StringBuilder();
		write(o, b);
		return b.toString();
	}

	private static void write(Object o, StringBuilder b)
	{
		if (o == null || o instanceof Number || o instanceof Boolean)
		{
			b.append(o);
		}
		else if (o instanceof Map)
		{
			String sep = "{";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
			{
				b.append(sep);
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append(sep.equals("{") ? "{}" : "}");
		}
		else if (o instanceof List)
		{
			b.append('[');
			List<?> list = (List<?>) o;
			for (int k = 0; k < list.size(); k++)
			{
				if (k > 0)
				{
					b.append(',');
				}
				write(list.get(k), b);
			}
			b.append(']');
		}
		else
		{
			b.append('"');
			for (char c : o.toString().toCharArray())
			{
				if (c == '"' || c == '\\')
				{
					b.append('\\').append(c);
				}
				else if (c < 0x20 || c > 0x7e)
				{
					b.append(String.format("\\u%04x", (int) c));
				}
				else
				{
					b.append(c);
				}
			}
			b.append('"');
		}
	}
}
