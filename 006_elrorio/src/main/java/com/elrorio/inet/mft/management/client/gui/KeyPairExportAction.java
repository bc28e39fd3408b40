/*
 * Runs an export dialog in a loop until the user cancels or one pass completes. Each pass
 * generates a key pair and certificate from the prompt's settings, writes the key pair, optionally
 * writes the certificate and public key, and then adds a certificate entry to the KeyStorePanel.
 * Any Throwable from a pass is shown, and the same prompt object is shown again. The export
 * helpers ask for confirmation before overwriting an existing file and report their own failures,
 * so those failures do not end the loop.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class KeyPairExportAction extends ContextAction {

    private static final String actionName = decode(toChars(""));
    private static final String actionDescription = decode(toChars(""));
    private static final String successTitle = decode(toChars(""));
    private static final String successMessage = decode(toChars(""));
    private static final String errorTitle = decode(toChars(""));
    private static final String errorMessage = decode(toChars(""));
    private static final String exceptionMessageTitle = decode(toChars(""));
    private static final String confirmTitle = decode(toChars(""));
    private static final String confirmMessage = decode(toChars(""));

    /**
     * Must not be null; used to check whether an alias already exists and to receive the new
     * entry.
     */
    private final KeyStorePanel controller;

    public KeyPairExportAction(EventContext context, KeyStorePanel controller) {
        super(context, actionName, actionDescription);
        Assert.notNull(controller);
        this.controller = controller;
    }

    /**
     * The loop ends only when the prompt is cancelled or when a pass reaches addCertificateEntry.
     */
    public void actionPerformed(ActionEvent _event) {
        ExportPromptDialog prompt = new ExportPromptDialog(context);

        do {
            // showPrompt returns true when the dialog was cancelled.
            if (showPrompt(prompt)) {
                break;
            }

            // An alias already held by the panel shows a notification with that alias and reopens
            // the prompt without generating anything.
            if (controller.containsAlias(prompt.getAlias())) {
                showSuccess(prompt.getAlias());
                continue;
            }

            try {
                // generate() returns the task itself, so process holds the finished key pair and
                // certificate.
                KeyPairGenerationTask process = new KeyPairGenerationTask(context, prompt.getAlgorithm(),
                        prompt.getKeySize(), prompt.getCertificateMaker()).generate();

                // The certificate chain holds only the one generated certificate.
                KeyPairRecord keyPair = new KeyPairRecord(process.getKeyPair(),
                        new Certificate[]{process.getCertificate()});

                KeyPairExporter keyPairExporter = prompt.createKeyPairExporter(keyPair.getCertificates());
                exportKeyPair(keyPair, prompt.getKeyPairPath(), keyPairExporter);

                // Wraps certificate index 0 with the key pair's creation date; the same record is
                // exported and added to the panel.
                CertificateRecord certificate = new CertificateRecord(keyPair.getCertificates()[0],
                        keyPair.getCreationDate());

                CertificateExporter certificateExporter = prompt.createCertificateExporter();
                // A null exporter means certificate export was not selected.
                if (certificateExporter != null) {
                    exportCertificate(certificate, prompt.getCertificatePath(), certificateExporter);
                }

                PublicKeyExporter publicKeyExporter = prompt.createPublicKeyExporter(keyPair.getPrivate());
                // A null exporter means public key export was not selected.
                if (publicKeyExporter != null) {
                    PublicKeyRecord publicKeyRecord = new PublicKeyRecord(keyPair.getPublic(),
                            keyPair.getCreationDate());
                    exportPublicKey(publicKeyRecord, prompt.getKeyPairPath(), publicKeyExporter);
                }

                // Adds the new certificate under the chosen alias; the break that follows ends the
                // loop.
                controller.addCertificateEntry(new CertificateDetailsPanel(context, prompt.getAlias(), certificate));

                break;
            } catch (Throwable e) {
                showError(e);
            }
        } while (true);
    }

    /**
     * The same dialog object is shown again on each pass; the loop reads the prompt's getters
     * after this returns.
     */
    private boolean showPrompt(ExportPromptDialog prompt) {
        prompt.setVisible(true);
        prompt.dispose();
        return prompt.isCanceled();
    }

    private void showSuccess(String message) {
        new Notification(context, successTitle, successMessage, 0).show(message);
    }

    private void showError(Throwable error) {
        new Notification(context, errorTitle, errorMessage, 0).show(error.getMessage());
    }

    /**
     * Returns false when the user declines to overwrite an existing file or when the exporter
     * throws; the failure is shown through showException, not rethrown.
     */
    private boolean exportKeyPair(KeyPairRecord keyPair, String filePath, KeyPairExporter exporter) {
        try {
            File file = new File(filePath);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }

            exporter.setKeyPair(keyPair);

        } catch (Exception e) {
            showException(e);
            return false;
        }

        return true;
    }

    private boolean exportCertificate(CertificateRecord certificate, String filePath, CertificateExporter exporter) {
        // A null exporter counts as success, with nothing written.
        if (exporter == null) {
            return true;
        }

        try {
            File file = new File(filePath);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }

            exporter.setCertificate(certificate);

        } catch (Exception e) {
            showException(e);
            return false;
        }

        return true;
    }

    private boolean exportPublicKey(PublicKeyRecord publicKey, String filePath, PublicKeyExporter exporter) {
        if (exporter == null) {
            return true;
        }

        try {
            File file = new File(filePath);
            if (file.exists() && !confirmOverwrite(file.getAbsolutePath())) {
                return false;
            }

            exporter.setPublicKey(publicKey);

        } catch (Exception e) {
            showException(e);
            return false;
        }

        return true;
    }

    /**
     * Shows a confirmation that includes the absolute path; its answer decides whether the export
     * goes ahead.
     */
    private boolean confirmOverwrite(String pathname) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(pathname);
    }

    /**
     * Falls back to toString when the exception has no message, so the notification always gets
     * some text.
     */
    private void showException(Exception e) {
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        new Notification(context, errorTitle, exceptionMessageTitle, 0).show(message);
    }

    /**
     * Converts a masked constant to characters, unmasking a single-character value.
     */
    private static char[] toChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            // Only a one-character value gets this extra XOR before decode.
            chars[0] ^= 0xe;
        }
        return chars;
    }

    /**
     * Reverses the rotating XOR mask applied to string constants.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 14;
                    break;
            }
            // The key depends on the position modulo 5, so the five keys repeat; the array is
            // changed in place and the interned String is returned.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
