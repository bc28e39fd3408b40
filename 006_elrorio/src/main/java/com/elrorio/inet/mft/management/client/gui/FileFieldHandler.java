/*
 * Sets a FileFieldPanel as the editor when the property's field type is a FileField. It ignores
 * events for every other type.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.FileField;

public class FileFieldHandler extends AbstractEventBinder2 {

  public FileFieldHandler(EventContext context) {
    super(context);
  }

  public void handleEvent(PropertyEditEvent event) {
    if (event.getDescriptor().getFieldType() instanceof FileField) {
      event.setEditor(new FileFieldPanel(context, event.getDescriptor()));
    }
  }

}
