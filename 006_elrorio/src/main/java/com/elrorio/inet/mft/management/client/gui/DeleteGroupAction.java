/*
 * Deletes the group selected in a sorted table, after the user confirms, by running a server-side
 * DeleteGroupTask. Only after that task returns is the table model given the shortened group list,
 * and the group name is then cleared from each account that referred to it. Any failure in that
 * sequence is reported as an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteGroupTask;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class DeleteGroupAction extends ContextAction {

  private static final String name = unmask(toMaskedChars(""));
  private static final String description = unmask(toMaskedChars(""));
  private static final String confirmTitle = unmask(toMaskedChars(""));
  private static final String confirmMessage = unmask(toMaskedChars(""));

  private final JTable table;
  private final GroupTableModel groups;
  private final String serverName;

  public DeleteGroupAction(EventContext parent, String serverName, JTable table, GroupTableModel groups) {
    super(parent, name, description);
    Assert.notNull(table);
    this.table = table;
    Assert.notNull(groups);
    this.groups = groups;
    Assert.notNull(serverName);
    this.serverName = serverName;
  }

  public void actionPerformed(ActionEvent e) {
    // With no selected row, -1 is returned and the action does nothing.
    int row = table.getSelectedRow();
    if (row == -1) return;

    // The selected row is a view index of the sorter, so it is mapped back to a model index. This
    // needs the table's model to be a TableSorter and the order of groups.getGroups() to match the
    // model rows.
    int realRow = ((TableSorter) table.getModel()).modelIndex(row);
    // The removal is made on a copy, so the model stays unchanged if the user cancels or the
    // server task throws.
    List gs = new ArrayList(Arrays.asList(groups.getGroups()));
    Group g = (Group) gs.remove(realRow);

    if (!confirmDelete(g)) return;

    try {
      new DeleteGroupTask(context, serverName, g.getName()).run();
      groups.setGroups((Group[]) gs.toArray(new Group[gs.size()]));

      Account[] accounts = new AccountsEvent(context, serverName).dispatch().getAccounts();
      for (Account account : accounts) {
        // Accounts from an AccountsEvent whose group name equals the deleted group's name get
        // their group name set to null.
        if (g.getName().equals(account.getGroupName())) account.setGroupName(null);
      }
    } catch (Throwable t) {
      new ErrorEvent(context, t, true).fire();
    }
  }

  private boolean confirmDelete(Group group) {
    return new Confirmation(context, confirmTitle, confirmMessage).show(group.getName());
  }

  private static char[] toMaskedChars(String s) { char[] cx = s.toCharArray();if (cx.length == 1) cx[0] ^= 0x3e;return cx;}

  // Decodes a masked string constant.
  private static String unmask(char[] cx) {
   // Same five-key scheme as in the other action classes, with this class's own key values.
   int i = 0, j = cx.length;char[] chars = cx;
   for (i = 0; j > i;i++) {char c=chars[i];switch (i % 5) {
   case 0: c ^= 0x61;break;case 1: c ^= 0x40;break;
   case 2: c ^= 0x71;break;case 3: c ^= 0x33;break;
   default: c ^= 0x3e;break;
 }
  chars[i] = c;
}
return new String(chars).intern();}
}
