/*
 * Builds a tree of values in which all nodes of one tree share a single value-to-node map, so any
 * node can find any other by value. newRoot creates the map, createNode hands it to each node made
 * by addChild, addParent and addPath, and the constructor registers each node in it. Children stay
 * in insertion order, and toString nests them recursively.
 */
package com.elrorio.util.collect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TreeNode<T> {

    private final T value;
    private TreeNode<T> parent;
    private final List<TreeNode<T>> children;
    /**
     * A later node with an equal value replaces the earlier entry, so find returns the newest one.
     */
    private final Map<T, TreeNode<T>> nodes;
    private static final String[] STRINGS;

    // Decodes the string table used by toString.
    static {
        String[] decoded = new String[2];
        int decodedCount = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = data.substring(offset, Math.min(offset + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 43;
                        break;
                    case 1:
                        key = 116;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 64;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 109;
                        break;
                    default:
                        key = 28;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (40 ^ key));
            }
            decoded[decodedCount++] = new String(chars).intern();
            if ((offset += chunkLength) >= dataLength) {
                break;
            }
            chunkLength = data.charAt(offset);
        }
        STRINGS = decoded;
    }

    public static <T> TreeNode<T> newRoot(T value) {
        return new TreeNode<T>(value, null, new LinkedList<TreeNode<T>>(), new HashMap<T, TreeNode<T>>());
    }

    private TreeNode(T value,
                     TreeNode<T> parent,
                     List<TreeNode<T>> children,
                     Map<T, TreeNode<T>> nodes) {
        this.value = value;
        this.parent = parent;
        this.children = children;
        this.nodes = nodes;
        this.nodes.put(this.value, this);
    }

    public T getValue() {
        return value;
    }

    public TreeNode<T> getParent() {
        return parent;
    }

    /**
     * The new parent has no parent of its own; a previous parent keeps this node in its child
     * list, since only this.parent changes.
     */
    public TreeNode<T> addParent(T value) {
        TreeNode<T> parent = createNode(value, null);
        parent.children.add(this);
        this.parent = parent;
        return parent;
    }

    /**
     * Returns the live list, so changes made through it alter the tree but bypass the map.
     */
    public Collection<TreeNode<T>> getChildren() {
        return children;
    }

    /**
     * Looks across the whole tree, not only this subtree; unknown values give null.
     */
    public TreeNode<T> find(T value) {
        return nodes.get(value);
    }

    public TreeNode<T> addChild(T value) {
        TreeNode<T> child = createNode(value, this);
        children.add(child);
        return child;
    }

    /**
     * For example, root.addPath(a, b) then root.addPath(a, c) puts a under root with children b
     * and c; an existing itemValue is found wherever it sits.
     */
    public void addPath(T itemValue, T subItemValue) {
        if (!nodes.containsKey(itemValue)) {
            addChild(itemValue).addChild(subItemValue);
        } else {
            nodes.get(itemValue).addChild(subItemValue);
        }
    }

    /**
     * Copies the child values in insertion order; an unknown value yields an empty immutable list,
     * not null.
     */
    public Collection<T> childValues(T value) {
        TreeNode<T> node = find(value);
        if (node == null) {
            return Collections.emptyList();
        } else {
            Collection<T> values = new ArrayList<T>(node.children.size());
            for (TreeNode<T> child : node.children) {
                values.add(child.value);
            }
            return values;
        }
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(STRINGS[1])
                .append(value)
                .append(STRINGS[0])
                .append(children)
                .append('}')
                .toString();
    }

    protected TreeNode<T> createNode(T value, TreeNode<T> parent) {
        return new TreeNode<T>(value, parent, new LinkedList<TreeNode<T>>(), nodes);
    }
}
