/*
 * Removes the service in the selected table row after the user confirms. The confirmation text
 * depends on the descriptor type. FTP and SFTP descriptors get a message formatted with their host
 * and port, HTTP and WebDAV descriptors each get their own fixed message, and anything else gets a
 * default one. The row is removed from the ServiceDescriptorTableModel only when the confirmation
 * returns true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FtpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveServiceAction extends ContextAction {

    private static final String nameKey = xorToString(toXorChars(""));

    private static final String descriptionKey = xorToString(toXorChars(""));

    private static final String titleKey = xorToString(toXorChars(""));

    private static final String ftpMessageKey = xorToString(toXorChars(""));

    private static final String httpMessageKey = xorToString(toXorChars(""));

    private static final String webDavMessageKey = xorToString(toXorChars(""));

    private static final String defaultMessageKey = xorToString(toXorChars(""));

    private static final String reservedKeyI = xorToString(toXorChars(""));

    private static final String reservedKeyJ = xorToString(toXorChars(""));

    private JTable table;

    public RemoveServiceAction(EventContext context, JTable table) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int i = table.getSelectedRow();
        // -1 means no row is selected, so nothing is asked or removed.
        if(i == -1) return;
        ServiceDescriptorTableModel serviceDescriptorTableModel = (ServiceDescriptorTableModel)table.getModel();
        // The descriptor is fetched with the same index that is later removed, so the dialog
        // describes the row being deleted.
        if(confirmRemoval(serviceDescriptorTableModel.getDescriptor(i))) serviceDescriptorTableModel.removeRow(i);
    }

    private boolean confirmRemoval(ServiceDescriptor descriptor) {
        // Returns the Confirmation result. The title key is fixed and only the message varies by
        // service type.
        return (new Confirmation(context, titleKey, describeService(descriptor))).show();
    }

    private String describeService(ServiceDescriptor descriptor) {
        // The checks run in order and the first instanceof match picks the message, so a
        // descriptor of several of these types gets the earliest one.
        if(descriptor instanceof FtpServiceDescriptor) {
            FtpServiceDescriptor ftpServiceDescriptor = (FtpServiceDescriptor)descriptor;
            // Host, the literal between them and port are appended into one string, which is
            // passed as the single argument for the resource message.
            Object args[] = {(new StringBuffer()).append(ftpServiceDescriptor.getHost()).append("").append(ftpServiceDescriptor.getPort()).toString()};
            return (new StringResource(context, ftpMessageKey, args)).toString();
        }
        if(descriptor instanceof SftpServiceDescriptor) {
            SftpServiceDescriptor sftpServiceDescriptor = (SftpServiceDescriptor)descriptor;
            Object args1[] = {(new StringBuffer()).append(sftpServiceDescriptor.getHost()).append("").append(sftpServiceDescriptor.getPort()).toString()};
            // SFTP reuses the FTP message key with the same host-and-port argument.
            return (new StringResource(context, ftpMessageKey, args1)).toString();
        }
        if(descriptor instanceof HttpServiceDescriptor) return (new StringResource(context, httpMessageKey)).toString();
        // WebDAV and the fallback take no arguments. The fallback covers every descriptor type not
        // tested above, including null, since instanceof is false for null.
        if(descriptor instanceof WebDavServiceDescriptor)
            return (new StringResource(context, webDavMessageKey)).toString();
        else
            return (new StringResource(context, defaultMessageKey)).toString();
    }

	private static char[] toXorChars(String plainText) {
		char chars[] = plainText.toCharArray();
		if(chars.length == 1) chars[0] ^= 0x3d;
		return chars;
	}
	// Decodes an XOR-obfuscated string using a five-character key cycle
	private static String xorToString(char encoded[]) {
		int len = encoded.length;
		char[] text = encoded;
		for(int i = 0; i < len; i++) {
			char current = text[i];
			// Position i uses the key at index i % 5. For example, i = 12 uses the third key.
			switch(i % 5) {
				case 0:
					current ^= 'Q';
					break;

				case 1:
					current ^= '\033';
					break;

				case 2:
					current ^= 'a';
					break;

				case 3:
					current ^= '\037';
					break;

				default:
					current ^= '=';
					break;
			}
			text[i] = current;
		}		return (new String(text)).intern();
	}

}
