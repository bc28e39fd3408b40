/*
 * Saves the resource descriptor behind the selected table row through ResourceSaver, then shows a
 * success notification. FTP and SFTP descriptors that use credentials first get a username and
 * password from a CredentialsDialog, written into the descriptor before saving. Cancelling that
 * dialog ends the action with nothing saved. A Throwable from saving is fired as an ErrorEvent
 * rather than thrown. The four labels are built at class load by the XOR helpers at the end of the
 * class.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConnectResourceAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resources;

    /**
     * Position matters: index 1 becomes the action title and index 0 its description, while
     * indexes 2 and 3 are the two texts given to the Notification.
     */
    private static final String[] labels = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public ConnectResourceAction(EventContext context, JTable table, ResourceTableModel resources) {
        super(context, labels[1], labels[0]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 from getSelectedRow means no row is selected, so nothing is saved.
        if (row == -1) {
            return;
        }
        // The view row is mapped to a model index through the TableSorter, so a sorted table still
        // picks the descriptor shown in that row. This requires the table's model to be a
        // TableSorter, or the cast fails.
        int idx = ((TableSorter) table.getModel()).modelIndex(row);
        ResourceDescriptor descriptor = resources.getDescriptor(idx);
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor ftpDescriptor = (FtpResourceDescriptor) descriptor;
            // The credentials prompt appears only when the descriptor reports it uses credentials.
            // Any other descriptor type, or one without credentials, goes straight to saving.
            if (ftpDescriptor.getUsingCredentials() && !promptCredentials(ftpDescriptor)) {
                return;
            }
        } else if (descriptor instanceof SftpResourceDescriptor) {
            SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor) descriptor;
            if (sftpDescriptor.getUsingCredentials() && !promptCredentials(sftpDescriptor)) {
                return;
            }
        }
        try {
            new ResourceSaver(context, descriptor).startAndAssertSuccess();
            // The notification appears only if startAndAssertSuccess returns without throwing. The
            // integer argument 1 is passed through to Notification unchanged.
            new Notification(context, labels[2], labels[3], 1).show();
        } catch (Throwable t) {
            // The Throwable becomes an ErrorEvent fired on the context, so actionPerformed itself
            // never throws.
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Returns false when the dialog was cancelled, leaving the descriptor untouched. Otherwise the
     * first input becomes the username and the second the password.
     */
    private boolean promptCredentials(FtpResourceDescriptor descriptor) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        descriptor.setUsername(dialog.getFirstInput());
        descriptor.setPassword(dialog.getSecondInput());
        return true;
    }

    /**
     * Same steps as the FTP overload, applied to an SFTP descriptor.
     */
    private boolean promptCredentials(SftpResourceDescriptor descriptor) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showCredentialsDialog(dialog)) {
            return false;
        }
        descriptor.setUsername(dialog.getFirstInput());
        descriptor.setPassword(dialog.getSecondInput());
        return true;
    }

    private boolean showCredentialsDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // Returns true on cancel, so callers read true as the signal to stop. The dialog is
        // disposed before the flag is read.
        return dialog.isCanceled();
    }

    // Single-character strings get an extra XOR before the cyclic key is applied.
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only one-character input takes this extra XOR before the cyclic pass.
            chars[0] = (char) (chars[0] ^ '~');
        }
        return chars;
    }

    // XORs every character with a five-value cyclic key.
    private static String xorToString(char[] valueChars) {
        for (int i = 0, len = valueChars.length; i < len; i++) {
            int val;
            switch (i % 5) {
                case 0: val = '3'; break;
                case 1: val = 'r'; break;
                case 2: val = 15; break;
                case 3: val = 'V'; break;
                default: val = '~';
            }
            // The key index is i % 5: characters 0, 5, 10 and so on share the first key value.
            valueChars[i] = (char) (valueChars[i] ^ val);
        }
        return new String(valueChars).intern();
    }

}
