/*
 * Answers a PropertyEditEvent with a MemoPropertyEditor when the descriptor's field type is a
 * MemoField; events for other field types are left unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.reflection.types.MemoField;

public class MemoFieldHandler extends AbstractEventBinder2 {

  public MemoFieldHandler(EventContext context) {
    super(context);
  }

  public void handleEvent(PropertyEditEvent event) {
    if (event.getDescriptor().getFieldType() instanceof MemoField) {
      event.setEditor(new MemoPropertyEditor(context, event.getDescriptor()));
    }
  }

}
