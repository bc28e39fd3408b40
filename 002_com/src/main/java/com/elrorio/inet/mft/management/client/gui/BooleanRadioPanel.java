/*
 * Wraps a true/false radio-button pair in a plain JPanel and exposes it as a ValueEditor that
 * exchanges Boolean values. The constructor is private, so instances can be made only from within
 * this class.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class BooleanRadioPanel implements ValueEditor {

    private final JPanel panel;
    private final JRadioButton trueButton;
    private final JRadioButton falseButton;

    private BooleanRadioPanel() {
        panel = new JPanel();
        trueButton = new JRadioButton(Boolean.TRUE.toString());
        falseButton = new JRadioButton(Boolean.FALSE.toString());

        final ButtonGroup bg = new ButtonGroup();
        bg.add(trueButton);
        bg.add(falseButton);

        panel.add(trueButton);
        panel.add(falseButton);
    }

    public Object getValue() {
        return trueButton.isSelected() ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setValue(Object value) {
        // The value must be a non-null Boolean; anything else throws ClassCastException or
        // NullPointerException.
        if (((Boolean) value).booleanValue()) {
            trueButton.setSelected(true);
            if (!PropertyPanel.tracing)
                return;
        }

        falseButton.setSelected(true);
    }

    public JComponent getComponent() {
        return panel;
    }

}
