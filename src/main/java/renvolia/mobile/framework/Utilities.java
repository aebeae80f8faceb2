package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.UUID;
import java.util.Vector;

/**
 * Static helpers: literal (non-regex) string replace and split, "/Date(ms)/" parsing, number
 * parsing, reading a cell of a query result, local ids, colours and Base64.
 */
public class Utilities
{
	private static final Object _idLock = new Object();
	/**
	 * This starts at 0, so the first call returns the current second.
	 */
	private static int _lastNumericId = 0;

	/** Replaces every occurrence of find (taken literally) in src; null src gives null. */
	public static String replace(String src, String find, String repl)
	{
		if (src == null || find == null || find.length() == 0)
			return src;
		// An empty find returns src unchanged, because String.replace would insert repl between
		// every character. A null repl deletes the matches.
		return src.replace(find, (repl == null) ? "" : repl);
	}

	/** Replaces the first occurrence of find (taken literally) in src; null src gives null. */
	public static String replaceFirst(String src, String find, String repl)
	{
		if (src == null || find == null || find.length() == 0)
			return src;
		int pos = src.indexOf(find);
		if (pos < 0)
			return src;
		return src.substring(0, pos) + ((repl == null) ? "" : repl) + src.substring(pos + find.length());
	}

	/**
	 * Splits src at every occurrence of delim (taken literally). Empty tokens are kept, also at
	 * the end ("a,,b," gives "a", "", "b", ""); null or "" gives an empty array.
	 */
	public static String[] split(String src, String delim)
	{
		if (src == null || src.length() == 0)
			return new String[0];
		// An empty or null delim returns the whole text as one token.
		if (delim == null || delim.length() == 0)
			return new String[] { src };

		Vector tokens = new Vector();
		int start = 0;
		int pos;
		while ((pos = src.indexOf(delim, start)) >= 0)
		{
			tokens.addElement(src.substring(start, pos));
			// The search resumes after the delimiter, so matches never overlap: "aaa" split at
			// "aa" gives "", "a".
			start = pos + delim.length();
		}
		tokens.addElement(src.substring(start));

		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}

	/** Same as split. */
	public static String[] split_Str(String src, String delim)
	{
		return split(src, delim);
	}

	/** Splits src like split and parses each token as an integer; blank tokens are skipped. */
	public static Integer[] split_Int(String src, String delim)
	{
		String[] tokens = split(src, delim);
		Vector values = new Vector();
		for (int i = 0; i < tokens.length; i++)
		{
			String token = tokens[i].trim();
			if (token.length() == 0)
				continue;
			// A non-blank token that is not an integer throws NumberFormatException, which is not
			// caught here.
			values.addElement(Integer.valueOf(token));
		}
		Integer[] result = new Integer[values.size()];
		values.copyInto(result);
		return result;
	}

	/**
	 * "/Date(1234)/" (any case, with or without a "+0100" style offset) gives "1234"; any other
	 * text is returned unchanged.
	 */
	public static String jsonStringToDateTicks(String jsonDate)
	{
		if (jsonDate == null)
			return null;
		String lower = jsonDate.toLowerCase();
		int start = lower.indexOf("/date(");
		if (start < 0)
			return jsonDate;
		start += "/date(".length();
		int end = start;
		// The optional "-" allows negative ticks: "/Date(-1)/" gives "-1". Digits stop at the
		// offset sign, so "+0100" is dropped. "/Date()/" gives "".
		if (end < jsonDate.length() && jsonDate.charAt(end) == '-')
			end++;
		while (end < jsonDate.length() && Character.isDigit(jsonDate.charAt(end)))
			end++;
		return jsonDate.substring(start, end);
	}

	/**
	 * A new numeric id for a row created on the device (cId columns): the current time in seconds,
	 * raised above every id handed out before so two calls never give the same id.
	 */
	public static int getNumericId(int eventId)
	{
		synchronized (_idLock)
		{
			int now = (int) (System.currentTimeMillis() / 1000);
			// If the last id was 1000 and the clock reads 1000, the call returns 1001; a later
			// clock of 1005 gives 1005. A burst of calls can run ahead of the clock. The counter
			// lives only in memory, so across restarts uniqueness rests on the clock alone.
			_lastNumericId = Math.max(_lastNumericId + 1, now);
			return _lastNumericId;
		}
	}

	/** A new unique string id for a row created on the device (cIdLocal, response ids). */
	public static String getId(int eventId)
	{
		return UUID.randomUUID().toString();
	}

	/** The trimmed text as an int, or dflt when it is null or not a number. */
	public static int IntegerFromString(String s, int dflt)
	{
		if (s == null)
			return dflt;
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	/**
	 * The property id at the start of a field id ("2300101" or "2300101_Path" give 2300101), or
	 * dflt when the text does not start with a number.
	 */
	public static int GetPropIdFromString(String s, int dflt)
	{
		if (s == null)
			return dflt;
		String text = s.trim();
		int end = 0;
		if (end < text.length() && text.charAt(end) == '-')
			end++;
		while (end < text.length() && Character.isDigit(text.charAt(end)))
			end++;
		// "abc" or a lone "-" leaves an empty or non-numeric prefix, and a prefix beyond int range
		// fails to parse; each of these gives dflt.
		return IntegerFromString(text.substring(0, end), dflt);
	}

	/** The value in column col of row row of a query result, or dflt when there is none (or it is null). */
	public static String getValuefromInstanceData(DAOInstanceData data, int row, int col, String dflt)
	{
		if (data == null || data.RecordList == null || row < 0 || data.RecordList.size() <= row)
			return dflt;
		DAOInstanceData record = (DAOInstanceData) data.RecordList.elementAt(row);
		if (record == null || record.DataList == null || col < 0 || record.DataList.size() <= col)
			return dflt;
		// A null cell Value also gives dflt.
		String value = ((DAOPropertyData) record.DataList.elementAt(col)).Value;
		return (value == null) ? dflt : value;
	}

	/** "#RRGGBB" (or "RRGGBB", or "#AARRGGBB") to {red, green, blue}. */
	public static int[] hex2Rgb(String hex)
	{
		String digits = hex.trim();
		if (digits.startsWith("#"))
			digits = digits.substring(1);
		// Longer text keeps its last 6 digits, so the alpha of "#AARRGGBB" is dropped: "#80FF0000"
		// gives {255, 0, 0}.
		if (digits.length() > 6)
			digits = digits.substring(digits.length() - 6);
		// Non-hex text throws NumberFormatException, and a null hex throws at trim.
		int rgb = Integer.parseInt(digits, 16);
		return new int[] { (rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF };
	}

	/** Base64 text of the bytes. */
	public static String Encode(byte[] data)
	{
		return new String(Base64Coder.encode(data));
	}

	/** The bytes (byte[]) of Base64 text. */
	public static Object Decode(String s)
	{
		return Base64Coder.decode(s.toCharArray());
	}
}
