/*
 * Supplies a BooleanFieldEditor for property-edit events whose descriptor has a BooleanField type;
 * events for other field types are left untouched for other handlers.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.BooleanField;

public class BooleanFieldHandler extends AbstractEventBinder2 {

    public BooleanFieldHandler(EventContext context) {
        super(context);
    }

    public void handleEvent(PropertyEditEvent event) {
        if (event.getDescriptor().getFieldType() instanceof BooleanField) {
            event.setEditor(new BooleanFieldEditor(context, event.getDescriptor()));
        }
    }
}
