/*
 * Adds an IP access rule to the table's IPAccessRuleTableModel through a modal
 * IPAccessRuleDialog2. actionPerformed opens the dialog, reads the rule it built and checks the
 * model for an equal rule. A duplicate brings up a notification showing that rule's address mask
 * before the loop condition decides whether to ask again. A cancel on any pass returns without
 * touching the model.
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

final class AddIPAccessRuleAction2 extends ContextAction {

  private final JTable table;
  /**
   * Built once at class load by the two helpers below; entries 3 and 2 are passed to
   * ContextAction, and entries 0 and 1 go to the duplicate notification.
   */
  private static final String[] labels = {xorDecode(toKeyChars("")),
                                          xorDecode(toKeyChars("")),
                                          xorDecode(toKeyChars("")),
                                          xorDecode(toKeyChars(""))};

  public AddIPAccessRuleAction2(EventContext context, JTable table) {
    super(context, labels[3], labels[2]);
    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent event) {
    int f = ControlFlags.flag;
    IPAccessRuleTableModel model = (IPAccessRuleTableModel)table.getModel();
    IPAccessRuleDialog2 dialog = new IPAccessRuleDialog2(context);
    IPAccessRule rule;
    // Ask again while the entered rule already exists in the table.
    do {
      // showDialog answers true only when the dialog reports it was cancelled.
      if (showDialog(dialog)) {
        return;
      }
      rule = dialog.getRule();
      if (!model.containsRule(rule)) {
        break;
      }
      new Notification(context, labels[0], labels[1], 0).show(rule.getAddressMask());
    } while (f == 0);
    model.addRule(rule);
  }

  private boolean showDialog(IPAccessRuleDialog2 dialog) {
    dialog.setVisible(true);
    dialog.dispose();
    return dialog.isCanceled();
  }

  // Decodes an obfuscated string constant.
  private static char[] toKeyChars(String raw) {
    char[] result = raw.toCharArray();

    if (result.length == 1) {
      result[0] ^= 's' ^ 'v';
    }
    return result;
  }

  /**
   * XORs each char in place with a key that repeats every five positions, chosen by i % 5, and
   * interns the result.
   */
  private static String xorDecode(char[] raw) {
    int n = raw.length;
    for (int i = 0; i < n; ++i) {
      int c;
      switch (i % 5) {
        case 0:  c = '1'; break;
        case 1:  c = 'L'; break;
        case 2:  c = 'K'; break;
        case 3:  c = '%'; break;
        default: c = 5;
      }
      raw[i] ^= c;
    }
    return new String(raw).intern();
  }

}
