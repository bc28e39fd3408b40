/*
 * Action that edits the IP access rule in the selected JTable row through IPAccessRuleDialog2 and
 * writes the result back to the table's IPAccessRuleTableModel. If the edit would duplicate a
 * different rule already in the model, a notification is shown and the dialog opens again.
 * Cancelling leaves the model unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditIpRuleAction extends ContextAction {

  //region Fields
  private static final String name = decodeXor(toXorChars(""));

  private static final String description = decodeXor(toXorChars(""));

  //endregion
  private static final String title;

  private static final String message = decodeXor(toXorChars(""));

  private JTable table;

  //region Constructors

  static {
    title = decodeXor(toXorChars(""));
  }

  public EditIpRuleAction(EventContext context, JTable table) {
    super(context, name, description);
    Assert.notNull(table);

    this.table = table;
  }

  public void actionPerformed(ActionEvent actionEvent) {
    int i = ControlFlags.flag;
    int row = table.getSelectedRow();
    // With no row selected the index is -1, and the action does nothing.
    if (row == -1) {
      return;
    }

    // The table's model must be an IPAccessRuleTableModel, or this cast throws ClassCastException.
    // The selected row index is passed straight to the model.
    IPAccessRuleTableModel model = ((IPAccessRuleTableModel) table.getModel());
    IPAccessRule rule = model.getRule(row);
    IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context, rule);
    IPAccessRule editedRule;
    // Reopen the dialog while the edited rule duplicates another rule in the table
    do {
      if (confirmEdit(dialog)) {
        return;
      }

      editedRule = dialog.getRule();
      // A rule left unchanged is accepted even though containsRule would find it, for example when
      // OK is pressed without edits. Any other rule is accepted only if the model holds no equal
      // rule.
      if (rule.equals(editedRule) || !model.containsRule(editedRule)) {
        break;
      }
      // The conflicting rule's address mask is handed to the notification it shows.
      new Notification(context, title, message, 0).show(editedRule.getAddressMask());
    } while (i == 0);
    model.setRule(row, editedRule);
  }

  //endregion

  private boolean confirmEdit(IPAccessRuleDialog2 dialog) {
    // The cancel state is read after the dialog has been shown and disposed. True makes
    // actionPerformed return without touching the model.
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  private static char[] toXorChars(String data) {
    char[] chars = data.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 110;
    }
    return chars;
  }

  private static String decodeXor(char[] chars) {
    int i = 0;
    // Each char is XORed in place with a key chosen by index modulo 5, so the key cycles every
    // five characters.
    for (int i1 = chars.length; i1 > i; i++) {
      chars[i] ^= i % 5 == 0 ? 40 :
            i % 5 == 1 ? 20 :
       i % 5 == 2 ? 62 :
        i % 5 == 3 ? 4 :
              110;
    }
    return new String(chars).intern();
  }

}
