/*
 * Removes the selected service row from a JTable backed by a ServiceTableModel once the user
 * confirms. The confirmation text depends on the service type. FTP and SFTP services share one
 * message formatted with their host and port, HTTP and WebDAV each have a fixed message, and any
 * other descriptor gets a default one. Nothing changes when no row is selected or the user
 * declines.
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

	private static final String actionName           = decode(toChars(""));
	private static final String actionDescription    = decode(toChars(""));
	private static final String confirmTitle         = decode(toChars(""));
	private static final String ftpSftpMessage       = decode(toChars(""));
	private static final String httpMessage          = decode(toChars(""));
	private static final String webDavMessage        = decode(toChars(""));
	private static final String defaultMessage       = decode(toChars(""));
	private static final String fallbackMessage      = decode(toChars(""));
	private static final String unusedMessage        = decode(toChars(""));

	private JTable table;

	public RemoveServiceAction(EventContext context, JTable table) {
		super(context, actionName, actionDescription);

		Assert.notNull(table);

		this.table = table;
	}

	public void actionPerformed(ActionEvent ignored) {
		int row = table.getSelectedRow();
		// -1 means no row is selected, so the action returns without asking anything.
		if (row == -1) {
			return;
		}

		// The table's model must be a ServiceTableModel; any other model makes this cast throw
		// ClassCastException.
		ServiceTableModel model = (ServiceTableModel) table.getModel();
		ServiceDescriptor descriptor = model.getDescriptor(row);
		// The row is removed only when the confirmation returns true.
		if (confirmRemoval(descriptor)) {
			model.removeAt(row);
		}
	}

	private boolean confirmRemoval(ServiceDescriptor descriptor) {
		Confirmation confirmation = new Confirmation(context, confirmTitle, describeService(descriptor));
		return confirmation.show();
	}

	private String describeService(ServiceDescriptor descriptor) {
		// Types are tested in the order FTP, SFTP, HTTP, WebDAV and the first match wins, so a
		// descriptor matching several gets the earliest message.
		if (descriptor instanceof FtpServiceDescriptor) {
			FtpServiceDescriptor d = (FtpServiceDescriptor) descriptor;
			// Host and port are joined into one string and passed as the only format argument.
			Object[] args =new Object[]{d.getHost() + "" + d.getPort()};
			return new StringResource(context, ftpSftpMessage).toString(args);
		}
		if (descriptor instanceof SftpServiceDescriptor) {
			SftpServiceDescriptor d = (SftpServiceDescriptor) descriptor;
			Object[] args =new Object[]{d.getHost() + "" + d.getPort()};
			return new StringResource(context, ftpSftpMessage).toString(args);
		}
		if (descriptor instanceof HttpServiceDescriptor) {
			return new StringResource(context, httpMessage).toString();
		}
		if (descriptor instanceof WebDavServiceDescriptor) {
			return new StringResource(context, webDavMessage).toString();
		}
		// Also reached for a null descriptor, since instanceof is false for null.
		return new StringResource(context, defaultMessage).toString();
	}
	private static char[] toChars(String param) {
		char[] result = param.toCharArray();
		// Only a single-character input is pre-masked, with 33.
		if (result.length == 1) {
			result[0] = (char) ((int) result[0] ^ 33);
		}
		return result;
	}

	// Reverses the XOR masking of the string constants.
	private static String decode(char[] params) {
		char[] result = params;
		// Keys cycle 61, 103, 76, 63, 33; e.g. index 4 uses 33 and index 5 wraps back to 61.
		for (int i = 0, len = result.length; i < len; i++) {
			int magic;
			switch (i % 5) {
				case 0:
					magic = 61;
					break;
				case 1:
					magic = 103;
					break;
				case 2:
					magic = 76;
					break;
				case 3:
					magic = 63;
					break;
				case 4:
				default:
					magic = 33;
					break;
				}
			result[i] = (char) ((int) result[i] ^ magic);
		}
		return new String(result).intern();
	}
}
