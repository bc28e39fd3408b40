/*
 * Swing action that removes the selected IP access rule from the table's model after the user
 * confirms. Nothing happens when no row is selected. The rule is taken out of a copy of the rule
 * list, and only after confirmation is that shortened copy written back to the model. Cancelling
 * therefore leaves the model unchanged.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class RemoveIPRuleAction extends ContextAction {

  private static final String actionName          = decodeString(toKeyChars(""));

  private static final String actionDescription   = decodeString(toKeyChars(""));

  private static final String confirmTitle        = decodeString(toKeyChars(""));

  private static final String confirmMessage      = decodeString(toKeyChars(""));


  /**
   * The table's model must be an IPAccessRuleTableModel, or the cast in actionPerformed fails.
   */
  private JTable table;

  public RemoveIPRuleAction(EventContext context, JTable table) {
    super(context, actionName, actionDescription);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent e) {
    // The selected view row is used directly as the list index. This relies on the table rows
    // being in the same order as model.getRules().
    int index = table.getSelectedRow();

    if (index == -1) {
      return;
    }

    IPAccessRuleTableModel model = (IPAccessRuleTableModel) table.getModel();

    // The ArrayList copy is needed because Arrays.asList returns a fixed-size list, on which
    // remove throws.
    List rules = new ArrayList(Arrays.asList(model.getRules()));

    // With rules [A, B, C] and row 1 selected, B is removed and the list becomes [A, C]. That list
    // is stored only if the user confirms.
    IPAccessRule rule = (IPAccessRule) rules.remove(index);
    if (confirmRemoval(rule)) {
      model.setRules((IPAccessRule[]) rules.toArray(new IPAccessRule[rules.size()]));
    }
  }

  private boolean confirmRemoval(IPAccessRule rule) {
    // The rule's address mask is passed to the confirmation so the dialog can show which rule is
    // meant.
    return new Confirmation(context, confirmTitle, confirmMessage).show(rule.getAddressMask());
  }

  // XORs each char with a key that cycles over five values.
  private static String decodeString(char[] chars) {

    // Mutates the passed array in place. At index 4, for example, i % 5 = 4 and the key is 64.
    for(int i = 0, length = (chars).length; i < length; i++)
          {
        int key;
        switch (i % 5) {
          case 0:
            key = 68;
            break;
          case 1:
            key = 116;
            break;
          case 2:
            key = 21;
            break;
          case 3:
            key = 37;
            break;
          default:
            key = 64;
            break;
        }
        chars[i] = (char)(chars[i] ^ key);
    }

    return new String(chars).intern();
  }

  private static char[] toKeyChars(String s) {
    char[] chars = s.toCharArray();

    if (chars.length == 1) {
      // One-character input is XORed with 64 here and then with 68 in decodeString.
      chars[0] = (char)(chars[0] ^ 64);
    }

    return chars;
  }
}
