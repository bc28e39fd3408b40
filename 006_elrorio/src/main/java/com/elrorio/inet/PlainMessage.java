/*
 * Defines a command whose parameter string is a fixed prefix followed by its inherited id, with
 * its name taken from a static table built at class load; accept passes the message to a handler
 * that must be an ArgumentHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * A message whose parameters string holds only its id.
 */
public final class PlainMessage extends Command {
    public PlainMessage(Session messageBinding) {
        super(messageBinding);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        // With id 12, the result is strings[0] + "12".
        return strings[0] + id;
    }

    protected void accept(EventHandler eventHandler) {
        ((ArgumentHandler) eventHandler).plainMessageReceived(this);
    }

    private static final String[] strings = {decode(toChars("")), decode(toChars(""))};



	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only one-character input is flipped here before decode.
			chars[0] ^= 0x6d;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 109;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
