/*
 * Acts as one wizard step that collects a display name, a key pair file with its store password,
 * alias and key password, and a certificate file with its own password and alias. The constructor
 * sets label texts and the header from resource keys, then lays the eight rows out on the
 * StandardPanel body. isCorrect checks the three marked fields. The two getters turn the current
 * field values into arrays of importers, each reading the same chosen file in a different format.
 * All resource keys, both extension lists and the three store names are made in the static block
 * by passing literals through xorChars and then decodeChars.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.crypto.KeyPairCipher;
import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.FileKeyPairStore;
import com.elrorio.inet.mft.management.client.gui.KeyPairFile;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeyStoreImportPanel extends WizardStepPanel {

    /**
     * Public static, and used by initLabels as the resource keys for the header title and
     * description.
     */
    public static final String tabTitle;
    public static final String tabDescription;

    private static final String nameLabelKey;
    private static final String keyFileLabelKey;
    private static final String keyBrowseButtonLabel;
    private static final String passwordLabelKey;
    private static final String aliasLabelKey;
    private static final String keyPasswordLabelKey;
    private static final String certificateFileLabelKey;
    private static final String certificateBrowseButtonLabel;
    private static final String certificatePasswordLabelKey;
    private static final String certificateAliasLabelKey;

    private static final String errorTitle;
    private static final String nameRequiredMessage;
    private static final String keyFileRequiredMessage;
    private static final String certificateFileRequiredMessage;

    private static final String keyFileChooserTitle;
    /**
     * Eight entries, filled in the static block and used as the filter list of the key file
     * chooser.
     */
    private static final String[] keyFileExtensions;

    private static final String keyFileFilterDescription;
    private static final String certificateFileChooserTitle;
    /**
     * Seven entries, filled in the static block and used as the filter list of the certificate
     * file chooser.
     */
    private static final String[] certificateFileExtensions;
    private static final String certificateFileFilterDescription;

    /**
     * Width in columns for every text and password field on this step.
     */
    private static final int COLUMNS = 20;

    /**
     * MarkedLabel is used for exactly the three fields that isCorrect requires (name, key file,
     * certificate file); the other labels are plain JLabel.
     */
    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(COLUMNS);
    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFileField = new JTextField(COLUMNS);
    /**
     * Field initializers run after super(context, ...) returns, so context is set when the button
     * text is resolved; the action gets its own chooser and the key file field it writes to.
     */
    private final JButton keyFileBrowseButton = new JButton(
            new BrowseFileAction2(new StringResource(context, keyBrowseButtonLabel).toString(), '\0', createKeyFileChooser(), keyFileField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(COLUMNS);
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(COLUMNS);
    private final JLabel keyPasswordLabel = new JLabel();
    private final JPasswordField keyPasswordField = new JPasswordField(COLUMNS);
    private final JLabel certificateFileLabel = new MarkedLabel();
    private final JTextField certificateFileField = new JTextField(COLUMNS);
    /**
     * Built like the key file button, but with a separate chooser and the certificate file field
     * as its target.
     */
    private final JButton certificateBrowseButton = new JButton(
            new BrowseFileAction2(new StringResource(context, certificateBrowseButtonLabel).toString(), '\0', createCertificateFileChooser(), certificateFileField));
    private final JLabel certificatePasswordLabel = new JLabel();
    private final JPasswordField certificatePasswordField = new JPasswordField(COLUMNS);
    private final JLabel certificateAliasLabel = new JLabel();
    private final JTextField certificateAliasField = new JTextField(COLUMNS);

    /**
     * Three store names from the static block. Index 0 goes to the one-name JCE constructors, and
     * indices 2 and 1 go to the two-name constructors in both importer getters.
     */
    private static final String[] jceNames;

    public KeyStoreImportPanel(EventContext context) {
        // initLabels runs before layoutFields, so every label has its text before it is placed on
        // the body.
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    /**
     * Reads the field on each call, so the result is the current text, not a stored copy.
     */
    public String getName() {
        return nameField.getText();
    }

    public KeyPairImporter[] getKeyPairImporters() {
        File keyPair = new File(keyFileField.getText());
        // JPasswordField.getPassword returns a new array on each call; these two arrays are then
        // given to both JCE importers, and password also goes to KeyPairFile and FileKeyPairStore.
        char[] password = passwordField.getPassword();
        char[] keyPassword = keyPasswordField.getPassword();

        // This importer uses store name 0 and the alias field; the one below uses names 2 and 1.
        // Both get the same store password and key password.
        JCEKeyPairFile jceKeyPairImporter = new JCEKeyPairFile(jceNames[0], keyPair, aliasField.getText());
        jceKeyPairImporter.setPassword(password);
        jceKeyPairImporter.setKeyPassword(keyPassword);

        JCEKeyPairFile jceKeyPairImporterEx = new JCEKeyPairFile(jceNames[2], jceNames[1], keyPair, aliasField.getText());
        jceKeyPairImporterEx.setPassword(password);
        jceKeyPairImporterEx.setKeyPassword(keyPassword);

        // The PKCS#8 importer is given only the file, with no password or alias.
        PKCS8KeyPairFile pkcs8KeyPairImporter = new PKCS8KeyPairFile(keyPair);

        KeyPairFile keyPairFileImporter = new KeyPairFile(keyPair, password);

        // A new KeyPairCipher is created for each call and passed with the file and store
        // password.
        FileKeyPairStore fileKeyPairStoreImporter = new FileKeyPairStore(new KeyPairCipher(), keyPair, password);

        // Five importers over the same file, in this order: the two JCE variants, PKCS#8,
        // KeyPairFile and FileKeyPairStore.
        return new KeyPairImporter[] { jceKeyPairImporter, jceKeyPairImporterEx, pkcs8KeyPairImporter, keyPairFileImporter,
                fileKeyPairStoreImporter };
    }

    public CertificateChainImporter[] getCertificateChainImporters() {
        // Only the certificate fields feed these importers; the key file fields are not used here.
        File certificateFile = new File(certificateFileField.getText());

        JCECertificateChainFile jceCertificateImporter = new JCECertificateChainFile(jceNames[0], certificateFile, certificateAliasField.getText());
        // getPassword is called separately for each JCE importer, so each one receives its own
        // char array.
        jceCertificateImporter.setPassword(certificatePasswordField.getPassword());

        JCECertificateChainFile jceCertificateImporterEx = new JCECertificateChainFile(jceNames[2], jceNames[1], certificateFile, certificateAliasField.getText());
        jceCertificateImporterEx.setPassword(certificatePasswordField.getPassword());

        // The PKCS#7 and PEM importers below take only the file, with no password or alias.
        PKCS7CertifcateChainFile pkcs7CertificateImporter = new PKCS7CertifcateChainFile(certificateFile);

        PEMCertificateChainFile pemCertificateImporter = new PEMCertificateChainFile(certificateFile);

        // Four importers in this order: the two JCE variants, PKCS#7 and PEM.
        return new CertificateChainImporter[] { jceCertificateImporter, jceCertificateImporterEx, pkcs7CertificateImporter, pemCertificateImporter };
    }

    public boolean isCorrect() {
        try {
            // The checks run in this order, and the first one that fails throws, so later fields
            // are not checked and at most one notification is shown.
            UIAssert.notEmpty(nameField, nameRequiredMessage);
            UIAssert.notEmpty(keyFileField, keyFileRequiredMessage);
            UIAssert.notEmpty(certificateFileField, certificateFileRequiredMessage);
            return true;
        } catch ( VerificationException e ) {
            // Shows the exception message under the error title, then moves focus to the component
            // the exception reports so the user lands on that field.
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createKeyFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, keyFileChooserTitle).toString());
        // The filter pairs the resolved description with the eight key file extensions; the
        // certificate chooser below does the same with its seven.
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, keyFileFilterDescription).toString(), keyFileExtensions));
        return chooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(context, certificateFileChooserTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(new StringResource(context, certificateFileFilterDescription).toString(), certificateFileExtensions));
        return chooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        keyFileLabel.setText(new StringResource(context, keyFileLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        keyPasswordLabel.setText(new StringResource(context, keyPasswordLabelKey).toString());
        certificateFileLabel.setText(new StringResource(context, certificateFileLabelKey).toString());
        certificatePasswordLabel.setText(new StringResource(context, certificatePasswordLabelKey).toString());
        certificateAliasLabel.setText(new StringResource(context, certificateAliasLabelKey).toString());
        // header comes from the superclass and receives the resolved tab title and description.
        header.setTitle(new StringResource(context, tabTitle).toString(),
                new StringResource(context, tabDescription).toString());
    }

    private void layoutFields() {
        // The cast needs body to be a StandardPanel and throws ClassCastException otherwise.
        StandardPanel panel = (StandardPanel)body;
        panel.addTextField(nameLabel, nameField);
        // The two file rows also take their browse button as a third component.
        panel.addTextField(keyFileLabel, keyFileField, keyFileBrowseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);
        panel.addTextField(keyPasswordLabel, keyPasswordField);
        panel.addTextField(certificateFileLabel, certificateFileField, certificateBrowseButton);
        panel.addTextField(certificatePasswordLabel, certificatePasswordField);
        panel.addTextField(certificateAliasLabel, certificateAliasField);
        // finish is called once, after the last row has been added.
        panel.finish();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] xorChars( String input ) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here, by XOR with 0x1a; decodeChars then XORs
            // it again with its position-0 value 0x56.
            chars[ 0 ] ^= 0x1a;
        }
        return chars;
    }

    // Second step: XORs the characters in place with a repeating five-value key.
    private static String decodeChars( char[] chars ) {
        int rows = chars.length;
        // The key value is picked by position modulo 5 and the array is changed in place. For
        // example, index 6 gives 6 % 5 = 1, so 0x8.
        for (int column = 0; rows > column; ++column) {
            switch (column % 5) {
                case 0:
                    chars[ column ] ^= 0x56;
                    break;
                case 1:
                    chars[ column ] ^= 0x8;
                    break;
                case 2:
                    chars[ column ] ^= 0x65;
                    break;
                case 3:
                    chars[ column ] ^= 0x6c;
                    break;
                case 4:
                    chars[ column ] ^= 0x1a;
                    break;
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(chars).intern();
    }

    static {
        // The local array is filled at the end of this block and only then assigned to jceNames,
        // so jceNames is set once, with all three entries.
        String[] strArray = new String[3];
        nameLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        keyFileLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        keyBrowseButtonLabel = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        passwordLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        aliasLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        keyPasswordLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificateFileLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificateBrowseButtonLabel = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificatePasswordLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificateAliasLabelKey = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        errorTitle = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        nameRequiredMessage = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        keyFileRequiredMessage = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificateFileRequiredMessage = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        keyFileChooserTitle = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        // Eight extensions, matching the eight-entry filter list for key files.
        keyFileExtensions = new String[]{KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")), };
        keyFileFilterDescription = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        certificateFileChooserTitle = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        // Seven extensions, matching the seven-entry filter list for certificate files.
        certificateFileExtensions = new String[]{KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")),
                KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars("")), };
        certificateFileFilterDescription = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        tabTitle = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        tabDescription = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        strArray[0] = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        strArray[1] = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        strArray[2] = KeyStoreImportPanel.decodeChars(KeyStoreImportPanel.xorChars(""));
        // The getters read indices 0, 1 and 2, so this array must keep at least three entries.
        jceNames = strArray;
    }
}
