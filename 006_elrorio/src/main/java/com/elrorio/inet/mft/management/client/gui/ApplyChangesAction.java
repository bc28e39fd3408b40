/*
 * Opens the key-store dialog from a context action bound to Ctrl+Alt+M. The dialog is seeded with
 * the certificate, public-key, key-pair and key-store settings loaded through AccountSources, and
 * with one domain name per connection the ClientContext holds. On confirm, the dialog's values are
 * copied back into the sources and persisted. A failure while applying fires an ErrorEvent and
 * shows the same dialog again, while cancelling leaves the sources untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientContext;
import com.elrorio.inet.mft.management.client.DomainConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

final class ApplyChangesAction extends ContextAction {

	private static final String nameKey     = decode(toChars(""));
	private static final String descriptionKey = decode(toChars(""));
	private static final String messageKey  = decode(toChars(""));
	private static final String savedMessage = decode(toChars(""));

	private final ClientContext controller;

	public ApplyChangesAction(EventContext context, ClientContext controller) {
		super(context, nameKey, descriptionKey);

		setAccelerator(KeyEvent.VK_M, InputEvent.CTRL_MASK | InputEvent.ALT_MASK);

		Assert.notNull(controller);

		this.controller = controller;
	}

	public void actionPerformed(ActionEvent ignored) {
		try {
			AccountSources sources = AccountSources.load(context);
			ValidatingEditor editor = ValidatingEditor.load(context);

			KeyStoreDialog dialog =
			 new KeyStoreDialog(context, sources.getCertificateMap(), sources.getPublicKeyMap(), sources.getKeyPairMap(),
			  sources.getKeyStore(), getServiceNames());
			// Each pass shows the dialog; only a cancel or a completed persist ends the loop, so
			// an error while applying reopens the same dialog instance.
			while (true) {
				if (runDialog(dialog)) break;

				try {
					sources.setCertificateMap(dialog.getCertificateMap());
					sources.setPublicKeyMap(dialog.getPublicKeyMap());
					sources.setKeyPairMap(dialog.getKeyPairMap());
					sources.setKeyStore(dialog.getSettings());

					// The saved notification appears only when the editor loaded above is
					// disabled, and it is raised before persist() runs.
					if (!editor.isEnabled()) {
						notifySaved();
					}
					sources.persist();

					break;
				} catch (Throwable error) {
					new ErrorEvent(context, error, true).fire();
				}
			}
		} catch (Throwable error) {
			// Errors from loading the sources or editor or from building the dialog are reported
			// once and end the action without a retry.
			new ErrorEvent(context, error, true).fire();
		}
	}

	/**
	 * Names follow the order ClientContext returns the connections; with no connections the dialog
	 * receives an empty array.
	 */
	private String[] getServiceNames() {
		DomainConnection[] connections = controller.getDomains();
		String[] names = new String[connections.length];
		for (int i= 0; i < names.length; i++) {
			names[i] = connections[i].getDomain();
		}
		return names;
	}

	/**
	 * Shows the dialog, then disposes it and returns its canceled flag; the caller stops on true
	 * and applies the dialog's values on false.
	 */
	private boolean runDialog(KeyStoreDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		return dialog.isCanceled();
	}

	private void notifySaved() {
		new Notification(context, savedMessage, messageKey, 2).show();
	}

	/**
	 * Only a one-character input is pre-masked, with the same key decode uses at index 4; longer
	 * inputs reach decode unchanged.
	 */
	private static char[] toChars(String param) {
		char[] result = param.toCharArray();
		if (result.length == 1) {
			result[0] = (char) ((int) result[0] ^ 121);
		}
		return result;
	}

	// Reverses the XOR masking of the string constants.
	private static String decode(char[] params) {
		char[] result = params;
		// Each char is XORed with a key picked by its index modulo 5, e.g. index 7 gives 7 % 5 = 2
		// and key 125; the array is changed in place and the result is interned.
		for (int i = 0, len = result.length; i < len; i++) {
			int magic;
			switch (i % 5) {
				case 0:
					magic = 42;
					break;
				case 1:
					magic = 95;
					break;
				case 2:
					magic = 125;
					break;
				case 3:
					magic = 62;
					break;
				case 4:
				default:
					magic = 121;
					break;
				}
			result[i] = (char) ((int) result[i] ^ magic);
		}
		return new String(result).intern();
	}

}
