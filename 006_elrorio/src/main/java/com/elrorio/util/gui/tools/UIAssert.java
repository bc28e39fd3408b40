package com.elrorio.util.gui.tools;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Checks of user input; each throws a VerificationException naming the component and the message key.
 */
public final class UIAssert {

    private UIAssert() {
    }

    /** The field must hold some text other than blanks. */
    public static void notEmpty(JTextComponent field, String messageKey) throws VerificationException {
        String text = field.getText();
        // Only whitespace counts as empty, e.g. "  " fails while " a " passes.
        if (text == null || text.trim().length() == 0)
            throw new VerificationException(field, messageKey);
    }

    /**
     * Fails when the condition is false, naming the component the message belongs to.
     */
    public static void isTrue(boolean condition, JComponent component, String messageKey) throws VerificationException {
        if (!condition)
            throw new VerificationException(component, messageKey);
    }
}
