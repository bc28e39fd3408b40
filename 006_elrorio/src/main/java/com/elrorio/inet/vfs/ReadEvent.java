/*
 * Permission-check event raised before reading a file node from a non-negative offset. dispatch
 * runs every registered handler, each cast to AccessRequestHandler and passed this event through
 * denyFileAccess. It then calls assertNotDenied, which declares PermissionException, and returns
 * the event for chaining.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class ReadEvent extends FilePermissionCheck{

    public ReadEvent(EventContext context, Account account, FileEntry node, long offset) {
        super(context, account, node, null);
        // Negative offsets are rejected.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }
    
    public ReadEvent dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Every registered handler must implement AccessRequestHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((AccessRequestHandler)handler).denyFileAccess(this);
    }

    private final long offset;
    private static String decipherString(String s) {
        // Same indexed XOR transformation with this class's own constants, then interning.
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 43;
        for (int i = 0; i < chars.length; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= 82;
                break;

            case 1:
                chars[i] ^= 17;
                break;

            case 2:
                chars[i] ^= 27;
                break;

            case 3:
                chars[i] ^= 69;
                break;

            default:
                chars[i] ^= 43;
                break;
            }

        return (new String(chars)).intern();
    }


    private static final String message = decipherString("");
}
