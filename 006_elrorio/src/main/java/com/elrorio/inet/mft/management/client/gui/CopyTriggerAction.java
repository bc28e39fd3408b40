/*
 * Duplicates the selected trigger of a table whose model is a TriggerTableModel. actionPerformed
 * builds a new Trigger from the selected one through its copy constructor, puts a fixed prefix in
 * front of the new object's name and appends it to the model. The new object, not the selected
 * one, is the one renamed and added.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CopyTriggerAction extends ContextAction {
  private static final String actionName = xorDecode(toKeyChars(""));
  private static final String actionDescription = xorDecode(toKeyChars(""));
  private final JTable table;
  private static final String copyPrefix = xorDecode(toKeyChars(""));

  public CopyTriggerAction(EventContext context, JTable table) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent event) {
    int index = table.getSelectedRow();
    // getSelectedRow gives -1 when no row is selected; the action then does nothing.
    if (index == -1) {
      return;
    }
    TriggerTableModel tableModel = (TriggerTableModel)table.getModel();
    Trigger selectedTrigger = tableModel.getTrigger(index);
    Trigger newTrigger = new Trigger(selectedTrigger);
    // For a selected trigger named "Nightly", the new name is copyPrefix followed by "Nightly".
    newTrigger.setName(new StringBuffer().append(copyPrefix).append(newTrigger.getName()).toString());
    tableModel.addTrigger(newTrigger);
  }

  // Decodes an obfuscated string constant.
  private static char[] toKeyChars(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 0x3d;
    }
    return result;
  }

  /**
   * Same XOR scheme as the other actions, with its own five-entry key indexed by i % 5.
   */
  private static String xorDecode(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = 5; break;
        case 1:  c = 17; break;
        case 2:  c = '%'; break;
        case 3:  c = 'Z'; break;
        default: c = '=';
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }

}
