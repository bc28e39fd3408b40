/*
 * Command event that stores its string value in upper case, after Assert.isValidString has
 * accepted it. Handlers receive it through AccountLoader.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Command event carrying a non-empty string value, stored in upper case.
 */
public final class UpperCaseStringEvent extends Command {

	public static final String NAME_PREFIX = "";
	public static final String NAME_SUFFIX = "";
	private final String upperValue;
	/**
	 * Package-visible cache of a loaded class; nothing in this class assigns it.
	 */
	static Class cachedClass;
	private static final String[] strings = {decrypt(toChars("")), decrypt(toChars(""))};

	public UpperCaseStringEvent(Session source, String value) {
		super(source);
		Assert.isValidString(value);
		// String.toUpperCase uses the default locale, so the stored value can depend on where the
		// program runs.
		this.upperValue = value.toUpperCase();
	}

	public String getValue() {
		// Returns the upper-cased form, not the value passed to the constructor.
		return upperValue;
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return strings[1] + upperValue;
	}

	/**
	 * The handler must be an AccountLoader, or the cast throws.
	 */
	protected void accept(EventHandler handler) {
		((AccountLoader)handler).handle(this);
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
		if(chars.length == 1) chars[0] ^= 77;
		return chars;
	}

	private static String decrypt(char[] chars) {
		for(int i = 0, length = chars.length; i < length; i++)
			chars[i] ^= new int[] {0x53, 0x75, 0x46, 0x7A, 0x4D}[i % 5];
		return new String(chars).intern();
	}


}
