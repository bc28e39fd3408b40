/*
 * This context action runs the key pair wizard and generates a key pair and certificate with a
 * KeyPairTask. It writes the private key, the certificate and the public key through exporters the
 * wizard supplies, then adds the result as a row in the key store table. Before replacing an
 * existing file, each write asks for confirmation, and each one reports its own failure through a
 * notification. ResourceTable.state, read once when the action starts, decides whether a taken
 * alias or a failed generation reopens the wizard. Cancelling the wizard ends the action without
 * changes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.CertificateRecord;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.Certificate;

final class ExportKeyPairAction extends ContextAction {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String actionName = decode(prepare(""));
    /**
     * These texts are decoded once when the class loads. The success title and message are used
     * when the alias is already in the table.
     */
    private static final String actionDescription = decode(prepare(""));
    private static final String successTitle = decode(prepare(""));
    private static final String successMessage = decode(prepare(""));
    private static final String errorTitle = decode(prepare(""));
    private static final String errorMessageThrowable = decode(prepare(""));
    private static final String errorMessageException = decode(prepare(""));
    private static final String overwriteQuestion = decode(prepare(""));
    private static final String overwriteTitle = decode(prepare(""));
    /**
     * Queried for alias clashes and given the new certificate row. It is never null after
     * construction.
     */
    private final ResourceTable keyStoreTable;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext    EventContext implementation
     * @param keyStoreTable ResourceTable to show exported key as row
     */
    public ExportKeyPairAction(EventContext eventContext, ResourceTable keyStoreTable) {
        super(eventContext, actionName, actionDescription);

        Assert.notNull(keyStoreTable);
        this.keyStoreTable = keyStoreTable;
    }

    //--------------------------------------------------------------------
    // ContextAction super methods
    //--------------------------------------------------------------------

    /**
     * Processes action. Shows the wizard again while the alias is taken
     * or the key pair could not be generated.
     *
     * @param actionEvent ActionEvent
     */
    public void actionPerformed(ActionEvent actionEvent) {
        // A snapshot of the shared static state. Only the value 0 makes the loop reopen the wizard
        // after an alias clash or a failure. With any other value, a clash is reported and
        // generation goes ahead anyway, and a failure ends the action.
        int state = ResourceTable.state;
        // The same wizard instance is shown on every pass of the loop.
        KeyPairWizard wizard = new KeyPairWizard(context);

        // showWizard returns true on cancel, so the body runs only after the user confirms the
        // wizard.
        while (!showWizard(wizard)) {
            if (keyStoreTable.containsEntry(wizard.getKeyAlias())) {
                notifySaved(wizard.getKeyAlias());
                if (state == 0) {
                    // Reopens the wizard so another alias can be entered.
                    continue;
                }
            }
            KeyPairTask task;
            try {
                // Generate and set key pairs
                task = new KeyPairTask(context, wizard.getKeyPassword(), wizard.getKeySize(), wizard.getCertificateStep()).runAndWait();
                // The chain holds only the generated certificate, which is why index 0 is used
                // below. Any Throwable from generation or from the steps below is caught and
                // reported by notifyError.
                KeyPairRecord keyPairRecord = new KeyPairRecord(task.getKeyPair(), new Certificate[]{task.getCertificate()});
                // Export private key
                KeyPairExporter keyPairExporter = wizard.createKeyPairExporter(keyPairRecord.getCertificates());
                // The private key goes to the path from getCertificateFile. A declined overwrite
                // or a failed write is reported inside exportKeyPair, and the steps after it still
                // run.
                exportKeyPair(keyPairRecord, wizard.getCertificateFile(), keyPairExporter);
                // Export certificate
                CertificateRecord certificateRecord = new CertificateRecord(keyPairRecord.getCertificates()[0], keyPairRecord.getCreationDate());
                CertificateExporter certificateExporter = wizard.getCertificateExporter();
                // With no certificate exporter, no certificate file is written.
                if (certificateExporter != null) {
                    exportCertificate(certificateRecord, wizard.getCertificatePath(), certificateExporter);
                }
                // Export public key
                PublicKeyExporter publicKeyExporter = wizard.createPublicKeyExporter(keyPairRecord.getPrivate());
                // A null exporter skips the public key. When one is present, it writes to the path
                // from getCertificateFile as well.
                if (publicKeyExporter != null) {
                    exportPublicKey(new PublicKeyRecord(keyPairRecord.getPublic(),
                            keyPairRecord.getCreationDate()), wizard.getCertificateFile(), publicKeyExporter);
                }
                // Add exported key pair to certificate table
                keyStoreTable.addCertificate(new CertificateDetailsPanel(context, wizard.getKeyAlias(), certificateRecord));
            } catch (Throwable throwable) {
                // With state 0 the wizard reopens after this notification; otherwise the loop
                // ends.
                notifyError(throwable);
                if (state == 0) {
                    continue;
                }
            }
            // Reached after a success, or after a clash or failure when state is not 0.
            break;
        }
    }

    //--------------------------------------------------------------------
    // Private methods
    //--------------------------------------------------------------------

    /**
     * Shows KeyPairWizard.
     *
     * @param wizard KeyPairWizard object
     * @return boolean canceled status
     */
    private boolean showWizard(KeyPairWizard wizard) {
        // After dispose, the wizard is still read through isCanceled and its getters, so that
        // state must survive disposal.
        wizard.setVisible(true);
        wizard.dispose();
        
        return wizard.isCanceled();
    }

    /**
     * Notifies that the entered key alias is already in the table.
     *
     * @param location String
     */
    private void notifySaved(String location) {
        // The alias is the argument of the notification.
        new Notification(context, successTitle, successMessage, 0).show(location);
    }

    /**
     * Notifies about error read key pairs.
     *
     * @param throwable Throwable
     */
    private void notifyError(Throwable throwable) {
        // Shows the throwable's message under the error title.
        new Notification(context, errorTitle, errorMessageThrowable, 0).show(throwable.getMessage());
    }

    /**
     * Exports KeyPair.
     *
     * @param keypair  KeyPairRecord object
     * @param fileName String location
     * @param exporter KeyPairExporter object
     * @return boolean status of exporting
     */
    private boolean exportKeyPair(KeyPairRecord keypair, String fileName, KeyPairExporter exporter) {
        try {
            File certificateFile = new File(fileName);
            // If the file does not exist, no confirmation is asked. Otherwise the exporter
            // receives the key pair only when the user agrees, and a refusal returns false.
            if (!certificateFile.exists() || confirmOverwrite(certificateFile.getAbsolutePath())) {
                exporter.setKeyPair(keypair);
                return true;
            } else {
                return false;
            }
        } catch (Exception exception) {
            // Failures are reported here and not rethrown, so the caller's catch block never sees
            // them.
            notifyException(exception);
            return false;
        }
    }

    /**
     * Exports Certificate.
     *
     * @param certificateRecord CertificateRecord object
     * @param certificatePath   String location
     * @param certificateExporter CertificateExporter object
     * @return boolean status of exporting
     */
    private boolean exportCertificate(CertificateRecord certificateRecord, String certificatePath, CertificateExporter certificateExporter) {
        // A null exporter counts as success.
        if (certificateExporter != null) {
            try {
                File certificateFile = new File(certificatePath);
                // Same overwrite rule as exportKeyPair: ask only when the file already exists.
                if (!certificateFile.exists() || confirmOverwrite(certificateFile.getAbsolutePath())) {
                    certificateExporter.setCertificate(certificateRecord);
                } else {
                    return false;
                }
            } catch (Exception exception) {
                notifyException(exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Exports Public key.
     *
     * @param publicKeyRecord PublicKeyRecord object
     * @param publicKeyPath   String location
     * @param publicKeyExporter PublicKeyExporter object
     * @return boolean status of exporting
     */
    private boolean exportPublicKey(PublicKeyRecord publicKeyRecord, String publicKeyPath, PublicKeyExporter publicKeyExporter) {
        if (publicKeyExporter != null) {
            try {
                File certificateFile = new File(publicKeyPath);
                // The exporter receives the public key only if the file is new or the user agrees
                // to overwrite it.
                if (!certificateFile.exists() || confirmOverwrite(certificateFile.getAbsolutePath())) {
                    publicKeyExporter.setPublicKey(publicKeyRecord);
                } else {
                    return false;
                }
            } catch (Exception exception) {
                notifyException(exception);
                return false;
            }
        }
        return true;
    }

    /**
     * Asks whether an existing file may be overwritten.
     *
     * @param location String
     */
    private boolean confirmOverwrite(String location) {
        // The location is the argument of the dialog, and the returned boolean decides whether to
        // overwrite.
        return new Confirmation(context, overwriteTitle, overwriteQuestion).show(location);
    }

    /**
     * Notifies about error export key pairs.
     *
     * @param exception Exception
     */
    private void notifyException(Exception exception) {
        // Falls back to toString when the exception has no message, so the notification always has
        // text.
        new Notification(context, errorTitle, errorMessageException, 0).show(exception.getMessage() != null ? exception.getMessage() : exception.toString());
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
