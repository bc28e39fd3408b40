/*
 * A wizard-style panel with a label and a single text field, used as the body of an input dialog.
 * The first constructor sets the header and label texts from resource keys and lays out the body
 * with MigLayout. The second constructor also pre-fills the field. getValue returns the text only
 * when isCorrect passes. On failure, isCorrect shows a notification and moves focus to the failing
 * component.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.inet.mft.management.client.gui.WizardStepPanel;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.MarkedLabel;
import com.elrorio.util.gui.tools.UIAssert;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.VerificationException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

final class InputDialogPanel extends WizardStepPanel {

    private final JLabel messageLabel = new MarkedLabel();

    private final JTextField inputField = new JTextField();

    /**
     * Keys: 0 and 1 are the MigLayout column and row constraints, 2 is the field's add constraint,
     * 3 is the header title and toString text, 4 is the header subtitle, 5 is the label text, 6 is
     * the notification title, and 7 is the message passed to UIAssert.notEmpty.
     */
    private static final String[] str = { decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")),
            decodeChars(xorChars("")), decodeChars(xorChars("")) };

    public InputDialogPanel(EventContext context) {
        super(context, new JPanel());
        initLabels();
        layoutComponents();
    }

    /**
     * The text is set after this(context), so the labels and layout already exist.
     */
    public InputDialogPanel(EventContext context, String value) {
        this(context);
        inputField.setText(value);
    }

	/**
	 * Returns null when validation fails. Calling it triggers isCorrect's notification and focus
	 * change in that case.
	 */
	public String getValue() {
        return isCorrect() ? inputField.getText() : null;
    }

    /**
     * UIAssert.notEmpty does the check. A VerificationException it throws becomes a notification
     * with its message, focus goes to the component it carries, and false is returned.
     */
    public boolean isCorrect() {
        try {
            UIAssert.notEmpty(inputField, str[7]);
            return true;
        } catch (VerificationException e) {
            new Notification(context, str[6], e.getMessage()).show();
            e.getComponent().requestFocus();
            return false;
        }
    }

    public String toString() {
        return new StringResource(context, str[3]).toString();
    }

    private void initLabels() {
        messageLabel.setText(new StringResource(context, str[5]).toString());
        header.setTexts(new StringResource(context, str[3]).toString(), new StringResource(
                context, str[4])
                .toString());
    }

    private void layoutComponents() {
        // Column and row constraints come from str[0] and str[1]. The label is added before the
        // field so it comes first in the layout.
        body.setLayout(new MigLayout("", str[0], str[1]));
        body.add(messageLabel);
        body.add(inputField, str[2]);
    }
    private static char[] xorChars(String in) {
        char[] charArray = in.toCharArray();
        if (charArray.length == 1)
            charArray[0] = (char) (charArray[0] ^ 18);
        return charArray;
    }
    /**
     * Each character is XORed in place with one of five constants chosen by its index modulo 5,
     * and the result is interned.
     */
    private static String decodeChars(final char[] decodeChars) {
        final int size = decodeChars.length;
        char[] array = decodeChars;
        for (int i = 0; i < size; i++) {
            array[i] = (char) (array[i] ^ ((i % 5 == 2) ? 37 : ((i % 5 == 0) ? 30 : ((i % 5 == 1) ? 72 : ((i % 5 == 3) ? 26 : 18)))));
        }
        return new String(array).intern();
    }
}
