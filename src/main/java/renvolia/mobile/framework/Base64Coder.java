package renvolia.mobile.framework;

class Base64Coder
{

	// Mapping table from 6-bit nibbles to Base64 characters.
	private static char[]		 map1 = new char[64];
	static
	{
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	// Mapping table from Base64 characters to 6-bit nibbles.
	private static byte[]		map2 = new byte[128];
	static
	{
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/**
	 * Encodes a string into Base64 format. No blanks or line breaks are
	 * inserted.
	 * @param s a String to be encoded.
	 * @return A String with the Base64 encoded data.
	 */
	public static String encode(String s)
	{
		return new String(encode(s.getBytes()));
	}

	public static char[] encode(byte[] in)
	{
		int iLen = in.length;
		// Unpadded length rounds up: 1 input byte gives 2 chars, 2 give 3, 3 give 4; positions at
		// or past this get '='.
		int oDataLen = (iLen * 4 + 2) / 3;	   // output length without padding
		// Total length is rounded up to whole 4-char groups, e.g. 5 bytes give 8 chars.
		char[] out = new char[((iLen + 2) / 3) * 4];
		int ip = 0;
		int op = 0;
		while (ip < iLen)
		{
			int i0 = in[ip++] & 0xff;
			// Missing trailing bytes count as zero so the last group still yields four 6-bit
			// values; padding then hides the extra ones.
			int i1 = ip < iLen ? in[ip++] & 0xff : 0;
			int i2 = ip < iLen ? in[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			out[op++] = map1[o0];
			out[op++] = map1[o1];
			out[op] = op < oDataLen ? map1[o2] : '=';
			op++;
			out[op] = op < oDataLen ? map1[o3] : '=';
			op++;
		}
		return out;
	}

	/**
	 * Decodes a BASE64 encoded string.
	 * @param s a String with the Base64 encoded data.
	 * @return A String with the decoded data.
	 */
	public static String decode(String s)
	{
		// The decoded bytes become a String in the platform default charset, matching
		// encode(String), which uses getBytes() with the same default.
		return new String(decode(s.toCharArray()));
	}

	public static byte[] decode(char[] in)
	{
		int iLen = in.length;
		// Only padded input is accepted; unpadded Base64 with a length like 6 is rejected here.
		if (iLen % 4 != 0)
			throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
		// Trailing '=' characters are dropped before sizing, so "QQ==" gives iLen 2 and oLen 1.
		while (iLen > 0 && in[iLen - 1] == '=')
			iLen--;
		int oLen = (iLen * 3) / 4;
		byte[] out = new byte[oLen];
		int ip = 0;
		int op = 0;
		while (ip < iLen)
		{
			int i0 = in[ip++];
			int i1 = in[ip++];
			// A short final group is filled with 'A', which maps to 0, so it adds no bits to the
			// bytes that are kept.
			int i2 = ip < iLen ? in[ip++] : 'A';
			int i3 = ip < iLen ? in[ip++] : 'A';
			// map2 has only 128 entries, so this check must run before the lookups to avoid an
			// index out of range.
			if (i0 > 127 || i1 > 127 || i2 > 127 || i3 > 127)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int b0 = map2[i0];
			int b1 = map2[i1];
			int b2 = map2[i2];
			int b3 = map2[i3];
			if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
				throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
			int o0 = (b0 << 2) | (b1 >>> 4);
			int o1 = ((b1 & 0xf) << 4) | (b2 >>> 2);
			int o2 = ((b2 & 3) << 6) | b3;
			out[op++] = (byte) o0;
			// The oLen checks stop the last group from writing bytes that came only from padding.
			if (op < oLen)
				out[op++] = (byte) o1;
			if (op < oLen)
				out[op++] = (byte) o2;
		}
		return out;
	}
}
