/*
 * Collects what is needed to import a key pair and its certificate chain from files. This covers
 * an alias, a key file with store password, key alias and key password, and a certificate file
 * with its own password and alias. Field initializers create the controls and both file choosers,
 * and the constructor sets the labels and lays out the rows. isCorrect requires the alias and both
 * paths. getKeyPairImporters and getCertificateImporters turn the current field values into
 * importers, one per supported format, built new on each call.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.ssh.util.KeyPairAssembler;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.FileKeyPairStore;
import com.elrorio.inet.mft.management.client.gui.PemKeyPairFile;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyStoreImportPanel extends WizardStepPanel {

    public static final String helpTitle = decodeString(toXorChars(""));
    public static final String helpText = decodeString(toXorChars(""));

    /**
     * Both importer builders use these entries the same way: index 1 alone goes to the single-type
     * JCE constructors, and indices 0 and 2 together go to the two-type ones.
     */
    private static final String[] keystoreTypes = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final String keyFileDialogTitle = decodeString(toXorChars(""));
    private static final String keyFileFilterDescription = decodeString(
        toXorChars(""));
    private static final String[] keyFileExtensions = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final String certFileDialogTitle = decodeString(toXorChars(""));
    private static final String certFileFilterDescription = decodeString(
        toXorChars(""));
    private static final String[] certFileExtensions = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    private static final String aliasLabelKey = decodeString(toXorChars(""));
    private static final String keyFileLabelKey = decodeString(toXorChars(""));
    private static final String storePasswordLabelKey = decodeString(toXorChars(""));
    private static final String keyAliasLabelKey = decodeString(toXorChars(""));
    private static final String keyPasswordLabelKey = decodeString(toXorChars(""));
    private static final String certFileLabelKey = decodeString(toXorChars(""));
    private static final String certAliasLabelKey = decodeString(toXorChars(""));
    private static final String certPasswordLabelKey = decodeString(toXorChars(""));
    private static final String certFileBrowseLabelKey = decodeString(toXorChars(""));
    private static final String keyFileBrowseLabelKey = decodeString(toXorChars(""));

    private static final String errorTitle = decodeString(toXorChars(""));
    private static final String aliasRequiredMessage = decodeString(toXorChars(""));
    private static final String keyFileRequiredMessage = decodeString(toXorChars(""));
    private static final String certFileRequiredMessage = decodeString(toXorChars(""));

    private static final int fieldColumns = 20;

    /**
     * The fields whose labels are built as MarkedLabel are alias, key file and certificate file,
     * which are the three that isCorrect requires.
     */
    private final JLabel aliasLabel = new MarkedLabel();
    private final JTextField aliasField = new JTextField(fieldColumns);
    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(fieldColumns);
    /**
     * Field initializers run after the superclass constructor, so context is set for the lookup
     * and for createKeyFileChooser. keyFileField is declared above, so it already exists when
     * passed in.
     */
    private final JButton keyFileBrowseButton = new JButton(new BrowseFileAction2(
        new StringResource(context, keyFileBrowseLabelKey).toString(), 
        (char) 0, createKeyFileChooser(), keyFileField));
    private final JLabel storePasswordLabel = new JLabel();
    private final JPasswordField storePasswordField = new JPasswordField(
        fieldColumns);
    private final JLabel keyAliasLabel = new JLabel();
    private final JTextField keyAliasField = new JTextField(
        fieldColumns);
    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField keyPasswordField = new JPasswordField(
        fieldColumns);
    private final JLabel certFileLabel = new MarkedLabel();
    private final JTextField certFileField = new JTextField(fieldColumns);
    /**
     * Uses the same pattern as the key file button, with certFileField declared above it and a
     * separate chooser.
     */
    private final JButton certFileBrowseButton = new JButton(new BrowseFileAction2(
        new StringResource(context, certFileBrowseLabelKey).toString(),
        (char) 0, createCertFileChooser(), certFileField));
    private final JLabel certPasswordLabel = new JLabel();
    private final JPasswordField certPasswordField = new JPasswordField(
        fieldColumns);
    private final JLabel certAliasFieldLabel = new JLabel();
    private final JTextField certAliasField = new JTextField(
        fieldColumns);

    public KeyStoreImportPanel(EventContext context) {
        super(context, new StandardPanel());

        initLabels();
        layoutFields();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    /**
     * Builds five importers over one key file, in this order: JCE with one type, JCE with two
     * types, PKCS#8, PEM, then a FileKeyPairStore with a new KeyPairAssembler. The store password
     * is read once, and that same array goes to both JCE importers, the PEM importer and the
     * store. The key password goes only to the JCE importers.
     */
    public KeyPairImporter[] getKeyPairImporters() {
        File keyFile = new File(keyFileField.getText());
        char[] storePassword = storePasswordField.getPassword();
        char[] keyPassword = keyPasswordField.getPassword();

        JCEKeyPairFile jceKeyFile = new JCEKeyPairFile(
            keystoreTypes[1], keyFile, keyAliasField.getText());
        jceKeyFile.setPassword(storePassword);
        jceKeyFile.setKeyPassword(keyPassword);

        JCEKeyPairFile jceKeyFile2 = new JCEKeyPairFile(
            keystoreTypes[0], keystoreTypes[2], keyFile, keyAliasField.getText());
        jceKeyFile2.setPassword(storePassword);
        jceKeyFile2.setKeyPassword(keyPassword);

        PKCS8KeyPairFile pkcs8File = new PKCS8KeyPairFile(keyFile);
        PemKeyPairFile pemKeyFile = new PemKeyPairFile(keyFile, storePassword);

        FileKeyPairStore storeKeyFile = new FileKeyPairStore(
            new KeyPairAssembler(), keyFile, storePassword);

        return new KeyPairImporter[]{
            jceKeyFile, jceKeyFile2, pkcs8File, pemKeyFile, storeKeyFile
        };
    }

    /**
     * Builds four importers over the certificate file, using only the certificate fields: JCE with
     * one type, JCE with two, PKCS#7, then PEM. There is no raw certificate importer in this list.
     * The password is read separately for each JCE importer, so each receives its own array.
     */
    public CertificateChainImporter[] getCertificateImporters() {
        File certFile = new File(certFileField.getText());

        JCECertificateChainFile jceChainFile = new JCECertificateChainFile(
            keystoreTypes[1], certFile, certAliasField.getText());
        jceChainFile.setPassword(certPasswordField.getPassword());

        JCECertificateChainFile jceChainFile2 = new JCECertificateChainFile(
            keystoreTypes[0], keystoreTypes[2], certFile, certAliasField.getText());
        jceChainFile2.setPassword(certPasswordField.getPassword());

        PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(
            certFile);

        PEMCertificateChainFile pemChainFile = new PEMCertificateChainFile(
            certFile);

        return new CertificateChainImporter[]{
            jceChainFile, jceChainFile2, pkcs7File, pemChainFile
        };
    }

    /**
     * The checks run in this order: alias, key file, certificate file. The first empty field
     * throws, so only one message appears. Passwords and the inner aliases may stay blank.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(aliasField, aliasRequiredMessage);
            UIAssert.notEmpty(keyFileField, keyFileRequiredMessage);
            UIAssert.notEmpty(certFileField, certFileRequiredMessage);
            return true;
        } catch (VerificationException exception) {
            // Shows the failure message under the error title, moves focus to the field the
            // exception names, and returns false.
            new Notification(context,
                errorTitle, exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Runs once during field initialisation, so the title and filter come from context at
     * construction. The certificate chooser is built the same way with its own strings.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(
            context, keyFileDialogTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(
            new StringResource(context, keyFileFilterDescription).toString(),
            keyFileExtensions));

        return chooser;
    }

    private JFileChooser createCertFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(
            context, certFileDialogTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(
            new StringResource(context, certFileFilterDescription).toString(),
            certFileExtensions));

        return chooser;
    }

    private void initLabels() {
        aliasLabel.setText(
            new StringResource(context, aliasLabelKey).toString());
        keyFileLabel.setText(
            new StringResource(context, keyFileLabelKey).toString());
        storePasswordLabel.setText(
            new StringResource(context, storePasswordLabelKey).toString());
        keyAliasLabel.setText(
            new StringResource(context, keyAliasLabelKey).toString());
        keyPasswordLabel.setText(
            new StringResource(context, keyPasswordLabelKey).toString());
        certFileLabel.setText(
            new StringResource(context, certFileLabelKey).toString());
        certPasswordLabel.setText(
            new StringResource(context, certPasswordLabelKey).toString());
        certAliasFieldLabel.setText(
            new StringResource(context, certAliasLabelKey).toString());
        // The header uses the public helpTitle and helpText keys.
        formPanel.setHeader(
            new StringResource(context, helpTitle).toString(),
            new StringResource(context, helpText).toString());
    }

    private void layoutFields() {
        // The cast relies on the StandardPanel passed to super. Rows appear in this order: alias,
        // key file with browse, store password, key alias, key password, certificate file with
        // browse, certificate password, certificate alias; finish comes after the last row.
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(aliasLabel, aliasField);
        panel.addTextField(keyFileLabel, keyFileField, keyFileBrowseButton);
        panel.addTextField(storePasswordLabel, storePasswordField);
        panel.addTextField(keyAliasLabel, keyAliasField);
        panel.addTextField(keyPasswordLabel, keyPasswordField);
        panel.addTextField(certFileLabel, certFileField, certFileBrowseButton);
        panel.addTextField(certPasswordLabel, certPasswordField);
        panel.addTextField(certAliasFieldLabel, certAliasField);
        panel.finish();
    }

    // Decodes the XOR-encoded string constants
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key chosen by index modulo 5, so index 5 reuses the index-0 key.
     * The decoded string is interned so equal constants share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
