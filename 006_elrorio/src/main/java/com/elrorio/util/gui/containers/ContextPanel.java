package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;

import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel that knows the event context of the client it is shown in.
 */
public class ContextPanel extends JPanel {

    /**
     * Subclasses bind handlers on it, so it must not be null for those.
     */
    protected final EventContext context;

    public ContextPanel(EventContext context) {
        // FlowLayout is also JPanel's default layout.
        this(context, new FlowLayout());
    }

    public ContextPanel(EventContext context, LayoutManager layout) {
        super(layout);
        this.context = context;
    }

    public EventContext getContext() {
        return context;
    }
}
