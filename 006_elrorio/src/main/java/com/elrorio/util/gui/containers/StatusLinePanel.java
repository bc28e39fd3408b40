/*
 * Binds itself to StatusEvent in its context when built, and shows each event's message in its
 * single label.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;

import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The status line: shows the message of the last StatusEvent.
 */
public class StatusLinePanel extends ContextPanel implements StatusEvent.Handler {

    /**
     * The single space gives the label a text line's height before any message arrives.
     */
    private final JLabel label = new JLabel(" ");

    public StatusLinePanel(EventContext context, LayoutManager layout) {
        super(context, layout);
        add(label);
        context.bind(StatusEvent.class, this);
    }

    public void handle(final StatusEvent event) {
        // The label is changed on the Swing event dispatch thread, whatever thread fired the
        // event.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                label.setText(event.getMessage());
            }
        });
    }
}
