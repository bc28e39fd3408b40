package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * Listener for radio button changes.
 *
 */
class RadioButtonListener implements ActionListener {

    private final FileSourcePanel panel;

    /**
     * Creates RadioButtonListener.
     *
     * @param panel Panel where radio button lives
     */
    RadioButtonListener(FileSourcePanel panel) {
        this.panel = panel;
    }

    /**
     * Handles radio button events.
     *
     * @param e Action information
     */
    public void actionPerformed(ActionEvent e) {
        FileSourcePanel.updateEnabledStateOf(panel, (JRadioButton) e.getSource());
    }

}
