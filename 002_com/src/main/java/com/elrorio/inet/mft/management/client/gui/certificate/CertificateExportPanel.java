/*
 * Builds a wizard step that exports a certificate, a public key, or both, to files. Each section
 * has a checkbox, a path field with a browse button, and radio buttons that choose the format.
 * certMode decides whether the certificate section is laid out at all and whether the public-key
 * checkbox starts checked. The two exporter getters turn the current selections into a concrete
 * exporter, or return null when the section's checkbox is off. isCorrect checks that every enabled
 * section has a path and that the two paths differ.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.CustomPublicKeyFile;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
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

public class CertificateExportPanel extends WizardStepPanel {
    private static final String headerTitle = b("");
    private static final String headerText = b("");
    private static final String certificateCheckBoxText = b("");
    private static final String certificateLabelText = b("");
    private static final String certificateChooserTitle = b("");
    private static final String certificateBrowseText = b("");
    private static final String publicKeyCheckBoxText = b("");
    private static final String publicKeyLabelText = b("");
    private static final String publicKeyChooserTitle = b("");
    private static final String publicKeyBrowseText = b("");
    private static final String errorTitle = b("");
    private static final String certificatePathMessage = b("");
    private static final String publicKeyPathMessage = b("");
    private static final String differentPathsMessage = b("");
    /**
     * Thirteen strings, indexed by position. Index 0 is the exception message, 1 to 7 are radio
     * texts, 8 is the approve button text, and 9 to 12 are the JCE exporter arguments.
     */
    private static final String[] LABELS = new String[]{b(""), b(""), b(""), b(""), b(""), b(""), b(""), b(""), b(""), b(""), b(""), b(""), b("")};
    private static final int COLUMNS = 20;
    /**
     * When false, the certificate components are still created but never added to the layout.
     * Their checkbox then stays unchecked, so getCertificateExporter returns null.
     */
    private final boolean certMode;
    private final JCheckBox certificateCheckBox;
    private final JTextField certificatePath;
    private final JButton certificateBrowseButton;
    private final JLabel certificateLabel;
    private final JRadioButton rawRadio;
    private final JRadioButton pemRadio;
    private final JRadioButton otherRadio;
    private final JRadioButton jceRadio;
    private final JCheckBox publicKeyCheckBox;
    private final JTextField publicKeyPath;
    private final JButton publicKeyBrowseButton;
    private final JLabel publicKeyLabel;
    private final JRadioButton x509Radio;
    private final JRadioButton pemPublicRadio;
    private final JRadioButton puttyRadio;
    private final JRadioButton sshRadio;
    private final JRadioButton privateKeyRadio;

    /**
     * Every component is created before setTexts and layoutComponents run, because both methods
     * use the final fields. The choosers use this.context, which super has already set.
     */
    public CertificateExportPanel(EventContext context, boolean certMode) {
        super(context, new StandardPanel());
        this.certMode = certMode;

        certificateCheckBox = new JCheckBox();
        certificatePath = new JTextField(COLUMNS);
        certificateBrowseButton = new JButton(
                new BrowseFileAction2(
                        new StringResource(this.context, certificateBrowseText).toString(),
                        '\0',
                        createCertificateChooser(),
                        certificatePath
                )
        );
        certificateLabel = new JLabel();
        rawRadio = new JRadioButton();
        pemRadio = new JRadioButton();
        otherRadio = new JRadioButton();
        jceRadio = new JRadioButton();

        publicKeyCheckBox = new JCheckBox();
        publicKeyPath = new JTextField(COLUMNS);
        publicKeyBrowseButton = new JButton(
                new BrowseFileAction2(
                        new StringResource(this.context, publicKeyBrowseText).toString(),
                        '\0',
                        createPublicKeyChooser(),
                        publicKeyPath
                )
        );
        publicKeyLabel = new JLabel();
        x509Radio = new JRadioButton();
        pemPublicRadio = new JRadioButton();
        puttyRadio = new JRadioButton();
        sshRadio = new JRadioButton();
        privateKeyRadio = new JRadioButton();

        setTexts();
        layoutComponents();
    }

    /**
     * Returns the raw field text without trimming. It may be empty when the section is disabled.
     */
    public String getCertificatePath() {
        return certificatePath.getText();
    }

    public String getPublicKeyPath() {
        return publicKeyPath.getText();
    }

    /**
     * Returns null when certificate export is unchecked. Otherwise it tests raw, PEM and JCE in
     * that order. Any other state, including otherRadio, falls through to the three-argument JCE
     * exporter.
     */
    public CertificateExporter getCertificateExporter() {
        if (!certificateCheckBox.isSelected()) {
            return null;
        }

        File certificateFile = new File(certificatePath.getText());

        if (rawRadio.isSelected()) {
            return new RawCertificateFile(certificateFile);
        } else if (pemRadio.isSelected()) {
            return new PEMCertificateFile(certificateFile);
        } else if (jceRadio.isSelected()) {
            // The four-argument JCE form takes LABELS 12 and 10 before the file and LABELS 11
            // after it. The else branch shares LABELS 11 but uses LABELS 9.
            return new JCECertificateFile(LABELS[12], LABELS[10], certificateFile, LABELS[11]);
        } else {
            return new JCECertificateFile(LABELS[9], certificateFile, LABELS[11]);
        }
    }

    /**
     * alias and key are used only by the privateKeyRadio branch. The other formats ignore them.
     */
    public PublicKeyExporter getPublicKeyExporter(String alias, PrivateKey key) {
        if (!publicKeyCheckBox.isSelected()) {
            return null;
        }

        File publicKeyFile = new File(publicKeyPath.getText());

        if (x509Radio.isSelected()) {
            return new X509PublicKeyFile(publicKeyFile);
        } else if (pemPublicRadio.isSelected()) {
            return new PEMPublicKeyFile(publicKeyFile);
        } else if (puttyRadio.isSelected()) {
            return new PuttyPublicKeyFile(publicKeyFile);
        } else if (sshRadio.isSelected()) {
            return new SshPublicKeyFile(publicKeyFile);
        } else if (privateKeyRadio.isSelected()) {
            return new CustomPublicKeyFile(publicKeyFile, alias, key);
        } else {
            // Reached only when none of the five public-key radios is selected.
            throw new IllegalStateException(LABELS[0]);
        }
    }

    /**
     * The checks run in order and stop at the first VerificationException. A missing certificate
     * path is therefore reported before a missing key path or a path clash.
     */
    public boolean isCorrect() {
        try {
            if (certificateCheckBox.isSelected()) {
                UIAssert.notEmpty(certificatePath, certificatePathMessage);
            }
            if (publicKeyCheckBox.isSelected()) {
                UIAssert.notEmpty(publicKeyPath, publicKeyPathMessage);
            }
            // The paths are compared as absolute paths, not canonical ones. With /home/u as the
            // working directory, "out.pem" and "/home/u/out.pem" clash, but "./out.pem" becomes
            // "/home/u/./out.pem" and passes.
            if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                // A path clash is reported against certificatePath, so that field receives the
                // focus.
                UIAssert.isTrue(!new File(certificatePath.getText()).getAbsolutePath().equals(
                        new File(publicKeyPath.getText()).getAbsolutePath()
                ), certificatePath, differentPathsMessage);
            }

            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Restricted to files only. The approve button text is resolved from LABELS[8], the same text
     * the public-key chooser uses.
     */
    private JFileChooser createCertificateChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(context, certificateChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, LABELS[8]).toString());

        return result;
    }

    private JFileChooser createPublicKeyChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(context, publicKeyChooserTitle).toString());
        result.setFileSelectionMode(JFileChooser.FILES_ONLY);
        result.setApproveButtonText(new StringResource(context, LABELS[8]).toString());

        return result;
    }

    private void setTexts() {
        // The header is set through a static call on CertificateFactory, before any component
        // text.
        CertificateFactory.setHeader(
                new StringResource(context, headerTitle).toString(),
                new StringResource(context, headerText).toString()
        );

        certificateCheckBox.setText(new StringResource(context, certificateCheckBoxText).toString());
        certificateLabel.setText(new StringResource(context, certificateLabelText).toString());
        // Radio texts are taken straight from LABELS, without StringResource, unlike the checkbox
        // and label texts. Raw and X509 share LABELS[7], and both PEM radios share LABELS[5].
        rawRadio.setText(LABELS[7]);
        pemRadio.setText(LABELS[5]);
        jceRadio.setText(LABELS[3]);
        otherRadio.setText(LABELS[4]);

        publicKeyCheckBox.setText(new StringResource(context, publicKeyCheckBoxText).toString());
        publicKeyLabel.setText(new StringResource(context, publicKeyLabelText).toString());
        x509Radio.setText(LABELS[7]);
        pemPublicRadio.setText(LABELS[5]);
        puttyRadio.setText(LABELS[2]);
        sshRadio.setText(LABELS[1]);
        privateKeyRadio.setText(LABELS[6]);
    }

    private void layoutComponents() {
        StandardPanel panel = (StandardPanel) body;

        // The whole certificate section is added only in certificate mode. The public-key section
        // below is always added.
        if (certMode) {
            panel.addCheckBox(certificateCheckBox, certificatePath, certificateBrowseButton);

            JPanel certificateRadios = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
            certificateRadios.add(rawRadio);
            certificateRadios.add(pemRadio);
            certificateRadios.add(jceRadio);
            certificateRadios.add(otherRadio);

            panel.addComponent(certificateLabel, certificateRadios);
            // The controller is built from the checkbox and every component of its section. The
            // instance is not kept in a field.
            new EnablingController(certificateCheckBox, new JComponent[]{
                    certificatePath,
                    certificateBrowseButton,
                    rawRadio, pemRadio, jceRadio, otherRadio
            });
            certificateCheckBox.setSelected(true);

            final ButtonGroup certificateGroup = new ButtonGroup();
            certificateGroup.add(rawRadio);
            certificateGroup.add(pemRadio);
            certificateGroup.add(jceRadio);
            certificateGroup.add(otherRadio);
            // Raw is the default certificate format.
            rawRadio.setSelected(true);
        }

        panel.addCheckBox(publicKeyCheckBox, publicKeyPath, publicKeyBrowseButton);

        JPanel publicKeyRadios = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        publicKeyRadios.add(x509Radio);
        publicKeyRadios.add(pemPublicRadio);
        publicKeyRadios.add(puttyRadio);
        publicKeyRadios.add(sshRadio);

        panel.addComponent(publicKeyLabel, publicKeyRadios);
        new EnablingController(publicKeyCheckBox, new JComponent[]{
                publicKeyPath,
                publicKeyBrowseButton,
                x509Radio, pemPublicRadio, puttyRadio, sshRadio, privateKeyRadio
        });
        // In certificate mode the key section starts unchecked. Otherwise it starts checked,
        // because it is the only section shown.
        publicKeyCheckBox.setSelected(!certMode);

        final ButtonGroup publicKeyGroup = new ButtonGroup();
        publicKeyGroup.add(x509Radio);
        publicKeyGroup.add(pemPublicRadio);
        publicKeyGroup.add(puttyRadio);
        publicKeyGroup.add(sshRadio);
        // X509 is the default public-key format.
        x509Radio.setSelected(true);

        // finish runs after both sections, whichever of them were added.
        panel.finish();
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String b(String s) {
        // XORs each character with a key that cycles through five values by index modulo 5. A
        // one-character input is XORed once more before the loop.
        char[] data = s.toCharArray();
        if (data.length == 1) data[0] ^= 'C';
        for (int i = 0, l = data.length, j; i < l; i++) {
            switch (i % 5) {
                case 0: j = 'D'; break;
                case 1: j = 'u'; break;
                case 2: j = 10; break;
                case 3: j = '}'; break;
                default: j = 'C'; break;
            }
            data[i] ^= j;
        }
        return new String(data).intern();
    }
}
