/*
 * Collects the path, password and alias of a certificate chain file in one wizard step and turns
 * them into importer objects, one per supported file format. The constructor sets the labels from
 * localized resources and lays the rows out in a StandardPanel. isCorrect is the only check on the
 * input and requires just a non-empty path. getImporters reads the fields afresh on each call and
 * builds new importers every time.
 */
package com.elrorio.inet.mft.management.client.gui.keystore;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateChainImporter;
import com.elrorio.util.keystore.JCECertificateChainFile;
import com.elrorio.util.keystore.PEMCertificateChainFile;
import com.elrorio.util.keystore.PKCS7CertifcateChainFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateChainImportPanel extends WizardStepPanel {

    public static final String helpTitle = decodeString(toXorChars(""));
    public static final String helpText = decodeString(toXorChars(""));

    private static final String dialogTitle = decodeString(toXorChars(""));
    private static final String filterDescription = decodeString(toXorChars(""));
    private static final String[] fileExtensions = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final String fileLabelKey = decodeString(toXorChars(""));
    private static final String passwordLabelKey = decodeString(toXorChars(""));
    private static final String aliasLabelKey = decodeString(toXorChars(""));
    private static final String browseLabelKey = decodeString(toXorChars(""));
    private static final String errorTitleKey = decodeString(toXorChars(""));
    private static final String requiredMessage = decodeString(toXorChars(""));

    /**
     * The JCE importers use these entries: index 2 alone goes to the three-argument constructor,
     * and indices 0 and 1 go to the four-argument one.
     */
    private static final String[] chainArgs = {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

    private static final int fieldColumns = 20;

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField filePathField = new JTextField(fieldColumns);
    /**
     * Instance field initializers run after the superclass constructor returns, so context is
     * already set for this lookup and for createFileChooser. filePathField is declared above, so
     * it already exists when it is passed to the browse action.
     */
    private final JButton browseButton = new JButton(new BrowseFileAction2(
        new StringResource(context, browseLabelKey).toString(), 
        (char) 0, createFileChooser(), filePathField));
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(fieldColumns);
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(fieldColumns);

    public CertificateChainImportPanel(EventContext context) {
        super(context, new StandardPanel());

        initLabels();
        layoutPanel();
    }

    /**
     * Builds five importers over the same file, in this order: PEM, JCE with one chainArgs value,
     * JCE with two, PKCS#7, then raw certificate. An empty path field gives new File(""), so
     * callers should run isCorrect first.
     */
    public CertificateChainImporter[] getImporters() {
        File chainFile = new File(filePathField.getText());
        JCECertificateChainFile jceChainFile = new JCECertificateChainFile(
            chainArgs[2], chainFile, aliasField.getText());
        // getPassword is called once for each JCE importer, so each receives its own char array
        // taken from the field.
        jceChainFile.setPassword(passwordField.getPassword());
        JCECertificateChainFile jceArgsChainFile = new JCECertificateChainFile(
            chainArgs[0], chainArgs[1], chainFile, aliasField.getText());
        jceArgsChainFile.setPassword(passwordField.getPassword());
        PKCS7CertifcateChainFile pkcs7File = new PKCS7CertifcateChainFile(chainFile);
        PEMCertificateChainFile pemFile = new PEMCertificateChainFile(chainFile);
        RawCertificateFile rawFile = new RawCertificateFile(chainFile);

        return new CertificateChainImporter[]{
            pemFile, jceChainFile, jceArgsChainFile, pkcs7File, rawFile
        };
    }

    public boolean isCorrect() {
        try {
            // Only the path must be non-empty. Password and alias may stay blank, and nothing here
            // checks that the file exists.
            UIAssert.notEmpty(filePathField, requiredMessage);
            return true;
        } catch (VerificationException exception) {
            // On failure the exception's message is shown under the error title. Focus moves to
            // the component the exception names, and false is returned.
            new Notification(context,
                errorTitleKey, exception.getMessage()).show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    private JFileChooser createFileChooser() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(
            context, dialogTitle).toString());
        chooser.setFileFilter(new SimpleFileFilter(
            new StringResource(context, filterDescription).toString(),
            fileExtensions));

        return chooser;
    }

    private void initLabels() {
        fileLabel.setText(
            new StringResource(context, fileLabelKey).toString());
        passwordLabel.setText(
            new StringResource(context, passwordLabelKey).toString());
        aliasLabel.setText(
            new StringResource(context, aliasLabelKey).toString());
        formPanel.setHeader(
            new StringResource(context, helpTitle).toString(),
            new StringResource(context, helpText).toString());
    }

    private void layoutPanel() {
        // The cast relies on contentPanel being the StandardPanel passed to super. Rows appear in
        // the order added: file with browse button, password, alias; finish comes after the last
        // row.
        StandardPanel panel = (StandardPanel) contentPanel;
        panel.addTextField(fileLabel, filePathField, browseButton);
        panel.addTextField(passwordLabel, passwordField);
        panel.addTextField(aliasLabel, aliasField);
        panel.finish();
    }

    // Decodes the XOR-encoded string constants
    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the keys repeat every
     * five positions; index 7, for example, takes the index-2 key. Interning makes equal results
     * share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
