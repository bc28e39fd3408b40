/*
 * Permission-check event raised before writing a file node from a non-negative offset. dispatch
 * passes the event to every registered handler, each cast to ServiceRequestHandler, then calls
 * assertNotDenied, which declares PermissionException, and returns the event for chaining.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

public class WriteEvent extends FilePermissionCheck{

    public WriteEvent(EventContext context, Account account, FileEntry node, long offset) {
        super(context, account, node, null);
        // Negative offsets are rejected.
        Assert.greaterOrEqual(offset, 0L, message);
        this.offset = offset;
    }
    
    public WriteEvent dispatch() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    public long getOffset() {
        return offset;
    }

    /**
     * Every registered handler must implement ServiceRequestHandler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ServiceRequestHandler)handler).handle(this);
    }

    private final long offset;
    
    private static String decipherString(String s) {
        // Same indexed XOR transformation with this class's own constants, then interning.
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 81;
        for (int i = 0; i < chars.length; i++)
            switch (i % 5) {
            case 0:
                chars[i] ^= 20;
                break;

            case 1:
                chars[i] ^= 125;
                break;

            case 2:
                chars[i] ^= 125;
                break;

            case 3:
                chars[i] ^= 98;
                break;

            default:
                chars[i] ^= 81;
                break;
            }

        return (new String(chars)).intern();
    }


    private static final String message = decipherString("");
}
