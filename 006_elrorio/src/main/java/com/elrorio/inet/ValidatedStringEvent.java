/*
 * Session event wrapping one string that must pass Assert.isValidString, named by a fixed label
 * and printed as a label followed by the value.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValidatedStringEvent extends SessionEvent {

	public ValidatedStringEvent(final Session session, final String value) {
		super(session);
		Assert.isValidString(value);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return strings[1];
	}

	public String getParametersString() {
		return (new StringBuffer()).append(strings[0]).append(value).toString();
	}

	/**
	 * Any handler that is not a ValidatedStringEventHandler fails the cast with
	 * ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((ValidatedStringEventHandler)handler).handle(this);
	}
	
	private final String value;
	
	private static final String strings[];

	static 
	{
		// Two labels built at class init: index 1 names the event and index 0 prefixes the value.
		String[] strs = {
				fromXorChars(toXorChars("")), 
				fromXorChars(toXorChars(""))};
		strings = strs;
	}
	
	static Class clazz;
	
	private static char[] toXorChars(String value) {
		char chars[] = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7d;
		}
		return chars;
	}

	/**
	 * Changes the array in place with five XOR constants picked by position and returns the
	 * interned String.
	 */
	private static String fromXorChars(final char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			// get key modulo 5
			switch (i % 5) {
			case 0:
				chars[i] = (char) (chars[i] ^ 0x08);
				break;

			case 1:
				chars[i] = (char) (chars[i] ^ 0x20);
				break;

			case 2:
				chars[i] = (char) (chars[i] ^ 0x4e);
				break;

			case 3:
				chars[i] = (char) (chars[i] ^ 0x5b);
				break;

			default:
				chars[i] = (char) (chars[i] ^ 0x7d);
			}
		}

		return (new String(chars)).intern();
	}


    /** Resolves a class by name for the codecs of this message. */
    static Class loadClass(String name) {
        // Class.forName's checked exception is rethrown as NoClassDefFoundError with the original
        // as cause, so callers need no throws clause.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
