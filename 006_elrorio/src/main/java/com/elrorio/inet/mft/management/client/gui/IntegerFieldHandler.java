/*
 * Supplies an IntegerFieldEditor for PropertyEditEvents whose descriptor has an IntegerField type.
 * setEditor also marks the event handled, and other field types are left to other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.IntegerField;

public class IntegerFieldHandler extends AbstractEventBinder2 {

    public IntegerFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyEditEvent event) {
        if (event.getDescriptor().getFieldType() instanceof IntegerField) {
            event.setEditor(new IntegerFieldEditor(context, event.getDescriptor()));
        }
    }
}
