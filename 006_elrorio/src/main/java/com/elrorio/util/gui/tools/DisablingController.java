/*
 * Enables its components exactly while the button is unselected. It sets that state once at
 * construction and again on each change event. It does not register itself, so the caller must add
 * it with addChangeListener.
 */
package com.elrorio.util.gui.tools;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Disables components while a check box is selected (added by the caller as the box's change listener).
 */
public class DisablingController implements ChangeListener {

    private final AbstractButton button;

    private final JComponent[] components;

    public DisablingController(AbstractButton button, JComponent... components) {
        this.button = button;
        this.components = components;
        // The initial sync makes the components match the button before any change arrives.
        update();
    }

    public DisablingController(AbstractButton button, JComponent[] components, JComponent... more) {
        // The extra components are appended after the array. For example, arrays of 2 and 1
        // components give 3 in that order.
        this(button, join(components, more));
    }

    public void stateChanged(ChangeEvent e) {
        // Button change events also come on rollover and press, but update only re-applies the
        // same enabled state, so repeats are harmless.
        update();
    }

    private void update() {
        boolean enabled = !button.isSelected();
        for (int i = 0; i < components.length; i++)
            components[i].setEnabled(enabled);
    }

    private static JComponent[] join(JComponent[] a, JComponent[] b) {
        JComponent[] all = new JComponent[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
