/*
 * A parameterless command whose name is built once at class load by the two character helpers.
 * When an EventHandler visits it, it hands itself to that handler as a CommandHandler3. It also
 * carries a class-loading helper that wraps a missing class in NoClassDefFoundError and rethrows
 * any throwable unchecked.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ExecEvent extends Command {
	private static final String commandName;

	static {
		commandName = decodeString(decodeChars(""));
	}

	public ExecEvent(Session binding) {
		super(binding);
	}

	public String getName() {
		return commandName;
	}

	public String getParametersString() {
		return "";
	}

	/**
	 * The handler passed in must be a CommandHandler3; any other EventHandler causes a
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((CommandHandler3) handler).handle(this);
	}

	/**
	 * A ClassNotFoundException is wrapped as the cause of a NoClassDefFoundError, and rethrow lets
	 * every throwable escape without a throws clause.
	 */
	static Class loadClass(String className) {
		try {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError().initCause(e);
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	static Class loadedClass;

	/**
	 * Only a one-character input is XORed here, with the key of the default case below.
	 */
	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		int i = chars.length;
		if (i == 1) {
			i = 0;
			chars[i] = (char) (chars[i] ^ 0x35);
		}
		return chars;
	}

	/**
	 * Chars are XORed in place with a key chosen by index mod 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int i = chars.length;
		char[] dest = chars;
		int pos = 0;
		for (; i > pos; pos++) {
			switch (pos % 5) {
				case 0:
					dest[pos] = (char) (dest[pos] ^ 0x7d);
					break;
				case 1:
					dest[pos] = (char) (dest[pos] ^ 0x6b);
					break;
				case 2:
					dest[pos] = (char) (dest[pos] ^ 0x30);
					break;
				case 3:
					dest[pos] = (char) (dest[pos] ^ 0x3f);
					break;
				default:
					dest[pos] = (char) (dest[pos] ^ 0x35);
			}
		}

		return new String(dest).intern();
	}

	// rethrows a checked throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The erased cast lets a checked throwable escape a method that declares none.
		throw (T) thrown;
	}
}
