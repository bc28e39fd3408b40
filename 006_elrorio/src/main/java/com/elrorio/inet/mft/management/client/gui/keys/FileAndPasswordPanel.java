/*
 * A wizard step that asks for a file path and a password, with a browse button that fills the path
 * field from a file chooser. The constructor sets the header and label texts from string
 * resources, then lays out two label and input rows on contentPanel. isCorrect lets the step pass
 * only when the path field is not empty; on failure it shows a notification and moves focus to the
 * failing component. The static text table and extension list are filled by the static block at
 * the end, which runs before any panel is created.
 */
package com.elrorio.inet.mft.management.client.gui.keys;

import com.elrorio.inet.mft.management.client.gui.BrowseFileAction2;
import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.SimpleFileFilter;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FileAndPasswordPanel extends WizardStepPanel {

  /**
   * Extensions handed to the chooser's file filter; each element is replaced in the static block.
   */
  private static final String[] fileExtensions = {"", ""};

  /**
   * Resource keys, layout constraints and messages, used by index throughout; the array is final,
   * but its elements are assigned in the static block.
   */
  private static final String[] strings = {
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    ""
  };

  private final JLabel fileLabel = new MarkedLabel();
  private final JTextField fileField = new JTextField(15);
  /**
   * Field initializers run after the superclass constructor returns, so context can be used here;
   * the browse action writes the chosen file into fileField.
   */
  private final JButton browseButton =
      new JButton(new BrowseFileAction2(new StringResource(context, strings[0]).toString(),
          '\0', createFileChooser(), fileField));
  private final JLabel passwordLabel = new JLabel();
  private final JPasswordField passwordField = new JPasswordField(15);

  public FileAndPasswordPanel(EventContext context) {
    super(context, new JPanel());
    initLabels();
    layoutComponents();
  }

  public String getFilePath() {
    return fileField.getText();
  }

  /**
   * Comes straight from the password field and is never checked by isCorrect, so it may be empty.
   */
  public char[] getPassword() {
    return passwordField.getPassword();
  }

  /**
   * Only the path is checked. When UIAssert.notEmpty throws VerificationException, its message is
   * shown in a notification titled by strings[8], focus moves to the component the exception
   * names, and false is returned.
   */
  @Override
  public boolean isCorrect() {
    try {
      UIAssert.notEmpty(fileField, strings[7]);
      return true;
    } catch (VerificationException ex) {
      new Notification(context, strings[8], ex.getMessage()).show();
      ex.getComponent().requestFocus();
      return false;
    }
  }

  /**
   * Called from the browseButton field initializer, so it runs once per panel, before the
   * constructor body.
   */
  private JFileChooser createFileChooser() {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle(new StringResource(context, strings[1]).toString());
    fileChooser.setFileFilter(
        new SimpleFileFilter(
            new StringResource(context, strings[2]).toString(), fileExtensions));
    return fileChooser;
  }

  private void initLabels() {
    formPanel.setHeader(new StringResource(context, strings[10]).toString(),
        new StringResource(context, strings[11]).toString());
    fileLabel.setText(new StringResource(context, strings[9]).toString());
    passwordLabel.setText(new StringResource(context, strings[12]).toString());
  }

  private void layoutComponents() {
    // Column and row constraints come from strings[3] and strings[4]. Each row is a label followed
    // by its input; the text fields take strings[6], and the browse button takes strings[5].
    contentPanel.setLayout(new MigLayout("", strings[3], strings[4]));

    contentPanel.add(fileLabel);
    contentPanel.add(fileField, strings[6]);
    contentPanel.add(browseButton, strings[5]);

    contentPanel.add(passwordLabel);
    contentPanel.add(passwordField, strings[6]);
  }

  // First step of decoding an obfuscated string literal.
  private static char[] toXorChars(String s) {
    // toCharArray gives a fresh array, so the in-place changes below leave the literal untouched.
    char[] carr = s.toCharArray();
    // Only a one-character string gets this extra XOR with 0x16 before decodeString applies its
    // per-index key, so that character is XORed twice.
    if (carr.length == 1)
      carr[0] ^= 0x16;
    return carr;
  }

  /**
   * XORs each char in place with one of five values chosen by index modulo 5, then interns the
   * result. For example, index 7 gives 7 % 5 = 2 and uses 'v'. The loop does nothing on an empty
   * array.
   */
  private static String decodeString(char carr[]) {
    char value;
    for (int i = 0, l = carr.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          value = 6;
          break;
        case 1:
          value = ';';
          break;
        case 2:
          value = 'v';
          break;
        case 3:
          value = '>';
          break;
        default:
          value = 0x16;
          break;
      }
      carr[i] = (char) (carr[i] ^ value);
    }

    // intern makes equal results share a single String instance.
    return new String(carr).intern();
  }

  static {
    // Runs once at class initialization, before any instance exists, so the field initializer that
    // reads strings[0] sees the filled value.
    fileExtensions[0] = decodeString(toXorChars(""));
    fileExtensions[1] = decodeString(toXorChars(""));
    strings[0] = decodeString(toXorChars(""));
    strings[1] = decodeString(toXorChars(""));
    strings[2] = decodeString(toXorChars(""));
    strings[3] = decodeString(toXorChars(""));
    strings[4] = decodeString(toXorChars(""));
    strings[5] = decodeString(toXorChars(""));
    strings[6] = decodeString(toXorChars(""));
    strings[7] = decodeString(toXorChars(""));
    strings[8] = decodeString(toXorChars(""));
    strings[9] = decodeString(toXorChars(""));
    strings[10] = decodeString(toXorChars(""));
    strings[11] = decodeString(toXorChars(""));
    strings[12] = decodeString(toXorChars(""));
  }
}
