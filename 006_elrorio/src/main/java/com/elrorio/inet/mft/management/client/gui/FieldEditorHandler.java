/*
 * Answers a PropertyEditEvent with a StringPropertyPanel only when the property's field type is a
 * StringField. For other types it leaves the event untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.StringField;

public class FieldEditorHandler extends AbstractEventBinder2 {

  public FieldEditorHandler(EventContext context) {
    super(context);
  }

  public void handleEvent(PropertyEditEvent event) {
    if (event.getDescriptor().getFieldType() instanceof StringField) {
      event.setEditor(new StringPropertyPanel(context, event.getDescriptor()));
    }
  }

}
