/*
 * Action that collects settings from a new-key-pair dialog, generates the pair and its certificate
 * through a KeyPairTask, and adds the result to the certificate controller as a new node. The
 * dialog is shown again and again until the user cancels or a pair is created. An alias the
 * controller already holds, or any failure during generation, produces a notification and reopens
 * the dialog.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.KeyPairTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.KeyPair;
import java.security.cert.Certificate;

final class CreateKeyPairAction extends ContextAction {

	
	private static final String notifyTitle;
	private static final String errorTitle;
	private static final String notifyMessage;
	private static final String actionName;
	private static final String actionDescription;
	private static final String errorMessage;
	
	static {
		errorMessage = xorToString(toXorChars(""));
		notifyMessage = xorToString(toXorChars(""));
		errorTitle = xorToString(toXorChars(""));
		notifyTitle = xorToString(toXorChars(""));
		actionDescription = xorToString(toXorChars(""));
		actionName = xorToString(toXorChars(""));
	}
	
	/**
	 * Controller used both for the duplicate-alias check and to receive the new node.
	 */
	private final CertificateController selection;
	
	public CreateKeyPairAction(EventContext eventContext, CertificateController selection) {
		super(eventContext, actionName, actionDescription);
		
		Assert.notNull(selection);
		this.selection = selection;
	}
	
	public void actionPerformed(ActionEvent event) {
		boolean flag =CertificateController.flag;
		NewKeyPairDialog dialog = new NewKeyPairDialog(context);
		// runNewKeyPairDialog returns true on cancel, so the loop keeps going only while the user
		// confirms.
		while (!runNewKeyPairDialog(dialog)) {
			// An alias the controller already holds is reported and the dialog reappears, so a
			// duplicate is not added.
			if (selection.containsAlias(dialog.getAlias())) {
				notifyInfo(dialog.getAlias());
				if (!flag)
				continue;
			}
			
			try {
				// execute() runs the task and returns it; the pair and the certificate are read
				// from it afterwards.
				KeyPairTask task = new KeyPairTask(context,
						dialog.getKeyAlgorithm(),
						dialog.getKeySize(),
						dialog.getCertificateSettings()
				).execute();
				
				KeyPair keyPair = task.getKeyPair();
				Certificate cert = task.getCertificate();
				
				// The record carries a one-element chain holding the newly generated certificate.
				selection.addNode(new KeyPairDetailsNode(
						context,
						dialog.getAlias(),
						new KeyPairRecord(
								keyPair,
								new Certificate[] { cert }
						)
				));
				
				// Apart from a cancel, this is the exit from the loop after a successful creation.
				break;
			} catch (Throwable e) {
				notifyError(e);
			}
		}
	}
	
	private boolean runNewKeyPairDialog(NewKeyPairDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		
		return dialog.isCanceled();
	}

	private void notifyInfo(String keyAlias) {
		Notification notification = new Notification(context, notifyTitle, notifyMessage, 0);
		notification.show(keyAlias);
	}
	
	private void notifyError(Throwable e) {
		Notification notification = new Notification(context, errorTitle, errorMessage, 0);
		// The exception message fills the notification text.
		notification.show(e.getMessage());
	}

	// Prepares a masked string constant for decoding.
	private static char[] toXorChars(String str) {
		char[] result = str.toCharArray();
		if (result.length == 1) {
		result[0] ^= 56;
		}
		return result;
	}

	// Decodes a masked string constant with a repeating XOR key.
	private static String xorToString(char[] chars) {
		int length = chars.length;
		char[] result = chars;
		// Positional XOR loop whose key repeats every five characters; it writes back into the
		// argument array.
		for(int i = 0; length > i; i++ ){
	
			length = length;
			char chr=chars[i];
			char[] chars2 = chars;
			int i1 = i;
			int i2;
			switch(i % 5){
		    case 0: { i2 = 36; } break;
		    case 1: i2 = 103; break;
		    case 2: i2 = 106; break;
		    case 3: i2 = 96; break;
		    default: i2 = 56; break;		    
		}
		chars2[i1] = (char)(chr ^ i2); }
		return new String(result).intern();
		}
	
}
