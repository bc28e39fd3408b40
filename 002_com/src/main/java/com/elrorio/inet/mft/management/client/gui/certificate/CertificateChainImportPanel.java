/*
 * Builds a wizard step that collects a certificate chain file path, a password and an alias, and
 * turns them into a set of importer objects. The constructor resolves label texts through
 * StringResource with the inherited event context, sets the wizard header through
 * CertificateFactory, and lays out three rows on the StandardPanel. isCorrect requires only a
 * non-empty file path. On failure it shows a Notification and focuses the failing field.
 * createImporters wraps the same File in five importer variants and returns them in a fixed order.
 */
package com.elrorio.inet.mft.management.client.gui.certificate;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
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
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateChainImportPanel extends WizardStepPanel {
    public static final String headerTitle = b("");
    public static final String headerText = b("");
    private static final String fileLabelText = b("");
    private static final String browseText = b("");
    private static final String passwordLabelText = b("");
    private static final String aliasLabelText = b("");
    private static final String errorTitle = b("");
    private static final String fileMessage = b("");
    private static final String chooserTitle = b("");
    /**
     * File name extensions handed to the SimpleFileFilter of the browse dialog, together with
     * filterDescription.
     */
    private static final String[] EXTENSIONS = new String[]{
            b(""),
            b(""),
            b(""),
            b(""),
            b(""),
            b(""),
            b("")
    };
    private static final String filterDescription = b("");

    /**
     * Constructor arguments for the two JCE importers: the three-argument form gets index 2, and
     * the four-argument form gets indices 1 and 0.
     */
    private static final String[] chainArgs = new String[]{
            b(""),
            b(""),
            b("")
    };
    /**
     * Shared preferred width, in columns, for all three text fields.
     */
    private static final int COLUMNS = 20;

    /**
     * Only the file row uses MarkedLabel, which matches isCorrect checking the file field alone.
     */
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(COLUMNS);
    /**
     * This initializer runs after the super constructor, so the inherited context is already set
     * when it and createFileChooser use it. The chooser writes the picked file into fileField.
     */
    private final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(context, browseText).toString(),
            '\0', createFileChooser(), fileField));

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(COLUMNS);

    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(COLUMNS);

    public CertificateChainImportPanel(EventContext context) {
        super(context, new StandardPanel());
        setTexts();
        layoutComponents();
    }

    /**
     * Each call builds new importer objects from the current field contents. Nothing is cached, so
     * edits made between calls are picked up.
     */
    public CertificateChainImporter[] createImporters() {
        final File file = new File(fileField.getText());
        final JCECertificateChainFile result1 = new JCECertificateChainFile(chainArgs[2], file, aliasField.getText());
        // getPassword is called once per JCE importer, so each one receives its own char array.
        result1.setPassword(passwordField.getPassword());
        final JCECertificateChainFile result2 = new JCECertificateChainFile(chainArgs[1], chainArgs[0], file, aliasField.getText());
        result2.setPassword(passwordField.getPassword());
        final PKCS7CertifcateChainFile result3 = new PKCS7CertifcateChainFile(file);

        final PEMCertificateChainFile result4 = new PEMCertificateChainFile(file);
        final RawCertificateFile result5 = new RawCertificateFile(file);
        // The return order is PEM, three-argument JCE, four-argument JCE, PKCS7, raw. This differs
        // from the result1 to result5 numbering.
        return new CertificateChainImporter[]{result4, result1, result2, result3, result5};

    }

    /**
     * Returns true only when the file field is not empty. The password and alias may be blank.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(fileField, fileMessage);
            return true;
        } catch (VerificationException ex) {
            new Notification(context, errorTitle, ex.getMessage()).show();
            // getComponent returns the field handed to the failed UIAssert check, which here is
            // always fileField.
            ex.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called from the browseButton initializer, so one chooser is built per panel and reused for
     * every browse.
     */
    private JFileChooser createFileChooser() {
        JFileChooser result = new JFileChooser();

        result.setDialogTitle(new StringResource(context, chooserTitle).toString());
        result.setFileFilter(new SimpleFileFilter(
                new StringResource(context, filterDescription).toString(), EXTENSIONS
        ));

        return result;
    }

    private void setTexts() {
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        // The header is set through a static call on CertificateFactory rather than on this panel.
        CertificateFactory.setHeader(
                new StringResource(context, headerTitle).toString(),
                new StringResource(context, headerText).toString()
        );
    }

    private void layoutComponents() {
        // This cast holds because the constructor always passes a StandardPanel to super.
        StandardPanel panel = (StandardPanel) body;

        panel.addTextField(fileLabel, fileField, browseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);

        // finish is called once, after every row has been added.
        panel.finish();
    }

    /**
     * Decodes an obfuscated string constant.
     */
    private static String b(String s) {
        // XORs each character with a key that cycles through five values by index modulo 5. A
        // one-character input is XORed once more before the loop.
        char[] data = s.toCharArray();
        if (data.length == 1) data[0] ^= 'u';
        for (int i = 0, l = data.length, j; i < l; i++) {
            switch (i % 5) {
                case 0: j = '*'; break;
                case 1: j = '#'; break;
                case 2: j = '('; break;
                case 3: j = 73; break;
                default: j = 117; break;
            }
            data[i] ^= j;
        }
        return new String(data).intern();
    }
}
