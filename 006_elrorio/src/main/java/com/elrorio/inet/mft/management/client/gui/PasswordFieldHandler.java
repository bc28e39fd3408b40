/*
 * Gives fields whose type is a PasswordField a PasswordPropertyPanel editor, and leaves the event
 * alone for every other field type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.PasswordField;

public class PasswordFieldHandler extends AbstractEventBinder2
{

    public PasswordFieldHandler(EventContext context)
    {
        super(context);
    }


    public void handleEvent(PropertyEditEvent event)
    {
        // For other field types no editor is set here, so another handler can supply one.
        if (event.getDescriptor().getFieldType() instanceof PasswordField)
        {
            event.setEditor(new PasswordPropertyPanel(context, event.getDescriptor()));
        }
    }
}
