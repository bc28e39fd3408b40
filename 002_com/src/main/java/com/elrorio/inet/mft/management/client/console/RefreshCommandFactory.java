package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.Session;
import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

public final class RefreshCommandFactory implements CommandDescriptor {

	public String getKey() {
		return encodedStrings[1];
	}

	public String getDescription() {
		return encodedStrings[3];
	}

	public Class getCommandClass() {
		return commandClass == null ? (commandClass = loadClass(encodedStrings[2])) : commandClass;
	}

	public String getParameter(Command command) {
		Assert.areEqual(getCommandClass(), command.getClass(), encodedStrings[0]);
		return "";
	}

	public Command createCommand(Session session, String arg) {
		return new RefreshCommand(session);
	}

	static Class loadClass(String encodedClassName) {
		try {
			try {
				return Class.forName(encodedClassName);
			} catch (ClassNotFoundException e) {
				NoClassDefFoundError noClassDefFoundError = new NoClassDefFoundError();
				noClassDefFoundError.initCause(e);
				throw noClassDefFoundError;
			}
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	private static char[] xorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0b00111000;
		}
		return chars;
	}

	// decodes a string literal with a repeating five-character key
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= "\u0007\u0005\n`8".charAt(i % 5);
		}
		return new String(chars).intern();
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}

	static Class commandClass;
	
	private static final String[] encodedStrings = {
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars("")),
		xorToString(xorChars(""))
	};
}
