package com.elrorio.util.gui.tools;

import javax.swing.Icon;

/**
 * A component shown as a node of a TreeNavigationPane: the node's text and icon.
 */
public interface TreeItem {

    /**
     * The text of this component's node.
     */
    String getText();

    /**
     * The icon of this component's node.
     */
    Icon getIcon();
}
