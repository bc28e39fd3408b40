/*
 * A wizard step that lets the user choose whether to export a certificate, a public key or both,
 * each to a typed or browsed file path in one of several formats. The constructor creates every
 * widget, setLabels fills in their texts and buildLayout places them; the certificate row is added
 * only when includeCertificate is true. isCorrect checks the choices, and
 * createCertificateExporter and createPublicKeyExporter turn them into exporter objects. Each of
 * the two factories returns null when its checkbox is unchecked.
 */
package com.elrorio.inet.mft.management.client.gui;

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

class ExportOptionsPanel extends WizardStepPanel {

     /**
      * Resource keys, resolved through StringResource against the panel's context when the labels
      * and choosers are set up.
      */
     private static final String descriptionTitleKey = decode(toChars(""));
     private static final String descriptionMessageKey = decode(toChars(""));
     private static final String certificateCheckBoxKey = decode(toChars(""));
     private static final String certificateFormatLabelKey = decode(toChars(""));
     private static final String certificateChooserTitleKey = decode(toChars(""));
     private static final String certificateBrowseTextKey = decode(toChars(""));
     private static final String publicKeyCheckBoxKey = decode(toChars(""));
     private static final String publicKeyFormatLabelKey = decode(toChars(""));
     private static final String publicKeyChooserTitleKey = decode(toChars(""));
     private static final String publicKeyBrowseTextKey = decode(toChars(""));

     /**
      * Validation texts, passed as they are to UIAssert and Notification rather than looked up as
      * resources.
      */
     private static final String validationTitle = decode(toChars(""));
     private static final String certificatePathRequiredMessage = decode(toChars(""));
     private static final String publicKeyPathRequiredMessage = decode(toChars(""));
     private static final String pathsDistinctMessage = decode(toChars(""));

     /**
      * Preferred width in columns for both path fields.
      */
     private static final int textFieldColumns = 20;

     /**
      * When false, the certificate widgets are still created but are never added to the panel, and
      * the certificate checkbox stays unselected, so createCertificateExporter returns null.
      */
     private final boolean includeCertificate;

     private final JCheckBox certificateCheckBox;
     private final JTextField certificatePathField;
     private final JButton certificateBrowseButton;
     private final JLabel certificateFormatLabel;
     private final JRadioButton rawCertificateRadio;
     private final JRadioButton pemCertificateRadio;
     private final JRadioButton derCertificateRadio;
     private final JRadioButton jceCertificateRadio;

     private final JCheckBox publicKeyCheckBox;
     private final JTextField publicKeyPathField;
     private final JButton publicKeyBrowseButton;
     private final JLabel publicKeyFormatLabel;
     private final JRadioButton x509PublicKeyRadio;
     private final JRadioButton pemPublicKeyRadio;
     private final JRadioButton puttyPublicKeyRadio;
     private final JRadioButton sshPublicKeyRadio;

     public ExportOptionsPanel(EventContext context, boolean includeCertificate) {
          // buildLayout later casts contentPanel to StandardPanel, so the content object given to
          // the superclass must be of that type.
          super(context, new StandardPanel());

          this.includeCertificate = includeCertificate;

          this.certificateCheckBox = new JCheckBox();
          this.certificatePathField = new JTextField(textFieldColumns);
          // The file chooser is built here, so its title and approve-button text are read from
          // resources during construction; the browse action is given the certificate path field
          // along with the chooser.
          this.certificateBrowseButton = new JButton(new BrowseFileAction2(
                  new StringResource(this.context, certificateBrowseTextKey).toString(),
                  '\0', createCertificateFileChooser(), certificatePathField));
          this.certificateFormatLabel = new JLabel();
          this.rawCertificateRadio = new JRadioButton();
          this.pemCertificateRadio = new JRadioButton();
          this.derCertificateRadio = new JRadioButton();
          this.jceCertificateRadio = new JRadioButton();

          this.publicKeyCheckBox = new JCheckBox();
          this.publicKeyPathField = new JTextField(textFieldColumns);
          // Same arrangement for the public key: its own chooser, title key and path field.
          this.publicKeyBrowseButton = new JButton(new BrowseFileAction2(
                  new StringResource(this.context, publicKeyBrowseTextKey).toString(),
                  '\0', createPublicKeyFileChooser(), publicKeyPathField));
          this.publicKeyFormatLabel = new JLabel();
          this.x509PublicKeyRadio = new JRadioButton();
          this.pemPublicKeyRadio = new JRadioButton();
          this.puttyPublicKeyRadio = new JRadioButton();
          this.sshPublicKeyRadio = new JRadioButton();

          // setLabels also sets the header on formPanel. buildLayout then chooses the starting
          // checkbox and radio selections that the factory methods depend on.
          setLabels();
          buildLayout();
     }

     /**
      * Returns the field text as typed, even when the certificate checkbox is unchecked or the row
      * was never laid out.
      */
     public String getCertificatePath() {
          return certificatePathField.getText();
     }

     public String getPublicKeyPath() {
          return publicKeyPathField.getText();
     }

     /**
      * Returns null when the certificate option is off, so callers must check for null. The raw,
      * PEM and JCE radios each map to their own exporter; every other case, which means the DER
      * radio or no selection, falls to the last branch.
      */
     public CertificateExporter createCertificateExporter() {
          if (!certificateCheckBox.isSelected()) {
               return null;
          }

          // The path is used as typed; a relative path resolves against the process's working
          // directory.
          File file = new File(certificatePathField.getText());
          if (rawCertificateRadio.isSelected()) {
               return new RawCertificateFile(file);
          } else if (pemCertificateRadio.isSelected()) {
               return new PEMCertificateFile(file);
          } else if (jceCertificateRadio.isSelected()) {
               // The JCE and DER choices both build a JCECertificateFile; they differ only in the
               // constructor and in which fixed strings from messages are passed.
               return new JCECertificateFile(messages[10], messages[9], file, messages[11]);
          } else {
               return new JCECertificateFile(messages[8], file, messages[11]);
          }
     }

     /**
      * The version and privateKey parameters are not read here; only the checkbox, the selected
      * radio and the path field decide the result.
      */
     public PublicKeyExporter createPublicKeyExporter(String version, PrivateKey privateKey) {
          if (!publicKeyCheckBox.isSelected()) {
               return null;
          }

          File file = new File(publicKeyPathField.getText());
          if (x509PublicKeyRadio.isSelected()) {
               return new X509PublicKeyFile(file);
          } else if (pemPublicKeyRadio.isSelected()) {
               return new PEMPublicKeyFile(file);
          } else if (puttyPublicKeyRadio.isSelected()) {
               return new PuttyPublicKeyFile(file);
          } else if (sshPublicKeyRadio.isSelected()) {
               return new SshPublicKeyFile(file);
          } else {
               // Reached only when none of the four format radios is selected; buildLayout
               // preselects the X.509 radio, and the ButtonGroup keeps one of the four selected
               // after that.
               throw new IllegalStateException(messages[7]);
          }
     }

     /**
      * Checks run in order and stop at the first failure: each selected option needs a non-empty
      * path, and when both are selected their absolute paths must differ. A failure shows a
      * notification, moves focus to the component reported by the exception and returns false.
      */
     public boolean isCorrect() {
          try {
               if (certificateCheckBox.isSelected()) {
                    UIAssert.notEmpty(certificatePathField, certificatePathRequiredMessage);
               }
               if (publicKeyCheckBox.isSelected()) {
                    UIAssert.notEmpty(publicKeyPathField, publicKeyPathRequiredMessage);
               }
               if (certificateCheckBox.isSelected() && publicKeyCheckBox.isSelected()) {
                    // getAbsolutePath only joins the path to the working directory and does not
                    // normalise it. With working directory /home/u, "out.pem" and
                    // "/home/u/out.pem" both become /home/u/out.pem and fail the check, but
                    // "./out.pem" stays different and passes.
                    String certificatePath = new File(certificatePathField.getText()).getAbsolutePath();
                    String publicKeyPath = new File(publicKeyPathField.getText()).getAbsolutePath();
                    UIAssert.isTrue(!certificatePath.equals(publicKeyPath), certificatePathField,
                                    pathsDistinctMessage);
               }

          } catch (VerificationException e) {
               new Notification(context, validationTitle, e.getMessage()).show();
               e.getComponent().requestFocus();
               return false;
          }

          return true;
     }

     /**
      * Allows files only, not directories. The approve-button text comes from the resource key
      * messages[0], which the public key chooser uses as well.
      */
     private JFileChooser createCertificateFileChooser() {
          JFileChooser chooser = new JFileChooser();
          chooser.setDialogTitle(new StringResource(context, certificateChooserTitleKey).toString());
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          chooser.setApproveButtonText(new StringResource(context, messages[0]).toString());
          return chooser;
     }

     private JFileChooser createPublicKeyFileChooser() {
          JFileChooser chooser = new JFileChooser();
          chooser.setDialogTitle(new StringResource(context, publicKeyChooserTitleKey).toString());
          chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
          chooser.setApproveButtonText(new StringResource(context, messages[0]).toString());
          return chooser;
     }

     /**
      * The header, checkbox and format-label texts are resource lookups, but the radio texts are
      * taken straight from messages. The raw certificate and X.509 radios share messages[3], and
      * the two PEM radios share messages[2].
      */
     private void setLabels() {
          formPanel.setHeader(new StringResource(context, descriptionTitleKey).toString(),
                               new StringResource(context, descriptionMessageKey).toString());

          certificateCheckBox.setText(new StringResource(context, certificateCheckBoxKey).toString());
          certificateFormatLabel.setText(new StringResource(context, certificateFormatLabelKey).toString());
          rawCertificateRadio.setText(messages[3]);
          pemCertificateRadio.setText(messages[2]);
          jceCertificateRadio.setText(messages[5]);
          derCertificateRadio.setText(messages[1]);

          publicKeyCheckBox.setText(new StringResource(context, publicKeyCheckBoxKey).toString());
          publicKeyFormatLabel.setText(new StringResource(context, publicKeyFormatLabelKey).toString());
          x509PublicKeyRadio.setText(messages[3]);
          pemPublicKeyRadio.setText(messages[2]);
          puttyPublicKeyRadio.setText(messages[6]);
          sshPublicKeyRadio.setText(messages[4]);
     }

     /**
      * Lays out the certificate section first when it is enabled, then the public key section, and
      * calls panel.finish last.
      */
     private void buildLayout() {
          StandardPanel panel = (StandardPanel) contentPanel;

          if (includeCertificate) {
               panel.addCheckBox(certificateCheckBox, certificatePathField, certificateBrowseButton);

               JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
               formatPanel.add(rawCertificateRadio);
               formatPanel.add(pemCertificateRadio);
               formatPanel.add(jceCertificateRadio);
               formatPanel.add(derCertificateRadio);
               panel.addComponent(certificateFormatLabel, formatPanel);

               // Hands the certificate checkbox and its dependent controls to an
               // EnablingController; the checkbox is selected only after this.
               new EnablingController(certificateCheckBox, new JComponent[]{certificatePathField, certificateBrowseButton,
                       rawCertificateRadio, pemCertificateRadio, jceCertificateRadio, derCertificateRadio});

               // When the certificate option is offered, it starts selected.
               certificateCheckBox.setSelected(true);

               ButtonGroup group = new ButtonGroup();

               group.add(rawCertificateRadio);
               group.add(pemCertificateRadio);
               group.add(jceCertificateRadio);
               group.add(derCertificateRadio);

               // Raw is the default certificate format; the button group lets only one of the four
               // radios be selected at a time.
               rawCertificateRadio.setSelected(true);
          }

          panel.addCheckBox(publicKeyCheckBox, publicKeyPathField, publicKeyBrowseButton);

          JPanel formatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
          formatPanel.add(x509PublicKeyRadio);
          formatPanel.add(pemPublicKeyRadio);
          formatPanel.add(puttyPublicKeyRadio);
          formatPanel.add(sshPublicKeyRadio);
          panel.addComponent(publicKeyFormatLabel, formatPanel);

          new EnablingController(publicKeyCheckBox, new JComponent[]{publicKeyPathField, publicKeyBrowseButton,
                  x509PublicKeyRadio, pemPublicKeyRadio, puttyPublicKeyRadio, sshPublicKeyRadio});

          // The public key starts selected only when there is no certificate section, so one
          // option is selected by default in either mode.
          publicKeyCheckBox.setSelected(!includeCertificate);

          ButtonGroup group = new ButtonGroup();

          group.add(x509PublicKeyRadio);
          group.add(pemPublicKeyRadio);
          group.add(puttyPublicKeyRadio);
          group.add(sshPublicKeyRadio);

          // Preselected so that createPublicKeyExporter finds a selected format unless the user
          // changes it.
          x509PublicKeyRadio.setSelected(true);

          panel.finish();
     }

     /**
      * Fixed strings used by position: the chooser approve key, radio texts, JCE exporter
      * arguments and the exception message. Changing the order changes all of those uses.
      */
     private static final String[] messages = {
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars("")),
             decode(toChars(""))
     };

     /**
      * Converts a masked constant to characters, unmasking a single-character value.
      */
     private static char[] toChars(String value) {
          char[] chars = value.toCharArray();
          if (chars.length == 1) {
               // Only a one-character value gets this extra XOR before decode runs.
               chars[0] ^= 0x51;
          }
          return chars;
     }

     /**
      * Reverses the rotating XOR mask applied to string constants.
      */
     private static String decode(char[] chars) {
          for (int index = 0; index < chars.length; index++) {
               int key;
               switch (index % 5) {
                    case 0:
                         key = 122;
                         break;
                    case 1:
                         key = 1;
                         break;
                    case 2:
                         key = 14;
                         break;
                    case 3:
                         key = 72;
                         break;
                    default:
                         key = 81;
                         break;
               }
               // The key depends on the position modulo 5, so the key sequence repeats every five
               // characters; the array is changed in place.
               chars[index] = (char) (chars[index] ^ key);
          }
          return new String(chars).intern();
     }
}
