package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A page of a dialog or wizard: a header with a title and a description over the page's content panel.
 */
public class BasePanel extends ContextPanel {

    protected final JComponent contentPanel;

    protected final Header formPanel = new Header();

    public BasePanel(EventContext context, JComponent contentPanel) {
        super(context, new BorderLayout(0, 12));
        this.contentPanel = contentPanel;
        setBorder(UITools.createRecommendedBorder());
        add(formPanel, BorderLayout.NORTH);
        add(contentPanel, BorderLayout.CENTER);
    }

    /** The title (bold) and the description above the content. */
    public static class Header extends JPanel {

        private final JLabel title = new JLabel();

        private final JLabel description = new JLabel();

        Header() {
            super(new BorderLayout(0, 5));
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            add(title, BorderLayout.NORTH);
            add(description, BorderLayout.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        }

        public void setHeader(String title, String description) {
            this.title.setText(title);
            this.description.setText(description);
        }

        public void setTitleAndDescription(String title, String description) {
            setHeader(title, description);
        }
    }
}
