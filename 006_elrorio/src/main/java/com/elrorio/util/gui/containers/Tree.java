/*
 * Keeps arbitrary objects as the user objects of DefaultMutableTreeNodes in a DefaultTreeModel.
 * Every lookup goes through find, which matches by identity (==) and not equals, so callers must
 * pass the very instance they added. Inserts and removals go through the model so the view is told
 * of them.
 */
package com.elrorio.util.gui.containers;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree of objects: each node holds one object and shows its text.
 */
public class Tree extends JTree {

    private final DefaultTreeModel model;

    public Tree(Object root) {
        super(new DefaultTreeModel(new DefaultMutableTreeNode(root)));
        // The cast holds because the constructor passed a DefaultTreeModel to super.
        model = (DefaultTreeModel) getModel();
    }

    public void setRootObject(Object object) {
        // Replaces the whole tree, dropping every node under the old root.
        model.setRoot(new DefaultMutableTreeNode(object));
    }

    public Object getRootObject() {
        return ((DefaultMutableTreeNode) model.getRoot()).getUserObject();
    }

    /** Adds the child under the node holding the parent (the root when there is none). */
    public void addObject(Object parent, Object child) {
        DefaultMutableTreeNode parentNode = find(parent);
        // A parent not found in the tree falls back to the root.
        if (parentNode == null) parentNode = (DefaultMutableTreeNode) model.getRoot();
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(child);
        // The node is appended as the last child through the model, which fires the insert event.
        // The parent's path is then expanded so the new child shows.
        model.insertNodeInto(node, parentNode, parentNode.getChildCount());
        expandPath(new TreePath(parentNode.getPath()));
    }

    public void removeObject(Object object) {
        DefaultMutableTreeNode node = find(object);
        // The root has no parent and is never removed here. Removing a node drops its whole
        // subtree.
        if (node != null && node.getParent() != null) model.removeNodeFromParent(node);
    }

    public void clearObjects() {
        ((DefaultMutableTreeNode) model.getRoot()).removeAllChildren();
        // removeAllChildren on the node fires no model event, so reload tells the view that the
        // structure changed.
        model.reload();
    }

    /** The object of the selected node, or null. */
    public Object getSelectedObject() {
        TreePath path = getSelectionPath();
        return path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    public void selectObject(Object object) {
        DefaultMutableTreeNode node = find(object);
        if (node != null) setSelectionPath(new TreePath(node.getPath()));
    }

    protected DefaultMutableTreeNode find(Object object) {
        java.util.Enumeration nodes = ((DefaultMutableTreeNode) model.getRoot()).breadthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            // The first identical node in breadth-first order wins if one instance sits in two
            // nodes.
            if (node.getUserObject() == object) return node;
        }
        return null;
    }
}
