/*
 * Wizard step that asks for a password twice and checks that both entries match. The constructor
 * builds two labelled password fields, sets their localised captions and the form header from the
 * given label and value, then lays them out in the StandardPanel passed to the superclass.
 * isCorrect() compares the fields and, on a mismatch, shows a notification and moves focus.
 * getPassword() returns the first field's contents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordPanel extends WizardStepPanel {

  //region Fields
  protected static final String usernameHint;

  protected static final String passwordHint;

  protected static final String mismatchTitle;

  protected static final String mismatchMessage;

  //endregion
  protected static final int PASSWORD_COLUMNS = 15;

  static {
    passwordHint = decodeString(toXorChars(""));
    mismatchMessage = decodeString(toXorChars(""));
    mismatchTitle = decodeString(toXorChars(""));
    usernameHint = decodeString(toXorChars(""));
  }

  private final EventContext context;

  private final JLabel passwordLabel;

  private final JPasswordField passwordField;

  private final JLabel confirmLabel;

  private final JPasswordField confirmField;

  private final String label;

  /**
   * Shown as the header value and returned by getValue, while toString returns label.
   */
  private final String value;

  //region Constructors

  public PasswordPanel(EventContext context, String label, String value) {
    super(context, new StandardPanel());
    Assert.notNull(context);

    this.context = context;
    this.passwordLabel = new MarkedLabel();
    this.passwordField = new JPasswordField(PASSWORD_COLUMNS);
    this.confirmLabel = new MarkedLabel();
    this.confirmField = new JPasswordField(PASSWORD_COLUMNS);
    this.label = label;
    this.value = value;
    // Both helpers read the label and field members, so they must run after every field above has
    // been assigned. The texts and header are set before the components are laid out.
    initialize();
    layoutFields();
  }

  //endregion

  public char[] getPassword() {
    // JPasswordField.getPassword returns a new char array on each call, so a caller may clear it
    // without changing the field.
    return passwordField.getPassword();
  }

  public boolean isCorrect() {
    try {
      // Arrays.equals compares contents, so two empty fields count as a match. passwordField is
      // the component passed with the message, and the handler below focuses e.getComponent().
      UIAssert.isTrue(Arrays.equals(getPassword(), confirmField.getPassword()), passwordField, mismatchMessage);
      return true;
    } catch (VerificationException e) {
      new Notification(context, mismatchTitle, e.getMessage()).show();
      e.getComponent().requestFocus();
      return false;
    }
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    return label;
  }

  //region Helpers

  private void initialize() {
    passwordLabel.setText(new StringResource(context, usernameHint).toString());
    confirmLabel.setText(new StringResource(context, passwordHint).toString());
    formPanel.setHeader(label, value);
  }

  private void layoutFields() {
    // finish() is called after both rows are added, so the layout is completed with both fields in
    // place.
    StandardPanel panel = (StandardPanel) contentPanel;
    panel.addTextField(passwordLabel, passwordField);
    panel.addTextField(confirmLabel, confirmField);
    panel.finish();
  }

  //endregion

  private static char[] toXorChars(String data) {
    char[] chars = data.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 109;
    }
    return chars;
  }

  private static String decodeString(char[] chars) {
    int i = 0;
    // Each char is XORed in place with a key chosen by index modulo 5, so the key cycles every
    // five characters.
    for (int i1 = chars.length; i1 > i; i++) {
      chars[i] ^= i % 5 == 0 ? 8 :
            i % 5 == 1 ? 118 :
       i % 5 == 2 ? 78 :
        i % 5 == 3 ? 10 :
              109;
    }
    return new String(chars).intern();
  }

}
