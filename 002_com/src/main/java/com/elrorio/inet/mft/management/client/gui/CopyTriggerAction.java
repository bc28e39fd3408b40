/*
 * Duplicates the trigger in a table's selected row. The selected trigger is copied through
 * Trigger's copy constructor, the copy's name gets a prefix, and the copy is appended to the same
 * TriggerTableModel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class CopyTriggerAction extends ContextAction
{
  private final JTable table;
  private static final String nameKey = decode(toChars(""));
  private static final String descriptionKey = decode(toChars(""));
  private static final String copyPrefix = decode(toChars(""));

  public CopyTriggerAction(EventContext context, JTable table)
  {
    super(context, nameKey, descriptionKey);

    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent ev)
  {
    int row = table.getSelectedRow();
    // getSelectedRow returns -1 when nothing is selected, so nothing is copied.
    if (row == -1) return;

    // The view row is passed directly as the model row. The table's model must be a
    // TriggerTableModel, or the cast throws.
    TriggerTableModel model = (TriggerTableModel)table.getModel();
    Trigger source = model.getTriggerAt(row);
    Trigger target = new Trigger(source);

    // Only the copy is renamed, so the source keeps its name; a source named X yields a copy named
    // copyPrefix followed by X.
    target.setName(copyPrefix + target.getName());
    model.addTrigger(target);
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x3c;
    return chars;
  }

  /**
   * XORs each character with a mask chosen by its index modulo 5 and returns the interned string.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 90; break;
        case 1: mask = 53; break;
        case 2: mask = 115; break;
        case 3: mask = 47; break;
        default: mask = 60; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
