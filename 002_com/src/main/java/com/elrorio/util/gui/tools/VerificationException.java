package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.windows.MessageDialog;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class VerificationException extends Exception {

    /** Component which is verified. */
    private final JComponent component;
    public static boolean enabledFlag;

    /**
     * Creates <code>VerificationException</code> with the specified component.
     * @param component component which is verified, must not be <b>null</b>.
     */
    public VerificationException(JComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    /**
     * Creates <code>VerificationException</code> with specified description and component.
     * @param component component which is verified.
     * @param message description of verification problem.
     */
    public VerificationException(JComponent component, String message) {
        super(message);
        this.component = component;
    }

    /**
     * Gets reference to the component which is verified.
     * @return the reference to the component, <b>null</b> if component is not initialized.
     */
    public JComponent getComponent() {
        return component;
    }

    /**
     * Shows dialog with description of the verification problem.
     * <p>It also requests focus to the component which causes the problem.
     * @param title <code>String</code> representation of the title.
     */
    public void showError(String title) {
        MessageDialog.showError(SwingUtilities.getWindowAncestor(component), title, getMessage());
        component.requestFocusInWindow();
    }

    /**
     * Sets focus to the component which causes the problem.
     */
    public void setFocusToComponent() {
        component.requestFocus();
    }
}
