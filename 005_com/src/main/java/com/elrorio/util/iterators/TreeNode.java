/*
 * Builds a tree of values in which every node grown from one root shares a single value-to-node
 * map, so find on any node searches the whole tree. create starts a root with a fresh map.
 * addChild and addParent make nodes through createNode, which reuses that map. link attaches a
 * child under an existing parent value, or else under a new child of this node. childValues reads
 * back a node's children in insertion order.
 */
package com.elrorio.util.iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode<T> {
    public static <T> TreeNode<T> create(T value) {
        return new TreeNode<T>(value, null, new LinkedList<TreeNode<T>>(), new HashMap<T, TreeNode<T>>());
    }

    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children;
    /**
     * Shared by all nodes of one tree and filled by each constructor call.
     */
    private final Map<T, TreeNode<T>> index;

    private TreeNode(T value, TreeNode<T> parent, List<TreeNode<T>> children, Map<T, TreeNode<T>> index) {

        this.value = value;
        this.parent = parent;
        this.children = children;
        this.index = index;
        // Registering here means a repeated value replaces the earlier entry, so find returns the
        // most recently created node holding that value.
        this.index.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    public TreeNode<T> addParent(T value) {

        // The new node gets no parent of its own, so it becomes a root above this node.
        TreeNode<T> node = createNode(value, null);
        node.children.add(this);
        parent = node;

        return node;
    }

    public Collection<TreeNode<T>> getChildren() {
        // Returns the live child list, so changes made through it alter the tree without updating
        // the index.
        return children;
    }

    public TreeNode<T> find(T value) {
        return index.get(value);
    }

    public TreeNode<T> addChild(T value) {

        TreeNode<T> node = createNode(value, this);
        children.add(node);

        return node;
    }

    /**
     * Example: on a root with no node for "a", link("a", "b") first adds "a" as a child of this
     * node and then "b" under it. A second link("a", "c") finds "a" in the index and adds "c"
     * beside "b".
     */
    public void link(T parent, T child) {

        if (IterableUtils.mode == 0) {
            if (index.containsKey(parent))
                index.get(parent).addChild(child);
            else
                addChild(parent).addChild(child);
        }
    }

    public Collection<T> childValues(T value) {

        int mode = IterableUtils.mode;

        TreeNode<T> tree = find(value);

        // An unknown value yields an empty list rather than null.
        if (tree == null)
            return Collections.emptyList();

        // Copies the child values into a new list sized to the child count, so callers cannot
        // change the tree through it.
        Collection<T> childValues = new ArrayList<T>(tree.children.size());
        for (TreeNode<T> child : tree.children) {
            if (mode != 0)
                return childValues;
            childValues.add(child.value);
            if (mode != 0)
                break;
        }

        return childValues;
    }

    @Override
    public String toString() {
        return strings[1] + value + strings[0] + children + '}';
    }

    /**
     * Passing this node's index is what keeps every new node registered in the same tree-wide map.
     * Subclasses that override this must do the same for find and link to keep working.
     */
    protected TreeNode<T> createNode(T value, TreeNode<T> parent) {
        return new TreeNode<T>(value, parent, new LinkedList<TreeNode<T>>(), index);
    }
    private static final String[] strings = { "".intern(),
            "".intern() };
}
