/*
 * Action that lets the user choose a new service in a ServiceDescriptorDialog, verifies it with a
 * ServiceRequest and adds it to the table's ServiceTableModel. One dialog instance is reused for
 * every attempt. When verification throws PermissionException, a notification describing the
 * service is shown, and the dialog opens again while ControlFlags.flag is zero. The action name
 * and description, the error title and the message strings are static values computed when the
 * class loads.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

/**
 * Asks the user for a service descriptor and adds that service to the table model.
 */
final class RemoveServiceAction2 extends ContextAction {
    
    /**
     * Holds the action name and description; assigned at the end of the static block.
     */
    private static final String[] strings;
    
    /**
     * The table's model must be a ServiceTableModel, or the cast in actionPerformed fails.
     */
    private final JTable table;

    public RemoveServiceAction2(EventContext context, JTable table) {
        // strings is already filled here, because the static block runs when the class loads,
        // before any constructor.
        super(context, strings[0], strings[1]);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // The cast happens before the dialog opens, so a wrong model type fails before the user is
        // asked anything.
        ServiceTableModel model = (ServiceTableModel) table.getModel();
        ServiceDescriptorDialog dlg = new ServiceDescriptorDialog(context);

        // the dialog is shown again after a permission failure until it is canceled
        while(true) {
			// Cancelling ends the action with nothing added.
			if(runSelectionDialog(dlg)) {
				return;
			}
			ServiceDescriptor descriptor = dlg.getServiceDescriptor();
			try {
			    // verify must return normally before addDescriptor is reached, so a descriptor it
			    // rejects is never added.
			    new ServiceRequest(context, descriptor, table).verify();
			    model.addDescriptor(descriptor);
			}
			catch (PermissionException exception) {
			    new Notification(context, errorTitle, describeService(descriptor)).show();
			    // With a non-zero flag, the first failure ends the action instead of reopening the
			    // dialog.
			    if(ControlFlags.flag == 0) {
			        continue;
			    }
			}
			// Reached after a successful add, or after a failure while the flag is non-zero.
			return;
		}
    }

    /**
     * Shows the dialog and returns true if the user canceled it.
     */
    private boolean runSelectionDialog(ServiceDescriptorDialog dlg) {
        dlg.setVisible(true);
        // A disposed Swing window can be shown again, so the next loop pass can reuse it; its
        // cancel state is read after disposal.
        dlg.dispose();
        return dlg.isCanceled();
    }

    private static final String hostPortMessage;
    private static final String defaultMessage;
    private static final String httpMessage;
    private static final String webDavMessage;
    private static final String errorTitle;

    /**
     * Builds the notification message for the given service descriptor.
     */
    private String describeService(ServiceDescriptor serviceDescriptor) {
        // FTP and SFTP descriptors get the hostPortMessage text with one argument, built from the
        // host followed by the port.
        if (serviceDescriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpServiceDescriptor = (FtpServiceDescriptor) serviceDescriptor;
            String hostPort = new StringBuffer()
                .append(ftpServiceDescriptor.getHost()).append("")
                .append(ftpServiceDescriptor.getPort()).toString();
            return new StringResource(context, hostPortMessage).toString(new Object[] { hostPort });
        }
        if (serviceDescriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor) serviceDescriptor;
            String socketInfo = new StringBuffer()
                .append(sftpServiceDescriptor.getHost()).append("")
                .append(sftpServiceDescriptor.getPort()).toString();
            return new StringResource(context, hostPortMessage).toString(new Object[] { socketInfo });
        }
        // HTTP and WebDAV have fixed messages without arguments; any other type falls through to
        // defaultMessage.
        if(serviceDescriptor instanceof HttpServiceDescriptor) {
            return new StringResource(context, httpMessage).toString();
        }
        if(serviceDescriptor instanceof WebDavServiceDescriptor) {
            return new StringResource(context, webDavMessage).toString();
        }
        return new StringResource(context, defaultMessage).toString();
    }
    
    static {
        // Both entries are built in a local array, and strings is assigned only after both are
        // set.
        String[] s = new String[2];
        hostPortMessage = decode(toChars(""));
        defaultMessage = decode(toChars(""));
        httpMessage = decode(toChars(""));
        webDavMessage = decode(toChars(""));
        errorTitle = decode(toChars(""));
        s[0] = decode(toChars(""));
        s[1] = decode(toChars(""));
        strings = s;
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // A one-character input is XORed with 0x50; empty or longer input passes through
            // unchanged.
            chars[0] ^= 0x50;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo five, so index 4 takes the default key (80) and
            // index 5 starts again at 99.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
