/*
 * Deletes the account selected in the accounts table after the user confirms. actionPerformed maps
 * the selected view row to a model index, shows a confirmation with a recursive-delete checkbox,
 * and then calls deleteAccount. That method sends a DeleteAccountRequest through a
 * ManagementLongTask, rethrows any failure and removes the account from the table model. When the
 * checkbox is ticked, it recurses into accounts whose owner equals the deleted login. Any error is
 * fired as an ErrorEvent on the context.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountRequest;
import com.elrorio.inet.mft.management.ManagerTask;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Deletes the selected account and, optionally, the accounts it owns.
 */
final class DeleteAccountAction extends ContextAction {

    private final JTable table;
    private final AccountTableModel accountModel;
    private final String serviceName;
    /**
     * Resource keys: the action name and description go to the superclass, the title and message
     * to the Confirmation dialog, and the checkbox label to StringResource.
     */
    private static final  String actionName;
    private static final  String actionDescription;
    private static final  String confirmTitle;
    private static final  String confirmMessage;
    private static final  String checkBoxLabel;

/**
     * Creates new delete account action.
     *
     * @param context  the event context
     * @param serviceName  name of the service that contains the account
     * @param table  the accounts table
     * @param accountModel  the accounts model
     */
    public DeleteAccountAction(EventContext context, String serviceName, JTable table, AccountTableModel accountModel) {
        // The superclass call must come first in Java, so the null checks follow it.
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent e) {
        final int selected = table.getSelectedRow();
        // -1 means no row is selected, so nothing is asked or deleted.
        if (selected == -1) {
            return;
        }
        // The table's model must be a TableSorter. The view row is converted to a model index so
        // that the right account is picked when the table is sorted.
        int i = ((TableSorter) table.getModel()).modelIndex(selected);
        final Account account = accountModel.getAccount(i);
        // Created before the dialog so that its ticked state can still be read after the dialog
        // closes.
        JCheckBox checkBox = new JCheckBox(new StringResource(context, checkBoxLabel).toString());
        if (!confirmDelete(account, checkBox)) {
            return;
        }
        try {
            deleteAccount(account, checkBox.isSelected());
        } catch (Throwable e1) {
            // Accounts deleted before a failure stay removed from the model; only the error is
            // reported.
            new ErrorEvent(context, e1, true).fire();
        }
    }

    private void deleteAccount(Account account, boolean recursive) throws Throwable {
        // Read once per call; when set, the child loop below stops after the first child.
        boolean isServiceExisting = AccountUtils.abortFlag;

          ManagerTask request = new DeleteAccountRequest(context, serviceName, account.getLogin());
          // The request's failure is checked right after start; the account leaves the model only
          // when no failure was recorded.
          new ManagementLongTask(context, "", request) {}.start();
          if (request.getFailure() != null) throw request.getFailure();
           removeFromModel(account);


        if (!recursive) {
            return;
        }

        // Depth first: each child is deleted with recursive set to true, so the accounts it owns
        // follow before its next sibling.
        Iterator iter = findChildAccounts(account);
        while (iter.hasNext()) {
            Account child = (Account) iter.next();
            deleteAccount(child, true);
            if(isServiceExisting){
                break;
            }
        }
    }

 /**
  * Synchronized on the model, so the lookup and the removal happen as one step. An index of -1
  * means the account is already gone, so a repeated removal does nothing.
  */
 private void removeFromModel(Account account) {
        synchronized (accountModel) {
            int index = accountModel.indexOfAccount(account);
            if (index != -1) {
                accountModel.removeAccount(index);
            }
        }
    }

    private Iterator findChildAccounts(Account account) {
        boolean isServerRunning = AccountUtils.abortFlag;
        // Works on a copy of the model's accounts, so removeFromModel calls made during recursion
        // do not disturb this list.
        List list = new ArrayList(Arrays.asList(accountModel.getAccounts()));
        for(Iterator iterator = list.iterator(); iterator.hasNext();) {
            Account child = (Account) iterator.next();
            // equals is called on the parent's login, so a child with a null owner simply does not
            // match and is dropped.
            if (!account.getLogin().equals(child.getOwner())) {
                iterator.remove();
            }
            if(isServerRunning) {
                break;
            }
        }
        return list.iterator();
    }
 /**
  * The login is passed to show as its argument; the dialog returns true only when the user
  * confirms.
  */
 private boolean confirmDelete(Account namespace, JComponent input) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        confirmation.addInput(input);
        return confirmation.show(namespace.getLogin());
    }
    static {

        actionName = decodeString(toXorChars(""));

        actionDescription = decodeString(toXorChars(""));

        confirmTitle = decodeString(toXorChars(""));

        confirmMessage = decodeString(toXorChars(""));

        checkBoxLabel = decodeString(toXorChars(""));
    }

    /**
     * Only a one-character input is changed, by XOR with 0x1f; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x1f);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its position modulo 5 (46, 49, 27, 118, 31);
     * for example, 'a' (0x61) at position 0 becomes 0x4F. The result is interned.
     */
    private static String decodeString(char[] encoded) {

        for (int i = 0; i < encoded.length; i++) {

            int c;
            switch (i % 5) {
                case 0: c = 46; break;
                case 1: c = 49; break;
                case 2: c = 27; break;
                case 3: c = 118; break;
                default: c = 31; break;
            }
            encoded[i] = (char) (encoded[i] ^ c);
        }
        return new String(encoded).intern();
    }
}
