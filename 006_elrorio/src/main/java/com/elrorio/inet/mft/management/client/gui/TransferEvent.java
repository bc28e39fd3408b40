/*
 * Event that carries a name to PanelEventHandler instances and collects an AccountTemplate array
 * from a handler that answers. fire runs the handlers and then requires that one of them called
 * setTemplates.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public class TransferEvent extends Event
{
    private final String name;
    private AccountTemplate[] templates;

    public TransferEvent(EventContext context, String name)
    {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public AccountTemplate[] getTemplates()
    {
        return templates;
    }

    public void setTemplates(AccountTemplate[] templates)
    {
        Assert.notNull(templates);
        this.templates = templates;
        // Supplying templates is what marks the event handled, so fire succeeds only if some
        // handler calls this.
        setHandled();
    }

    public TransferEvent fire() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Each bound handler is cast to PanelEventHandler; any other handler type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler)
    {
        ((PanelEventHandler)handler).handle(this);
    }
}
