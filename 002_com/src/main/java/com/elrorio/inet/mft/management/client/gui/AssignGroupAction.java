package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

final class AssignGroupAction extends ContextAction {

    private static final String title = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));

    private final JTable table;
    private final AccountList accounts;
    private final String groupName;

    public AssignGroupAction(EventContext context, JTable table, String groupName, AccountList accountList) {
        super(context, title, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountList);
        this.accounts = accountList;
        Assert.notNull(groupName);
        this.groupName = groupName;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        if (row == -1) {
            return;
        }
        int idx = ((TableSorter) table.getModel()).modelIndex(row);
        List list = new ArrayList(Arrays.asList(accounts.getGroups()));
        Group group = (Group) list.get(idx);

        Account[] accounts = new AccountLoader(context, groupName).executeForResult().getAccounts();
        GroupSelectionDialog dialog = new GroupSelectionDialog(context, group, filterUngrouped(accounts), filterByGroup(group, accounts));
        if (isCanceledInDialog(dialog)) {
            return;
        }
        try {
            assignGroup(null, (Set<Account>) dialog.getSelectedAccounts());
            assignGroup(group.getName(), (Set<Account>) dialog.getSelectedGroups());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean isCanceledInDialog(GroupSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void assignGroup(String newGroupName, Set<Account> accounts) throws Throwable {
        for (Account account : accounts) {
            Account copy = new Account(account);
            copy.setGroupName(newGroupName);
            AccountGroupUpdater connector = new AccountGroupUpdater(context, groupName, copy);
            connector.execute17();
            account.setGroupName(newGroupName);
        }
    }

    private Account[] filterByGroup(Group group, Account[] accounts) {
        List list = new ArrayList();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (group.getName().equals(account.getGroupName())) {
                list.add(account);
            }
        }
        return (Account[]) list.toArray(new Account[list.size()]);
    }

    private Account[] filterUngrouped(Account[] accounts) {
        List list = new ArrayList();
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            if (account.getGroupName() == null) {
                list.add(account);
            }
        }
        return (Account[]) list.toArray(new Account[list.size()]);
    }

    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '\u0004');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String xorToString(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = 16; break;
                case 1: val = 116; break;
                case 2: val = '%'; break;
                case 3: val = 'm'; break;
                default: val = '\u0004';
            }
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
