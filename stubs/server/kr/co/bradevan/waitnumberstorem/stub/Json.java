// Tiny JSON reader and writer for the stub server: reads the flat objects the app posts, writes maps, lists, strings and numbers.
package kr.co.bradevan.waitnumberstorem.stub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Json
{
	private final String s;
	private int i;

	private Json(String s)
	{
		this.s = s;
	}

	/**
	 * Reads one flat object. Each value is kept as text: a string without its quotes, a number or
	 * true/false as written, null as null. Nested objects and arrays are not read (the app posts
	 * none).
	 */
	static Map<String, String> read(String text)
	{
		Json j = new Json(text);
		Map<String, String> map = new HashMap<String, String>();
		j.next('{');
		while (j.peek() != '}')
		{
			String key = j.string();
			j.next(':');
			map.put(key, j.value());
			char c = j.peek();
			if (c == ',')
			{
				j.i++;
			}
			else if (c != '}')
			{
				throw new IllegalArgumentException("bad JSON at " + j.i);
			}
		}
		return map;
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

	private char peek()
	{
		while (Character.isWhitespace(s.charAt(i)))
		{
			i++;
		}
		return s.charAt(i);
	}

	private void next(char c)
	{
		if (peek() != c)
		{
			throw new IllegalArgumentException("expected " + c + " at " + i);
		}
		i++;
	}

	private String value()
	{
		if (peek() == '"')
		{
			return string();
		}
		int start = i;
		while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0)
		{
			i++;
		}
		String literal = s.substring(start, i);
		if (literal.isEmpty() || "{[".indexOf(literal.charAt(0)) >= 0)
		{
			throw new IllegalArgumentException("unsupported value at " + start);
		}
		return literal.equals("null") ? null : literal;
	}

	private String string()
	{
		next('"');
		StringBuilder b = new StringBuilder();
		while (true)
		{
			char c = s.charAt(i++);
			if (c == '"')
			{
				return b.toString();
			}
			if (c == '\\')
			{
				c = s.charAt(i++);
				switch (c)
				{
				case 'b': c = '\b'; break;
				case 'f': c = '\f'; break;
				case 'n': c = '\n'; break;
				case 'r': c = '\r'; break;
				case 't': c = '\t'; break;
				case 'u': c = (char) Integer.parseInt(s.substring(i, i + 4), 16); i += 4; break;
				default: break;
				}
			}
			b.append(c);
		}
	}
}
