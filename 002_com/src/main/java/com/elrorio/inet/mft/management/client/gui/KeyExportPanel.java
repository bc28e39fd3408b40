/*
 * Provides a wizard step where the user picks whether to export a certificate, a public key or
 * both, each to a file path in one of several formats. The constructor builds every widget, sets
 * their texts, then lays them out; the certificate section appears only when showCertificate is
 * true. Callers ask isCorrect to validate the choices, then call createCertificateExporter and
 * createPublicKeyExporter. Each returns null when its checkbox is unticked and otherwise picks an
 * exporter class from the selected radio button. Resource keys and fixed texts are static
 * constants built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateExporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;

import java.awt.FlowLayout;
import java.io.File;
import java.security.PrivateKey;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

class KeyExportPanel extends WizardStepPanel {

    /**
     * Resource keys looked up through StringResource with the inherited context. Each is built
     * once at class initialization.
     */
    private static final String warningTitleKey = decodeChars(xorChars(""));
    private static final String warningMessageKey = decodeChars(xorChars(""));
    private static final String useCertificateKey = decodeChars(xorChars(""));
    private static final String formatLabelKey = decodeChars(xorChars(""));
    private static final String certChooserTitleKey = decodeChars(xorChars(""));
    private static final String browseButtonKey = decodeChars(xorChars(""));
    private static final String usePublicKeyKey = decodeChars(xorChars(""));
    private static final String publicKeyFormatKey = decodeChars(xorChars(""));
    private static final String validationTitleKey = decodeChars(xorChars(""));
    private static final String certPathRequiredKey = decodeChars(xorChars(""));
    private static final String publicKeyPathRequiredKey = decodeChars(xorChars(""));

    private static final String publicKeyChooserTitleKey = decodeChars(xorChars(""));
    private static final String publicKeyBrowseKey = decodeChars(xorChars(""));
    private static final String pathsMustDifferKey = decodeChars(xorChars(""));


    /**
     * Fixed strings. Indexes 0 to 3 feed JCECertificateFile, and 4 to 9 are radio button captions
     * used verbatim. Index 10 is the resource key for the choosers' approve button, and 11 is the
     * exception message when no public key format is selected.
     */
    private static final String[] messages = new String[] {
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars("")),
            decodeChars(xorChars(""))
    };

    /**
     * Preferred width, in columns, of both path text fields.
     */
    private static final int textFieldColumns = 20;

    /**
     * When false, the certificate widgets are never laid out or ticked, so
     * createCertificateExporter returns null.
     */
    private final boolean showCertificate;

    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePathField;
    private final JButton certificateBrowseButton;
    private final JLabel certificateFormatLabel;
    private final JRadioButton rawFormatRadio;
    private final JRadioButton pemFormatRadio;
    private final JRadioButton jceFormatRadio;
    private final JRadioButton pkcs12FormatRadio;

    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPathField;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyFormatLabel;
    private final JRadioButton x509FormatRadio;
    private final JRadioButton pemPublicFormatRadio;
    private final JRadioButton puttyFormatRadio;
    private final JRadioButton sshFormatRadio;


    /**
     * Each path field is created before its browse button because the button's BrowseFileAction2
     * receives that field. The file choosers read context, which super has already set by this
     * point.
     */
    public KeyExportPanel(EventContext context, boolean showCertificate) {
        super(context, new StandardPanel());
        this.showCertificate = showCertificate;
        this.certificateCheckBox = new JCheckBox();
        this.certificatePathField = new JTextField(textFieldColumns);
        this.certificateBrowseButton = new JButton(new BrowseFileAction2(new StringResource(this.context, browseButtonKey).toString(),
                Character.MIN_VALUE, createCertificateFileChooser(), certificatePathField));
        this.certificateFormatLabel = new JLabel();
        this.rawFormatRadio = new JRadioButton();
        this.pemFormatRadio = new JRadioButton();
        this.jceFormatRadio = new JRadioButton();
        this.pkcs12FormatRadio = new JRadioButton();

        this.publicKeyCheckBox = new JCheckBox();
        this.publicKeyPathField = new JTextField(textFieldColumns);
        this.publicKeyBrowseButton =  new JButton(new BrowseFileAction2(new StringResource(this.context, publicKeyBrowseKey).toString(),
                Character.MIN_VALUE, createPublicKeyFileChooser(), publicKeyPathField));
        this.publicKeyFormatLabel = new JLabel();
        this.x509FormatRadio = new JRadioButton();
        this.pemPublicFormatRadio = new JRadioButton();
        this.puttyFormatRadio = new JRadioButton();
        this.sshFormatRadio = new JRadioButton();

        // Texts are set first; layoutComponents then places the widgets and sets the default
        // selections.
        initTexts();
        layoutComponents();
    }

    /**
     * Returns the raw field text, even when its checkbox is unticked.
     */
    public String getCertificatePath() {
        return certificatePathField.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPathField.getText();
    }

    /**
     * With the checkbox ticked, the raw radio yields RawCertificateFile and the PEM radio yields
     * PEMCertificateFile. PKCS12 builds JCECertificateFile from messages 0, 2 and 1. Every other
     * state, including the JCE radio, falls through to the three-argument form with messages 3 and
     * 1. The path text is used as given.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheckBox.isSelected()) return null;
        File file = new File(certificatePathField.getText());
        if (rawFormatRadio.isSelected()) return new RawCertificateFile(file);
        if (pemFormatRadio.isSelected()) return new PEMCertificateFile(file);
        if (pkcs12FormatRadio.isSelected()) return new JCECertificateFile(messages[0], messages[2], file, messages[1]);
        return new JCECertificateFile(messages[3], file, messages[1]);
    }

    /**
     * Checks the format radios in the order X509, PEM, PuTTY, SSH and returns an exporter for the
     * first selected one. If none is selected it throws IllegalStateException.
     */
    public PublicKeyExporter createPublicKeyExporter(String serverName, PrivateKey privateKey) {
        if (!publicKeyCheckBox.isSelected()) return null;
        File file = new File(publicKeyPathField.getText());
        if (x509FormatRadio.isSelected()) return new X509PublicKeyFile(file);
        if (pemPublicFormatRadio.isSelected()) return new PEMPublicKeyFile(file);
        if (puttyFormatRadio.isSelected()) return new PuttyPublicKeyFile(file);
        if (sshFormatRadio.isSelected()) return new SshPublicKeyFile(file);
        throw new IllegalStateException(messages[11]);
    }

    /**
     * Returns true when every ticked section has a non-empty path and, if both are ticked, the two
     * paths differ. Otherwise it shows a notification titled by validationTitleKey and focuses the
     * offending field. UIAssert reports a failed check by throwing VerificationException, which
     * skips the remaining checks.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) UIAssert.notEmpty(certificatePathField, certPathRequiredKey);
            if (publicKeyCheckBox.isSelected()) UIAssert.notEmpty(publicKeyPathField, publicKeyPathRequiredKey);

            // The paths are compared in absolute form, so the same relative text in both fields,
            // such as out.pem, resolves against the same working directory and is rejected. The
            // comparison is case-sensitive string equality.
            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                File publicKeyFile = new File(certificatePathField.getText());
                File certificateFile = new File(publicKeyPathField.getText());
                UIAssert.isTrue(!publicKeyFile.getAbsolutePath().equals(certificateFile.getAbsolutePath()), certificatePathField, pathsMustDifferKey);
            }
            return true;
        } catch (VerificationException e) {
            new Notification(context, validationTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Both choosers accept files only and take their approve button caption from the resource key
     * in messages[10].
     */
    private JFileChooser createCertificateFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, certChooserTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, messages[10]).toString());
        return fileChooser;
    }

    private JFileChooser createPublicKeyFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, publicKeyChooserTitleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setApproveButtonText(new StringResource(context, messages[10]).toString());
        return fileChooser;
    }

    /**
     * Checkbox and label texts go through StringResource lookups, while radio captions come
     * straight from messages. Messages 7 and 5 serve both groups, so the raw and X509 radios share
     * a caption, as do the two PEM radios.
     */
    private void initTexts() {
        header.setTexts(new StringResource(context, warningTitleKey).toString(),
                new StringResource(context, warningMessageKey).toString());

        certificateCheckBox.setText(new StringResource(context, useCertificateKey).toString());
        certificateFormatLabel.setText(new StringResource(context, formatLabelKey).toString());
        rawFormatRadio.setText(messages[7]);
        pemFormatRadio.setText(messages[5]);
        pkcs12FormatRadio.setText(messages[4]);
        jceFormatRadio.setText(messages[8]);

        publicKeyCheckBox.setText(new StringResource(context, usePublicKeyKey).toString());
        publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatKey).toString());
        x509FormatRadio.setText(messages[7]);
        pemPublicFormatRadio.setText(messages[5]);
        puttyFormatRadio.setText(messages[9]);
        sshFormatRadio.setText(messages[6]);
    }

    private void layoutComponents() {
        // The cast holds because the constructor passes a StandardPanel to super as the body.
        StandardPanel body = (StandardPanel)this.body;

        // Certificate rows are added only when showCertificate is true. Without them the
        // certificate checkbox stays unticked.
        if (showCertificate) {
            body.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);
            JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            formatPanel.add(rawFormatRadio);
            formatPanel.add(pemFormatRadio);
            formatPanel.add(pkcs12FormatRadio);
            formatPanel.add(jceFormatRadio);
            body.addComponent(certificateFormatLabel, formatPanel);

            new EnablingController(certificateCheckBox, new JComponent[] {certificatePathField, certificateBrowseButton,
                    rawFormatRadio, pemFormatRadio, pkcs12FormatRadio, jceFormatRadio});
            // The certificate export is ticked by default whenever its section is shown.
            certificateCheckBox.setSelected(true);

            // The ButtonGroup makes the four certificate format radios mutually exclusive, and raw
            // is the default.
            ButtonGroup groupA = new ButtonGroup();
            groupA.add(rawFormatRadio);
            groupA.add(pemFormatRadio);
            groupA.add(pkcs12FormatRadio);
            groupA.add(jceFormatRadio);
            rawFormatRadio.setSelected(true);
        }

        body.addCheckBox(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);
        JPanel publicKeyFormatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyFormatPanel.add(x509FormatRadio);
        publicKeyFormatPanel.add(pemPublicFormatRadio);
        publicKeyFormatPanel.add(puttyFormatRadio);
        publicKeyFormatPanel.add(sshFormatRadio);
        body.addComponent(publicKeyFormatLabel, publicKeyFormatPanel);

        new EnablingController(publicKeyCheckBox, new JComponent[] {publicKeyPathField, publicKeyBrowseButton,
                x509FormatRadio, pemPublicFormatRadio, puttyFormatRadio, sshFormatRadio});
        // The public key export starts ticked only when the certificate section is hidden, so
        // exactly one export is preselected in either case.
        publicKeyCheckBox.setSelected(!showCertificate);

        ButtonGroup publicGroup = new ButtonGroup();
        publicGroup.add(x509FormatRadio);
        publicGroup.add(pemPublicFormatRadio);
        publicGroup.add(puttyFormatRadio);
        publicGroup.add(sshFormatRadio);
        // X509 is the default public key format, so a format radio is selected from the start.
        x509FormatRadio.setSelected(true);

        // finish is called once, after every row has been added to the body.
        body.finish();
    }

    // Single-character strings get an extra XOR on their only character.
    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // A one-char input ends up XORed with 0x60 here and then with the index-0 key 98 in
            // decodeChars.
            chars[0] ^= 0x60;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to string constants.
    private static String decodeChars(char[] chars) {
        // The key cycles with count % 5. For example, count 6 falls in case 1 and uses 34.
        for (int count = 0; count < chars.length; count++) {
            int xor;
            switch (count % 5) {
                case 0:
                    xor = 98;
                    break;
                case 1:
                    xor = 34;
                    break;
                case 2:
                    xor = 42;
                    break;
                case 3:
                    xor = 73;
                    break;
                default:
                    xor = 96;
                    break;
            }
            chars[count] = (char) (chars[count] ^ xor);
        }
        // The array is changed in place. intern lets equal decoded constants share one instance.
        return new String(chars).intern();
    }
}
