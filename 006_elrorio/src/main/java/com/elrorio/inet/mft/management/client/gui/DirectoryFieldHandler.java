/*
 * Supplies a DirectoryFieldPanel as the editor for property-edit events whose descriptor's field
 * type is a DirectoryField, and leaves the event unchanged for every other field type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.DirectoryField;

public class DirectoryFieldHandler extends AbstractEventBinder2 {
    public DirectoryFieldHandler(EventContext eventContext) {
        super(eventContext);
    }

    public void handleEvent(PropertyEditEvent event) {
        if (event.getDescriptor().getFieldType() instanceof DirectoryField) {
            event.setEditor(new DirectoryFieldPanel(context, event.getDescriptor()));
        }

    }
}
