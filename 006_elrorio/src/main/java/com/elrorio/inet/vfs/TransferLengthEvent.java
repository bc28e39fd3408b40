/*
 * A transfer event that adds a byte length to the account, file and direction kept by
 * TransferEvent. The constructor passes those to the superclass first, then checks the length
 * against zero with Assert before storing it. accept dispatches the event to a
 * TransferLengthHandler's process method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Encapsulates information about transfer length. */
public class TransferLengthEvent extends TransferEvent {

    private final long length;

    /**
     * The assertion text is computed once in the static initializer rather than on each
     * construction.
     */
    private static final String message;
    static {
        message = decode(toChars(""));
    }

    public TransferLengthEvent(EventContext context, Account account, FileEntry file, long length,
                               boolean upload) {
        super(context, account, file, upload);

        // The bound is 0L, so a zero-length transfer meets the condition.
        Assert.greaterOrEqual(length, 0L, message);
        this.length = length;
    }

    /** Returns the length of transfer. */
    public long getLength() {
        return length;
    }

    /**
     * The cast is unchecked; any other handler type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferLengthHandler)handler).process(this);
    }

    /**
     * Inputs longer than one character are returned as their char array without change.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x35;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // For example, index 8 gives 8 % 5 = 3, so that character is XORed with 36.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
