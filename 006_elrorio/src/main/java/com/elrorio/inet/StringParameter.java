/*
 * Command carrying one non-null string. getName returns strings[0], and getParametersString is
 * strings[1] followed by the value. accept passes the command to a LicenseCheck handler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParameter extends Command {

	public static final String typeName = $("");
	public static final String typeLabel = $("");

	private final String value;

	private final static String[] strings = { $(""), $(""), };

	public StringParameter(final Session aSession, final String aValue) {
		super(aSession);

		Assert.notNull(aValue);
		value = aValue;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[1] + value;
	}

	protected void accept(final EventHandler anEventHandler) {
		((LicenseCheck) anEventHandler).handle(this);
	}

	static Class handlerClass;

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError and keeps the original exception as
	 * its cause.
	 */
	static Class loadClass(String aClassName) {
		try {
			return Class.forName(aClassName);
		} catch (ClassNotFoundException e) {
			Error err = new NoClassDefFoundError();

			err.initCause(e);

			throw err;
		}
	}

	// decodes an obfuscated string constant
	private static String $(String str) {
		return xorToString(toXorChars(str));
	}

	private static char[] toXorChars(String str) {
		char[] ch = str.toCharArray();

		if (ch.length == 1) {
			// Single-character input is XORed with 0x23 before the positional pass.
			ch[0] ^= 0x23;
		}

		return ch;
	}

	private static String xorToString(char[] str) {
		char[] ch = str;

		for (int i = 0, sz = ch.length; i < sz; i++) {
			int k;
			// Key by index modulo 5, for example index 4 uses 0x23, which is the same key as index
			// 1.
			switch (i % 5) {
			case 0:
				k = 0x5b;
				break;
			case 1:
				k = 0x23;
				break;
			case 2:
				k = 0x3d;
				break;
			case 3:
				k = 0x3c;
				break;
			default:
				k = 0x23;
				break;
			}
			ch[i] ^= k;
		}

		return (new String(ch)).intern();
	}
}
