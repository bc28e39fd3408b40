/*
 * Creates a new key pair under a user-chosen alias and adds it to the key pair panel. The wizard
 * is shown in a loop, and cancel ends the action. If the alias is already present in the panel, or
 * if generation fails, a notification is shown and the wizard opens again. A successful generation
 * adds one entry and stops the loop.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.KeyPairGenerationTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class GenerateKeyPairAction extends ContextAction {
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String warningTitle = decode(toChars(""));
    private static final String warningMessage = decode(toChars(""));
	private static final String errorTitle = decode(toChars(""));
	private static final String errorMessage = decode(toChars(""));
	private final KeyPairPanel keyPairPanel;

	public GenerateKeyPairAction(EventContext context, KeyPairPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);
		this.keyPairPanel = keyPairPanel;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		ExportWizard exportWizard = new ExportWizard(context);
		// showDialog returns true on cancel, so the loop body runs only after the user confirmed
		// the wizard.
		while(!showDialog(exportWizard)) {
			// The alias is checked before any generation work, so a duplicate alias never replaces
			// an existing entry.
			if(keyPairPanel.hasAlias(exportWizard.getKeyAlias())) {
				showWarning(exportWizard.getKeyAlias());
				continue;
			}

			try {
				// The password, the format index and the wizard's step object drive generate().
				// The resulting key pair and certificate become a record whose chain has one
				// element.
				KeyPairGenerationTask task = new KeyPairGenerationTask(context,
				                                                       exportWizard.getPassword(),
				                                                       exportWizard.getFormatIndex(),
				                                                       exportWizard.createStep()).generate();
				KeyPair keyPair = task.getKeyPair();
				Certificate certificate = task.getCertificate();
				keyPairPanel.addEntry(new CertificateNode(context, exportWizard.getKeyAlias(), new KeyPairRecord(keyPair, new Certificate[] {certificate})));
				break;
			} catch(Throwable thr) {
				showError(thr);
				continue;
			}
		}
	}

	private boolean showDialog(ExportWizard exportWizard) {
		exportWizard.setVisible(true);
		exportWizard.dispose();
		return exportWizard.isCanceled();
	}

	private void showWarning(String formerAlias) {
		new Notification(context, warningTitle, warningMessage, 0).show(formerAlias);
	}

	private void showError(Throwable throwable) {
		new Notification(context, errorTitle, errorMessage, 0).show(throwable.getMessage());
	}

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if(chars.length == 1)
			chars[0] ^= 6;
		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		for(int index = 0; index < chars.length; index++) {
			int key;
			// Keys repeat every five positions: index 6 gives 6 % 5 = 1 and key 6, while index 5
			// gives key 118.
			switch(index % 5) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 6;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
