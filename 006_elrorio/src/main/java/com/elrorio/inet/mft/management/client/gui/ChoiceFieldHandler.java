/*
 * Supplies a ChoiceFieldEditor for property edits whose field type is a ChoiceField. For any other
 * field type the event's editor is left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.ChoiceField;

public class ChoiceFieldHandler extends AbstractEventBinder2 {

  public ChoiceFieldHandler(EventContext context) {
    super(context);
  }

  public void handleEvent(PropertyEditEvent event) {
    if (event.getDescriptor().getFieldType() instanceof ChoiceField) {
      event.setEditor(new ChoiceFieldEditor(context, event.getDescriptor()));
    }
  }

}
