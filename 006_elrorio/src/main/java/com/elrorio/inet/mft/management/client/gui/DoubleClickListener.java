/*
 * Treats a mouse click with a count of two or more as pressing OK on the owning
 * ListSelectionDialog.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener extends MouseAdapter {
    DoubleClickListener(ListSelectionDialog dialog) {
        owner = dialog;
    }

    public void mouseClicked(MouseEvent event) {
        // The test uses >= 2, so triple and later clicks also confirm.
        if (event.getClickCount() >= 2)
            ListSelectionDialog.pressOk(owner);
    }

    private final ListSelectionDialog owner;
}
