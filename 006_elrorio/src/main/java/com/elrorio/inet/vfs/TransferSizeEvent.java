/*
 * A transfer event that adds a size to the account, file and direction kept by TransferEvent. The
 * constructor forwards those to the superclass, checks the size against zero with Assert, then
 * stores it. accept dispatches the event to a TransferSizeHandler's process method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Encapsulates information about transfer size. */
public class TransferSizeEvent extends TransferEvent {

    private final long size;

    /**
     * Computed once in the static initializer and reused as the assertion text.
     */
    private static final String message;
    static {
        message = decode(toChars(""));
    }

    public TransferSizeEvent(EventContext context, Account account, FileEntry file, long size, boolean upload) {
        super(context, account, file, upload);

        // The bound is 0L, so a size of 0 meets the condition.
        Assert.greaterOrEqual(size, 0L, message);
        this.size = size;
    }

    /** Returns the size. */
    public long getSize() {
        return size;
    }

    /**
     * The cast is unchecked, so other handler types raise ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferSizeHandler)handler).process(this);
    }

    /**
     * Only one-character inputs receive this extra XOR.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // For example, index 7 gives 7 % 5 = 2, so it is XORed with 41.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
