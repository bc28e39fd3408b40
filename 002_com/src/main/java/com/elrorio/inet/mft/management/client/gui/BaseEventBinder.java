/*
 * Registers each new handler with an EventContext during construction. The handler is bound under
 * a class that is resolved by name once and then cached in a static field shared by every
 * instance. The class name comes from a char table decoded at class load with a repeating
 * five-value XOR key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public abstract class BaseEventBinder implements ServiceHandler {
    protected final EventContext eventContext;

    /**
     * A null context fails the Assert before anything is bound, so subclasses can rely on
     * eventContext being set.
     */
    protected BaseEventBinder(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        this.eventContext.bind(bindingClass == null
                ? (bindingClass = classForName(strings)) : bindingClass, this);
    }
    
    static Class bindingClass;

    /**
     * A missing class becomes an unchecked NoClassDefFoundError, with the ClassNotFoundException
     * kept as its cause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException unused) {
            throw (NoClassDefFoundError) new NoClassDefFoundError()
                    .initCause(unused);
        }
    }
	private final static String strings = xorToString(toXorChars(""));

	public static boolean active = false;

	/**
	 * Only a one-char input gets the extra XOR with 114; longer inputs go to decoding unchanged.
	 */
	private static char[] toXorChars(String str) {
		final char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 114;
		}
		return chars;
	}

	// Reverses the XOR encoding of the string constant
	private static String xorToString(char[] x) {
		final int l = x.length;
		for (int i = 0; l > i; i++) {
			int ff;
			switch (i % 5) {
			case 0:
				ff = 10;
				break;
			case 1:
				ff = 114;
				break;
			case 2:
				ff = 54;
				break;
			case 3:
				ff = 79;
				break;
			default:
				ff = 114;
				break;
			}
			x[i] ^= ff;
		}
		return new String(x).intern();
	}
}
