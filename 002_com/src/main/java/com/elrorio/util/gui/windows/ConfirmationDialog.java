/*
 * Static helpers that ask the user to confirm something and report refusal by throwing
 * CancelledException, so the caller's next line runs only after approval. Each public variant
 * picks a message type (question, warning or error) and an option set (OK/Cancel or Yes/No). It
 * then passes these to confirm together with the matching approving answer.
 */
package com.elrorio.util.gui.windows;

import javax.swing.JOptionPane;

public class ConfirmationDialog {

    public static void confirmOkCancelQuestion(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.QUESTION_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoQuestion(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.QUESTION_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    public static void confirmOkCancelWarning(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.WARNING_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoWarning(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.WARNING_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    public static void confirmOkCancelError(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.ERROR_MESSAGE, message, JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_OPTION);
    }

    public static void confirmYesNoError(String title, String message) throws CancelledException {
        confirm(title, JOptionPane.ERROR_MESSAGE, message, JOptionPane.YES_NO_OPTION, JOptionPane.YES_OPTION);
    }

    /**
     * Any answer other than correctAnswer throws, including closing the window. Example: a Yes/No
     * dialog answered No returns NO_OPTION, which is not YES_OPTION, so CancelledException is
     * thrown.
     */
    public static void confirm(String title, int messageType, String message, int optionType, int correctAnswer) throws CancelledException {
        // With a null parent, JOptionPane uses a default frame and the dialog has no owner window.
        int answer = JOptionPane.showConfirmDialog(null, message, title, optionType, messageType);
        if (answer != correctAnswer) throw new CancelledException();
    }

    /**
     * Private so the class cannot be instantiated; it only holds static methods.
     */
    private ConfirmationDialog() {
    }
}
