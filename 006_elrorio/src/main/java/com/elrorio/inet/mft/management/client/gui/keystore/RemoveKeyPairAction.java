/*
 * Removes the key pair selected in the key pair panel after three checks. First, a
 * StringValueEvent carrying the alias is dispatched, and any non-null value it returns is shown as
 * the reason the removal is refused. Next, the stored web configuration is loaded, and an alias
 * that serves as the HTTPS key while HTTPS is enabled is refused with a warning. Only then is the
 * user asked to confirm before the entry leaves the panel.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.ValidatingEditor;
import com.elrorio.inet.mft.management.client.gui.StringValueEvent;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;

final class RemoveKeyPairAction extends ContextAction {
    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String confirmTitle = decode(toChars(""));
    private static final String notificationTitle = decode(toChars(""));
    private static final String validationErrorMessage = decode(toChars(""));
    private static final String httpsWarningMessage = decode(toChars(""));
    private static final String confirmMessage = decode(toChars(""));

	private final KeyPairPanel keyPairPanel;

	public RemoveKeyPairAction(EventContext context, KeyPairPanel keyPairPanel) {
		super(context, actionName, actionDescription);
		Assert.notNull(keyPairPanel);
		this.keyPairPanel = keyPairPanel;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		CertificateNode certificateNode = keyPairPanel.getSelectedEntry();
		if(certificateNode == null) {
			return;
		}
		String alias = certificateNode.getAlias();
		// A non-null value from the dispatched event blocks removal; null means no objection.
		String validationError = new StringValueEvent(context, alias).dispatch().getValue();
		
		if(validationError != null) {
			showValidationError(alias, validationError);
			return;
		}

		try {
			WebConfiguration webConfig = ValidatingEditor.load(context).getWebConfiguration();
			// Both conditions are needed: an alias that matches the configured key alias can still
			// be removed while HTTPS is disabled.
			if(webConfig.getHttpsEnabled() && alias.equals(webConfig.getKeyAlias())) {
				showHttpsWarning(alias);
				return;
			}

			if(confirmRemoval(alias)) {
				keyPairPanel.removeEntry(certificateNode);
			}
		} catch(Throwable error) {
			new ErrorEvent(context, error, true).fire();
		}
	}

	private boolean confirmRemoval(String alias) {
		return new Confirmation(context, confirmTitle, confirmMessage).show(alias);
	}

	private void showValidationError(String alias, String error) {
		// The message receives two arguments, the alias and then the validation text.
		new Notification(context, notificationTitle, validationErrorMessage, 0).show(new Object[] {alias, error});
	}

    private void showHttpsWarning(String alias) {
        new Notification(context, notificationTitle, httpsWarningMessage, 0).show(alias);
    }

	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		// Only a one-character input is flipped, with 0x6f.
		if(chars.length == 1)
			chars[0] ^= 0x6f;
		return chars;
	}

	// Reverses the XOR masking applied to the string constants.
	private static String decode(char[] chars) {
		for(int index = 0; index < chars.length; index++) {
			int key;
			// Keys cycle every five characters: index 9 gives 9 % 5 = 4 and key 111.
			switch(index % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 55;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 111;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
}
