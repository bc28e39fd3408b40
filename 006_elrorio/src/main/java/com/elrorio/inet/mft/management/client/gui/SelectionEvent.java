/*
 * An event that asks its handlers for a ClientSettings selection. dispatch passes the event to
 * each handler's handleSelection through iterateHandlers, and setSelection stores the answer and
 * marks the event handled. dispatch then calls checkHandled and returns the event, so the caller
 * can read getSelection in the same expression.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientSettings;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class SelectionEvent extends Event {

    private com.elrorio.inet.mft.management.client.ClientSettings selection;

    public SelectionEvent(EventContext context) {
        super(context);
    }

    public com.elrorio.inet.mft.management.client.ClientSettings getSelection() {
        return selection;
    }

    public void setSelection(com.elrorio.inet.mft.management.client.ClientSettings selection) {
        // A null selection is rejected before the event is marked handled.
        Assert.notNull(selection);
        this.selection = selection;
        setHandled();
    }

    public SelectionEvent dispatch() {
        iterateHandlers();
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ActionEventHandler) handler).handleSelection(this);
    }
}
