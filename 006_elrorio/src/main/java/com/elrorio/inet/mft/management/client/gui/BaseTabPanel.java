package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

/**
 * A view made of tabs (a node of the navigation tree).
 */
public class BaseTabPanel extends ContextPanel {

    public static int count;

    /**
     * Subclasses add their tabs here; the pane fills the whole panel.
     */
    protected final JTabbedPane tabs = new JTabbedPane();

    public BaseTabPanel(EventContext context) {
        super(context, new BorderLayout());
        add(tabs, BorderLayout.CENTER);
    }
}
