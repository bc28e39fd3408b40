/*
 * Provides the wizard step that collects a display name, a file path, an optional alias and a
 * password for importing a certificate or public key. The fields are laid out in a StandardPanel,
 * and the browse button fills the path field through a file chooser filtered to a fixed list of
 * extensions. getCertificateImporters and getPublicKeyImporters read the current field values on
 * every call and build readers of several formats, all pointing at the same file. isCorrect must
 * pass before the wizard moves on; it requires only the name and the path.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.keystore.CertificateImporter;
import com.elrorio.util.keystore.JCECertificateFile;
import com.elrorio.util.keystore.PEMCertificateFile;
import com.elrorio.util.keystore.PEMPublicKeyFile;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PuttyPublicKeyFile;
import com.elrorio.util.keystore.RawCertificateFile;
import com.elrorio.util.keystore.SshPublicKeyFile;
import com.elrorio.util.keystore.X509PublicKeyFile;
import com.elrorio.util.resources.StringResource;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class CertificateFilePanel extends WizardStepPanel {

    /**
     * Public so other classes can reuse the same header title and message keys.
     */
    public static final String infoTitleKey = xorDecode(toXorChars(""));
    public static final String infoMessageKey = xorDecode(toXorChars(""));
    private static final String nameLabelKey = xorDecode(toXorChars(""));
    private static final String fileLabelKey = xorDecode(toXorChars(""));
    private static final String aliasLabelKey = xorDecode(toXorChars(""));
    private static final String passwordLabelKey = xorDecode(toXorChars(""));
    private static final String browseButtonKey = xorDecode(toXorChars(""));
    private static final String notificationTitleKey = xorDecode(toXorChars(""));
    private static final String nameMessageKey = xorDecode(toXorChars(""));
    private static final String fileMessageKey = xorDecode(toXorChars(""));
    private static final String chooserTitleKey = xorDecode(toXorChars(""));
    private static final String filterDescriptionKey = xorDecode(toXorChars(""));
    /**
     * Arguments for the two JCECertificateFile importers: index 0 feeds the first, and indices 1
     * and 2 feed the second.
     */
    private static final String certificateArgs[] = new String[] {
                                            xorDecode(toXorChars("")),
                                            xorDecode(toXorChars("")),
                                            xorDecode(toXorChars(""))};
    /**
     * Ten extensions accepted by the chooser's file filter.
     */
    private static final String[] fileExtensions = new String[] {
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars("")),
                                                    xorDecode(toXorChars(""))};

    private static final int columns = 20;

    private final JLabel nameLabel = new MarkedLabel();
    private final JTextField nameField = new JTextField(columns);
    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField fileField = new JTextField(columns);
    /**
     * Field initializers run after the super constructor returns, so the inherited context is
     * already set when the chooser and button label are built here.
     */
    private final JButton browseButton = new JButton(new BrowseFileAction2(new StringResource(context, browseButtonKey).toString(), '\0', createFileChooser(), fileField));
    private final JLabel aliasLabel = new JLabel();
    private final JTextField aliasField = new JTextField(columns);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(columns);


    public CertificateFilePanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        layoutFields();
    }

    public String getCertificateName() {
        return nameField.getText();
    }

    /**
     * Builds four certificate readers over the same file: two JCE keystore readers that use the
     * alias and password, a raw (DER) reader and a PEM reader. The file and alias are read fresh
     * from the fields on each call.
     */
    public CertificateImporter[] getCertificateImporters() {
        File file = new File(fileField.getText());
        JCECertificateFile JCECertificateFile1 = new JCECertificateFile(certificateArgs[0], file, aliasField.getText());
        // JPasswordField.getPassword returns a new array on each call, so each JCE importer
        // receives its own copy of the password.
        JCECertificateFile1.setPassword(passwordField.getPassword());
        JCECertificateFile JCECertificateFile2 = new JCECertificateFile(certificateArgs[1], certificateArgs[2], file, aliasField.getText());
        JCECertificateFile2.setPassword(passwordField.getPassword());
        RawCertificateFile DERCertificateFile = new RawCertificateFile(file);
        PEMCertificateFile PEMCertificateFile = new PEMCertificateFile(file);
        return new CertificateImporter[] {JCECertificateFile1, JCECertificateFile2, DERCertificateFile, PEMCertificateFile};
    }

    /**
     * Builds five public key readers over the current path: X.509, PEM, PuTTY, SSH and PGP.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File file = new File(fileField.getText());
        return new PublicKeyImporter[] {new X509PublicKeyFile(file), new PEMPublicKeyFile(file), new PuttyPublicKeyFile(file), new SshPublicKeyFile(file), new PgpPublicKeyFile(file, "", null)};
    }

    public String getFilePath() {
        return fileField.getText();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Checks the name first and then the path, so an empty name stops the check before the path is
     * looked at. The first empty field throws VerificationException, which shows a notification
     * with that exception's message, moves focus to the offending field and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(nameField, nameMessageKey);
            UIAssert.notEmpty(fileField, fileMessageKey);
            return true;
        } catch (VerificationException exc) {
            new Notification(context, notificationTitleKey, exc.getMessage()).show();
            exc.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Called during field initialization to give the browse action its chooser, with a localized
     * title and an extension filter.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitleKey).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescriptionKey).toString(), fileExtensions));
        return fileChooser;
    }

    private void initLabels() {
        nameLabel.setText(new StringResource(context, nameLabelKey).toString());
        fileLabel.setText(new StringResource(context, fileLabelKey).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelKey).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelKey).toString());
        // Sets the wizard header from the public info keys.
        formPanel.setHeader(new StringResource(context, infoTitleKey).toString(), new StringResource(context, infoMessageKey).toString());
    }

    private void layoutFields() {
        // The cast relies on contentPanel being the StandardPanel that the constructor passes to
        // super.
        StandardPanel content = (StandardPanel)contentPanel;
        content.addTextField(nameLabel, nameField);
        content.addTextField(fileLabel, fileField, browseButton);
        content.addTextField(aliasLabel, aliasField);
        content.addTextField(passwordLabel, passwordField);
        // finish is called once, after every row has been added.
        content.finish();
    }


    /**
     * Only a one-character input is altered here; any longer input reaches xorDecode unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0]^0x0B);
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // Each char is XORed with one of five values chosen by its position modulo 5, and the
        // result is interned.
        for(int i=0,len=chars.length;i<len;i++)
            switch(i%5) {
                case 0: chars[i] = (char)(chars[i]^0x03); break;
                case 1: chars[i] = (char)(chars[i]^0x51); break;
                case 2: chars[i] = (char)(chars[i]^0x5F); break;
                case 3: chars[i] = (char)(chars[i]^0x10); break;
                default: chars[i] = (char)(chars[i]^0x0B); break;
            }
        return new String(chars).intern();
    }

}
