package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Enables FileLogServicePanel's file size field while rotation by size is chosen.
 */
class StrategyChangeListener implements ChangeListener {
    private final FileLogServicePanel owner;

    StrategyChangeListener(FileLogServicePanel panel) {
        owner = panel;
    }

    public void stateChanged(ChangeEvent e) {
        FileLogServicePanel.getFileSizeSpinner(owner).setEnabled(FileLogServicePanel.getSizeRadioButton(owner).isSelected());
    }
}
