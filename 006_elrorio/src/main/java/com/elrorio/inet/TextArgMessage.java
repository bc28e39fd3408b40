/*
 * Defines a command carrying one text parameter, which is checked by Assert.isValidString at
 * construction. Its name and parameter prefix are static constants drawn from the strings table.
 * accept passes the message to a handler that must be a TextArgBinding, and classForName loads a
 * class by name, turning a missing class into an unchecked error.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A message that has one string parameter.
 */
public final class TextArgMessage extends Command {
    private final String text;

    static Class cachedClass;

    public TextArgMessage(Session messageBinding, String text) {
        super(messageBinding);
        Assert.isValidString(text);
        this.text = text;
    }

    public String getText() {
        return  text;
    }

    public String getName() {
        return TEXTARG_AS_NAME;
    }

    public String getParametersString() {
        // With text "abc", the result is TEXT_AS_NAME followed by "abc".
        return TEXT_AS_NAME + text;
    }

    /**
     * This table must stay above TEXTARG_AS_NAME and TEXT_AS_NAME: static fields initialise in
     * source order, so reading strings before it is set would throw a NullPointerException during
     * class initialisation.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};



    protected void accept(EventHandler eventHandler) {
        // A handler of any other type throws ClassCastException here.
        TextArgBinding binding = (TextArgBinding) eventHandler;
        binding.textArgReceived(this);
    }

	private static final String TEXTARG_AS_NAME = strings[1];

	private static final String TEXT_AS_NAME = strings[0];

	/**
	 * Loads a class by name, reporting a missing class as an error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// The ClassNotFoundException is kept as the cause of the error that is thrown.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2c;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 102;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 44;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
