/*
 * Wizard step that collects a username and a password. The constructor sets the label texts and
 * header from string resources, then adds both fields to the StandardPanel it passed to the
 * superclass and calls finish. isCorrect only requires a non-empty username; an empty password is
 * accepted. getUsername and getPassword read the fields at call time.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

class LoginPanel extends WizardStepPanel
{

    private static final String dialogTitleKey = decodeString(toXorChars(""));
    private static final String dialogMessageKey = decodeString(toXorChars(""));
    private static final String usernameLabelKey = decodeString(toXorChars(""));
    private static final String passwordLabelKey = decodeString(toXorChars(""));
    private static final String errorTitleKey = decodeString(toXorChars(""));
    private static final String emptyUsernameMessageKey = decodeString(toXorChars(""));
    /**
     * Width, in columns, shared by both text fields.
     */
    private static final int FIELD_COLUMNS = 20;


    private final JLabel usernameLabel = new MarkedLabel();
    private final JTextField usernameField = new JTextField(FIELD_COLUMNS);

    private final JLabel passwordLabel = new JLabel();
    private final JPasswordField passwordField = new JPasswordField(FIELD_COLUMNS);


    public LoginPanel(EventContext context)
    {
        super(context, new StandardPanel());

        initLabels();

        layoutComponents();
    }

    public String getUsername()
    {
        return usernameField.getText();
    }

    public String getPassword()
    {
        // Builds a new String from the password field's char array on each call.
        return new String(passwordField.getPassword());
    }

    public boolean isCorrect()
    {
        try
        {
            // On an empty username, a notification titled by errorTitleKey is shown and focus
            // returns to the username field.
            UIAssert.notEmpty(
                usernameField,
                new StringResource(context, emptyUsernameMessageKey).toString()
            );

            return true;
        }
        catch (VerificationException e)
        {
            new Notification(context, errorTitleKey, e.getMessage()).show();
            e.getComponent().requestFocus();
        }

        return false;
    }

    private void initLabels()
    {
        usernameLabel.setText(
            new StringResource(context, usernameLabelKey).toString()
        );

        passwordLabel.setText(
            new StringResource(context, passwordLabelKey).toString()
        );

        // formPanel is inherited from WizardStepPanel; the title and message keys fill its header.
        formPanel.setHeader(
            new StringResource(context, dialogTitleKey).toString(),
            new StringResource(context, dialogMessageKey).toString()
        );
    }

    private void layoutComponents()
    {
        // The cast holds because the constructor passed a StandardPanel to super as the content
        // panel.
        StandardPanel panel = (StandardPanel)contentPanel;

        panel.addTextField(usernameLabel, usernameField);
        panel.addTextField(passwordLabel, passwordField);

        // finish is called only after every field has been added.
        panel.finish();
    }

    // First step of decoding an obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 68;
        }

        return chars;
    }

    // Second step: XORs the characters with a repeating five-value key.
    private static String decodeString(char[] s) {
        // Keys 48, 93, 110, 86 and 68 by index mod 5; a one-character input is first XORed with 68
        // in toXorChars.
        for (int i = 0, length = s.length; i < length; i++) {
            s[i] ^= ((i % 5 == 0) ? 48 :
                (i % 5 == 1) ? 93 :
                (i % 5 == 2) ? 110 :
                (i % 5 == 3) ? 86 : 68);
        }
        return new String(s).intern();
    }
}
