/*
 * Defines a command that carries an int count and passes a zero long to its superclass together
 * with the session. Its parameter string joins the inherited id and the count with fixed
 * separators from a static table.
 */
package com.elrorio.inet;


import com.elrorio.util.event.EventHandler;

import java.util.List;

/**
 * A message carrying a number.
 */
public class IndexedMessage extends AbstractCommand {
    private final int count;

    public IndexedMessage(Session messageBinding, int count) {
        super(messageBinding, 0L);
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        // With id 7 and count 3, the result is strings[1] + "7" + strings[0] + "3".
        return strings[1] + id + strings[0] + count;
    }

    protected List getItems() {
        return null;
    }

    protected void accept(EventHandler eventHandler) {

    }

    /**
     * The table is built when the class loads, so it is ready before any instance method reads it.
     */
    private static final String[] strings = {decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};



	/**
	 * Only a one-character input gets this extra XOR before decode.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x57;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
