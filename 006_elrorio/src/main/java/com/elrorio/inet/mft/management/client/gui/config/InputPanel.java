/*
 * Single-field form that collects one string for the row add and edit dialogs. Both constructors
 * set the header texts and lay out a label and a text field with MigLayout. The two-argument form
 * also prefills the field. getValue calls isCorrect, which requires non-empty text and otherwise
 * shows a notification, moves focus to the field and makes getValue return null.
 */
package com.elrorio.inet.mft.management.client.gui.config;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.VerificationException;
import com.elrorio.util.resources.StringResource;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class InputPanel extends WizardStepPanel {

    private final JLabel label = new MarkedLabel();
    private final JTextField textField = new JTextField();

    /**
     * Holds eight decoded values. Indexes 0 to 2 are layout constraints, 3 and 4 are the header
     * title and info, 5 is the label text, and 6 and 7 are the notification title and the
     * empty-field message.
     */
    private static final String[] strings = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))
    };

    public InputPanel(EventContext context) {
        super(context, new JPanel());
        initText();
        layoutComponents();
    }

    /**
     * Delegates first, so the text and layout are set up before the default text is placed in the
     * field.
     */
    public InputPanel(EventContext context, String defaultValue) {
        this(context);
        textField.setText(defaultValue);
    }

    /**
     * Returns null for empty input after isCorrect has already notified the user. Callers get
     * null, not an exception.
     */
    public String getValue() {
        return isCorrect()
                ? textField.getText()
                : null;
    }

    /**
     * UIAssert.notEmpty throws VerificationException on empty text. The exception carries both the
     * message shown and the component that receives focus.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(textField, strings[7]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, strings[6], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    /**
     * Uses the same resource as the header title, so the panel's name matches its header.
     */
    public String toString() {
        return new StringResource(context, strings[3]).toString();
    }

    private void initText() {
        label.setText(new StringResource(context, strings[5]).toString());
        String title = new StringResource(context, strings[3]).toString();
        String info = new StringResource(context, strings[4]).toString();
        // formPanel and contentPanel are inherited from WizardStepPanel.
        formPanel.setHeader(title, info);
    }

    private void layoutComponents() {
        // Layout constraints are empty. Column constraints come from index 1 and row constraints
        // from index 0.
        contentPanel.setLayout(new MigLayout("", strings[1], strings[0]));
        contentPanel.add(label);
        // Only the text field gets the constraint at index 2. The label is added without one.
        contentPanel.add(textField, strings[2]);
    }

    /**
     * XORs a one-character input with a fixed key. Any other length is returned unchanged.
     */
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '%';
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by index mod 5, then interns the
     * result.
     */
    private static String decodeString(char[] array) {
        for (int i = 0, arrayLength = array.length; i < arrayLength; i++) {
            array[i] ^= i % 5 == 0
                    ? 27
                    : i % 5 == 1
                    ? 125
                    : i % 5 == 2
                    ? 51
                    : i % 5 == 3
                    ? 29
                    : '%';
        }
        return new String(array).intern();
    }
}
