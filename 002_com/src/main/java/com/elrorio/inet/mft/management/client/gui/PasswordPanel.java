/*
 * Wizard step that asks for a password twice for one user and checks that both entries match. The
 * constructor builds two labelled JPasswordField rows; initialize sets the label texts from string
 * resources, and layoutFields then places both rows on the StandardPanel given to the superclass
 * as body. isCorrect is the validation hook: on a mismatch it shows a notification and moves
 * focus. getPassword returns what was typed in the first field, while getStoredPassword and
 * toString return the values given to the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.StandardPanel;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

public final class PasswordPanel extends WizardStepPanel {

    /**
     * Resource keys decoded once in the static block below and shared by every instance.
     */
    protected static final String userLabelText;
    protected static final String confirmLabelText;
    protected static final String errorTitle;
    protected static final String mismatchMessage = decode(xorChars(""));

    /**
     * Column width used for both password fields so the two rows line up.
     */
    protected static final int fieldColumns = 15;

    private final EventContext eventContext;
    private final JLabel userLabel;
    private final JLabel confirmLabel;
    private final JPasswordField passwordField;
    private final JPasswordField confirmField;
    /**
     * Returned by toString, so this is the text shown wherever the panel is rendered as a string.
     */
    private final String username;
    /**
     * Kept as given at construction; isCorrect compares only the two typed fields, never this
     * value.
     */
    private final String storedPassword;

    static {
        userLabelText = decode(xorChars(""));
        errorTitle = decode(xorChars(""));
        confirmLabelText = decode(xorChars(""));
    }

    /**
     * Only context is checked for null, so username and password may be null. Labels get their
     * text in initialize before layoutFields adds them to the panel.
     */
    public PasswordPanel(EventContext context, String username, String password) {
        super(context, new StandardPanel());

        Assert.notNull(context);
        this.eventContext = context;
        this.userLabel = new MarkedLabel();
        this.passwordField = new JPasswordField(fieldColumns);
        this.confirmLabel = new MarkedLabel();
        this.confirmField = new JPasswordField(fieldColumns);
        this.username = username;
        this.storedPassword = password;

        initialize();
        layoutFields();
    }

    /**
     * JPasswordField hands back a new array on each call, so a caller may clear it without
     * affecting the field.
     */
    public char[] getPassword() {
        return passwordField.getPassword();
    }

    /**
     * Arrays.equals compares char by char, so "abc" against "abd" fails, while two empty fields
     * match and return true. On failure, focus goes to the component carried by the
     * VerificationException, and the step reports false.
     */
    public boolean isCorrect() {
        try {
            UIAssert.isTrue(Arrays.equals(getPassword(), confirmField.getPassword()), passwordField, mismatchMessage);
            return true;
        } catch (VerificationException e) {
            new Notification(eventContext, errorTitle, e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String getStoredPassword() {
        return storedPassword;
    }

    public String toString() {
        return username;
    }
    
    private void initialize() {
        userLabel.setText(new StringResource(eventContext, userLabelText).toString());
        confirmLabel.setText(new StringResource(eventContext, confirmLabelText).toString());
        TitleRegistry.register(username, storedPassword);
    }

    private void layoutFields() {
        // The cast requires body to be the StandardPanel passed to the superclass in the
        // constructor. finish is called only after both rows have been added.
        StandardPanel panel = (StandardPanel) body;
        panel.addTextField(userLabel, passwordField);
        panel.addTextField(confirmLabel, confirmField);
        panel.finish();
    }

    /**
     * A one-character array has its char XORed with 38; any other length is returned untouched.
     */
    private static char[] xorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            char[] first = chars;
            first[0] = (char) (first[0] ^ 38);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with a key picked by index modulo 5 from 65, 113, 77, 18 and 38.
     * For example, index 4 uses 38 and index 5 wraps back to 65. The string is returned interned.
     */
    private static String decode(char[] chars) {
        char key;
        char[] buffer = chars;
        int length = buffer.length;
        for (int i = 0; i < length; ++i) {
            char[] target = buffer;
            int index = i;
            int value = target[index];
            switch (i % 5) {
                case 0: {
                    key = 65;
                    break;
                }
                case 1: {
                    key = 113;
                    break;
                }
                case 2: {
                    key = 77;
                    break;
                }
                case 3: {
                    key = 18;
                    break;
                }
                default: {
                    key = 38;
                }
            }
            target[index] = (char) (value ^ key);
        }
        return new String(buffer).intern();
    }
}
