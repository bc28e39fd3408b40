/*
 * Creates and executes a CsrRequest for the key pair selected in a CertificateController, using a
 * path entered in a file chooser dialog. With nothing selected it does nothing. On each confirmed
 * dialog it takes the issuer name of the first certificate in the record's chain, the record's key
 * pair and the chooser text, and runs the request in exportContext. Success returns at once, a
 * failure fires an ErrorEvent, and canceling the dialog ends the loop.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.ErrorEvent;

import com.elrorio.inet.mft.management.client.gui.certificate.CertificateController;
import com.elrorio.inet.mft.management.client.gui.certificate.KeyPairDetailsNode;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.KeyPairRecord;

import java.awt.event.ActionEvent;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

class ExportKeyPairAction2 extends ContextAction {

    private static final String title;
    private static final String description;
    private static final String dialogTitle = xorToString(toXorChars(""));

    /**
     * exportContext is used only for CsrRequest. The inherited context serves the dialog, the
     * resource lookup and error events.
     */
    private final EventContext exportContext;
    private final CertificateController keyPairSource;

    public ExportKeyPairAction2(EventContext context, EventContext exportContext, CertificateController source) {
        super(context, title, description);
        Assert.notNull(exportContext);
        this.exportContext = exportContext;
        Assert.notNull(source);
        this.keyPairSource = source;
    }

    public void actionPerformed(ActionEvent e) {
        // A null selection ends the action before any dialog is built.
        KeyPairDetailsNode node = keyPairSource.getSelectedNode();
        if (node == null)
            return;
        FileChooserPanel chooser = new FileChooserPanel(context);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), chooser, context);
        // The dialog is shown again after a failed attempt until it is canceled.
        while(!showDialog(dialog)){
            // The record and chain are read again on each pass. An empty chain or a first entry
            // that is not an X509Certificate throws here, outside the try block, so the error
            // leaves actionPerformed.
            KeyPairRecord record = node.getRecord();
            Certificate [] chain = record.getCertificates();
            X509Certificate certificate = (X509Certificate) chain[0];
            Principal principal = certificate.getIssuerX500Principal();
            // getName() on the issuer's X500Principal returns its RFC 2253 string form.
            String principalName = principal.getName();
            try {
                CsrRequest csrRequest = new CsrRequest(exportContext, principalName, record.getKeyPair(), chooser.getText());
                csrRequest.execute();

                return;
            } catch (Throwable throwable) {
                ErrorEvent errorEvent = new ErrorEvent(context, throwable, true);
                errorEvent.fire();

            }
        }

    }

    /**
     * Shows the dialog, disposes it once setVisible returns, and reports whether it was canceled.
     * The loop continues only on false.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    static {

        description = xorToString(toXorChars(""));
        title = xorToString(toXorChars(""));
    }

    // Masks a single-character constant before it is decoded.
    private static char [] toXorChars(String s){
        char [] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 46;
        return chars;
    }

    // Removes the position-keyed XOR mask from a string constant.
    private static String xorToString(char [] x){
        // XORs each char in place with a key picked by its index modulo 5, then interns the
        // result.
        char [] bytes = x;
        int i = 0;
        for (int length = bytes.length; i<length; i++){
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 46;
                    break;
            }
            bytes[i] = (char)(bytes[i] ^ key);
        }
        return new String(bytes).intern();
    }





}
