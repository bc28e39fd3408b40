/*
 * Builds a wizard step where the user picks where, and in which file format, to export a
 * certificate and a public key, then turns those choices into exporter objects. The constructor
 * creates every control, sets their texts in setTexts and places them in layoutPanel, where each
 * checkbox enables or disables its path field, browse button and format buttons. isCorrect is the
 * only place that checks that enabled paths are filled in and differ, so callers should run it
 * before createCertificateExporter and createKeyExporter. When includeChain is false the
 * certificate controls are never laid out, and their checkbox stays unselected.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.PgpPublicKeyFile;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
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
import com.elrorio.util.resources.StringResource;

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

public class CertificateExportPanel extends WizardStepPanel {

    private static final String certificateRequiredMessage;
    private static final String keyCheckText;
    private static final String chooserTitleKey;
    private static final String keyBrowseText;
    private static final String chooserMessageKey;
    private static final String verificationTitle;
    private static final String certificateLabelText;
    private static final String keyLabelText;
    private static final String differentPathsMessage;
    private static final String browseText;
    private static final String keyRequiredMessage;
    private static final String includeChainText;
    private static final String certificateChooserTitle;
    private static final String keyChooserTitle;
    private static final int FIELD_COLUMNS = 20;
    /**
     * Set once in the constructor. layoutPanel reads it to decide whether the certificate rows are
     * added and whether the key checkbox starts selected.
     */
    private final boolean includeChain;
    private final JCheckBox certificateCheck;
    private final JTextField certificateField;
    private final JButton certificateBrowse;
    private final JLabel certificateLabel;
    /**
     * Certificate format choices. When includeChain is true, layoutPanel puts these four in one
     * ButtonGroup with rawFormat preselected, so exactly one is selected.
     */
    private final JRadioButton rawFormat;
    private final JRadioButton pemFormat;
    private final JRadioButton derFormat;
    private final JRadioButton pkcs12Format;
    private final JCheckBox keyCheck;
    private final JTextField keyField;
    private final JButton keyBrowse;
    private final JLabel keyLabel;
    /**
     * Key format choices. x509Format, pemKeyFormat, puttyFormat and sshFormat share one
     * ButtonGroup, with x509Format preselected.
     */
    private final JRadioButton x509Format;
    private final JRadioButton pemKeyFormat;
    private final JRadioButton puttyFormat;
    private final JRadioButton sshFormat;
    private final JRadioButton encryptedFormat;
    /**
     * Thirteen texts used by position: entry 0 is the chooser approve text, entry 1 the exception
     * message in createKeyExporter, entries 2 to 5 the JCE exporter arguments, and entries 6 to 12
     * the format button captions.
     */
    private static final String labels[];

    static {
        // Each constant is resolved once, at class load, through xorChars and then decodeString.
        // Most are resource keys passed to StringResource. The validation messages and
        // verificationTitle are passed as they are, and the labels entries mostly serve directly
        // as captions or exporter arguments.
        certificateRequiredMessage = decodeString(xorChars(""));
        keyCheckText = decodeString(xorChars(""));
        chooserTitleKey = decodeString(xorChars(""));
        keyBrowseText = decodeString(xorChars(""));
        chooserMessageKey = decodeString(xorChars(""));
        verificationTitle = decodeString(xorChars(""));
        certificateLabelText = decodeString(xorChars(""));
        keyLabelText = decodeString(xorChars(""));
        differentPathsMessage = decodeString(xorChars(""));
        browseText = decodeString(xorChars(""));
        keyRequiredMessage = decodeString(xorChars(""));
        includeChainText = decodeString(xorChars(""));
        certificateChooserTitle = decodeString(xorChars(""));
        keyChooserTitle = decodeString(xorChars(""));
        String as[] = new String[13];
        as[0] = decodeString(xorChars(""));
        as[1] = decodeString(xorChars(""));
        as[2] = decodeString(xorChars(""));
        as[3] = decodeString(xorChars(""));
        as[4] = decodeString(xorChars(""));
        as[5] = decodeString(xorChars(""));
        as[6] = decodeString(xorChars(""));
        as[7] = decodeString(xorChars(""));
        as[8] = decodeString(xorChars(""));
        as[9] = decodeString(xorChars(""));
        as[10] = decodeString(xorChars(""));
        as[11] = decodeString(xorChars(""));
        as[12] = decodeString(xorChars(""));
        labels = as;
    }

    /**
     * All controls are created before setTexts and layoutPanel run, because both only configure
     * and place these final fields. Each browse button is given its own chooser and its matching
     * text field.
     */
    public CertificateExportPanel(EventContext context, boolean includeChain) {
        super(context, new StandardPanel());
        this.includeChain = includeChain;
        certificateCheck = new JCheckBox();
        certificateField = new JTextField(20);
        certificateBrowse = new JButton(new BrowseFileAction2(
                (new StringResource(this.context, browseText)).toString(), '\0', createCertificateChooser(), certificateField));
        certificateLabel = new JLabel();
        rawFormat = new JRadioButton();
        pemFormat = new JRadioButton();
        derFormat = new JRadioButton();
        pkcs12Format = new JRadioButton();
        keyCheck = new JCheckBox();
        keyField = new JTextField(20);
        keyBrowse = new JButton(new BrowseFileAction2(
                (new StringResource(this.context, keyBrowseText)).toString(), '\0', createKeyChooser(), keyField));
        keyLabel = new JLabel();
        x509Format = new JRadioButton();
        pemKeyFormat = new JRadioButton();
        puttyFormat = new JRadioButton();
        sshFormat = new JRadioButton();
        encryptedFormat = new JRadioButton();
        setTexts();
        layoutPanel();
    }

    /**
     * Returns the field text unchecked. It may be empty when the certificate box is off, or before
     * isCorrect has passed.
     */
    public String getCertificatePath() {
        return certificateField.getText();
    }

    public String getKeyPath() {
        return keyField.getText();
    }

    /**
     * Returns null when certificate export is unchecked, so callers must handle null. Otherwise
     * the selected radio button picks the exporter type, tested in the order raw, PEM, PKCS#12,
     * then a fallback.
     */
    public CertificateExporter createCertificateExporter() {
        if (!certificateCheck.isSelected()) {
            return null;
        }
        // The path is used as typed; a relative path resolves against the working directory, as
        // java.io.File does.
        File file = new File(certificateField.getText());
        if (rawFormat.isSelected()) {
            return new RawCertificateFile(file);
        }
        if (pemFormat.isSelected()) {
            return new PEMCertificateFile(file);
        }
        if (pkcs12Format.isSelected()) {
            // PKCS#12 uses the four-argument JCE constructor with labels 5, 4 and 2.
            return new JCECertificateFile(labels[5], labels[4], file, labels[2]);
        } else {
            // Fallback taken for derFormat, and also when no certificate format is selected at
            // all.
            return new JCECertificateFile(labels[3], file, labels[2]);
        }
    }

    /**
     * Returns null when key export is unchecked. identity and privateKey are only passed on for
     * the PgpPublicKeyFile choice; every other format takes just the file.
     */
    public PublicKeyExporter createKeyExporter(String identity, PrivateKey privateKey) {
        if (!keyCheck.isSelected()) {
            return null;
        }
        File file = new File(keyField.getText());
        if (x509Format.isSelected()) {
            return new X509PublicKeyFile(file);
        }
        if (pemKeyFormat.isSelected()) {
            return new PEMPublicKeyFile(file);
        }
        if (puttyFormat.isSelected()) {
            return new PuttyPublicKeyFile(file);
        }
        if (sshFormat.isSelected()) {
            return new SshPublicKeyFile(file);
        }
        if (encryptedFormat.isSelected()) {
            return new PgpPublicKeyFile(file, identity, privateKey);
        } else {
            // Reached only when none of the five key format buttons is selected. Because
            // layoutPanel preselects x509Format, that selection must have been cleared first.
            throw new IllegalStateException(labels[1]);
        }
    }

    /**
     * The checks run in order and stop at the first failure. A checked certificate needs a path, a
     * checked key needs a path, and when both are checked their absolute paths must differ; for
     * example, typing out.pem in both fields fails the last check. On failure the method shows a
     * notification with the exception's message, moves focus to the component the exception names
     * (the certificate field for the path clash), and returns false.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheck.isSelected()) {
                UIAssert.notEmpty(certificateField, certificateRequiredMessage);
            }
            if (keyCheck.isSelected()) {
                UIAssert.notEmpty(keyField, keyRequiredMessage);
            }
            if (certificateCheck.isSelected() && keyCheck.isSelected()) {
                UIAssert.isTrue(
                        !(new File(certificateField.getText())).getAbsolutePath().equals(
                                (new File(keyField.getText())).getAbsolutePath()), certificateField, differentPathsMessage);
            }
            return true;
        } catch (VerificationException e) {
            Notification notification = new Notification(context, verificationTitle, e.getMessage());
            notification.show();
            e.getComponent().requestFocus();
        }
        return false;
    }

    /**
     * Mode 0 is JFileChooser.FILES_ONLY, so only files can be chosen. The approve button text
     * comes from labels[0] through StringResource.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle((new StringResource(context, certificateChooserTitle)).toString());
        result.setFileSelectionMode(0);
        result.setApproveButtonText((new StringResource(context, labels[0])).toString());
        return result;
    }

    /**
     * Same setup as createCertificateChooser except for the title. Each browse button gets its own
     * chooser instance.
     */
    private JFileChooser createKeyChooser() {
        JFileChooser result = new JFileChooser();
        result.setDialogTitle((new StringResource(context, keyChooserTitle)).toString());
        result.setFileSelectionMode(0);
        result.setApproveButtonText((new StringResource(context, labels[0])).toString());
        return result;
    }

    /**
     * Constants that are resource keys are resolved through StringResource for this context, while
     * format captions come straight from labels. The raw and X.509 buttons share entry 11, and
     * both PEM buttons share entry 6.
     */
    private void setTexts() {
        formPanel.setHeader((new StringResource(context, chooserTitleKey)).toString(),
                    (new StringResource(context, chooserMessageKey)).toString());
        certificateCheck.setText((new StringResource(context, includeChainText)).toString());
        certificateLabel.setText((new StringResource(context, certificateLabelText)).toString());
        rawFormat.setText(labels[11]);
        pemFormat.setText(labels[6]);
        pkcs12Format.setText(labels[12]);
        derFormat.setText(labels[10]);
        keyCheck.setText((new StringResource(context, keyCheckText)).toString());
        keyLabel.setText((new StringResource(context, keyLabelText)).toString());
        x509Format.setText(labels[11]);
        pemKeyFormat.setText(labels[6]);
        puttyFormat.setText(labels[8]);
        sshFormat.setText(labels[7]);
        encryptedFormat.setText(labels[9]);
    }

    /**
     * When includeChain is true, the certificate path row, its format row, an EnablingController
     * on certificateCheck and a ButtonGroup are added first, followed by the key rows. With
     * includeChain true only the certificate export starts enabled; otherwise only the key export
     * does.
     */
    private void layoutPanel() {
        StandardPanel panel = (StandardPanel) contentPanel;
        if (includeChain) {
            panel.addCheckBox(certificateCheck, certificateField, certificateBrowse);
            // FlowLayout(0, 5, 0) aligns left, with a 5-pixel horizontal gap and no vertical gap.
            JPanel certificateFormatPanel = new JPanel(new FlowLayout(0, 5, 0));
            certificateFormatPanel.add(rawFormat);
            certificateFormatPanel.add(pemFormat);
            certificateFormatPanel.add(pkcs12Format);
            certificateFormatPanel.add(derFormat);
            panel.addComponent(certificateLabel, certificateFormatPanel);
            // The controller is built before the checkbox is selected, so it is already in place
            // when the initial selection is made.
            new EnablingController(certificateCheck, new JComponent[] {
                    certificateField, certificateBrowse, rawFormat, pemFormat, pkcs12Format, derFormat
            });
            certificateCheck.setSelected(true);
            ButtonGroup certificateFormatGroup = new ButtonGroup();
            certificateFormatGroup.add(rawFormat);
            certificateFormatGroup.add(pemFormat);
            certificateFormatGroup.add(pkcs12Format);
            certificateFormatGroup.add(derFormat);
            rawFormat.setSelected(true);
        }
        panel.addCheckBox(keyCheck, keyField, keyBrowse);
        JPanel keyFormatPanel = new JPanel(new FlowLayout(0, 5, 0));
        keyFormatPanel.add(x509Format);
        keyFormatPanel.add(pemKeyFormat);
        keyFormatPanel.add(puttyFormat);
        keyFormatPanel.add(sshFormat);
        panel.addComponent(keyLabel, keyFormatPanel);
        new EnablingController(keyCheck, new JComponent[] {
                keyField, keyBrowse, x509Format, pemKeyFormat, puttyFormat, sshFormat, encryptedFormat
        });
        // The key checkbox starts selected only when there is no certificate section above it.
        keyCheck.setSelected(!includeChain);
        ButtonGroup keyFormatGroup = new ButtonGroup();
        keyFormatGroup.add(x509Format);
        keyFormatGroup.add(pemKeyFormat);
        keyFormatGroup.add(puttyFormat);
        keyFormatGroup.add(sshFormat);
        x509Format.setSelected(true);
        // Called last, after every row has been added to the panel.
        panel.finish();
    }

    /**
     * Returns the characters of s. Only a one-character input is changed, by a fixed XOR, before
     * decodeString applies its position-based key.
     */
    private static char[] xorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-value XOR key.
    private static String decodeString(char chars[]) {
        char ac[] = chars;
        // The key cycles by position: index 0 uses 102, index 5 uses 102 again, and index 7 uses
        // 70, because 7 % 5 = 2. The array passed in is changed in place and then wrapped in an
        // interned String.
        for (int idx = 0; ac.length > idx; idx++) {
            int key;
            switch (idx % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 45;
                    break;
            }
            ac[idx] = (char) (ac[idx] ^ key);
        }

        return new String(ac).intern();
    }

}
