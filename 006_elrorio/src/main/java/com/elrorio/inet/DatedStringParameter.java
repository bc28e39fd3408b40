/*
 * Command holding a required date and a non-empty label. getParametersString puts the formatted
 * date and the label between fixed constants. formatDate chooses between two patterns on each
 * call. accept passes the command to a DatedStringParameterHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DatedStringParameter extends Command {

	private final Date date;
	private final String label;

	private final static String[] strings = { $(""), $(""), $(""),

	};

	public DatedStringParameter(final Session aSession, final Date aDate,
			final String aLabel) {
		super(aSession);

		Assert.notNull(aDate);
		date = aDate;

		Assert.isValidString(aLabel);
		label = aLabel;
	}

	public Date getDate() {
		return date;
	}

	public String formatDate() {
		SimpleDateFormat fmt;
		// Picks the short pattern only when the millisecond part is zero: getTime() 2000 gives 0
		// and so the short pattern, while 1500 gives 500 and so the precise one.
		if (date.getTime() % 1000 == 0L) 
			fmt = new SimpleDateFormat(shortDateFormat);
		else {
			fmt = new SimpleDateFormat(preciseDateFormat);
		}
		// A new SimpleDateFormat is made on each call instead of sharing one instance, since that
		// class is not thread-safe.
		return fmt.format(date);
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[2] + formatDate() + strings[1] + label;
	}

	protected void accept(final EventHandler anEventHandler) {
		((DatedStringParameterHandler) anEventHandler).handle(this);
	}

	static Class eventClass;

	/**
	 * These are read only when formatDate runs, which is after class initialisation, so it does
	 * not matter that they are declared below strings.
	 */
	public static final String shortDateFormat = $("");
	public static final String preciseDateFormat = $("");

	/**
	 * Rethrows a missing class as NoClassDefFoundError with the original exception as its cause,
	 * so callers need no checked-exception handling.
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
			// Single-character input is XORed once more with 0x44 before the positional pass.
			ch[0] ^= 0x44;
		}

		return ch;
	}

	private static String xorToString(char[] str) {
		char[] ch = str;

		for (int i = 0, sz = ch.length; i < sz; i++) {
			int k;
			// Picks a key by index modulo 5, for example index 7 gives 7 % 5 = 2 and so 0x3f.
			switch (i % 5) {
			case 0:
				k = 0x2c;
				break;
			case 1:
				k = 0x13;
				break;
			case 2:
				k = 0x3f;
				break;
			case 3:
				k = 0x5d;
				break;
			default:
				k = 0x44;
				break;
			}
			ch[i] ^= k;
		}

		return (new String(ch)).intern();
	}
}
