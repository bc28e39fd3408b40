/*
 * Adds an IP access rule to a table. A rule dialog is shown, the entered rule is checked against
 * the table's model, and the rule is added to that model. actionPerformed drives the loop, and
 * showDialog shows the dialog, disposes it and reports whether it was cancelled. A notification
 * reports a rule that is already in the table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class AddIpRuleAction extends ContextAction
{
  private final JTable table;
  /**
   * Label texts are built once at class load. Indexes 2 and 3 go to the superclass constructor,
   * and indexes 1 and 0 go to the duplicate notification.
   */
  private static final String[] labels = {
    decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

  public AddIpRuleAction(EventContext context, JTable table)
  {
    super(context, labels[2], labels[3]);

    Assert.notNull(table);
    this.table = table;
  }

  public void actionPerformed(ActionEvent ev)
  {
    // The count is read once before the loop, so the loop repeats only while it was zero when the
    // action started; otherwise the loop body runs at most once.
    int count = IpAccessRulesPanel.creationCount;

    IpAccessRuleTableModel model = (IpAccessRuleTableModel)table.getModel();
    // One dialog instance is reused, so each pass shows the same dialog again.
    EditRuleDialog dialog = new EditRuleDialog(context);
    IPAccessRule rule;

    // Ask again until a rule that is not yet in the table is entered.
    do
    {
      // A cancel returns before addRule, so the model is left unchanged.
      if (showDialog(dialog)) return;

      rule = dialog.getRule();
      if (!model.containsRule(rule)) break;

      new Notification(context, labels[1], labels[0], 0).
            show(rule.getAddressMask());
    }
    while (count == 0);

    model.addRule(rule);
  }

  /**
   * Shows the dialog and then disposes it. Returns true when it was cancelled, so a true result
   * means stop.
   */
  private boolean showDialog(EditRuleDialog dialog)
  {
    dialog.setVisible(true);
    dialog.dispose();

    return dialog.isCanceled();
  }

  // Decodes an obfuscated string constant.
  private static char[] toChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1) chars[0] ^= 0x7d;
    return chars;
  }

  /**
   * XORs each character in place with a mask picked by its index modulo 5, then returns the
   * interned result.
   */
  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int mask;
      switch (i % 5)
      {
        case 0: mask = 48; break;
        case 1: mask = 23; break;
        case 2: mask = 115; break;
        case 3: mask = 77; break;
        default: mask = 125; break;
      }
      chars[i] = (char)(chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

}
