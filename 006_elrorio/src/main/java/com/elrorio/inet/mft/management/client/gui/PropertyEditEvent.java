/*
 * Asks registered handlers to supply an editor for one property. dispatch offers the event to each
 * handler through accept, which calls FeatureAware.handleEvent. A handler answers by calling
 * setEditor, which stores the editor and marks the event handled. assertHandled then requires that
 * some handler has done so.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.reflection.PropertyDescriptor;

public class PropertyEditEvent extends Event
{

    private final PropertyDescriptor descriptor;
    /**
     * This stays null until a handler calls setEditor.
     */
    private EditorFlags editor;


    public PropertyEditEvent(EventContext context, PropertyDescriptor descriptor)
    {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }


    public PropertyDescriptor getDescriptor()
    {
        return descriptor;
    }

    public EditorFlags getEditor()
    {
        return editor;
    }

    public void setEditor(final EditorFlags editor)
    {
        Assert.notNull(editor);
        this.editor = editor;
        setHandled();
    }

    public PropertyEditEvent dispatch() throws HandleException
    {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler)
    {
        // Every handler bound for this event must implement FeatureAware, or this cast throws
        // ClassCastException.
        FeatureAware listener = (FeatureAware) handler;
        listener.handleEvent(this);
    }
}
