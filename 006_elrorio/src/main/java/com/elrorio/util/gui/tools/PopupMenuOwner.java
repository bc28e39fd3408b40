package com.elrorio.util.gui.tools;

import java.awt.Component;

/**
 * A tree node or view that offers a context menu.
 */
public interface PopupMenuOwner {

    /** Shows the node's context menu on the component at x, y. */
    void showMenu(Component component, int x, int y);
}
