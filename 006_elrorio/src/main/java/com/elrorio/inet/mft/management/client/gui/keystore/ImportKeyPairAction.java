/*
 * Imports a key pair and its certificate chain through a dialog and adds them to the key pair
 * panel under the entered alias. On each confirmation the key pair importers are tried in turn,
 * then the certificate chain importers. If no chain is found, the user is offered a self-signed
 * certificate made from entered details. The chain's first certificate must carry the imported
 * public key. A taken alias or any failure shows a notification and reopens the dialog, and cancel
 * ends the action.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.management.client.gui.RetentionSettingsPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.security.cert.Certificate;

final class ImportKeyPairAction extends ContextAction {
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String dialogTitle = decode(toChars(""));
    private static final String aliasExistsTitle = decode(toChars(""));
    private static final String aliasExistsMessage = decode(toChars(""));
    private static final String errorTitle = decode(toChars(""));
    private static final String errorMessage = decode(toChars(""));
	private static final String keyMismatchMessage = decode(toChars(""));
	private static final String noKeyPairMessage = decode(toChars(""));
	private static final String noCertificateChainMessage = decode(toChars(""));
	private static final String confirmTitle = decode(toChars(""));
	private static final String confirmMessage = decode(toChars(""));
	private static final String certificateDetailsTitle = decode(toChars(""));
	private final KeyPairPanel keyPairPanel;

	public ImportKeyPairAction(EventContext context, KeyPairPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);
		this.keyPairPanel = keyPairPanel;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		KeyStoreImportPanel keyStoreImportPanel = new KeyStoreImportPanel(context);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), keyStoreImportPanel, context);
		while(!showDialog(dialog)) {
			String alias = keyStoreImportPanel.getAlias();
			// The alias is checked before importing, so an existing entry with this alias is never
			// replaced.
			if(keyPairPanel.hasAlias(alias)) {
				showAliasExists(alias);
				continue;
			}

			try {
				KeyPairRecord keyPairRecord = importKeyPair(keyStoreImportPanel.getKeyPairImporters());
				// The chain is attached only after importCertificateChain has matched it against
				// the record's public key.
				keyPairRecord.setCertificates(importCertificateChain(keyStoreImportPanel.getCertificateImporters(), keyPairRecord));
				keyPairPanel.addEntry(new CertificateNode(context, alias, keyPairRecord));
				break;
			} catch(Throwable exception) {
				showError(exception);
				continue;
			}
		}
	}

	private boolean showDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private KeyPairRecord importKeyPair(KeyPairImporter[] keyPairImporters) throws IOException {
		// The first importer that returns without throwing wins, and each earlier importer's
		// exception is dropped. With an empty array the loop is skipped and the IOException below
		// follows at once.
		for(int index = 0; index < keyPairImporters.length; index++) {
			try {
				return keyPairImporters[index].getKeyPair();
			} catch(Exception exception) {
				// try the next importer
			}
		}

		throw new IOException(new StringResource(context, noKeyPairMessage).toString());
	}

	private Certificate[] importCertificateChain(CertificateChainImporter[] certificateChainImporters, KeyPairRecord keyPairRecord) throws IOException {
		Certificate[] certificateChain = null;
		// The loop stops at the first importer that yields a non-null chain. Only IOException is
		// skipped here; other exceptions leave the method and reach the caller's catch.
		for(int index = 0; index < certificateChainImporters.length && certificateChain == null; index++) {
			try {
				certificateChain = certificateChainImporters[index].getCertificateChain();
			} catch(IOException exception) {
				// try the next importer
			}
		}

		// The user is asked only when no importer gave a chain. Declining, cancelling the details
		// dialog or a failed generation all leave the chain null.
		if(certificateChain == null && confirmGenerateCertificate())
			certificateChain = generateCertificateChain(keyPairRecord);

		if(certificateChain == null)
			throw new IOException(new StringResource(context, noCertificateChainMessage).toString());
		// The public key of the record must equal that of the chain's first certificate, so a
		// private key is never stored with a chain for another key.
		if(!keyPairRecord.getPublic().equals(certificateChain[0].getPublicKey()))
			throw new IOException(new StringResource(context, keyMismatchMessage).toString());

		return certificateChain;
	}

	private void showAliasExists(String alias) {
		new Notification(context, aliasExistsTitle, aliasExistsMessage, 0).show(alias);
	}

	private void showError(Throwable ex) {
		new Notification(context, errorTitle, errorMessage, 0).show(ex.getMessage() != null
                                                                    ? ex.getMessage()
                                                                    : ex.toString());
	}

	private boolean confirmGenerateCertificate() {
		return new Confirmation(context, confirmTitle, confirmMessage).show();
	}

	private Certificate[] generateCertificateChain(KeyPairRecord keyPairRecord) {
		RetentionSettingsPanel settingsPanel = new RetentionSettingsPanel(context);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, certificateDetailsTitle).toString(), settingsPanel, context);
		dialog.setVisible(true);
		dialog.dispose();
		if(dialog.isCanceled())
			return null;

		// The settings panel the user just filled in supplies the certificate fields. A generation
		// exception yields null, which the caller reports the same way as a cancel.
		CertificateFactory2 certificateFactory2 = new SelfSignedCertificateFactory(settingsPanel);
		try {
			return new Certificate[] {certificateFactory2.generateCertificate(keyPairRecord.getKeyPair())};
		} catch(Exception ignore) {
			return null;
		}
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input is flipped, with 0x7f.
		if(chars.length == 1)
			chars[0] ^= 0x7f;
		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		for(int index = 0; index < chars.length; index++) {
			int key;
			// Keys cycle with period five: index 3 uses key 118, and index 8 (8 % 5 = 3) uses it
			// again.
			switch(index % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 127;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
