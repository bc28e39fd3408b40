/*
 * A wizard step that collects a user name, an email, a key size and an algorithm, and exposes them
 * through getters. The constructor sets the header and label texts from string resources, then
 * lays out four label and input rows. isCorrect only requires a non-empty name; the email and both
 * choices are not checked. The text table is filled inline, while keySizes and algorithms are
 * blank finals assigned in the static block, which finishes before any instance field initializer
 * reads them for the combo boxes.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyGenerationPanel extends WizardStepPanel {

  /**
   * Built during static initialization in declaration order. The code below uses the indexes out
   * of order; for example, strings[0] titles the error notification and strings[1] is its message.
   */
  private static final String[] strings = {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  private final JLabel nameLabel = new MarkedLabel();
  private final JTextField nameField = new JTextField(15);
  private final JLabel emailLabel = new JLabel();
  private final JTextField emailField = new JTextField(15);
  private final JLabel keySizeLabel = new JLabel();
  /**
   * Assigned only in the static block, with the values 1024 and 2048.
   */
  private final static Integer keySizes[];
  /**
   * A JComboBox built from a non-empty array starts with its first item selected, so 1024 is the
   * default.
   */
  private final JComboBox<Integer> keySizeBox = new JComboBox<Integer>(keySizes);
  private final JLabel algorithmLabel = new JLabel();
  private final static String algorithms[];
  private final JComboBox<String> algorithmBox = new JComboBox<String>(algorithms);


  public KeyGenerationPanel(EventContext context) {
    super(context, new JPanel());
    initLabels();
    layoutComponents();
  }

  public String getUserName() {
    return nameField.getText();
  }

  public String getEmail() {
    return emailField.getText();
  }

  /**
   * Unboxes the selected Integer; the box only holds values taken from keySizes.
   */
  public int getKeySize() {
    return (Integer) keySizeBox.getSelectedItem();
  }

  /**
   * The selection is one of the two algorithms entries, returned through toString.
   */
  public String getAlgorithm() {
    return algorithmBox.getSelectedItem().toString();
  }

  /**
   * On failure, focus moves to the component carried by the exception, and false is returned.
   */
  @Override
  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(nameField, strings[1]);
      return true;
    } catch (VerificationException ex) {
      new Notification(context, strings[0], ex.getMessage()).show();
      ex.getComponent().requestFocus();
      return false;
    }
  }

  private void initLabels() {
    formPanel.setHeader(new StringResource(context, strings[5]).toString(),
        new StringResource(context, strings[4]).toString());

    nameLabel.setText(new StringResource(context, strings[6]).toString());
    emailLabel.setText(new StringResource(context, strings[7]).toString());
    keySizeLabel.setText(new StringResource(context, strings[3]).toString());
    algorithmLabel.setText(new StringResource(context, strings[2]).toString());
  }

  private void layoutComponents() {
    // Column and row constraints come from strings[9] and strings[8]. The text fields take
    // strings[11] and the size box takes strings[10], while the algorithm box is added with no
    // constraint.
    contentPanel.setLayout(new MigLayout("", strings[9], strings[8]));

    contentPanel.add(nameLabel);
    contentPanel.add(nameField, strings[11]);

    contentPanel.add(emailLabel);
    contentPanel.add(emailField, strings[11]);

    contentPanel.add(keySizeLabel);
    contentPanel.add(keySizeBox, strings[10]);

    contentPanel.add(algorithmLabel);
    contentPanel.add(algorithmBox);
  }

  // First step of decoding an obfuscated string literal.
  private static char[] toXorChars(String s) {
    // A fresh copy of the literal, which decodeString then changes in place.
    char[] carr = s.toCharArray();
    // A single character is XORed with 0x78 here and again with the index-0 value in decodeString.
    if (carr.length == 1)
      carr[0] ^= 0x78;
    return carr;
  }

  /**
   * XORs each char with one of five values picked by index % 5, then interns the result. For
   * example, index 3 uses 'J', and index 9 gives 9 % 5 = 4, the default 0x78.
   */
  private static String decodeString(char carr[]) {
    char value;
    for (int i = 0, l = carr.length; i < l; i++)
    {
      switch (i % 5)
      {
        case 0:
          value = '\n';
          break;

        case 1:
          value = '\016';
          break;

        case 2:
          value = '\'';
          break;

        case 3:
          value = 'J';
          break;

        default:
          value = '\u0078';
          break;
      }
      carr[i] = (char)(carr[i] ^ (char)value);
    }

    return (new String(carr)).intern();
  }

  static {
    // Static code runs in textual order, so this runs after the strings initializer; both combo
    // boxes read these arrays only when a panel is built.
    keySizes = new Integer[] { Integer.valueOf(1024), Integer.valueOf(2048) };
    algorithms = (new String[] { decodeString(toXorChars("")), decodeString(toXorChars("")) });
  }
}
