/*
 * Exports the selected key pair's certificate and public key to files chosen in an export dialog.
 * After the user confirms, the certificate is written first, and the public key only if that
 * succeeded. Either step is skipped when the panel supplies no exporter for it. A declined
 * overwrite or a failed write reopens the dialog so paths can be changed. Success of both steps or
 * a cancel ends the action.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportCertificateAction extends ContextAction {
	private static final String exportTitle;
	private static final String errorTitle;
	private static final String overwriteTitle;
	private static final String actionName;
	private static final String actionDescription;
	private static final String errorMessage;
	private static final String overwriteMessage;


	static {
		errorTitle = xorToString(toXorChars(""));
		actionDescription = xorToString(toXorChars(""));
		overwriteTitle = xorToString(toXorChars(""));
		errorMessage = xorToString(toXorChars(""));
		exportTitle = xorToString(toXorChars(""));
		overwriteMessage = xorToString(toXorChars(""));
		actionName = xorToString(toXorChars(""));
	
		
	}
	
	/**
	 * Controller that supplies the node to export.
	 */
	private final CertificateController selection;
	
	public ExportCertificateAction(EventContext eventContext,  CertificateController selection) {
		super(eventContext, actionName, actionDescription);
		
		Assert.notNull(selection);
		this.selection = selection;
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
		boolean flag =CertificateController.flag;
		KeyPairDetailsNode node = selection.getSelectedNode();
		// With nothing selected, no dialog is shown.
		if (node == null) return;
		
		// The panel and dialog are built once, so each repeat of the loop shows the same
		// instances.
		CertificateExportPanel panel = new CertificateExportPanel(context, true);
		StandardDialog dialog = new StandardDialog(null, new StringResource(context, exportTitle).toString(), panel, context);
		
		while (true) {
			boolean isCanceled = runDialog(dialog);
			if (isCanceled) break;
			
			KeyPairRecord keyPair = node.getRecord();
			// Only the first certificate of the chain is exported, and the public key is taken
			// from that certificate rather than from the key pair directly.
			CertificateRecord certificate = new CertificateRecord(keyPair.getCertificates()[0], keyPair.getCreationDate());
			PublicKeyRecord publicKey = new PublicKeyRecord(keyPair.getCertificates()[0].getPublicKey(), keyPair.getCreationDate());
			
			boolean isCertificateExported = exportCertificate(certificate, panel.getCertificatePath(), panel.getCertificateExporter());
			// Because of the && short-circuit, the public-key exporter is requested and used only
			// after the certificate step returned true.
			if (isCertificateExported && exportPublicKey(
					publicKey, 
					panel.getPublicKeyPath(), 
					panel.getPublicKeyExporter(
						node.getAlias(), 
						node.getRecord().getPrivate()
					)
			)) {
				break;
			}
			if(flag) break;
		}		
	}
	
	private boolean runDialog(StandardDialog dialog) {
		dialog.setVisible(true);
		dialog.dispose();
		
		return dialog.isCanceled();
	}
	
	private boolean exportCertificate(CertificateRecord certificate, String path, CertificateExporter exporter) {
		// No exporter means this part was not chosen; counting it as success lets the other part
		// go ahead.
		if (exporter == null) return true;
		
		try {
			File file = new File(path);
			if (file.exists()) {
				// Declining the overwrite returns false without writing, which sends the user back
				// to the dialog.
				if (!confirmOverwrite(file.getAbsolutePath())) return false;
			}
			
			// Passing the record to the exporter is the write step; an exception from it or from
			// the file check is reported and yields false.
			exporter.setCertificate(certificate);
			
			return true;
		} catch (Exception e) {
			showError(e);
			return false;
		}
	}
	
	private boolean exportPublicKey(PublicKeyRecord publicKey, String path, PublicKeyExporter exporter) {
		if (exporter == null) return true;
		
		try {
			File file = new File(path);
			if (file.exists()) {
				if (!confirmOverwrite(file.getAbsolutePath())) return false;
			}
			
			exporter.setPublicKey(publicKey);
			
			return true;
		} catch (Exception e) {
			showError(e);
			return false;
		}
	}
	
	/**
	 * Returns the user's answer; the absolute path fills the message.
	 */
	private boolean confirmOverwrite(String absolutePath) {
		Confirmation confirmation = new Confirmation(context, overwriteTitle, overwriteMessage);
		return confirmation.show(absolutePath);
	}
	
	private void showError(Exception e) {
		// Falls back to toString when the exception has no message, so the notification never gets
		// a null text.
		new Notification(context, errorTitle, errorMessage, 0).show(e.getMessage() != null ? e.getMessage() : e.toString());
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
		// Positional XOR loop with a five-character repeating key, written back into the input
		// array.
		for(int i = 0; length > i; i++ ){
	
			length = length;
			char chr=chars[i];
			char[] chars2 = chars;
			int i1 = i;
			int i2;
			switch(i % 5){
		    case 0: { i2 = 85; } break;
		    case 1: i2 = 9; break;
		    case 2: i2 = 112; break;
		    case 3: i2 = 98; break;
		    default: i2 = 56; break;		    
		}
		chars2[i1] = (char)(chr ^ i2); }
		return new String(result).intern();
		}	
}
