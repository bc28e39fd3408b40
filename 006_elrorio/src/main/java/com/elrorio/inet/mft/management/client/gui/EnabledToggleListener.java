/*
 * Keeps the owner panel's file-size spinner enabled only while the panel's size radio button is
 * selected, and checks this again on every change event it receives.
 */
package com.elrorio.inet.mft.management.client.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class EnabledToggleListener implements ChangeListener {
    
    private final FileLogServicePanel owner;
    
    EnabledToggleListener(FileLogServicePanel owner) {
        this.owner = owner;
    }

    public void stateChanged(ChangeEvent e) {
        FileLogServicePanel.getFileSizeSpinner(owner).setEnabled(
            FileLogServicePanel.getSizeRadioButton(owner).isSelected()
        );
    }
}
