/*
 * Routes the frame's window-closing event to a QuitAction built on the frame's context, handing
 * that action a null event.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {
    private final MainFrame owner;

    WindowCloseAdapter(MainFrame owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent e) {
        new QuitAction(MainFrame.getContext(owner)).actionPerformed(null);
    }
}
