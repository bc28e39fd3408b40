/*
 * Command event that carries one non-null string value and shows it in its parameters string.
 * Handlers receive it through StringValueEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.mft.management.client.gui.StringValueEventHandler;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command event carrying a single string value.
 */
public final class StringValueEvent extends Command {

	private final String value;
	/**
	 * Package-visible cache of a loaded class; nothing in this class assigns it.
	 */
	static Class cachedClass;
	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars(""))};

	public StringValueEvent(Session source, String value) {
		super(source);
		// A null value is rejected here, so getValue and getParametersString never see null.
		Assert.notNull(value);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return strings[1];
	}

	public String getParametersString() {
		return strings[0] + value;
	}

	/**
	 * The handler must be a StringValueEventHandler, or the cast throws.
	 */
	protected void accept(EventHandler handler) {
		((StringValueEventHandler)handler).handle(this);
	}

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original as
	 * its cause, so callers need no throws clause.
	 */
	static Class loadClass(String fullyQualifiedClassName) {
		try {
			return Class.forName(fullyQualifiedClassName);
		} catch(ClassNotFoundException ive) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ive);
		}		
	}

	// Decrypt support
	private static char[] toChars(String input) {
		char[] chars = input.toCharArray();
		if(chars.length == 1) chars[0] ^= 65;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x65, 0x23, 0x13, 0x17, 0x41}[i % 5];
		return new String(chars).intern();
	}


}
