/*
 * Deletes the account selected in a sorted account table from a named service. The handler maps
 * the selected view row through the TableSorter to a model row and reads that account's login. It
 * asks the user to confirm, then runs a DeleteAccountTask with the answer and refreshes the
 * service statistics through a RefreshStatisticsAction on the same model. A Throwable from the
 * task or the refresh is reported as an ErrorEvent rather than passed back to Swing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Action for deleting accounts from a service.
 *
 */
final class DeleteServiceAccountAction extends ContextAction {

    /**
     * Each resource key is built once at class load by running its literal through decodeChars and
     * then decodeString. The label and description keys go to the ContextAction constructor, and
     * the confirmation keys go to Confirmation.
     */
    private static final String LABEL_KEY = decodeString(decodeChars(""));
    private static final String DESCRIPTION_KEY = decodeString(decodeChars(""));
    private static final String CONFIRM_TITLE_KEY = decodeString(decodeChars(""));
    private static final String CONFIRM_MESSAGE_KEY = decodeString(decodeChars(""));

    private final JTable table;
    private final AccountTableModel accountModel;
    private final String serviceName;

    /**
     * Constructs DeleteServiceAccountAction.
     *
     * @param context Current context
     * @param serviceName Service that owns the account
     * @param table Account table
     * @param accountModel Model for table
     */
    public DeleteServiceAccountAction(EventContext context, String serviceName, JTable table, AccountTableModel accountModel) {
        super(context, LABEL_KEY, DESCRIPTION_KEY);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    /**
     * Starts deleting accounts according to what is selected in the table.
     *
     * @param e Action information
     */
    public void actionPerformed(ActionEvent e) {
        int viewRow = table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so the action does nothing.
        if (viewRow == -1) {
            return;
        }
        // The table's model must be a TableSorter, or the cast fails. The selected index is a view
        // index and would pick the wrong account once the user sorts, so it is mapped to the model
        // index before the lookup.
        int modelRow = ((TableSorter) table.getModel()).modelIndex(viewRow);
        Account account = accountModel.getAccount(modelRow);
        boolean confirmed = confirmDeletion(account.getLogin());
        try {
            // The task runs whatever the user answered and gets the answer as its last argument.
            // The statistics refresh runs only if execute returns without throwing.
            new DeleteAccountTask(context, serviceName, account.getLogin(), confirmed).execute();
            new RefreshStatisticsAction(context, serviceName, accountModel).actionPerformed(null);
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
        }
    }

    private boolean confirmDeletion(String login) {
        return new Confirmation(context, CONFIRM_TITLE_KEY, CONFIRM_MESSAGE_KEY).show(login);
    }


    /**
     * A one-char input has that char XORed with a fixed mask. Empty or longer inputs come back as
     * an unchanged char array for decodeString.
     */
    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x3b);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '4';
                    break;
                case 1:
                    c = '\u0012';
                    break;
                case 2:
                    c = '4';
                    break;
                case 3:
                    c = ' ';
                    break;
                default:
                    c = ';';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
