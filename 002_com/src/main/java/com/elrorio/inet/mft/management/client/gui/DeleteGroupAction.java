/*
 * Context action that deletes the group selected in a sorted group table, after the user confirms.
 * It maps the selected view row to a model index through the TableSorter and removes that group
 * from a copy of the provider's array. It then asks for confirmation and runs a ConnectionTestTask
 * for the group on the host. Next it hands the provider the shortened array and clears the group
 * name on matching loaded accounts. Any Throwable in that sequence is fired as an ErrorEvent
 * instead of escaping the action.
 */
package com.elrorio.inet.mft.management.client.gui;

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
    /**
     * Name, description and confirmation texts are restored once, at class load, through the two
     * helpers at the end of the class.
     */
    private static final String deleteName = xorToString(toXorChars(""));
    private static final String deleteDescription = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));

    private final JTable table;
    private final GroupTableModel groupProvider;
    private final String host;

    public DeleteGroupAction(EventContext context, String host, JTable table, GroupTableModel groupProvider) {
        super(context, deleteName, deleteDescription);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(groupProvider);
        this.groupProvider = groupProvider;

        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent event) {
        int initCount = GroupsPanel.initCount;
        int selectedRow = table.getSelectedRow();
        // A selected row of -1 means nothing is selected, so there is nothing to delete.
        if (selectedRow == -1) {
            return;
        }

        // The selection is in view order, and the sorter maps it back to the model. For example,
        // when sorted, view row 0 may be model row 3.
        int realIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);

        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
        // remove. The provider keeps its own array until setGroups below.
        List groups = new ArrayList(Arrays.asList(groupProvider.getGroups()));
        Group group = (Group) groups.remove(realIndex);

        // Declining leaves the provider unchanged, because only the local copy has lost the group.
        if (!confirmDelete(group)) {
            return;
        }

        try {
            new ConnectionTestTask(context, host, group.getName()).execute8();

            // Reached only if the task above did not throw, so a failed task leaves the provider's
            // groups as they were.
            groupProvider.setGroups((Group[]) groups.toArray(new Group[groups.size()]));

            Account[] accounts = new AccountLoader(context, host)
                    .load().getAccounts();

            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];

                // Accounts are matched to the deleted group by name.
                if (group.getName().equals(account.getGroupName())) {
                    account.setGroupName(null);
                }
                if (initCount != 0) {
                    break;
                }
            }
        } catch (Throwable e) {
            // Errors as well as exceptions are caught and reported through the context rather than
            // thrown out of the Swing action.
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmDelete(Group group) {
        // Passes the group's name to the confirmation dialog; true means the user agreed.
        return new Confirmation(context, confirmTitle, confirmMessage).show(group.getName());
    }

    // Restores a string constant stored in scrambled form.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input gets an extra XOR with 21 on top of the case-0 mask 0x55 in
        // xorToString, a net mask of 0x40.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 21);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, count = chars.length; i < count; i++) {
            // The mask is picked by index % 5. For example, index 6 uses case 1, 0x6a.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x55;
                    break;
                case 1:
                    chars[i] ^= 0x6a;
                    break;
                case 2:
                    chars[i] ^= 0x04;
                    break;
                case 3:
                    chars[i] ^= 0x3b;
                    break;
                case 4:
                    chars[i] ^= 0x15;
                    break;
            }
        }
        // Interning lets equal restored texts share one instance.
        return new String(chars).intern();
    }
}
