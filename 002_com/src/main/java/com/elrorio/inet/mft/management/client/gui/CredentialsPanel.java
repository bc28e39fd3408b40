/*
 * A wizard step that collects a username and a password in a two-row form, with its header and
 * field labels resolved from string resources through the event context. The constructor creates
 * the widgets, then initLabels sets their texts and initLayout places them in the StandardPanel
 * handed to the superclass as the body. isCorrect requires only a non-empty username, so an empty
 * password passes. Callers read the entered values through getUsername and getPassword.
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

class CredentialsPanel extends WizardStepPanel {

    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    private static final String usernameFieldName = decodeChars(toXorChars(""));
    private static final String groupTitle = decodeChars(toXorChars(""));
    private static final String groupDescription = decodeChars(toXorChars(""));
    private static final String usernameLabelText = decodeChars(toXorChars(""));
    private static final String passwordLabelText = decodeChars(toXorChars(""));
    private static final String errorTitle = decodeChars(toXorChars(""));

    private static final int fieldColumns = 20;

    public CredentialsPanel(EventContext context) {
        super(context, new StandardPanel());
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(fieldColumns);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(fieldColumns);

        initLabels();
        initLayout();
    }

    /**
     * Returns true when the username check passes. On a VerificationException it shows a
     * notification with the exception message, moves focus to the component the exception names,
     * and returns false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(usernameField, usernameFieldName);
            return true;
        } catch (VerificationException exception) {
            Notification notification = new Notification(context,
                errorTitle, exception.getMessage());
            notification.show();
            exception.getComponent().requestFocus();
            return false;
        }
    }

    public String getUsername() {
        return usernameField.getText();
    }

    public String getPassword() {
        // Builds a new String from the field's char array on every call.
        return new String(passwordField.getPassword());
    }

    private void initLabels() {
        usernameLabel.setText(new StringResource(context, usernameLabelText).
                              toString());
        passwordLabel.setText(new StringResource(context, passwordLabelText).
                              toString());
        header.setTitleAndDescription(
            new StringResource(context, groupTitle).toString(),
            new StringResource(context, groupDescription).toString());
    }

    private void initLayout() {
        // The cast holds because the constructor passes a StandardPanel to the superclass as the
        // body.
        StandardPanel panel = (StandardPanel) body;
        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);
        // finish runs only after both rows have been added.
        panel.finish();
    }

    /**
     * Turns the text into a char array; only a one-character input has that character XORed with a
     * fixed constant.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 70;
        return chars;
    }

    /**
     * XORs each character in place with a short key, cycling the key by index modulo its length,
     * then returns the interned result.
     */
    private static String decodeChars(char[] enc) {
        char[] key = {43, 't', '"', 43, 'F'};
        for (int ii = 0, kii = 0, len = enc.length; ii < len; ii++, kii++)
            enc[ii] ^= key[kii % key.length];
        return new String(enc).intern();
    }
}
