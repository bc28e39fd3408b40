/*
 * Builds one wizard step where the user picks a file, format and password for exporting a key
 * pair, and can opt into also exporting a certificate and a public key to their own files. The
 * constructor fills in label texts and then lays out the form, setting the default radio
 * selections. isCorrect checks the entries and reports the first problem. The create methods then
 * read the current field and radio state and turn it into exporter objects, returning null for a
 * section whose checkbox is cleared. The three sections share one pattern: a path field, a browse
 * button, and a group of format radio buttons.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.JCEKeyPairFile;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;
import com.elrorio.util.resources.StringResource;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

final class KeyExportPanel extends WizardStepPanel {

    /**
     * Each text constant is computed once at class load by passing a literal through toXorChars
     * and then decodeString. The ones used as UI text are wrapped in a StringResource with the
     * context before they are shown.
     */
    private static final String headerTitle = decodeString(toXorChars(""));
    private static final String headerMessage = decodeString(toXorChars(""));
    private static final String keyFileLabelText = decodeString(toXorChars(""));
    private static final String keyTypeLabelText = decodeString(toXorChars(""));
    private static final String keyFileDialogTitle = decodeString(toXorChars(""));
    private static final String browseButtonText = decodeString(toXorChars(""));
    private static final String passwordLabelText = decodeString(toXorChars(""));
    private static final String confirmPasswordLabelText = decodeString(toXorChars(""));
    private static final String exportCertificateText = decodeString(toXorChars(""));
    private static final String certificateFormatText = decodeString(toXorChars(""));
    private static final String certificateDialogTitle = decodeString(toXorChars(""));
    private static final String certificateBrowseText = decodeString(toXorChars(""));
    private static final String exportPublicKeyText = decodeString(toXorChars(""));
    private static final String publicKeyFormatText = decodeString(toXorChars(""));
    private static final String publicKeyDialogTitle = decodeString(toXorChars(""));
    private static final String publicKeyBrowseText = decodeString(toXorChars(""));
    private static final String verificationTitle = decodeString(toXorChars(""));
    private static final String certificatePathRequiredText = decodeString(toXorChars(""));
    private static final String publicKeyPathRequiredText = decodeString(toXorChars(""));
    private static final String pathsMustDifferText = decodeString(toXorChars(""));
    /**
     * This is the preferred width, in columns, shared by every path and password field so that the
     * form lines up.
     */
    private static final int fieldColumns = 20;

    private final JLabel keyFileLabel = new MarkedLabel();
    private final JTextField keyFilePathField = new JTextField(fieldColumns);
    /**
     * Instance field initializers run only after the superclass constructor returns, so context is
     * already set when the StringResource and the createKeyFileChooser call here use it. The same
     * holds for the other two browse buttons. Each BrowseFileAction2 gets its own chooser and the
     * text field it writes to.
     */
    private final JButton browseKeyFileButton = new JButton(new BrowseFileAction2(
            new StringResource(context, browseButtonText).toString(), '\0', createKeyFileChooser(),
            keyFilePathField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(fieldColumns);
    private final JLabel confirmPasswordLabel = new JLabel();
    private final JPasswordField confirmPasswordField = new JPasswordField(fieldColumns);
    private final JLabel keyTypeLabel = new JLabel();
    private final JRadioButton pkcs12Button = new JRadioButton();
    private final JRadioButton pkcs8Button = new JRadioButton();
    private final JRadioButton jceKeyPairButton = new JRadioButton();
    private final JRadioButton rawKeyPairButton = new JRadioButton();
    private final JCheckBox exportCertificateCheckBox = new JCheckBox();
    private final JTextField certificatePathField = new JTextField(fieldColumns);
    private final JButton browseCertificateButton = new JButton(new BrowseFileAction2(
            new StringResource(context, certificateBrowseText).toString(), '\0', createCertificateFileChooser(),
            certificatePathField));
    private final JLabel certificateFormatLabel = new JLabel();
    private final JRadioButton rawCertificateButton = new JRadioButton();
    private final JRadioButton pemCertificateButton = new JRadioButton();
    private final JRadioButton pkcs12CertificateButton = new JRadioButton();
    private final JRadioButton jceCertificateButton = new JRadioButton();
    private final JCheckBox exportPublicKeyCheckBox = new JCheckBox();
    private final JTextField publicKeyPathField = new JTextField(fieldColumns);
    private final JButton browsePublicKeyButton = new JButton(new BrowseFileAction2(
            new StringResource(context, publicKeyBrowseText).toString(), '\0', createPublicKeyFileChooser(),
            publicKeyPathField));
    private final JLabel publicKeyFormatLabel = new JLabel();
    private final JRadioButton x509PublicKeyButton = new JRadioButton();
    private final JRadioButton pemPublicKeyButton = new JRadioButton();
    private final JRadioButton puttyPublicKeyButton = new JRadioButton();
    private final JRadioButton sshPublicKeyButton = new JRadioButton();
    private final JRadioButton openSshPublicKeyButton = new JRadioButton();

    /**
     * Entries are read by fixed position across the class. Index 8 is toString's text, 13 the
     * exception message, 14 the chooser approve text and 15 the password mismatch message. Indexes
     * 9 to 12 and 16 are constructor arguments for the JCE exporters, and the rest are radio
     * button texts. Inserting or removing an entry shifts every later index.
     */
    private static final String[] labelTexts = new String[] {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
            decodeString(toXorChars(""))
    };

    /**
     * All components already exist from the field initializers. The constructor gives them their
     * text first, then adds them to the form and applies the default selections, so the panel is
     * complete when the constructor returns.
     */
    public KeyExportPanel(EventContext context) {
        super(context, new StandardPanel());

        setLabelTexts();
        layoutComponents();
    }

    /**
     * Returns the path exactly as typed, with no trimming and no check that the file exists.
     */
    public String getKeyFilePath() {
        return keyFilePathField.getText();
    }

    /**
     * The first selected key type in this if chain decides the exporter. The path and password are
     * read at call time, so any edit made after validation is still picked up. Only the two JCE
     * branches store certChain. For example, with pkcs8Button selected, the password and chain are
     * both ignored.
     */
    public KeyPairExporter createKeyPairExporter(Certificate[] certChain) {
        File keyFile = new File(keyFilePathField.getText());
        // JPasswordField.getPassword returns a new char array on each call. The array read here is
        // the one handed to the exporter.
        char[] password = passwordField.getPassword();

        if (pkcs12Button.isSelected()) {
            PemKeyPairFile p12KeyPairFile = new PemKeyPairFile(keyFile);
            p12KeyPairFile.setPassword(password);
            return p12KeyPairFile;
        } else if (pkcs8Button.isSelected()) {
            return new PKCS8KeyPairFile(keyFile);
        } else if (jceKeyPairButton.isSelected()) {
            // The four-argument JCE constructor takes labelTexts 11, 9 and 12 around the file. The
            // three-argument form in the final branch takes 10 and 12 instead.
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(labelTexts[11], labelTexts[9], keyFile,
                    labelTexts[12]);
            jceKeyPairFile.setCertificateChain(certChain);
            jceKeyPairFile.setPassword(password);
            return jceKeyPairFile;
        } else {
            JCEKeyPairFile jceKeyPairFile = new JCEKeyPairFile(labelTexts[10], keyFile, labelTexts[12]);
            jceKeyPairFile.setCertificateChain(certChain);
            jceKeyPairFile.setPassword(password);
            return jceKeyPairFile;
        }
    }

    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    /**
     * Returns null when certificate export is unchecked, so callers must test for null before
     * writing a certificate.
     */
    public CertificateExporter createCertificateExporter() {
        if (!exportCertificateCheckBox.isSelected()) {
            return null;
        }

        File certFile = new File(certificatePathField.getText());

        if (rawCertificateButton.isSelected()) {
            return new RawCertificateFile(certFile);
        } else if (pemCertificateButton.isSelected()) {
            return new PEMCertificateFile(certFile);
        } else if (jceCertificateButton.isSelected()) {
            // The two JCE certificate branches mirror the key pair ones, but pass labelTexts 16
            // where the key pair versions pass 12.
            return new JCECertificateFile(labelTexts[11], labelTexts[9], certFile, labelTexts[16]);
        } else {
            return new JCECertificateFile(labelTexts[10], certFile, labelTexts[16]);
        }
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * Returns null when public key export is unchecked. userId and privateKey are passed on only
     * in the openSshPublicKeyButton branch, and every other branch builds its exporter from the
     * file alone.
     */
    public PublicKeyExporter createPublicKeyExporter(String userId, PrivateKey privateKey) {
        if (!exportPublicKeyCheckBox.isSelected()) {
            return null;
        }

        File publicKeyFile = new File(publicKeyPathField.getText());

        if (x509PublicKeyButton.isSelected()) {
            return new X509PublicKeyFile(publicKeyFile);
        } else if (pemPublicKeyButton.isSelected()) {
            return new PEMPublicKeyFile(publicKeyFile);
        } else if (puttyPublicKeyButton.isSelected()) {
            return new PuttyPublicKeyFile(publicKeyFile);
        } else if (sshPublicKeyButton.isSelected()) {
            return new SshPublicKeyFile(publicKeyFile);
        } else if (openSshPublicKeyButton.isSelected()) {
            return new PgpPublicKeyFile(publicKeyFile, userId, privateKey);
        } else {
            // Reached only when none of the five buttons tested above is selected. The exception
            // text comes from labelTexts 13.
            throw new IllegalStateException(labelTexts[13]);
        }
    }

    /**
     * Checks run in a fixed order and the first failing UIAssert throws, so only one problem is
     * reported per call. Required paths come first, then distinctness of the three paths, then
     * password confirmation. For example, an empty certificate path with mismatched passwords
     * reports only the path. Returns true only when every applicable check passes.
     */
    public boolean isCorrect() {
        try {
            if (exportCertificateCheckBox.isSelected()) {
                UIAssert.notEmpty(certificatePathField, certificatePathRequiredText);
            }

            if (exportPublicKeyCheckBox.isSelected()) {
                UIAssert.notEmpty(publicKeyPathField, publicKeyPathRequiredText);
            }

            // Paths are compared as strings after getAbsolutePath, which resolves relative paths
            // against the working directory but does not normalise them. So "k.p12" matches
            // "<cwd>/k.p12", but "./k.p12" and "k.p12" differ. The key file path is always one
            // side of the first two comparisons.
            if (exportCertificateCheckBox.isSelected()) {
                UIAssert.isTrue(!new File(keyFilePathField.getText()).getAbsolutePath()
                                .equals(new File(certificatePathField.getText()).getAbsolutePath()),
                        certificatePathField, pathsMustDifferText);
            }

            if (exportPublicKeyCheckBox.isSelected()) {
                UIAssert.isTrue(!new File(keyFilePathField.getText()).getAbsolutePath()
                                .equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                        publicKeyPathField, pathsMustDifferText);
            }

            // The certificate and public key paths are compared only when both exports are
            // enabled, and a clash is reported on the certificate field.
            if (exportCertificateCheckBox.isSelected() && exportPublicKeyCheckBox.isSelected()) {
                UIAssert.isTrue(!new File(certificatePathField.getText()).getAbsolutePath()
                                .equals(new File(publicKeyPathField.getText()).getAbsolutePath()),
                        certificatePathField, pathsMustDifferText);
            }

            // Arrays.equals compares the two char arrays element by element. Two empty passwords
            // count as equal, so an empty password passes.
            UIAssert.isTrue(Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
                    passwordField, labelTexts[15]);

            return true;
        } catch (VerificationException e) {
            new Notification(context, verificationTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Gives a fixed entry of labelTexts as this step's text.
     */
    public String toString() {
        return labelTexts[8];
    }

    /**
     * The three chooser factories differ only in dialog title. Each one allows files only and uses
     * the same approve text from labelTexts 14.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyFileDialogTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, labelTexts[14]).toString());
        return fileChooser;
    }

    private JFileChooser createCertificateFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certificateDialogTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, labelTexts[14]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, publicKeyDialogTitle).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, labelTexts[14]).toString());
        return fileChooser;
    }

    /**
     * Texts held in named constants go through StringResource with the context. Radio button texts
     * are taken straight from labelTexts. Some entries are reused, for example index 2 for
     * pkcs12Button, pemCertificateButton and pemPublicKeyButton.
     */
    private void setLabelTexts() {
        formPanel.setHeader(new StringResource(context, headerTitle).toString(), new StringResource(context,
                headerMessage).toString());
        keyFileLabel.setText(new StringResource(context, keyFileLabelText).toString());
        keyTypeLabel.setText(new StringResource(context, keyTypeLabelText).toString());
        pkcs12Button.setText(labelTexts[2]);
        pkcs8Button.setText(labelTexts[5]);
        jceKeyPairButton.setText(labelTexts[3]);
        rawKeyPairButton.setText(labelTexts[6]);
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        confirmPasswordLabel.setText(new StringResource(context, confirmPasswordLabelText).toString());
        exportCertificateCheckBox.setText(new StringResource(context, exportCertificateText).toString());
        certificateFormatLabel.setText(new StringResource(context, certificateFormatText).toString());
        rawCertificateButton.setText(labelTexts[4]);
        pemCertificateButton.setText(labelTexts[2]);
        jceCertificateButton.setText(labelTexts[3]);
        pkcs12CertificateButton.setText(labelTexts[6]);
        exportPublicKeyCheckBox.setText(new StringResource(context, exportPublicKeyText).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatText).toString());
        x509PublicKeyButton.setText(labelTexts[4]);
        pemPublicKeyButton.setText(labelTexts[2]);
        puttyPublicKeyButton.setText(labelTexts[0]);
        sshPublicKeyButton.setText(labelTexts[7]);
        openSshPublicKeyButton.setText(labelTexts[1]);
    }

    private void layoutComponents() {
        // The cast throws ClassCastException if the superclass holds anything other than a
        // StandardPanel in contentPanel.
        StandardPanel formPanel = (StandardPanel) contentPanel;
        formPanel.addTextField(keyFileLabel, keyFilePathField, browseKeyFileButton);

        // Left-aligned flow with 5-pixel gaps between buttons and no vertical gap, so the radio
        // buttons sit on one row beside their label.
        JPanel typeButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        typeButtonsPanel.add(pkcs12Button);
        typeButtonsPanel.add(pkcs8Button);
        typeButtonsPanel.add(jceKeyPairButton);
        typeButtonsPanel.add(rawKeyPairButton);
        formPanel.addComponent(keyTypeLabel, typeButtonsPanel);

        formPanel.addTextField(passwordLabel, passwordField);
        formPanel.addTextField(confirmPasswordLabel, confirmPasswordField);

        // The ButtonGroup makes the four key types mutually exclusive. Selecting pkcs12Button
        // makes the first branch of createKeyPairExporter the default.
        ButtonGroup keyTypeGroup = new ButtonGroup();
        keyTypeGroup.add(pkcs12Button);
        keyTypeGroup.add(pkcs8Button);
        keyTypeGroup.add(jceKeyPairButton);
        keyTypeGroup.add(rawKeyPairButton);
        pkcs12Button.setSelected(true);

        formPanel.addCheckBox(exportCertificateCheckBox, certificatePathField, browseCertificateButton);
        final JPanel certificateTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certificateTypePanel.add(rawCertificateButton);
        certificateTypePanel.add(pemCertificateButton);
        certificateTypePanel.add(jceCertificateButton);
        certificateTypePanel.add(pkcs12CertificateButton);
        formPanel.addComponent(certificateFormatLabel, certificateTypePanel);
        // The certificate path field, browse button and all four certificate format buttons are
        // handed to an EnablingController together with exportCertificateCheckBox.
        new EnablingController(exportCertificateCheckBox, new JComponent[] {certificatePathField,
                browseCertificateButton, rawCertificateButton, pemCertificateButton, jceCertificateButton,
                pkcs12CertificateButton});
        // Certificate export starts checked, while exportPublicKeyCheckBox keeps the JCheckBox
        // default of unchecked.
        exportCertificateCheckBox.setSelected(true);
        ButtonGroup certificateTypeGroup = new ButtonGroup();
        certificateTypeGroup.add(rawCertificateButton);
        certificateTypeGroup.add(pemCertificateButton);
        certificateTypeGroup.add(jceCertificateButton);
        certificateTypeGroup.add(pkcs12CertificateButton);
        // Selecting rawCertificateButton makes the first branch of createCertificateExporter the
        // default.
        rawCertificateButton.setSelected(true);

        formPanel.addCheckBox(exportPublicKeyCheckBox, publicKeyPathField, browsePublicKeyButton);
        final JPanel publicKeyTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyTypePanel.add(x509PublicKeyButton);
        publicKeyTypePanel.add(pemPublicKeyButton);
        publicKeyTypePanel.add(puttyPublicKeyButton);
        publicKeyTypePanel.add(sshPublicKeyButton);
        formPanel.addComponent(publicKeyFormatLabel, publicKeyTypePanel);
        // The component array here also contains openSshPublicKeyButton, which the panel and the
        // group above and below do not include.
        new EnablingController(exportPublicKeyCheckBox, new JComponent[] {publicKeyPathField, browsePublicKeyButton,
                x509PublicKeyButton, pemPublicKeyButton, puttyPublicKeyButton, sshPublicKeyButton,
                openSshPublicKeyButton});
        ButtonGroup publicKeyTypeGroup = new ButtonGroup();
        publicKeyTypeGroup.add(x509PublicKeyButton);
        publicKeyTypeGroup.add(pemPublicKeyButton);
        publicKeyTypeGroup.add(puttyPublicKeyButton);
        publicKeyTypeGroup.add(sshPublicKeyButton);
        // Selecting x509PublicKeyButton makes the first branch of createPublicKeyExporter the
        // default.
        x509PublicKeyButton.setSelected(true);

        // finish is called last, after every row has been added.
        formPanel.finish();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        // Only a one-character string is changed here. Longer strings and the empty string pass
        // through as their plain char arrays.
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }

        return chars;
    }

    // Decodes the characters in place with a repeating five-value XOR key.
    private static String decodeString(char[] chars) {
        // decoded aliases the incoming array, so the characters are rewritten in place and the
        // caller's array changes. The key depends on the position modulo 5. For example, index 6
        // gives 6 % 5 = 1 and uses the case 1 key. The result is interned, so equal results share
        // one String instance.
        char[] decoded = chars;
        for (int i = 0, len = chars.length; i < len; i++) {
            char ch = decoded[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 87;
                    break;
            }
            decoded[i] = (char) (ch ^ key);
        }

        return new String(decoded).intern();
    }
}
