/*
 * Splits a Tree of components on the left from a CardLayout panel on the right. Each added
 * component becomes both a tree node and a card named by its identity hash code. Selecting a node
 * makes valueChanged show the matching card. The root component is the tree's root object and its
 * first card. ItemRenderer takes the node text and icon from components that implement TreeItem.
 */
package com.elrorio.util.gui.containers;

import com.elrorio.util.gui.tools.TreeItem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree of views on the left; the view of the selected node is shown on the right.
 * Each view is a component; a TreeItem gives its node text and icon.
 */
public class TreeNavigationPane extends JPanel implements TreeSelectionListener {

    private final Tree tree;

    private final JPanel cards = new JPanel(new CardLayout());

    private final Component root;

    public TreeNavigationPane(Component root) {
        super(new BorderLayout());
        this.root = root;
        // The tree holds the components themselves as node objects, which is why
        // getSelectedComponent can cast the selection back to Component.
        tree = new Tree(root);
        tree.setCellRenderer(new ItemRenderer());
        tree.addTreeSelectionListener(this);
        // The root's card must exist before setSelectionRow(0) below makes valueChanged show it.
        addCard(root);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), cards);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        // Row 0 is the root. Selecting it fires valueChanged, so the root view is shown first.
        tree.setSelectionRow(0);
    }

    public Component getRootComponent() {
        return root;
    }

    /** Adds child under parent; a null child (a view the domain lacks) is left out. */
    public void addComponent(Component parent, Component child) {
        if (child == null) return;
        addCard(child);
        // A parent not in the tree puts the child under the root, as Tree.addObject does.
        tree.addObject(parent, child);
    }

    public void removeComponent(Component component) {
        if (component == null) return;
        tree.removeObject(component);
        // Both the node and its card go. Cards of child views under the removed node stay in the
        // card panel.
        cards.remove(component);
    }

    public Component getSelectedComponent() {
        return (Component) tree.getSelectedObject();
    }

    public void setSelectedComponent(Component component) {
        tree.selectObject(component);
    }

    public Tree getTree() {
        return tree;
    }

    public void valueChanged(TreeSelectionEvent e) {
        Component selected = getSelectedComponent();
        // The selection is null when it is cleared, and then the last shown card stays visible.
        if (selected != null) ((CardLayout) cards.getLayout()).show(cards, cardName(selected));
    }

    private void addCard(Component component) {
        cards.add(component, cardName(component));
    }

    private static String cardName(Component component) {
        // Names come from identity rather than equals or toString, matching how Tree finds its
        // nodes.
        return String.valueOf(System.identityHashCode(component));
    }

    private static final class ItemRenderer extends DefaultTreeCellRenderer {

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                      boolean leaf, int row, boolean focused) {
            // super sets the default text from the node's toString, plus the colours and icon. A
            // TreeItem then overrides the text, and the icon only when its icon is non-null.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, focused);
            Object object = ((DefaultMutableTreeNode) value).getUserObject();
            if (object instanceof TreeItem) {
                setText(((TreeItem) object).getText());
                if (((TreeItem) object).getIcon() != null) setIcon(((TreeItem) object).getIcon());
            }
            return this;
        }
    }
}
