package com.sun.sunscreen.efs.internal.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Panel;

/**
 * A panel of tabs: add(title, page) puts a tab button for the page in the row on top; pressing it
 * shows that page. The first page added shows first.
 */
public class TabPanel extends Panel {

    private final Panel tabs = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    private final CardLayout cards = new CardLayout();
    private final Panel pages = new Panel(cards);

    public TabPanel() {
        setLayout(new BorderLayout());
        // Through super, so the tab row and page area are not taken as tab pages; add(String,
        // Component) here replaces Container's named add.
        super.add(tabs, BorderLayout.NORTH);
        super.add(pages, BorderLayout.CENTER);
    }

    public Component add(String title, Component page) {
        Button tab = new Button(title);
        // The title is also the page's card name, so tab titles should differ.
        tab.addActionListener(e -> cards.show(pages, title));
        tabs.add(tab);
        pages.add(page, title);
        return page;
    }
}
