/*
 * Requests a certificate for the key pair selected in a KeyPairPanel and writes it to a path the
 * user enters. The action asks for the path in a dialog, then dispatches a CertificateRequestEvent
 * on a separate event context. That event carries the issuer name of the entry's first
 * certificate, the key pair and the path. A failure reports an error and reopens the same dialog,
 * and success or cancel ends the action.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.inet.mft.management.client.gui.keystore.CertificateNode;
import com.elrorio.inet.mft.management.client.gui.keystore.KeyPairPanel;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.security.cert.X509Certificate;

class CertificateImportAction extends ContextAction {

    /**
     * Target context for the request event; the inherited context is used for resources, dialogs
     * and error reporting.
     */
    private final EventContext eventContext;
    private final KeyPairPanel keyPairSource;

    private static final String titleKey        = xorDecode(toXorChars(""));
    private static final String descriptionKey  = xorDecode(toXorChars(""));
    private static final String nameKey         = xorDecode(toXorChars(""));

    public CertificateImportAction(EventContext context, EventContext eventContext, KeyPairPanel keyPairSource) {
        super(context, nameKey, descriptionKey);
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        Assert.notNull(keyPairSource);
        this.keyPairSource = keyPairSource;
    }

    public void actionPerformed(ActionEvent e) {
        CertificateNode certificateNode = keyPairSource.getSelectedEntry();
        // With no entry selected, the action does nothing.
        if (certificateNode == null) return;
        FilePathPanel filepathPanel = new FilePathPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, titleKey).toString(), filepathPanel, context);
        // Shows the dialog again after a failed request until it is cancelled
        while (!showDialog(dialog)) {
            KeyPairRecord keyPairRecord = certificateNode.getKeyPairRecord();
            // Only element 0 of the certificate chain is used, and its issuer distinguished name,
            // in the standard X500Principal string form, becomes the request name.
            String name = ((X509Certificate)keyPairRecord.getCertificates()[0]).getIssuerX500Principal().getName();
            try {
                new CertificateRequestEvent(eventContext, name, keyPairRecord.getKeyPair(), filepathPanel.getPath()).dispatch();
                break;
            } catch (Throwable exc) {
                // Reports the failure without leaving the loop, so the dialog is shown again with
                // the path the user entered before.
                new ErrorEvent(context, exc, true).fire();
            }
        }
    }

    /**
     * Returns the dialog's canceled flag after hiding and disposing it, so true means the user
     * cancelled. Swing allows a disposed dialog to be shown again, which the loop relies on.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x59);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x71); break;
                case 1: chars[i] = (char)(chars[i]^0x4B); break;
                case 2: chars[i] = (char)(chars[i]^0x36); break;
                case 3: chars[i] = (char)(chars[i]^0x6A); break;
                default: chars[i] = (char)(chars[i]^0x59); break;
            }
        return new String(chars).intern();
    }

}
