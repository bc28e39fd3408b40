/*
 * Holds a version made of a major number, a minor number, a build string and an optional label. It
 * is built either from parts or by matching a string against a pattern decoded into a static
 * field. toString renders the product name, a dash, major.minor, another dash and the build, plus
 * a space and the label when one exists. The static initializers run in textual order, so product,
 * versionPattern and messages are set before any constructor runs.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProtocolVersion {
	private static final String product;
	static {
		product = decodeString(decodeChars(""));
	}

	private static final char DASH = '-';
	private static final char DOT = '.';
	private static final char SPACE = ' ';
	private static final String versionPattern;
	static {
		versionPattern = decodeString(decodeChars(""));
	}

	private final int major;
	private final int minor;
	private final String build;
	private final String label;
	private static final String[] messages;
	static {
		String[] values = new String[2];
		values[0] = decodeString(decodeChars(""));
		values[1] = decodeString(decodeChars(""));
		messages = values;
	}

	public ProtocolVersion(int major, int minor, String build, String label) {
		// major must be above zero and minor zero or more, and both checks report messages[0]; (1,
		// 0) passes, while (0, 5) fails on major.
		Assert.greater(major, 0L, messages[0]);
		this.major = major;
		Assert.greaterOrEqual(minor, 0L, messages[0]);
		this.minor = minor;
		Assert.notNull(build);
		this.build = build;
		// label may be null, and toString then leaves it out.
		this.label = label;
	}

	public ProtocolVersion(String str) {
		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(versionPattern);
		Matcher matcher = pattern.matcher(str);
		// The whole string must match. Groups 1 and 2 become the numbers, group 3 the build and
		// group 4 the label; Matcher.group returns null for a group that took no part in the
		// match.
		Assert.isTrue(matcher.matches(), messages[1]);
		major = Integer.parseInt(matcher.group(1));
		minor = Integer.parseInt(matcher.group(2));
		build = matcher.group(3);
		label = matcher.group(4);
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public String getBuild() {
		return build;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * For example, major 2, minor 5, build "17" and a null label give product + "-2.5-17".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(product);
		buffer.append('-');
		buffer.append(major);
		buffer.append('.');
		buffer.append(minor);
		buffer.append('-');
		buffer.append(build);
		if (label != null) {
			buffer.append(' ');
			buffer.append(label);
		}
		return buffer.toString();
	}

	private static char[] decodeChars(String s) {
		int let;
		char[] chars = s.toCharArray();
		let = chars.length;
		if (let == 1)
			chars[0] ^= 0x11;
		return chars;
	}

	// Restores a string constant hidden by XOR with a five-value key.
	private static String decodeString(char[] chars) {
		char before;
		char[] encChars = chars;
		int enc;
		int len = encChars.length;
		// The key value is chosen by index modulo 5 and repeats every five characters.
		for (int no = 0; (enc = len) > no; no++) {
			before = encChars[no];
			switch (no % 5) {
			case 0:
				enc = 61;
				break;
			case 1:
				enc = 6;
				break;
			case 2:
				enc = 111;
				break;
			case 3:
				enc = 82;
				break;
			default:
				enc = 17;
				break;
			}
			encChars[no] = (char) (before ^ enc);
		}
		return new String(encChars).intern();
	}

}
