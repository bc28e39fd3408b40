/*
 * Exports the selected resource-table entry to files chosen in a dialog, reopening the dialog
 * until the user cancels or the export finishes. For a certificate entry, it writes the
 * certificate first and then a public key built from that certificate. For other entries, it
 * writes the public key of a PublicKeyNode. Each write asks before overwriting an existing file
 * and shows a notification when an exception occurs. ResourceTable's static flag controls retries:
 * when it is 0, a failed or declined write reopens the dialog, and when it is nonzero the loop
 * ends after one attempt.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;

public class ExportAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String dialogTitle = xorToString(toXorChars(""));
    private static final String errorTitle = xorToString(toXorChars(""));
    private static final String errorMessage = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private final ResourceTable panel;

    public ExportAction(EventContext ctx, ResourceTable panel) {
        super(ctx, name, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        int PlayVersion = ResourceTable.flag;
        ResourceItem item = panel.getSelectedEntry();
        if (item == null) {
            return;
        }

        // The boolean tells the export panel whether the selected item is a certificate, which
        // decides which outputs it offers.
        KeyExportPanel content = new KeyExportPanel(context, item instanceof CertificateDetailsPanel);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitle).toString(), content, context);

        // Each pass shows the same dialog instance again, so the user's earlier entries remain for
        // a retry.
        while (true) {
            // showDialog returns true on cancel, which ends the action without exporting.
            if (showDialog(dialog)) {
                return;
            }

            if (item instanceof CertificateDetailsPanel) {
                CertificateRecord certificate = ((CertificateDetailsPanel) item).getCertificateRecord();
                // The key record is made from the certificate's own public key and creation date,
                // so both outputs describe the same key.
                PublicKeyRecord key = new PublicKeyRecord(certificate.getPublicKey(), certificate.getCreationDate());

                // Because of the short-circuit &&, the public key is written only if the
                // certificate step returned true.
                if (exportCertificate(certificate, content.getCertificatePath(), content.createCertificateExporter()) && exportPublicKey(key, content.getPublicKeyPath(), content.createPublicKeyExporter(item.getAlias(), null))) {
                    break;
                } else if (PlayVersion == 0) {
                    // With flag 0, a failed or declined write goes back to the top of the loop and
                    // shows the dialog again.
                    continue;
                }
            }

            // The loop ends on success or, when flag is nonzero, after this single attempt
            // whatever its result.
            if (exportPublicKey(((PublicKeyNode) item).getPublicKeyRecord(), content.getPublicKeyPath(), content.createPublicKeyExporter(item.getAlias(), null)) || PlayVersion != 0) {
                break;
            }
        }
    }

    /**
     * The dialog is disposed once setVisible returns, and the result is its cancel state, so true
     * means stop.
     */
    private boolean showDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * A null exporter means no certificate output was requested, and this counts as success. The
     * method returns false when the user declines to overwrite or when the export throws.
     */
    private boolean exportCertificate(CertificateRecord certificate, String path, CertificateExporter exporter) {
        if (exporter == null) {
            return true;
        }

        try {
            File file = new File(path);
            if (!file.exists() || confirmOverwrite(file.getAbsolutePath())) {
                exporter.setCertificate(certificate);
                return true;
            }
        } catch (Exception e) {
            showError(e);
        }

        return false;
    }

    /**
     * Same contract as exportCertificate: a null exporter counts as success, and a declined
     * overwrite or an exception returns false.
     */
    private boolean exportPublicKey(PublicKeyRecord key, String path, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }

        try {
            File file = new File(path);
            if (!file.exists() || confirmOverwrite(file.getAbsolutePath())) {
                exporter.setPublicKey(key);
                return true;
            }
        } catch (Exception e) {
            showError(e);
        }

        return false;
    }

    /**
     * The absolute file name is passed as the argument for the confirmation message.
     */
    private boolean confirmOverwrite(String fileName) {
        return new Confirmation(context, confirmMessage, confirmTitle).show(fileName);
    }

    private void showError(Exception e) {
        // Falls back to toString when the exception has no message, so the notification always has
        // some text.
        new Notification(context, errorTitle, errorMessage, 0).show(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    /**
     * Only a one-character string is altered, XORed with 0x73; other lengths pass through
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x73;
        return chars;
    }

    /**
     * Each character is XORed in place with a key cycling by position mod 5 (0x45, 8, 0x25, 0x74,
     * 0x73), and the result is interned.
     */
    private static String xorToString(char[] ca) {
        for (int i = 0, caLength = ca.length; i < caLength; i++)
            ca[i] ^= (i%5 == 0 ? 0x45 : i%5 == 1 ? 8 : i%5 == 2 ? 0x25 : i%5 == 3 ? 0x74 : 0x73);
        return new String(ca).intern();
    }
}
