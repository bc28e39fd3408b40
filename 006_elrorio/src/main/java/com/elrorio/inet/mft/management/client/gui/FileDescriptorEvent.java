/*
 * Event that carries a VirtualFileDescriptor and asks handlers to supply a FileSettings for it.
 * dispatch visits the bound handlers and then requires that one of them set a handler.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class FileDescriptorEvent extends Event {

    private final VirtualFileDescriptor file;

    /**
     * Null until a handler calls setHandler; setting it also marks the event handled.
     */
    private FileSettings handler;

    public FileDescriptorEvent(EventContext context, VirtualFileDescriptor file) {
        super(context);

        Assert.notNull(file);
        this.file = file;
    }

    public VirtualFileDescriptor getFile() {
        return file;
    }

    public FileSettings getHandler() {
        return handler;
    }

    public void setHandler(FileSettings handler) {
        Assert.notNull(handler);

        this.handler = handler;
        // Marks the event handled, which is what assertHandled in dispatch checks.
        setHandled();
    }

    public FileDescriptorEvent dispatch() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Every handler bound for this event must be a FileDescriptorEventHandler, or this cast fails.
     */
    protected void accept(EventHandler handler) {
        ((FileDescriptorEventHandler) handler).handle(this);
    }
}
