/*
 * Registers itself as the button's item listener. It enables the components only while the button
 * is both selected and enabled, and runs update once at construction.
 */
package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Keeps components enabled while a check box is selected and disabled while it is not.
 */
public class EnablingController implements ItemListener {

    private final AbstractButton button;

    private final JComponent[] components;

    public EnablingController(AbstractButton button, JComponent... components) {
        this.button = button;
        this.components = components;
        button.addItemListener(this);
        update();
    }

    public void itemStateChanged(ItemEvent e) {
        update();
    }

    protected void update() {
        // A disabled button disables the components even when selected. A change of the button's
        // enabled state alone fires no item event, so update must be called then.
        boolean enabled = button.isSelected() && button.isEnabled();
        for (int i = 0; i < components.length; i++)
            components[i].setEnabled(enabled);
    }
}
