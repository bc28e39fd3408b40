/*
 * Exports the entry selected in a KeyStorePanel to files chosen in an ExportOptionsPanel dialog.
 * For a certificate entry it hands both the certificate and a public key record, built from the
 * certificate's key and creation date, to their exporters. For any other entry it exports only the
 * key record. Each step asks for confirmation when the target file already exists, and exceptions
 * become error notifications. The dialog is shown again after a declined overwrite or a failure,
 * until the exports succeed or the user cancels.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportKeyAction extends ContextAction {

    /**
     * Source of the selection; entries here are handled either as CertificateDetailsPanel or as
     * PublicKeyTab.
     */
    private final KeyStorePanel keyStorePanel;
    /**
     * Resource keys. The two with inline initializers are set first, and the rest are set by the
     * static block at the end of the class, since static initialization runs in textual order.
     */
    private static final String name;
    private static final String description = xorDecode(xorToChars(""));
    private static final String dialogTitle;
    private static final String errorTitle;
    private static final String errorText;
    private static final String confirmTitle;
    private static final String confirmMessage = xorDecode(xorToChars(""));

    public ExportKeyAction(EventContext context, KeyStorePanel keyStorePanel) {
        super(context, name, description);

        Assert.notNull(keyStorePanel);
        this.keyStorePanel = keyStorePanel;
    }

    public void actionPerformed(ActionEvent event) {
        int i = KeyStorePanel.loopFlag;
        NameProvider nameProvider = keyStorePanel.getSelectedEntry();
        // Nothing happens when no NameProvider is selected.
        if (nameProvider == null) {
            return;
        }

        // The boolean tells the options panel whether the entry is a certificate, so it can offer
        // certificate options.
        ExportOptionsPanel panel = new ExportOptionsPanel(context, nameProvider instanceof CertificateDetailsPanel);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), panel, context);
        while (!isDialogCanceled(dialog)) {
            if (nameProvider instanceof CertificateDetailsPanel) {
                CertificateRecord certificate = ((CertificateDetailsPanel) nameProvider).getRecord();
                // A key record is derived from the certificate so one entry can yield both
                // exports.
                PublicKeyRecord keyRecord = new PublicKeyRecord(certificate.getPublicKey(), certificate.getCreationDate());
                // With &&, the public key step runs only after the certificate step returns true;
                // a declined overwrite or error in the first step skips the second and reopens the
                // dialog.
                if (exportCertificate(certificate, panel.getCertificatePath(), panel.createCertificateExporter())
                        && exportPublicKey(keyRecord, panel.getPublicKeyPath(), panel.createPublicKeyExporter(nameProvider.getLabel(), null))) {
                    break;
                }

                if (i == 0)
                    continue;
            }
            // Any entry that is not a certificate is cast to PublicKeyTab; a false result leads to
            // another dialog pass.
            if (exportPublicKey(((PublicKeyTab) nameProvider).getKeyRecord(), panel.getPublicKeyPath(), panel.createPublicKeyExporter(nameProvider.getLabel(), null)) || i != 0) {
                break;
            }
        }
    }

    private boolean isDialogCanceled(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A null exporter counts as success, so the caller goes on to the next step.
     */
    private boolean exportCertificate(CertificateRecord certificateRecord, String path, CertificateExporter certificateExporter) {
        if (certificateExporter == null) {
            return true;
        }

        try {
            File file = new File(path);
            // An existing file requires confirmation; declining returns false and the caller
            // reshows the dialog.
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }

            // The record goes to the exporter; here the path serves only the existence check.
            certificateExporter.setCertificate(certificateRecord);
            return true;
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    /**
     * Same flow as exportCertificate, applied to the public key record and its exporter.
     */
    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String path, PublicKeyExporter publicKeyExporter) {
        if (publicKeyExporter == null) {
            return true;
        }

        try {
            File file = new File(path);
            // The overwrite check matches the certificate path's check.
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }

            publicKeyExporter.setPublicKey(publicKeyRecord);
            return true;
        } catch (Exception e) {
            showError(e);
            return false;
        }
    }

    private boolean confirmOverwrite(String message) {
        // The absolute path is the confirmation's message value; true means the user agreed to
        // overwrite.
        return new Confirmation(context, confirmTitle, confirmMessage).show(message);
    }

    private void showError(Exception exception) {
        Notification notification = new Notification(context, errorTitle, errorText, 0);
        // Uses toString when the exception has no message, so the notice still shows the exception
        // type.
        notification.show(exception.getMessage() != null ? exception.getMessage() : exception.toString());
    }

    /**
     * Only a one-character input is XORed; other lengths are returned as is.
     */
    private static char[] xorToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'P';
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a five-value rolling key.
    private static String xorDecode(char[] c) {
        // Characters are XORed in place with keys cycled by index modulo 5; the interned result is
        // returned.
        int i = 0;
        for (int n = c.length; n > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 80;
                    break;
            }
            c[i] ^= key;
        }

        return new String(c).intern();
    }
    static {
        // Assigns the remaining resource keys after the inline initializers above have run.
        dialogTitle = xorDecode(xorToChars(""));
        name = xorDecode(xorToChars(""));
        errorTitle = xorDecode(xorToChars(""));
        confirmTitle = xorDecode(xorToChars(""));
        errorText = xorDecode(xorToChars(""));
    }
}
