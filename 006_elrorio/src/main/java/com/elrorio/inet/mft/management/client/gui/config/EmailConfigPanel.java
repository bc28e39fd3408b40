/*
 * Builds a Swing form for editing an email service setup: host, port, connection type,
 * credentials, optional encryption and signing key aliases, sender, debug file and an ad hoc
 * transfer flag. The constructor labels the components, lays them out and then loads an
 * EmailServiceConfiguration into them, and getConfiguration reads them back into a new one. The
 * alias combos are filled from AccountSources while fields are initialised. layoutComponents must
 * run before setConfiguration, because loading checks whether the alias check boxes were disabled
 * for lack of aliases. Labels, messages and layout constraints are taken from the strings table by
 * index.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.AccountSources;
import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.common.EmailServiceConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class EmailConfigPanel extends ContextPanel {
  
  /**
   * Resource keys and MigLayout constraint strings, read by index throughout the class; each entry
   * passes through encodeChars and then decodeString once, when the class is initialised.
   */
  private static final String[] strings = {
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")),
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),    
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
      decodeString(encodeChars("")),
  };
  
  /**
   * Entries offered by connectionTypeCombo; setConfiguration selects the stored connection type
   * among them, and getConfiguration returns the selected entry cast to String.
   */
  private static final String[] connectionTypes = {
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")), 
      decodeString(encodeChars("")),
    };

  private final JCheckBox enabledCheckBox = new JCheckBox();
  private final JLabel noteLabel = new MarkedLabel();
  private final JTextField hostField = new JTextField(30);
  private final JLabel portLabel = new JLabel();
  private final PortSpinner portSpinner = new PortSpinner(1L, 65535L, 25);
  private final JLabel connectionTypeLabel = new JLabel();
  private final JComboBox connectionTypeCombo = new JComboBox(connectionTypes);
  private final JLabel usernameLabel = new JLabel();
  private final JTextField usernameField = new JTextField(30);
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(30);
  private final JCheckBox encryptionCheckBox = new JCheckBox();
  /**
   * Instance initializers run after super(context) returns, so this call and the ones below can
   * already use context. Because the two alias factories declare Throwable, the constructor has to
   * declare it too.
   */
  private final JComboBox encryptionAliasCombo = createEncryptionAliasCombo();
  private final JCheckBox signingCheckBox = new JCheckBox();
  private final JComboBox signingAliasCombo = createSigningAliasCombo();
  private final JLabel senderLabel = new JLabel();
  private final JTextField senderField = new JTextField(30);
  private final JLabel debugFileLabel = new JLabel();
  private final JTextField debugFileField = new JTextField(30);
  /**
   * The mnemonic is the first character of the resource for strings[1], so charAt(0) throws if
   * that resource text is empty; the chooser and debugFileField are handed to BrowseFileAction2
   * together.
   */
  private final JButton browseButton = new JButton(new BrowseFileAction2(
      new StringResource(context, strings[2]).toString(),
      new StringResource(context, strings[1]).toString().charAt(0),
      createFileChooser(),
      debugFileField));
  private final JCheckBox adHocCheckBox = new JCheckBox();

  /**
   * Order matters: labels and layout first, so that the alias check boxes are already disabled
   * when setConfiguration reads their enabled state.
   */
  public EmailConfigPanel(EventContext context, EmailServiceConfiguration configuration) throws Throwable {
    super(context);
    applyLabels();
    layoutComponents();
    setConfiguration(configuration);
  }

  /**
   * An alias is kept only while its check box is ticked; otherwise the configuration gets an empty
   * alias even if the combo shows a selection.
   */
  public EmailServiceConfiguration getConfiguration() {
    String encryptionKeyAlias = encryptionCheckBox.isSelected() ? (String) encryptionAliasCombo.getSelectedItem() : "";
    String signingKeyAlias = signingCheckBox.isSelected() ? (String) signingAliasCombo.getSelectedItem() : "";
    return new EmailServiceConfiguration(
        hostField.getText(), portSpinner.getIntValue(),
        (String) connectionTypeCombo.getSelectedItem(), usernameField.getText(),
        new String(passwordField.getPassword()), encryptionKeyAlias, signingKeyAlias,
        senderField.getText(), debugFileField.getText(), adHocCheckBox.isSelected(),
        enabledCheckBox.isSelected());
  }

  /**
   * While the service is unticked this returns true without checking anything. On failure it shows
   * a Notification built from strings[9] and the exception message, focuses the component carried
   * by the exception and returns false.
   */
  public boolean verifyInput() {
    try {
      if (enabledCheckBox.isSelected()) {
        UIAssert.notEmpty(hostField, strings[10]);
      }
      return true;
    } catch (VerificationException e) {
      new Notification(context, strings[9], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String toString() {
    return new StringResource(context, strings[0]).toString();
  }

  /**
   * Certificate aliases come first, then public key aliases, with no duplicate removal. An empty
   * list yields an empty combo, which layoutComponents uses to disable encryptionCheckBox.
   */
  private JComboBox createEncryptionAliasCombo() throws Throwable {
    AccountSources accountSources = AccountSources.load(context);
    List aliases = new ArrayList();
    aliases.addAll(Arrays.asList(accountSources.getCertificateMap().getAliases()));
    aliases.addAll(Arrays.asList(accountSources.getPublicKeyMap().getAliases()));
    return new JComboBox((String[]) aliases.toArray(new String[aliases.size()]));
  }

  /**
   * Only key pair aliases are offered for signing; this loads AccountSources again, separately
   * from the encryption combo.
   */
  private JComboBox createSigningAliasCombo() throws Throwable {
    AccountSources accountSources = AccountSources.load(context);
    return new JComboBox(accountSources.getKeyPairMap().getAliases());
  }

  /**
   * Restricted to plain files, and titled from the resource for strings[11].
   */
  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, strings[11]).toString());
    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    return fileChooser;
  }

  private void applyLabels() {
    enabledCheckBox.setText(new StringResource(context, strings[16]).toString());
    noteLabel.setText(new StringResource(context, strings[21]).toString());
    portLabel.setText(new StringResource(context, strings[14]).toString());
    connectionTypeLabel.setText(new StringResource(context, strings[19]).toString());
    usernameLabel.setText(new StringResource(context, strings[13]).toString());
    passwordLabel.setText(new StringResource(context, strings[17]).toString());
    encryptionCheckBox.setText(new StringResource(context, strings[20]).toString());
    signingCheckBox.setText(new StringResource(context, strings[12]).toString());
    senderLabel.setText(new StringResource(context, strings[22]).toString());
    debugFileLabel.setText(new StringResource(context, strings[18]).toString());
    adHocCheckBox.setText(new StringResource(context, strings[15]).toString());
  }

  private void layoutComponents() {
    // When a combo has no entries its check box is disabled here. setConfiguration then skips
    // loading that alias, so a stored alias is not shown and getConfiguration reports it as empty.
    if (encryptionAliasCombo.getModel().getSize() == 0) {
      encryptionCheckBox.setEnabled(false);
    }
    if (signingAliasCombo.getModel().getSize() == 0) {
      signingCheckBox.setEnabled(false);
    }

    // The alias combos are tied to their own check boxes, while the outer group lists the check
    // boxes and not the combos.
    new EnablingController(encryptionCheckBox, encryptionAliasCombo);
    new EnablingController(signingCheckBox, signingAliasCombo);
    new EnablingController(enabledCheckBox, new JComponent[] {
        hostField, portSpinner, connectionTypeCombo, usernameField, passwordField,
        encryptionCheckBox, signingCheckBox, senderField, debugFileField, browseButton, adHocCheckBox
    });

    // Components are added in reading order; the column, row and per-component constraint strings
    // decide where each row wraps.
    setLayout(new MigLayout("", strings[8], strings[7]));
    add(enabledCheckBox, strings[4]);
    add(noteLabel);
    add(hostField, strings[6]);
    add(portLabel);
    add(portSpinner, strings[5]);
    add(connectionTypeLabel);
    add(connectionTypeCombo, strings[5]);
    add(usernameLabel);
    add(usernameField, strings[6]);
    add(passwordLabel);
    add(passwordField, strings[6]);
    add(encryptionCheckBox);
    add(encryptionAliasCombo, strings[5]);
    add(signingCheckBox);
    add(signingAliasCombo, strings[5]);
    add(senderLabel);
    add(senderField, strings[6]);
    add(debugFileLabel);
    add(debugFileField, strings[3]);
    add(browseButton, strings[5]);
    add(adHocCheckBox, strings[5]);
  }

  /**
   * The service check box is set last, after every field it governs has been filled.
   */
  private void setConfiguration(EmailServiceConfiguration configuration) {
    hostField.setText(configuration.getHost());
    portSpinner.setIntValue(configuration.getPort());
    connectionTypeCombo.setSelectedItem(configuration.getConnectionType());
    usernameField.setText(configuration.getUsername());
    passwordField.setText(configuration.getPassword());
    String encryptionKeyAlias = configuration.getEncryptionKeyAlias();
    // A non-editable JComboBox ignores setSelectedItem for an item not in its list. If the stored
    // alias is missing from the list, the combo keeps its current entry while the box is still
    // ticked.
    if (encryptionCheckBox.isEnabled()) {
      encryptionAliasCombo.setSelectedItem(encryptionKeyAlias);
      if (StringTools.isValidString(encryptionKeyAlias)) {
        encryptionCheckBox.setSelected(true);
      }
    }
    String signingKeyAlias = configuration.getSigningKeyAlias();
    if (signingCheckBox.isEnabled()) {
      signingAliasCombo.setSelectedItem(signingKeyAlias);
      if (StringTools.isValidString(signingKeyAlias)) {
        signingCheckBox.setSelected(true);
      }
    }
    senderField.setText(configuration.getSender());
    debugFileField.setText(configuration.getDebugFile());
    adHocCheckBox.setSelected(configuration.isEnableAdHocTransfer());
    enabledCheckBox.setSelected(configuration.isEnabled());
  }

  // Removes the XOR masking from the string constants.
  private static char[] encodeChars(String s) {
    // A single-character input gets an extra XOR with 0x4c before decodeString; longer or empty
    // inputs pass through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x4c;
    }
    return chars;
  }

  /**
   * Each character is XORed in place with a key chosen by its position modulo 5, so the key
   * pattern repeats every five characters. The result is interned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 79;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 42;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
