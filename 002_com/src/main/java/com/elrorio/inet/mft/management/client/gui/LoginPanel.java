/*
 * A wizard step that collects a user name and password in a StandardPanel body. The constructor
 * sets the label and header texts from string resources and lays out both fields. Callers read the
 * values through getUsername and getPassword and call isCorrect before moving on. isCorrect only
 * requires a non-empty user name; otherwise it shows a notification and focuses the offending
 * field.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class LoginPanel extends WizardStepPanel {

    public LoginPanel(EventContext context) {
        // The instance fields below are initialized once this super call returns and before
        // initTexts and layoutFields run, so both methods can use them.
        super(context, new StandardPanel());
        initTexts();
        layoutFields();
    }

    public String getUsername() {
        return userField.getText();
    }

    public String getPassword() {
        // A new String is built from the field's character array on every call; an empty field
        // gives an empty string.
        return new String(passwordField.getPassword());
    }

    /**
     * Only the user field is checked, so an empty password is accepted.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(userField, new StringResource(context, emptyFieldMessage).toString());
            return true;
        } catch (VerificationException e) {
            new Notification(context, errorTitle, e.getMessage()).show();
            // The exception carries the component that failed the check, so focus returns to that
            // field for correction.
            e.getComponent().requestFocus();
            return false;
        }
    }

    private void initTexts() {
        userLabel.setText(new StringResource(context, userLabelText).toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).toString());
        header.setTexts((new StringResource(context, nameLabelText).toString()),
        		 (new StringResource(context, descriptionText).toString()));
    }

    private void layoutFields() {
        // The cast relies on the constructor having passed a StandardPanel as the body.
        StandardPanel body = (StandardPanel) this.body;
        body.addTextField(userLabel, userField);
        body.addTextField(passwordLabel, passwordField);
        body.finish();
    }

    /**
     * Width, in columns, of both the user field and the password field.
     */
    private static final int columns = 20;
    private static final String descriptionText = decodeChars(xorChars(""));
    private static final String nameLabelText;
    private static final String userLabelText;
    private static final String passwordLabelText;
    private static final String errorTitle;
    private static final String emptyFieldMessage;

    private final JLabel userLabel = new MarkedLabel();
    private final JTextField userField = new JTextField(columns);
    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(columns);
    
    // Prepares an obfuscated string constant for decoding.
    private static char[] xorChars(String x) {
      char[] s = x.toCharArray();
      if (s.length == 1) {
        s[0] ^= 0x7c;
      }
      return s;
    }
    
    // Decodes an obfuscated string constant with a repeating five-value key.
    private static final String decodeChars(char[] s) {
      int[] xor = {5, 68, 54, 60, 124};
      for (int i = 0; i < s.length; i++) {
        // The key index wraps with i % 5; the array is changed in place and the result is
        // interned.
        s[i] ^= xor[i % xor.length];
      }
      return new String(s).intern();
    }

    static {
      nameLabelText = decodeChars(xorChars(""));
      passwordLabelText = decodeChars(xorChars(""));
      userLabelText = decodeChars(xorChars(""));
      errorTitle = decodeChars(xorChars(""));
      emptyFieldMessage = decodeChars(xorChars(""));
   }
}
