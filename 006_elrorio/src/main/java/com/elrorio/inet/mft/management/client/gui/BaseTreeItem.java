/*
 * Collects title and description pairs and lays them out as a vertical GridBagLayout list, but
 * only when update is called; addItem alone changes nothing on screen. toString returns the name,
 * which a JTree's default renderer displays for the node.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.tools.UITools;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The page of a navigation tree node that groups other nodes: a list of the sub-pages, each with its description.
 */
public class BaseTreeItem extends ContextPanel {

    private final String name;

    private final List items = new ArrayList();

    public BaseTreeItem(EventContext context, String name) {
        super(context, new GridBagLayout());
        this.name = name;
        setBorder(UITools.createRecommendedBorder());
    }

    public void addItem(String title, String description) {
        items.add(new String[] {title, description});
    }

    /** Lays out the items added. */
    public void update() {
        // Clears earlier labels so that a repeated update rebuilds the list instead of adding
        // duplicates.
        removeAll();
        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.get(i);
            JLabel title = new JLabel(item[0]);
            title.setFont(title.getFont().deriveFont(Font.BOLD));
            // Item i takes two rows: the title at row 2i and the description at row 2i+1, indented
            // 12 pixels. For example, the third item (i = 2) uses rows 4 and 5.
            add(title, constraints(2 * i, 0));
            add(new JLabel(item[1]), constraints(2 * i + 1, 12));
        }
        // An empty panel below the last row takes all extra height (weighty 1), which keeps the
        // list at the top.
        GridBagConstraints filler = constraints(2 * items.size(), 0);
        filler.weighty = 1.0;
        add(new JPanel(), filler);
        revalidate();
    }

    public String toString() {
        return name;
    }

    private static GridBagConstraints constraints(int row, int indent) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        // Row 0 gets no top gap; every later row gets 5 pixels above it.
        c.insets = new Insets(row == 0 ? 0 : 5, indent, 0, 0);
        return c;
    }
}
