/*
 * A Command with no parameters: its parameter string is always empty, and its name is a constant
 * built at class load by decode. accept casts the handler to NoParamsMessageHandler, so a handler
 * of any other type fails with ClassCastException.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class NoParamsMessage extends Command {
	public NoParamsMessage(Session session) {
		super(session);
		
	}
	
	public String getName() {
		
		return name;
		
	}
	
	public String getParametersString() {
		
		return "";
		
	}
	
	protected void accept(EventHandler eventhandler) {
		
		((NoParamsMessageHandler) eventhandler).handle(this);
		
	}
	
	static Class cachedClass;
	
	static Class loadClass(String string) {
		try {
			return Class.forName(string);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(classnotfoundexception);
		}
	}
	
	// Undoes the XOR masking applied to embedded strings.
	private static char[] decodeKey(String string) {
		char[] key = string.toCharArray();
		if (key.length == 1)
			key[0] ^= 93;
		return key;
	}
	
	private static String decode(char[] str) {
		char[] buff = str;
		int c = buff.length;
		for (int i = 0; i < c; i++) {
			switch (i % 5) {
			case 0:
				buff[i] ^= 'h';
				break;
			case 1:
				buff[i] ^= 'j';
				break;
			case 2:
				buff[i] ^= 'y';
				break;
			case 3:
				buff[i] ^= 'y';
				break;
			default:
				buff[i] ^= ']';
				break;
			}
		}
		return new String(buff).intern();
	}
	
	/**
	 * Declared after the helper methods it calls; static methods can be used from any static
	 * initializer, so this position works.
	 */
	private static final String name = decode(decodeKey(""));
}
