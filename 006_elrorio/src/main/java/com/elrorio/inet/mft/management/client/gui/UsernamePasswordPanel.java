/*
 * Wizard step that collects a username and a password in two 20-column fields on a StandardPanel.
 * The constructor sets the label texts and the form header from StringResource lookups, then adds
 * the fields to the content panel. isCorrect requires only a non-empty username and shows a
 * notification when the check fails. getUsername and getPassword read the current field contents.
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

class UsernamePasswordPanel extends WizardStepPanel
{

    private static final String headerTitleKey;
    private static final String headerTextKey;
    /**
     * These two keys are used as text directly by Notification and UIAssert, not resolved through
     * StringResource like the label and header keys.
     */
    private static final String errorTitleKey = decodeString(toXorChars(""));
    private static final String errorMessageKey = decodeString(toXorChars(""));
    private static final String usernameLabelKey;
    private static final String passwordLabelKey;
    private static final int fieldColumns = 20;
    private final JLabel usernameLabel;
    private final JTextField usernameField;
    private final JLabel passwordLabel;
    private final JPasswordField passwordField;

    public UsernamePasswordPanel(EventContext context)
    {
        super(context, new StandardPanel());
        usernameLabel = new MarkedLabel();
        usernameField = new JTextField(20);
        passwordLabel = new JLabel();
        passwordField = new JPasswordField(20);
        initLabels();
        layoutFields();
    }

    public boolean isCorrect()
    {
        try
        {
            // Only the username is checked, so an empty password passes. On failure, focus returns
            // to the username field.
            UIAssert.notEmpty(usernameField, errorMessageKey);
        }
        catch(VerificationException e)
        {
            (new Notification(context, errorTitleKey, e.getMessage())).show();
            e.getComponent().requestFocus();
            return false;
        }
        return true;
    }

    public String getUsername()
    {
        return usernameField.getText();
    }

    public String getPassword()
    {
        // Builds a new String from the field's char array on every call.
        return new String(passwordField.getPassword());
    }

    private void initLabels()
    {
        usernameLabel.setText((new StringResource(context, usernameLabelKey)).toString());
        passwordLabel.setText((new StringResource(context, passwordLabelKey)).toString());
        formPanel.setHeader((new StringResource(context, headerTitleKey)).toString(), (new StringResource(context, headerTextKey)).toString());
    }

    private void layoutFields()
    {
        // The cast assumes contentPanel is the StandardPanel given to super. finish runs after
        // both fields are added.
        StandardPanel content = (StandardPanel)contentPanel;
        content.addTextField(usernameLabel, usernameField);
        content.addTextField(passwordLabel, passwordField);
        content.finish();
    }

    private static char[] toXorChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 56;
        return chars;
    }

    /**
     * Index-modulo-5 XOR scheme with this class's keys, applied in place and interned.
     */
    private static String decodeString(char chars[])
    {
        for(int i = 0; i < chars.length; i++)
        {
            switch(i % 5)
            {
            case 1: // '\001'
                chars[i] ^= 65;
                break;

            case 2: // '\002'
                chars[i] ^= 22;
                break;

            case 3: // '\003'
                chars[i] ^= 24;
                break;

            case 4: // '\004'
                chars[i] ^= 56;
                break;

            default:
                chars[i] ^= 76;
                break;
            }
        }

        return (new String(chars)).intern();
    }

    /**
     * Fills the keys left blank in their declarations; the assignments are independent of one
     * another.
     */
    static 
    {
        usernameLabelKey = decodeString(toXorChars(""));
        passwordLabelKey = decodeString(toXorChars(""));
        headerTextKey = decodeString(toXorChars(""));
        headerTitleKey = decodeString(toXorChars(""));
    }
}
