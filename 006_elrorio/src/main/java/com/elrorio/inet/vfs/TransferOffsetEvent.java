/*
 * A transfer event that adds a position within the file to the account, file and direction kept by
 * TransferEvent. The constructor checks the offset against zero with Assert before storing it.
 * Unlike the sibling events, accept calls handle rather than process on a TransferOffsetHandler.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Encapsulates information about the offset of transfer in the specified file. */
public class TransferOffsetEvent extends TransferEvent {

    private final long offset;

    /**
     * Assertion text shared by all instances, built once at class load.
     */
    private static final String message;
    static {
        message = decode(toChars(""));
    }

    public TransferOffsetEvent(EventContext context, Account account, FileEntry file, long offset,
                               boolean upload) {
        super(context, account, file, upload);
        // The bound is 0L, so an offset of 0, the start of the file, meets the condition.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * The cast is unchecked; a handler of another type raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferOffsetHandler)handler).handle(this);
    }

    /**
     * Only a one-character input is altered here.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // For example, index 9 gives 9 % 5 = 4 and falls to the default key, 4.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
