package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PathField;

/**
 * Binder for path fields.
 *
 */
public class PathFieldHandler extends AbstractEventBinder2 {

    /**
     * Creates PathFieldHandler.
     *
     * @param context Context
     */
    public PathFieldHandler(EventContext context) {
        super(context);
    }

    /**
     * Handles PropertyEdit request.
     *
     * @param event Event
     */
    public void handleEvent(PropertyEditEvent event) {
        if (event.getDescriptor().getFieldType() instanceof PathField) {
            event.setEditor(new PathFieldPanel(context, event.getDescriptor()));
        }
    }

}
