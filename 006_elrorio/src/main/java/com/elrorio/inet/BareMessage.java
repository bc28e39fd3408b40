/*
 * Defines a command that carries no parameters: its name is a static string built once when the
 * class loads, and its parameter string is a constant. Building the name passes characters through
 * toChars and then decode, and classForName loads a class while turning a missing one into an
 * unchecked error.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A message without parameters.
 */
public final class BareMessage extends Command {
    static Class cachedClass;

    private static final String name = decode(toChars(""));


    public BareMessage(Session messageBinding) {
        super(messageBinding);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * The handler is cast to NameBinding, so a handler of any other type throws ClassCastException
     * here.
     */
    protected void accept(EventHandler eventHandler) {
        ((NameBinding) eventHandler).bareMessageReceived(this);
    }

	/**
	 * Loads a class by name, reporting a missing class as an error.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Wrapping ClassNotFoundException as the cause of a NoClassDefFoundError lets callers
			// load a class without handling a checked exception, and the original failure is kept.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character input gets this extra XOR before decode; empty or longer inputs
		// pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x12;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values by position, so index 6 uses the same key as
			// index 1 because 6 % 5 is 1.
			switch (i % 5) {
				case 0:
					key = 112;
					break;
				case 1:
					key = 1;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 18;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
