package com.sun.sunscreen.efs.internal.gui;

import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * Base window of the SunScreen editors. It answers the window events an editor leaves alone, so
 * an editor registered as its own WindowListener writes only windowClosing.
 */
public class SunScreenFrame extends Frame {

    public SunScreenFrame(String title) {
        super(title);
    }

    /**
     * Frame does not implement WindowListener; a subclass that declares it gets these empty
     * bodies.
     */
    public void windowOpened(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }
}
