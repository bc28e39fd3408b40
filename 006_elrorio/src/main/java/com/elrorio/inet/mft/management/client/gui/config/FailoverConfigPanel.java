/*
 * Builds a Swing panel for editing a failover service: the manager's host, port, timeout and
 * password (entered twice), an optional substitution string, and an enabled flag. The constructor
 * creates the commit button, labels and lays out the components, then loads a
 * FailoverServiceConfiguration. getConfiguration combines getManagerConfiguration and
 * getSubstitution. The timeout is edited in seconds and stored in milliseconds. Input can be
 * checked in two ways: verifyInput throws VerificationException for the caller, and
 * validateSubstitution reports through a Notification.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.elements.IntegerSpinner;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.elements.PortSpinner;
import com.elrorio.util.gui.tools.DisablingController;
import com.elrorio.util.gui.tools.EnablingController;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

class FailoverConfigPanel extends ContextPanel {

  /**
   * Scale between the seconds shown in timeoutSpinner and the milliseconds held by
   * ManagerConfiguration.
   */
  private static final long millisPerSecond = 1000;
  
  /**
   * Resource keys and layout constraint strings looked up by index; each entry is passed through
   * encodeChars and decodeString once, when the class is initialised.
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
  };

  private final JCheckBox enabledCheckBox = new JCheckBox();
  private final JLabel hostLabel = new MarkedLabel();
  private final JTextField hostField = new JTextField();
  private final JLabel portLabel = new JLabel();
  private final PortSpinner portSpinner = new PortSpinner();
  private final JLabel timeoutLabel = new JLabel();
  /**
   * Shows the connection timeout in whole seconds; getManagerConfiguration and setConfiguration
   * scale it by millisPerSecond.
   */
  private final IntegerSpinner timeoutSpinner = new IntegerSpinner(1L, 60L, 1L);
  private final JLabel passwordLabel = new MarkedLabel();
  private final JPasswordField passwordField = new JPasswordField();
  private final JLabel confirmPasswordLabel = new MarkedLabel();
  private final JPasswordField confirmPasswordField = new JPasswordField();
  private final JCheckBox substitutionCheckBox = new JCheckBox();
  private final JTextField substitutionField = new JTextField();
  /**
   * Assigned in the constructor rather than inline, because its CommitAction is given this panel.
   */
  private final JButton actionButton;

  /**
   * actionButton must exist before layoutComponents, which registers it with the enabling logic
   * and places it in the button panel.
   */
  public FailoverConfigPanel(EventContext context, FailoverServiceConfiguration configuration) {
    super(context);
    actionButton = new JButton(new CommitAction(context, this));
    applyLabels();
    layoutComponents();
    setConfiguration(configuration);
  }

  public FailoverServiceConfiguration getConfiguration() {
    return new FailoverServiceConfiguration(
        getManagerConfiguration(), getSubstitution(),
        enabledCheckBox.isSelected());
  }

  /**
   * Returns an empty string whenever the box is unticked, even if the field still holds text.
   */
  public String getSubstitution() {
    return substitutionCheckBox.isSelected() ? substitutionField.getText() : "";
  }

  /**
   * Converts seconds to milliseconds in long arithmetic, because millisPerSecond is long; 30
   * becomes 30000. The final flag is always false.
   */
  public ManagerConfiguration getManagerConfiguration() {
    return new ManagerConfiguration(
        hostField.getText(), portSpinner.getIntValue(),
        new String(passwordField.getPassword()),
        timeoutSpinner.getIntValue() * millisPerSecond, false);
  }

  /**
   * Checks only the substitution field. A failure is shown as a Notification, focus moves to the
   * failing component, and false is returned instead of throwing.
   */
  public boolean validateSubstitution() {
    try {
      if (substitutionCheckBox.isSelected()) {
        UIAssert.notEmpty(substitutionField, strings[18]);
      }
      return true;
    } catch (VerificationException e) {
      new Notification(context, strings[17], e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }
  
  /**
   * Checks run in order and the first failure throws. A mismatch between the two password fields
   * is compared with Arrays.equals on the char arrays, and is reported on passwordField with the
   * same key as an empty password.
   */
  public void verifyInput() throws VerificationException {
    UIAssert.notEmpty(hostField, strings[19]);
    UIAssert.notEmpty(passwordField, strings[20]);
    UIAssert.isTrue(
        Arrays.equals(passwordField.getPassword(), confirmPasswordField.getPassword()),
        passwordField, strings[20]);
    if (substitutionCheckBox.isSelected()) {
      UIAssert.notEmpty(substitutionField, strings[18]);
    }
  }

  public String toString() {
    return new StringResource(context, strings[2]).toString();
  }

  /**
   * Both password fields receive the stored password, so the confirmation matches until the user
   * edits one of them. Integer division truncates the timeout: 1500 ms loads as 1 second.
   */
  private void setConfiguration(FailoverServiceConfiguration configuration) {
    enabledCheckBox.setSelected(configuration.isEnabled());
    hostField.setText(configuration.getManagerConfiguration().getHost());
    portSpinner.setIntValue(configuration.getManagerConfiguration().getPort());
    timeoutSpinner.setLongValue(configuration.getManagerConfiguration().getConnectionTimeout() / millisPerSecond);
    passwordField.setText(configuration.getManagerConfiguration().getPassword());
    confirmPasswordField.setText(configuration.getManagerConfiguration().getPassword());
    substitutionCheckBox.setSelected(StringTools.isValidString(configuration.getSubstitution()));
    // The text is loaded even when the box ends up unticked, but getSubstitution ignores it until
    // the box is ticked.
    substitutionField.setText(configuration.getSubstitution());
  }

  private void applyLabels() {
    enabledCheckBox.setText(new StringResource(context, strings[7]).toString());
    hostLabel.setText(new StringResource(context, strings[9]).toString());
    portLabel.setText(new StringResource(context, strings[8]).toString());
    timeoutLabel.setText(new StringResource(context, strings[6]).toString());
    passwordLabel.setText(new StringResource(context, strings[3]).toString());
    confirmPasswordLabel.setText(new StringResource(context, strings[5]).toString());
    substitutionCheckBox.setText(new StringResource(context, strings[4]).toString());
  }

  private void layoutComponents() {
    // DisablingController is registered as a change listener on the service check box and tied to
    // actionButton, whereas the substitution pair uses EnablingController directly.
    enabledCheckBox.addChangeListener(new DisablingController(enabledCheckBox, actionButton));
    new EnablingController(substitutionCheckBox, substitutionField);
    setLayout(new BorderLayout());
    // The connection form and the button row are placed with the BorderLayout constraints
    // strings[0] and strings[1].
    add(createConnectionPanel(), strings[0]);
    add(createButtonPanel(), strings[1]);
  }

  private JPanel createConnectionPanel() {
    JPanel connectionPanel = new JPanel(new MigLayout("", strings[14], strings[12]));
    connectionPanel.add(enabledCheckBox, strings[16]);
    connectionPanel.add(hostLabel);
    connectionPanel.add(hostField, strings[10]);
    connectionPanel.add(portLabel);
    connectionPanel.add(portSpinner, strings[11]);
    connectionPanel.add(timeoutLabel);
    connectionPanel.add(timeoutSpinner, strings[11]);
    connectionPanel.add(passwordLabel);
    connectionPanel.add(passwordField, strings[10]);
    connectionPanel.add(confirmPasswordLabel);
    connectionPanel.add(confirmPasswordField, strings[10]);
    connectionPanel.add(substitutionCheckBox, strings[13]);
    connectionPanel.add(substitutionField, strings[15]);
    return connectionPanel;
  }

  private JPanel createButtonPanel() {
    // The button row holds only actionButton.
    JPanel buttonPanel = UITools.createButtonsPanel(new JButton[] {actionButton}, 2);
    buttonPanel.setBorder(UITools.createRecommendedBorder());
    return buttonPanel;
  }

  // Removes the XOR masking from the string constants.
  private static char[] encodeChars(String s) {
    // A single-character input gets an extra XOR with 0x79 before decodeString; other lengths are
    // returned unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x79;
    }
    return chars;
  }

  /**
   * Each character is XORed in place with a key chosen by its position modulo 5, repeating every
   * five characters, and the resulting string is interned.
   */
  private static String decodeString(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 65;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 22;
          break;
        case 3:
          key = 64;
          break;
        default:
          key = 121;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
