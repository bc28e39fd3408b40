/*
 * A table context action that connects to the resource in the selected row. It maps the selected
 * view row to a model row through the TableSorter and takes the descriptor from
 * ResourceTableModel. When an FTP or SFTP descriptor uses credentials, it asks for a username and
 * password. It then runs a ConnectTask and shows a notification. Cancelling the credentials dialog
 * ends the action before any task runs, and a failure from the task or notification is fired as an
 * ErrorEvent instead of propagating.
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

final class ConnectResourceAction
        extends ContextAction {
    private final JTable table;
    private final ResourceTableModel resources;
    /**
     * Indexes 2 and 3 are the name and description given to ContextAction; indexes 0 and 1 are the
     * notification texts shown after a connect.
     */
    private final static String[] labels;

    static {
        labels = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    }

    public ConnectResourceAction(EventContext context, JTable table, ResourceTableModel resources) {
        super(context, labels[2], labels[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent event) {
        int i = table.getSelectedRow();
        // getSelectedRow gives -1 when no row is selected, and then there is nothing to connect.
        if (i == -1) {
            return;
        }
        // The table shows a sorted view, so without this conversion a sorted table would connect a
        // different resource than the one clicked; the cast requires the table's model to be a
        // TableSorter.
        i = ((TableSorter) table.getModel()).modelIndex(i);
        ResourceDescriptor descriptor = resources.getDescriptor(i);
        // The labelled block lets the FTP branch jump past the SFTP check with break.
        credentials:
        {
            if (descriptor instanceof FtpResourceDescriptor) {
                FtpResourceDescriptor ftpDescriptor = (FtpResourceDescriptor) descriptor;
                // Credentials are asked for only when the descriptor is set to use them; a false
                // result means the prompt was cancelled, so no task is started.
                if (ftpDescriptor.getUsingCredentials() && !promptCredentials(ftpDescriptor)) {
                    return;
                }
                if (!ListenerEvent.enabled) {
                    break credentials;
                }
            }
            if (descriptor instanceof SftpResourceDescriptor) {
                SftpResourceDescriptor sftpDescriptor = (SftpResourceDescriptor) descriptor;
                if (sftpDescriptor.getUsingCredentials() && !promptCredentials(sftpDescriptor)) {
                    return;
                }
            }
        }
        // The notification is shown only if execute returns normally; any Throwable, errors
        // included, becomes an ErrorEvent.
        try {
            new ConnectTask(context, descriptor).execute();
            new Notification(context, labels[0], labels[1], 1).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }

    /**
     * Copies the dialog's two fields into the descriptor as username and password; on cancel it
     * returns false and leaves the descriptor unchanged.
     */
    private boolean promptCredentials(FtpResourceDescriptor descriptor) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showLoginDialog(dialog)) {
            return false;
        }
        descriptor.setUsername(((CredentialsDialog) dialog).getPrimaryPath());
        descriptor.setPassword(((CredentialsDialog) dialog).getSecondaryPath());
        return true;
    }

    private boolean promptCredentials(SftpResourceDescriptor descriptor) {
        CredentialsDialog dialog = new CredentialsDialog(context);
        if (showLoginDialog(dialog)) {
            return false;
        }
        descriptor.setUsername(((CredentialsDialog) dialog).getPrimaryPath());
        descriptor.setPassword(((CredentialsDialog) dialog).getSecondaryPath());
        return true;
    }

    /**
     * Returns true when the user cancelled, which is why both promptCredentials methods treat true
     * as abort.
     */
    private boolean showLoginDialog(CredentialsDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    // Removes the XOR mask from a string constant.
    private static String decode(char[] chars) {
        int m = chars.length;
        int j = m;
        char[] buffer = chars;
        // Each character is XORed in place with a key picked by its position modulo 5, so the key
        // sequence repeats every five characters.
        for (int i = 0; i < j; i++) {
            chars = buffer;
            int k = i;
            int n = chars[k];
            switch (i % 5) {
                case 0:
                    m = 2;
                    break;
                case 1:
                    m = 38;
                    break;
                case 2:
                    m = 18;
                    break;
                case 3:
                    m = 74;
                    break;
                default:
                    m = 95;
            }
            chars[k] = ((char) (n ^ m));
        }
        return new String(buffer).intern();
    }

    /**
     * Only a one-character input gets this extra XOR before decode runs; longer inputs are
     * returned as they are.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = ((char) (chars[0] ^ 0x5F));
        }
        return chars;
    }
}
