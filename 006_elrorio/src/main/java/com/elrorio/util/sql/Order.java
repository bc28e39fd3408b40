/*
 * Renders the ordering fragment that Select places after its strings[4]: field names joined by
 * strings[0], followed by strings[2] when ascending or strings[1] when descending.
 */
package com.elrorio.util.sql;

import com.elrorio.util.Assert;

public class Order {
	private final Field[] fields;
	private final boolean ascending;

	private static final String[] strings = { decode(encode("")), decode(encode("")), decode(encode("")),
			decode(encode("")) };

	/**
	 * Requires at least one field, and an empty array fails with message strings[3].
	 */
	public Order(Field[] fields, boolean ascending) {
		Assert.greater(fields.length, 0L, strings[3]);
		this.fields = fields;
		this.ascending = ascending;
	}

	public String toString() {
		int i = Field.counter;
		StringBuffer sb = new StringBuffer();
		for (int n = 0; n < fields.length; n++) {
			if (n > 0) {
				sb.append(strings[0]);
			}
			sb.append(fields[n].getName());
			if (i != 0) {
				break;
			}
		}
		// The direction text is appended once, after the whole list, so it applies to the fragment
		// as a whole and not to each field.
		sb.append(ascending ? strings[2] : strings[1]);
		return sb.toString();
	}

	private static char[] encode(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\016';
		}
		return chars;
	}

	// XORs the characters with a repeating five-value key
	private static String decode(char[] chars) {
		char[] chars_ = chars;
		int length = chars_.length;
		for (int i = 0; i < length; i++) {
			chars_[i] = (char) (chars_[i] ^ (char) (i % 5 == 0 ? 71 : i % 5 == 1 ? 78 : i % 5 == 2 ? 13 :
					i % 5 == 3 ? 79 : 14));
		}
		return new String(chars_).intern();
	}
}
