/*
 * Builds the wizard step that asks where to write a generated key pair and, optionally, its
 * certificate and public key, and in which file format. The constructor creates every widget, then
 * initTexts labels them and layoutComponents places them and sets the default selections. After
 * the user finishes the step, isCorrect validates the inputs. The getters then turn the chosen
 * radio buttons and paths into exporter objects. Text comes from two sources: resource keys
 * resolved through the event context, and literal values kept in the static strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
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

final class KeyPairStep extends WizardStepPanel {

    private static final String errorTitleKey;
    private static final String publicKeyRequiredKey;
    private static final String keyTypeKey;
    private static final String keyFileLabelKey;
    private static final String subtitleKey;
    private static final String certRequiredKey;
    private static final String passwordKey;
    private static final String publicKeyCheckKey;
    private static final String publicKeyFormatKey;
    private static final String certFormatKey;
    private static final String browseKey;
    private static final String confirmPasswordKey;
    private static final String browseCertKey;
    private static final String exportCertKey;
    private static final String keyFileDialogKey;
    private static final String certDialogKey;
    private static final String titleKey;
    private static final String distinctPathKey;
    private static final String publicKeyDialogKey;
    private static final String browsePublicKeyKey;
    /**
     * Seventeen literal values used by index (0 to 16) for button captions, keystore arguments and
     * messages; they are built once in the static initializer below, so each index is fixed for
     * the life of the class.
     */
    private static final String[] strings;

    static {
        // Every key and table entry is produced once at class load by passing an encoded literal
        // through toXorChars and then xorToString. The results are interned, so each one is a
        // canonical String instance.
        String[] ss = new String[17];
        confirmPasswordKey = xorToString(toXorChars(""));
        publicKeyRequiredKey = xorToString(toXorChars(""));
        publicKeyFormatKey = xorToString(toXorChars(""));
        keyFileLabelKey = xorToString(toXorChars(""));
        subtitleKey = xorToString(toXorChars(""));
        certRequiredKey = xorToString(toXorChars(""));
        passwordKey = xorToString(toXorChars(""));
        errorTitleKey = xorToString(toXorChars(""));
        browsePublicKeyKey = xorToString(toXorChars(""));
        publicKeyCheckKey = xorToString(toXorChars(""));
        certFormatKey = xorToString(toXorChars(""));
        browseKey = xorToString(toXorChars(""));
        exportCertKey = xorToString(toXorChars(""));
        keyFileDialogKey = xorToString(toXorChars(""));
        certDialogKey = xorToString(toXorChars(""));
        browseCertKey = xorToString(toXorChars(""));
        titleKey = xorToString(toXorChars(""));
        distinctPathKey = xorToString(toXorChars(""));
        publicKeyDialogKey = xorToString(toXorChars(""));
        keyTypeKey = xorToString(toXorChars(""));
        ss[0] = xorToString(toXorChars(""));
        ss[1] = xorToString(toXorChars(""));
        ss[2] = xorToString(toXorChars(""));
        ss[3] = xorToString(toXorChars(""));
        ss[4] = xorToString(toXorChars(""));
        ss[5] = xorToString(toXorChars(""));
        ss[6] = xorToString(toXorChars(""));
        ss[7] = xorToString(toXorChars(""));
        ss[8] = xorToString(toXorChars(""));
        ss[9] = xorToString(toXorChars(""));
        ss[10] = xorToString(toXorChars(""));
        ss[11] = xorToString(toXorChars(""));
        ss[12] = xorToString(toXorChars(""));
        ss[13] = xorToString(toXorChars(""));
        ss[14] = xorToString(toXorChars(""));
        ss[15] = xorToString(toXorChars(""));
        ss[16] = xorToString(toXorChars(""));
        strings = ss;
    }

    /**
     * Column width shared by the key, certificate and public-key path fields and both password
     * fields, so they line up in the form.
     */
    private static final int columns = 20;

    private final JLabel keyFileLabel;
    private final JTextField keyFileField;
    private final JButton browseKeyButton;

    private final JLabel passwordLabel;
    private final JPasswordField passwordField;
    private final JLabel confirmLabel;
    private final JPasswordField confirmField;

    private final JLabel keyTypeLabel;
    private final JRadioButton keyPairFileRadio;
    private final JRadioButton pkcs8Radio;
    private final JRadioButton jceAliasRadio;
    private final JRadioButton jceRadio;

    private final JCheckBox exportCertCheck;
    private final JTextField certField;
    private final JButton browseCertButton;

    private final JLabel certFormatLabel;
    private final JRadioButton rawCertRadio;
    private final JRadioButton pemCertRadio;
    private final JRadioButton jceCertRadio;
    private final JRadioButton jceAliasCertRadio;

    private final JCheckBox publicKeyCheck;
    private final JTextField publicKeyField;
    private final JButton browsePublicKeyButton;

    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509Radio;
    private final JRadioButton pemPublicRadio;
    private final JRadioButton puttyRadio;
    private final JRadioButton sshRadio;
    private final JRadioButton customPublicRadio;

    /**
     * The fields must all be created before initTexts and layoutComponents run, because both
     * methods read them. The browse buttons are wired to their target text fields here, which is
     * why each path field is created just before its button.
     */
    public KeyPairStep(EventContext context) {
        super(context, new StandardPanel());
                keyFileLabel = new MarkedLabel();
                keyFileField = new JTextField(columns);
                // The action pairs a dedicated file chooser with keyFileField, so a file picked in
                // the dialog ends up in that field. The certificate and public-key buttons below
                // follow the same pattern.
                browseKeyButton =
                        new JButton(
                                new BrowseFileAction2(
                                        new StringResource(this.context, browseKey).toString(),
                                        '\0',
                                        createKeyFileChooser(),
                                        keyFileField));

                passwordLabel = new JLabel();
                passwordField = new JPasswordField(columns);
                confirmLabel = new JLabel();
                confirmField = new JPasswordField(columns);

                keyTypeLabel = new JLabel();
                keyPairFileRadio = new JRadioButton();
                pkcs8Radio = new JRadioButton();
                jceAliasRadio = new JRadioButton();
                jceRadio = new JRadioButton();

                exportCertCheck = new JCheckBox();
                certField = new JTextField(columns);
                browseCertButton =
                        new JButton(
                                new BrowseFileAction2(
                                        new StringResource(this.context, browseCertKey).toString(),
                                        '\0',
                                        createCertificateChooser(),
                                        certField));

                certFormatLabel = new JLabel();
                rawCertRadio = new JRadioButton();
                pemCertRadio = new JRadioButton();
                jceCertRadio = new JRadioButton();
                jceAliasCertRadio = new JRadioButton();

                publicKeyCheck = new JCheckBox();
                publicKeyField = new JTextField(columns);
                browsePublicKeyButton =
                        new JButton(
                                new BrowseFileAction2(
                                        new StringResource(this.context, browsePublicKeyKey).toString(),
                                        '\0',
                                        createPublicKeyChooser(),
                                        publicKeyField));

                publicKeyFormatLabel = new JLabel();
                x509Radio = new JRadioButton();
                pemPublicRadio = new JRadioButton();
                puttyRadio = new JRadioButton();
                sshRadio = new JRadioButton();
                customPublicRadio = new JRadioButton();
                initTexts();
                layoutComponents();
                if (ClientFlags.flag != 0) {
                    Event.flag = !Event.flag;
                }
    }

    public String getKeyFilePath() {
        return keyFileField.getText();
    }

    /**
     * Picks the exporter class from whichever key-type radio is selected. They share one
     * ButtonGroup, with keyPairFileRadio preselected, so exactly one branch applies. The path is
     * taken as typed and is not checked here, so isCorrect should run first.
     */
    public KeyPairExporter getKeyPairExporter(Certificate[] chain) {
        File file = new File(keyFileField.getText());
        char[] password = passwordField.getPassword();
        if (keyPairFileRadio.isSelected()) {
            KeyPairFile keyPairFile = new KeyPairFile(file);
            keyPairFile.setPassword(password);
            return keyPairFile;
        } else if (pkcs8Radio.isSelected()) {
            return new PKCS8KeyPairFile(file);
        } else if (jceAliasRadio.isSelected()) {
            JCEKeyPairFile keyFile = new JCEKeyPairFile(strings[4], strings[3], file, strings[2]);
            keyFile.setCertificateChain(chain);
            keyFile.setPassword(password);
            return keyFile;
        } else {
            JCEKeyPairFile keyFile = new JCEKeyPairFile(strings[1], file, strings[2]);
            keyFile.setCertificateChain(chain);
            keyFile.setPassword(password);
            return keyFile;
        }
    }

    public String getCertificatePath() {
        return certField.getText();
    }

    /**
     * Returns null when certificate export is unchecked, so callers must handle a null exporter.
     * Otherwise the format radio decides the class, with rawCertRadio preselected in its group.
     */
    public CertificateExporter getCertificateExporter() {
        if (!exportCertCheck.isSelected()) {
            return null;
        }
        File file = new File(certField.getText());
        if (rawCertRadio.isSelected()) {
            return new RawCertificateFile(file);
        } else if (pemCertRadio.isSelected()) {
            return new PEMCertificateFile(file);
        } else if (jceAliasCertRadio.isSelected()) {
            // Both keystore certificate variants pass strings[16] as their last argument, where
            // the key-pair exporter passes strings[2].
            return new JCECertificateFile(strings[4], strings[3], file, strings[16]);
        } else {
            return new JCECertificateFile(strings[1], file, strings[16]);
        }
    }

    public String getPublicKeyPath() {
        return publicKeyField.getText();
    }

    /**
     * The arguments s and privateKey are used only by the custom format branch; every other format
     * needs just the file.
     */
    public PublicKeyExporter getPublicKeyExporter(String s, PrivateKey privateKey) {
        // Public-key export starts unchecked, because layoutComponents never selects this box, so
        // by default this returns null.
        if (!publicKeyCheck.isSelected()) {
            return null;
        }
        File file = new File(publicKeyField.getText());
        if (x509Radio.isSelected()) {
            return new X509PublicKeyFile(file);
        } else if (pemPublicRadio.isSelected()) {
            return new PEMPublicKeyFile(file);
        } else if (puttyRadio.isSelected()) {
            return new PuttyPublicKeyFile(file);
        } else if (sshRadio.isSelected()) {
            return new SshPublicKeyFile(file);
        } else if (customPublicRadio.isSelected()) {
            return new CustomPublicKeyFile(file, s, privateKey);
        } else {
            // This is reached only when none of the five format radios is selected.
            throw new IllegalStateException(strings[15]);
        }
    }

    /**
     * Checks run in a fixed order: required paths, then distinct paths, then the password match.
     * The first failing UIAssert throws VerificationException, so only that one message is shown,
     * and focus moves to the component carried by the exception.
     */
    public boolean isCorrect() {
        try {
            if (exportCertCheck.isSelected()) {
                // Only the optional paths are checked for being non-empty. The key file path
                // itself is not required to be non-empty here.
                UIAssert.notEmpty(certField, certRequiredKey);
            }
            if (publicKeyCheck.isSelected()) {
                UIAssert.notEmpty(publicKeyField, publicKeyRequiredKey);
            }
            if (exportCertCheck.isSelected()) {
                // Paths are compared after conversion to absolute form, so a relative name matches
                // its absolute equivalent. For example, "out.key" typed for both fields while the
                // working directory is /home/u gives "/home/u/out.key" twice and fails the check.
                String keyFilePath = new File(keyFileField.getText()).getAbsolutePath();
                String certFilePath = new File(certField.getText()).getAbsolutePath();
                UIAssert.isTrue(!keyFilePath.equals(certFilePath), certField, distinctPathKey);
            }
            if (publicKeyCheck.isSelected()) {
                String keyFilePath = new File(keyFileField.getText()).getAbsolutePath();
                String publicKeyFilePath = new File(publicKeyField.getText()).getAbsolutePath();
                UIAssert.isTrue(!keyFilePath.equals(publicKeyFilePath), publicKeyField, distinctPathKey);
            }
            // Certificate and public key must also go to different files. This check runs only
            // when both exports are on and reports on certField.
            if (exportCertCheck.isSelected() && publicKeyCheck.isSelected()) {
                String certFilePath = new File(certField.getText()).getAbsolutePath();
                String publicKeyFilePath = new File(publicKeyField.getText()).getAbsolutePath();
                UIAssert.isTrue(!certFilePath.equals(publicKeyFilePath), certField, distinctPathKey);
            }
            // Arrays.equals compares the two char arrays element by element. Two empty fields are
            // equal, so a blank password passes this check.
            UIAssert.isTrue(
                    Arrays.equals(passwordField.getPassword(), confirmField.getPassword()),
                    passwordField,
                    strings[13]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return strings[14];
    }

    /**
     * Mode 0 is JFileChooser.FILES_ONLY, so directories cannot be approved. All three choosers
     * share the approve-button text from strings[0] and differ only in their dialog titles.
     */
    private JFileChooser createKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, keyFileDialogKey).toString());
        fileChooser.setFileSelectionMode(0);
        fileChooser.setApproveButtonText(new StringResource(context, strings[0]).toString());
        return fileChooser;
    }

    private JFileChooser createCertificateChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certDialogKey).toString());
        fileChooser.setFileSelectionMode(0);
        fileChooser.setApproveButtonText(new StringResource(context, strings[0]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, publicKeyDialogKey).toString());
        fileChooser.setFileSelectionMode(0);
        fileChooser.setApproveButtonText(new StringResource(context, strings[0]).toString());
        return fileChooser;
    }

    /**
     * Labels and check boxes use resource keys resolved through the context, while the radio
     * captions come straight from the strings table. Some captions are shared: strings[6] labels
     * keyPairFileRadio and both PEM radios, and strings[9] labels both rawCertRadio and x509Radio.
     */
    private void initTexts() {
        titlePanel.setTitle(
                new StringResource(context, titleKey).toString(),
                new StringResource(context, subtitleKey).toString());
        keyFileLabel.setText(new StringResource(context, keyFileLabelKey).toString());
        keyTypeLabel.setText(new StringResource(context, keyTypeKey).toString());
        keyPairFileRadio.setText(strings[6]);
        pkcs8Radio.setText(strings[12]);
        jceAliasRadio.setText(strings[8]);
        jceRadio.setText(strings[7]);
        passwordLabel.setText(new StringResource(context, passwordKey).toString());
        confirmLabel.setText(new StringResource(context, confirmPasswordKey).toString());
        exportCertCheck.setText(new StringResource(context, exportCertKey).toString());
        certFormatLabel.setText(new StringResource(context, certFormatKey).toString());
        rawCertRadio.setText(strings[9]);
        pemCertRadio.setText(strings[6]);
        jceAliasCertRadio.setText(strings[8]);
        jceCertRadio.setText(strings[7]);
        publicKeyCheck.setText(new StringResource(context, publicKeyCheckKey).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatKey).toString());
        x509Radio.setText(strings[9]);
        pemPublicRadio.setText(strings[6]);
        puttyRadio.setText(strings[5]);
        sshRadio.setText(strings[11]);
        customPublicRadio.setText(strings[10]);
    }

    /**
     * Rows are added to the StandardPanel body in display order: key file, key type, password,
     * confirmation, certificate, then public key. finish is called only after the last row.
     */
    private void layoutComponents() {
        StandardPanel contentPane = (StandardPanel) body;
        contentPane.addTextField(keyFileLabel, keyFileField, browseKeyButton);
        JPanel keyTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        keyTypePanel.add(keyPairFileRadio);
        keyTypePanel.add(pkcs8Radio);
        keyTypePanel.add(jceAliasRadio);
        keyTypePanel.add(jceRadio);
        contentPane.addComponent(keyTypeLabel, keyTypePanel);
        contentPane.addTextField(passwordLabel, passwordField);
        contentPane.addTextField(confirmLabel, confirmField);
        {
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(keyPairFileRadio);
            buttonGroup.add(pkcs8Radio);
            buttonGroup.add(jceAliasRadio);
            buttonGroup.add(jceRadio);
            // Preselecting inside the group guarantees that getKeyPairExporter always sees exactly
            // one key-type radio selected.
            keyPairFileRadio.setSelected(true);
        }
        contentPane.addCheckBox(exportCertCheck, certField, browseCertButton);
        JPanel certFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        certFormatPanel.add(rawCertRadio);
        certFormatPanel.add(pemCertRadio);
        certFormatPanel.add(jceAliasCertRadio);
        certFormatPanel.add(jceCertRadio);
        contentPane.addComponent(certFormatLabel, certFormatPanel);
        // The certificate check box is handed to an EnablingController together with the
        // certificate path field, its browse button and the four certificate format radios.
        new EnablingController(
                exportCertCheck,
                new JComponent[]{
                        certField, browseCertButton, rawCertRadio, pemCertRadio, jceAliasCertRadio,
                        jceCertRadio
                });
        // Certificate export starts checked, so by default isCorrect requires a certificate path
        // that differs from the key file path.
        exportCertCheck.setSelected(true);
        {
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(rawCertRadio);
            buttonGroup.add(pemCertRadio);
            buttonGroup.add(jceAliasCertRadio);
            buttonGroup.add(jceCertRadio);
            rawCertRadio.setSelected(true);
        }
        // The format panel holds four radios. customPublicRadio is passed to the
        // EnablingController below but is not added to this panel or to the group.
        contentPane.addCheckBox(publicKeyCheck, publicKeyField, browsePublicKeyButton);
        JPanel publicKeyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyFormatPanel.add(x509Radio);
        publicKeyFormatPanel.add(pemPublicRadio);
        publicKeyFormatPanel.add(puttyRadio);
        publicKeyFormatPanel.add(sshRadio);
        contentPane.addComponent(publicKeyFormatLabel, publicKeyFormatPanel);
        new EnablingController(
                publicKeyCheck,
                new JComponent[]{
                        publicKeyField, browsePublicKeyButton, x509Radio, pemPublicRadio, puttyRadio, sshRadio,
                        customPublicRadio
                });
        {
            ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(x509Radio);
            buttonGroup.add(pemPublicRadio);
            buttonGroup.add(puttyRadio);
            buttonGroup.add(sshRadio);
            x509Radio.setSelected(true);
        }
        // finish is called after all rows have been added to the body.
        contentPane.finish();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x5a;
        }
        return cs;
    }

    // Second step: XORs the characters with a repeating five-value key.
    private static String xorToString(char[] cs) {
        // The array is modified in place. The key depends on the position modulo 5; for example,
        // index 7 gives 7 % 5 = 2 and so uses the third key.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 90;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(cs).intern();
    }

}
