package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import javax.swing.JFrame;

/**
 * Shows the main window once the application has started (run on its own thread by MainFrame).
 */
final class ShowFrameTask implements Runnable {

    private final JFrame frame;

    ShowFrameTask(JFrame frame) {
        // A null frame fails here at construction rather than later when the task runs.
        Assert.notNull(frame);
        this.frame = frame;
    }

    public void run() {
        frame.setVisible(true);
    }
}
