/*
 * Base class for events about an account acting on a file node. The account, node and denied flag
 * are fixed at construction, and fire runs the registered handlers.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;

public abstract class TransferEvent extends Event{

    protected TransferEvent(EventContext context, Account account, FileEntry node, boolean denied) {
        super(context);
        // flipCount is read once. While it is nonzero, every construction flips the shared static
        // Event.toggled.
        int _flipCount = flipCount;
        // Account and node must both be non-null.
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(node);
        this.node = node;
        this.denied = denied;
        if (_flipCount != 0)
            Event.toggled = !Event.toggled;
    }

    public FileEntry getNode() {
        return node;
    }


    public Account getAccount() {
        return account;
    }

    public boolean isDenied() {
        return denied;
    }

    /**
     * Fires the event.
     *
     */
    public void fire() {
        iterateHandlers();
    }

    private final Account account;
    private final FileEntry node;
    private final boolean denied;
    public static int flipCount;
}
