/*
 * Shows a fixed-size dialog for choosing which accounts belong to a group. The title is a
 * StringResource formatted with the group name, and the body is an AccountSelectionPanel filled
 * with the available and the selected accounts before the dialog is shown.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.StringResource;

import java.awt.Dimension;

final class GroupAccountsDialog extends StandardDialog {

  private static final String title = decodeChars(stringToChars(""));
  private static final Dimension size = new Dimension(400, 400);

  private final AccountSelectionPanel panel;

  public GroupAccountsDialog(EventContext parent, Group group, Account[] availableAccounts,
      Account[] selectedAccounts) {
    super(null, new StringResource(parent, title).toString(group.getName()),
        new AccountSelectionPanel(parent), parent);
    // content is the AccountSelectionPanel passed to the super constructor, so this cast recovers
    // that same panel.
    panel = (AccountSelectionPanel) content;
    panel.setAvailableAccounts(availableAccounts);
    panel.setSelectedAccounts(selectedAccounts);
    // packed is cleared before the fixed 400 by 400 size is applied.
    packed = false;
    setSize(size);
  }
  
  public Account[] getSelectedAccounts() {
    return panel.getAvailableAccounts();
  }
  
  public Account[] getAvailableAccounts() {
    return panel.getSelectedAccounts();
  }
  
  private static char[] stringToChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x5f;return cx;}

  // Decodes a masked string constant.
  private static String decodeChars(char[] cx) {
   // Same five-key XOR loop as the other classes, with different key values.
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x20;break;case 1: c ^= 0x68;break;
   case 2: c ^= 0x3e;break;case 3: c ^= 0x1b;break;
   default: c ^= 0x5f;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
