/*
 * Deletes the key in the key ring manager's selected panel after the user confirms. The key name
 * is read from the selected panel, which must be a secret or public key panel, and shown in the
 * confirmation. The manager removes the panel only if the user confirms. Any other panel makes the
 * action do nothing.
 */
package com.elrorio.inet.mft.management.client.gui.forms;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

@SuppressWarnings("PackageVisibleField")
public class DeleteKeyAction extends ContextAction {

	private final KeyRingManager manager;

	public DeleteKeyAction(EventContext context, KeyRingManager manager) {
		super(context, strings[2], strings[3]);

		Assert.notNull(manager);
		this.manager = manager;
	}

	public void actionPerformed(ActionEvent e) {
		JPanel panel = manager.getSelectedPanel();
		String keyName = selectedKeyName(panel);
		if (keyName != null && confirmDelete(keyName)) {
			manager.removeKey(panel);
		}
	}

	/**
	 * Returns null for a null panel or one of neither key panel type, which actionPerformed treats
	 * as nothing to delete.
	 */
	private String selectedKeyName(JPanel panel) {
		if (panel instanceof SecretKeyPanel) {
			return ((SecretKeyPanel)panel).getKeyName();
		}
		else if (panel instanceof PublicKeyPanel) {
			return ((PublicKeyPanel)panel).getKeyName();
		}
		else {
			return null;
		}
	}

	private boolean confirmDelete(String keyName) {
		return new Confirmation(context, strings[1], strings[0]).show(keyName);
	}

	/**
	 * Holds the action's labels and the confirmation texts, built once when the class loads by
	 * passing each literal through toXorChars and then xorToString.
	 */
	private static final String strings[] = {
		xorToString(toXorChars("")) /* 0 */,
		xorToString(toXorChars("")) /* 1 */,
		xorToString(toXorChars("")) /* 2 */,
		xorToString(toXorChars("")) /* 3 */,
	};

	/**
	 * Only a one-character string has its char XORed with 8 here; empty and longer strings pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	/**
	 * XORs each char in place with one of five keys picked by its index modulo 5, for example
	 * index 7 gives 7 % 5 = 2 and so XOR with 1, then interns the result so equal texts share one
	 * instance.
	 */
	private static String xorToString(char[] chars) {
		for (int i = 0, len = chars.length; len > i; i++) {
			chars[i] ^= (i % 5 == 0) ? 'i' :
					(i % 5 == 1) ? 'm' :
							(i % 5 == 2) ? 1 :
									(i % 5 == 3) ? '`' : 8;
		}
		return new String(chars).intern();
	}

}
