/*
 * A context action that edits which accounts of a domain belong to the group in the selected row.
 * It maps the view row through the TableSorter to a group and fetches the domain's accounts with
 * an AccountsEvent. It then opens a GroupAccountsDialog seeded with the accounts that have no
 * group and those already in this group. On confirmation, each account in the dialog's selected
 * list gets a null group and each in its available list gets this group's name. Each change is
 * sent as an AccountUpdateTask.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.util.event.Event;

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

import javax.swing.JTable;

final class GroupAssignAction
        extends ContextAction {
    private final JTable table;
    private final GroupTableModel groupList;
    /**
     * The same domain goes to the AccountsEvent and to every AccountUpdateTask, so the dialog and
     * the updates work on one account set.
     */
    private final String domain;

    public GroupAssignAction(EventContext context, JTable table, String domain, GroupTableModel groupList) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(groupList);
        this.groupList = groupList;
        Assert.notNull(domain);
        this.domain = domain;
    }

    private final static String actionName;
    private final static String actionDescription;
    static {
        actionName = decode(toChars(""));
        actionDescription = decode(toChars(""));
    }

    public void actionPerformed(ActionEvent event) {
        int i = table.getSelectedRow();
        if (i == -1) {
            return;
        }
        // Converts the sorted view row to the model index that the group array is ordered by.
        int j = ((TableSorter) table.getModel()).modelIndex(i);
        Group group = (Group) new ArrayList<>(Arrays.asList(groupList.getGroups())).get(j);
        Account[] accounts = new AccountsEvent(context, domain).dispatch().getAccounts();
        GroupAccountsDialog dialog = new GroupAccountsDialog(context, group, filterUngrouped(accounts), filterByGroup(group, accounts));
        // A true result means the dialog was cancelled, and then no account is changed.
        if (confirmGroupDialog(dialog)) {
            return;
        }
        // The first failing update stops the rest, while updates already sent stay applied; the
        // error is then fired as an ErrorEvent.
        try {
            setAccountsGroup(null, dialog.getSelectedAccounts());
            setAccountsGroup(group.getName(), dialog.getAvailableAccounts());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    private boolean confirmGroupDialog(GroupAccountsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void setAccountsGroup(String groupName, Account[] accounts)
            throws Throwable {
        boolean firstOnly = Event.flag;
        for (int j = 0; j < accounts.length; j++) {
            Account account = accounts[j];
            // The task gets a copy, and the local account is changed only after execute returns,
            // so a failed task leaves the local group name as it was.
            Account updatedAccount = new Account(account);
            updatedAccount.setGroupName(groupName);
            new AccountUpdateTask(context, domain, updatedAccount).execute();
            account.setGroupName(groupName);
            if (firstOnly) {
                break;
            }
        }
    }

    /**
     * equals is called on the group's name, so accounts with a null group name never match and
     * never cause a NullPointerException here.
     */
    private Account[] filterByGroup(Group group, Account[] accounts) {
        boolean firstOnly = Event.flag;
        List list = new ArrayList();
        for (int j = 0; j < accounts.length; j++) {
            Account account = accounts[j];
            if (group.getName().equals(account.getGroupName())) {
                list.add(account);
            }
            if (firstOnly) {
                break;
            }
        }
        return (Account[]) list.toArray(new Account[list.size()]);
    }

    /**
     * Accounts with a null group name are the ones the dialog offers as belonging to no group.
     */
    private Account[] filterUngrouped(Account[] accounts) {
        boolean firstOnly = Event.flag;
        List list = new ArrayList();
        for (int j = 0; j < accounts.length; j++) {
            Account account = accounts[j];
            if (account.getGroupName() == null) {
                list.add(account);
            }
            if (firstOnly) {
                break;
            }
        }
        return (Account[]) list.toArray(new Account[list.size()]);
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Key for each character comes from its index modulo 5; the masked array itself is
        // overwritten and then interned as a String.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 30;
                    break;
                case 1:
                    m = 114;
                    break;
                case 2:
                    m = 21;
                    break;
                case 3:
                    m = 4;
                    break;
                default:
                    m = 41;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * Extra XOR with 0x29 applies to one-character inputs only.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x29));
        }
        return chars;
    }
}
