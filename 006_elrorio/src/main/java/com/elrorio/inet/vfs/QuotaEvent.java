/*
 * A transfer event that adds a quota to the account, file and direction kept by TransferEvent. The
 * constructor passes those to the superclass, checks the quota against zero with Assert, and
 * stores it. accept then hands the event to a QuotaHandler's process method.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Encapsulates information about a client's quota.
 */
public class QuotaEvent extends TransferEvent {

    private final long quota;

    /**
     * Built once when the class loads and shared by every constructor call as the assertion text.
     */
    private static final String message;
    static {
        message = decode(toChars(""));
    }

    public QuotaEvent(EventContext context, Account account, FileEntry file, long quota,
                      boolean upload) {
        super(context, account, file, upload);

        // The bound is 0L, so a quota of 0 meets the greater-or-equal condition.
        Assert.greaterOrEqual(quota, 0L, message);
        this.quota = quota;
    }

    /** Returns VFS quota. */
    public long getQuota() {
        return quota;
    }

    /**
     * The cast is unchecked, so a handler that is not a QuotaHandler raises ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((QuotaHandler)handler).process(this);
    }

    /**
     * Only a one-character input gets this extra XOR before decode.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 8;
        }
        return chars;
    }

    /** Decodes an obfuscated string with a repeating five-value XOR key. */
    private static String decode(char[] chars) {
        // The key repeats every five positions; index 5 uses the same key as index 0.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 69;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
