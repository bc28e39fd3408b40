/*
 * A command holding a single long value, dispatched to a LongValueVisitor. It is named and
 * labelled from its strings table. Its parameter string joins a label, the separator, a second
 * label and the value in decimal. It takes only the session and no explicit request id.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class LongValueMessage extends Command {
    private static final String[] strings;

    static {
        strings = new String[3];
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
    }
	
	/**
	 * Fixed at construction. getValue and getParametersString read it unchanged.
	 */
	private final long value;

	public LongValueMessage(Session s, long value) {
		super(s);
		this.value = value;
	}

	public long getValue() {
		return value;
	}

	public String getName() {
		return strings[2];
	}

	/**
	 * append(long) writes the decimal form, so a value of -42 ends the string with "-42".
	 */
	public String getParametersString() {
		return (new StringBuffer())
			.append(strings[1])
			.append(separator)
			.append(strings[0])
			.append(value)
			.toString();
	}

	/**
	 * A handler that is not a LongValueVisitor causes a ClassCastException here.
	 */
	protected void accept(EventHandler evtHandler) {
		((LongValueVisitor)evtHandler).visit(this);
	}

	// STRING OBFUSCATION HELPER METHODS
    private static char[] toCharArrayXor(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x33;

        return chars;
    }

    /**
     * XORs each character with keyAt of its index, which cycles every five characters, and interns
     * the result.
     */
    private static String decodeString(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ keyAt(i));

        return new String(chars).intern();
    }

    private static int keyAt(int i) {
        switch(i % 5) {
            case 0:
                return 0x02;
            case 1:
                return 0x11;
            case 2:
                return 0x75;
            case 3:
                return 0x53;
            default:
                return 0x33;
        }
    }
}
