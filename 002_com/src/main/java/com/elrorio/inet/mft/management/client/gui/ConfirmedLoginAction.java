/*
 * Acts on the selected row of a sorted account table. The view row is mapped to a model row, and
 * the user is asked for confirmation with the account's login. A ConfirmedLoginTask then runs for
 * that host and login, with the answer as its superKey flag, and the account statistics are
 * refreshed. Any throwable from the task or the refresh is reported as an ErrorEvent instead of
 * propagating.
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

final class ConfirmedLoginAction extends ContextAction {

    private static final String actionName = xorToString(toXorChars(""));
    private static final String actionDescription = xorToString(toXorChars(""));

    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmText = xorToString(toXorChars(""));

    private final JTable table;
    private final AccountTableModel accounts;

    private final String host;

    public ConfirmedLoginAction(EventContext context, String host, JTable table, AccountTableModel accounts) {
        super(context, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;

        Assert.notNull(accounts);
        this.accounts = accounts;

        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent e) {
        int viewIndex = table.getSelectedRow();
        // -1 means no row is selected, and the action then does nothing.
        if (viewIndex == -1) {
            return;
        }

        // The table's model must be a TableSorter. The view row is converted to its model index so
        // sorting cannot pick the wrong account; for example, view row 0 may be model row 5.
        int index = ((TableSorter) table.getModel()).modelIndex(viewIndex);
        Account record = accounts.getAccountAt(index);

        // The answer does not cancel anything. Both true and false proceed, and the answer only
        // sets superKey.
        boolean superKey = confirm(record.getLogin());
        try {
            // startAndWait blocks and rethrows the task's failure, so the refresh runs only after
            // a successful login task.
            new ConfirmedLoginTask(context, host, record.getLogin(), superKey).startAndWait();
            // Invoked directly with a null event, to refresh for the same host and account model.
            new StatisticsRefreshAction(context, host, accounts).actionPerformed(null);
        } catch (Throwable e1) {
            new ErrorEvent(context, e1, true).fire();
        }
    }

    /**
     * Shows the decoded title and text with the username as an argument and returns the user's
     * choice.
     */
    private boolean confirm(String username) {
        return new Confirmation(context, confirmTitle, confirmText).show(username);
    }

    /**
     * Pre-XORs only a single-char input. Other lengths are returned unchanged.
     */
    private static char[] toXorChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        
        return chars;
    }

    /**
     * Applies a 5-key XOR cycle in place, picking the key by position mod 5, and interns the
     * result.
     */
    private static String xorToString(char[] data) {
        int size = data.length;
        for (int pos = 0; pos < size; pos++) {
            int xorKey;
            switch (pos % 5) {
                case 0:
                    xorKey = 0x3b;
                    break;
                case 1:
                    xorKey = 0x16;
                    break;
                case 2:
                    xorKey = 0x66;
                    break;
                case 3:
                    xorKey = 0x54;
                    break;
                default:
                    xorKey = 0x77;
                    break;
            }
            data[pos] ^= xorKey;
        }

        return new String(data).intern();
    }
}
