/*
 * Exports the key pair selected in the key pair panel through a dialog. It builds a certificate
 * record and a public key record from the first certificate of the pair, and hands each record to
 * the exporter that the dialog supplies. Whenever an export step reports failure, the dialog is
 * shown again; this happens if the user declines to overwrite an existing file or if the exporter
 * throws. The action ends only on cancel or when both steps succeed.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyPairAction extends ContextAction {
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String dialogTitle = decode(toChars(""));
    private static final String notificationTitle = decode(toChars(""));
    private static final String notificationMessage = decode(toChars(""));
    private static final String confirmTitle = decode(toChars(""));
    private static final String confirmMessage = decode(toChars(""));
	private final KeyPairPanel keyPairPanel;

	public ExportKeyPairAction(EventContext context, KeyPairPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);
		this.keyPairPanel = keyPairPanel;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		CertificateNode certificateNode = keyPairPanel.getSelectedEntry();
		// With nothing selected the action does nothing and no dialog opens.
		if(certificateNode == null)
			return;

		CertificateExportPanel exportPanel = new CertificateExportPanel(context, true);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), exportPanel, context);
		// The same panel and dialog objects are reused on each pass; continue re-shows them, break
		// ends the action.
		do {
			if(showDialog(dialog))
				return;

			KeyPairRecord keyPair = certificateNode.getKeyPairRecord();
			// Both records use the first entry of the certificate chain and the pair's creation
			// date. The public key is taken from that certificate, not from the key pair itself.
			CertificateRecord certificateRecord = new CertificateRecord(keyPair.getCertificates()[0], keyPair.getCreationDate());
			PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPair.getCertificates()[0].getPublicKey(), keyPair.getCreationDate());
			if(!exportCertificate(certificateRecord, exportPanel.getCertificatePath(), exportPanel.createCertificateExporter()))
				continue;

			// This step runs only after the certificate step returned true, so a declined
			// overwrite of the certificate file skips the key file entirely.
			if(!exportPublicKey(publicKeyRecord, exportPanel.getKeyPath(), exportPanel.createKeyExporter(certificateNode.getAlias(),
			                                                                                             certificateNode.getKeyPairRecord().getPrivate())))
				continue;
			break;
		} while(true);
	}

	private boolean showDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private boolean exportCertificate(CertificateRecord certificateRecord, String certificatePath, CertificateExporter certificateExporter) {
		// A null exporter means this part was not requested and counts as success, so the caller
		// goes on to the next step.
		if(certificateExporter == null)
			return true;

		try {
			File certFile = new File(certificatePath);
			// An existing file is replaced only after the user confirms; declining returns false,
			// which sends the caller back to the dialog.
			if(certFile.exists() && !confirmOverwrite(certFile.getAbsolutePath()))
				return false;
			certificateExporter.setCertificate(certificateRecord);
			return true;
		} catch(Exception e) {
			showError(e);
			return false;
		}
	}

	private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String keyPath, PublicKeyExporter publicKeyExporter) {
		if(publicKeyExporter == null)
			return true;

		try {
			File keyFile = new File(keyPath);
			if(keyFile.exists() && !confirmOverwrite(keyFile.getAbsolutePath()))
				return false;
			publicKeyExporter.setPublicKey(publicKeyRecord);
			return true;
		} catch(Exception e) {
			showError(e);
			return false;
		}
	}

	private boolean confirmOverwrite(String fileName) {
		return new Confirmation(context, confirmTitle, confirmMessage).show(fileName);
	}

	private void showError(Exception exception) {
		// Falls back to toString when the exception has no message, so a message-less exception
		// still shows its class name.
		new Notification(context, notificationTitle, notificationMessage, 0).show(exception.getMessage() != null
                                                                                   ? exception.getMessage()
                                                                                   : exception.toString());
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input gets this extra flip with 0x39; longer input goes to decode
		// unchanged.
		if(chars.length == 1)
			chars[0] ^= 0x39;
		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		for(int index = 0; index < chars.length; index++) {
			int key;
			// The key repeats every five characters: index 7 gives 7 % 5 = 2 and key 57, index 10
			// gives 0 and key 25.
			switch(index % 5) {
				case 0:
					key = 25;
					break;
				case 1:
					key = 58;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 57;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
