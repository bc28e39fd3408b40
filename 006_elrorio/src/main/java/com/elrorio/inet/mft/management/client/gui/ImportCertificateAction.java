/*
 * Imports a certificate or public key into the KeyStorePanel through a dialog that reopens until
 * the user cancels. Each round takes the alias from the CertificateFilePanel. If the alias is
 * already in the keystore, a notification is shown and, when KeyStorePanel.loopFlag is 0, the
 * dialog reopens. Otherwise the certificate importers are tried, then the public key importers.
 * The first record found is added to the keystore panel as a new tab, which ends the action when
 * loopFlag is 0. Any failure is caught and shown as an error notification, and the dialog opens
 * again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.IOException;

final class ImportCertificateAction extends ContextAction {

    private static final String dialogTitle;

    private static final String actionName;
    private static final String actionDescription;
    private static final String noImporterKey;
    private static final String errorTitleKey;
    private static final String errorMessageKey = xorToString(xorBytes(""));
    private static final String ipPromptKey;
    private static final String ipSuccessKey;
    private final KeyStorePanel keystore;

    static {
        ipPromptKey = xorToString(xorBytes(""));
        errorTitleKey = xorToString(xorBytes(""));
        actionName = xorToString(xorBytes(""));
        noImporterKey = xorToString(xorBytes(""));
        actionDescription = xorToString(xorBytes(""));
        dialogTitle = xorToString(xorBytes(""));
        ipSuccessKey = xorToString(xorBytes(""));
    }

    public ImportCertificateAction(EventContext eventContext, KeyStorePanel keyStorePanel) {
        super(eventContext, actionName, actionDescription);
        Assert.notNull(keyStorePanel);
        this.keystore = keyStorePanel;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        // loopFlag is read once per action, so this run's branching stays fixed. The two import
        // helpers, however, read the static field anew on each failure.
        int loopFlag = KeyStorePanel.loopFlag;
        CertificateFilePanel filePanel = new CertificateFilePanel(context);
        // The dialog and the file panel are built once, and the same instances are shown again in
        // each round of the loop.
        StandardDialog importDialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), filePanel, context);
        // The loop runs while showDialog reports the dialog was not cancelled, so cancelling is
        // the usual way out apart from a successful import.
        while (!showDialog(importDialog)) {
            final String name = filePanel.getAlias();

            // A duplicate alias is reported before any importer runs, so no importer is asked to
            // read a file for a name that already exists.
            if (keystore.containsAlias(name)) {
                showSuccess(name);
                if (loopFlag == 0)
                    continue;
            }

            try {

                CertificateRecord certificate = importCertificate(filePanel.getCertificateImporters());

                if (null != certificate) {
                    keystore.addCertificateEntry(new CertificateDetailsPanel(context, name, certificate));
                    if (loopFlag == 0)
                        return;
                }

                PublicKeyRecord publicKey = importPublicKey(filePanel.getPublicKeyImporters());

                if (null != publicKey) {
                    keystore.addPublicKeyEntry(new PublicKeyTab(context, name, publicKey));

                    if (loopFlag == 0)
                        return;
                }

                // Reached when no branch above returned. Throwing here sends this case through the
                // same catch as importer failures, so the user sees one error notification and the
                // dialog reopens.
                throw new Exception(new StringResource(context, noImporterKey).toString());
            } catch (Throwable e) {
                showError(e);
            }
        }
    }

    /**
     * Shows the dialog, disposes it, and returns whether the user cancelled; the caller's loop
     * continues while this returns false.
     */
    private boolean showDialog(StandardDialog importDialog) {
        importDialog.setVisible(true);
        importDialog.dispose();

        return importDialog.isCanceled();
    }

    /**
     * Returns the first importer's certificate. When loopFlag is 0, an IOException moves the
     * search on to the next importer; otherwise the search stops with null. An empty array also
     * gives null, as does every importer failing. For example, with importers [a, b], where a
     * throws and loopFlag is 0, b's result is returned.
     */
    private CertificateRecord importCertificate(CertificateImporter[] importers) {
        for (int i = 0; i < importers.length; i++) {
            try {
                return importers[i].getCertificate();
            } catch (IOException e) {
                if (KeyStorePanel.loopFlag != 0)
                    return null;
            }
        }
        return null;
    }

    /**
     * Same first-success search as importCertificate, this time over the public key importers.
     */
    private PublicKeyRecord importPublicKey(PublicKeyImporter[] importers) {
        for (int i = 0; i < importers.length; i++) {
            try {
                return importers[i].getPublicKey();
            } catch (IOException e) {
                if (KeyStorePanel.loopFlag != 0)
                    return null;
            }
        }
        return null;
    }

    private void showSuccess(String name) {
        new Notification(context, ipPromptKey, ipSuccessKey, 0).show(name);
    }

    private void showError(Throwable e) {
        // Falls back to toString when the throwable has no message, so the notification always
        // gets a non-null argument.
        new Notification(context, errorTitleKey, errorMessageKey, 0).show(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private static char[] xorBytes(String bArray) {
        char[] bytes = bArray.toCharArray();

        if (bytes.length == 1)
            bytes[0] ^= (char) 4;

        return bytes;
    }

    /**
     * Each char is XORed with the key at its index mod 5 (72, 88, 56, 87, 4), and the result is
     * interned.
     */
    private static String xorToString(char[] bytes) {

        for (int i = 0, len = bytes.length; i < len; ++i) {
            bytes[i] = ((char) (bytes[i] ^ (i % 5 == 0 ? (char) 72 :
                    (i % 5 == 1 ? (char) 88 :
                            (i % 5 == 2 ? (char) 56 :
                                    (i % 5 == 3 ? (char) 87
                                            : (char) 4))))));
        }

        return new String(bytes).intern();
    }

}
