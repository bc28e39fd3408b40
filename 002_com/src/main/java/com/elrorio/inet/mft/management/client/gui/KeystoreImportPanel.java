/*
 * A wizard step that collects an alias, a file path (typed, or picked through a file chooser), a
 * passphrase and a password, then turns the path into candidate importers. getCertificateImporters
 * and getPublicKeyImporters each build new importer objects over the same file from the current
 * field contents, so they reflect what is in the fields at call time. isCorrect checks the alias
 * and the path and reports the first empty one through a notification. The constructor sets the
 * label texts and the hint, then lays out the rows on the StandardPanel it passed to its
 * superclass.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.resources.StringResource;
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

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

final class KeystoreImportPanel extends WizardStepPanel {

    /**
     * Public, so the hint title and message keys can be read outside this panel; initLabels
     * resolves them for the header.
     */
    public static final String hintTitle =          decode(xorChars(""));
    public static final String hintMessage =        decode(xorChars(""));

    private static final String fileLabelText =     decode(xorChars(""));
    private static final String aliasLabelText =    decode(xorChars(""));
    private static final String passphraseLabelText = decode(xorChars(""));
    private static final String passwordLabelText = decode(xorChars(""));
    private static final String browseButtonText =  decode(xorChars(""));

    private static final String errorTitle =        decode(xorChars(""));
    private static final String aliasRequiredMessage =      decode(xorChars(""));
    private static final String filePathRequiredMessage =   decode(xorChars(""));

    private static final String chooserTitle =      decode(xorChars(""));
    private static final String filterDescription = decode(xorChars(""));
    /**
     * Extensions offered together by the chooser's single filter, under filterDescription.
     */
    private static final String[] filterExtensions = new String[] {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))
    };
    /**
     * Names passed to the two JCE importers: index 1 alone goes to the first, and indexes 0 and 2
     * go to the second.
     */
    private static final String[] certificateNames = {
            decode(xorChars("")),
            decode(xorChars("")),
            decode(xorChars(""))
    };

    /**
     * Column width shared by all four text fields.
     */
    private static final int textFieldColumns = 20;

    private final JLabel fileLabel = new MarkedLabel();
    private final JTextField aliasField = new JTextField(textFieldColumns);
    private final JLabel aliasLabel = new MarkedLabel();
    private final JTextField filePathField = new JTextField(textFieldColumns);
    /**
     * Field initializers run after the superclass constructor returns, so context is already set
     * when the browse action and its chooser are built here. The action is also handed
     * filePathField.
     */
    private final JButton browseButton = new JButton(
            new BrowseFileAction2(new StringResource(context, browseButtonText).toString(), (char)0, createFileChooser(), filePathField));
    private final JLabel passphraseLabel = new JLabel();
    private final JTextField passphraseField = new JTextField(textFieldColumns);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(textFieldColumns);

    public KeystoreImportPanel(EventContext context) {
        super(context, new StandardPanel());
        initLabels();
        initLayout();
    }

    public String getAlias() {
        return aliasField.getText();
    }

    public CertificateImporter[] getCertificateImporters() {
        File keyStoreFile = new File(filePathField.getText());

        // Both JCE importers get the passphrase as plain text and the password as chars.
        // getPassword is called once per importer, and JPasswordField returns a new array on each
        // call, so the two importers never share one array.
        JCECertificateFile jceCertificateFile = new JCECertificateFile(certificateNames[1], keyStoreFile, passphraseField.getText());
        jceCertificateFile.setPassword(passwordField.getPassword());

        JCECertificateFile jceCertificateFile2 = new JCECertificateFile(certificateNames[0], certificateNames[2],
                                                                        keyStoreFile, passphraseField.getText());
        jceCertificateFile2.setPassword(passwordField.getPassword());

        // The raw and PEM importers take only the file and no credentials.
        RawCertificateFile f1 = new RawCertificateFile(keyStoreFile);
        PEMCertificateFile f2 = new PEMCertificateFile(keyStoreFile);
        return new CertificateImporter[] { 
            jceCertificateFile, 
            jceCertificateFile2,
            f1,
            f2
        };
    }

    /**
     * Five public key readers over one file; as with the certificate list, each call creates new
     * objects.
     */
    public PublicKeyImporter[] getPublicKeyImporters() {
        File keyFile = new File(filePathField.getText());
        return new PublicKeyImporter[] {
                new X509PublicKeyFile(keyFile),
                new PEMPublicKeyFile(keyFile),
                new PuttyPublicKeyFile(keyFile),
                new SshPublicKeyFile(keyFile),
                new CustomPublicKeyFile(keyFile, "", null)};
    }

    public String getFilePath() {
        return filePathField.getText();
    }

    public String getPassphrase() {
        return passphraseField.getText();
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * The alias is checked before the path, so only the first empty field is reported. The
     * component carried by the VerificationException gets focus, and the step answers false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(aliasField, aliasRequiredMessage);
            UIAssert.notEmpty(filePathField, filePathRequiredMessage);
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Called once, while browseButton is initialized, and the single chooser it returns is handed
     * to the browse action.
     */
    private JFileChooser createFileChooser() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, chooserTitle).toString());
        fileChooser.setFileFilter(new SimpleFileFilter(new StringResource(context, filterDescription).toString(), filterExtensions));
        return fileChooser;
    }

    private void initLabels() {
        fileLabel.setText(new StringResource(context, fileLabelText).toString());
        aliasLabel.setText(new StringResource(context, aliasLabelText).toString());
        passphraseLabel.setText(new StringResource(context, passphraseLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        // header is inherited from the superclass; its hint is built from the two public keys
        // above.
        header.setHint(new StringResource(context, hintTitle).toString(), new StringResource(context, hintMessage).toString());
    }

    private void initLayout() {
        // The cast holds because the constructor passes a new StandardPanel to super as the body.
        StandardPanel panel = (StandardPanel) body;
        panel.addTextField(fileLabel, aliasField);
        panel.addTextField(aliasLabel, filePathField, browseButton);
        panel.addTextField(passphraseLabel, passphraseField);
        panel.addTextField(passwordLabel, passwordField);
        // finish comes last, after every row has been added.
        panel.finish();
    }

    // First step of decoding a masked string constant.
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7C;
        }
        return chars;
    }

    // Second step of decoding a masked string constant.
    private static String decode(char[] arr) {
        int n = arr.length;
        for (int i = 0; i<n; ++i) {            
            char c = arr[i];
            // Each char is XORed with one of five constants, chosen by its index modulo 5.
            switch (i % 5) {
        case 0:c ^= 0x0F;break;
        case 1:c ^= 0x2E;break;
        case 2:c ^= 0x52;break;
        case 3:c ^= 0x72;break;
        default:
            c ^= 0x7C;break;
        }
            arr[i] = c;
        }
        return new String(arr).intern();
    }

}
