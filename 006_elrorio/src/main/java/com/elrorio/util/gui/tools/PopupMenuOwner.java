package com.elrorio.util.gui.tools;

import javax.swing.JPopupMenu;

/**
 * A tree node or view that offers a context menu.
 */
public interface PopupMenuOwner {

    JPopupMenu getPopupMenu();
}
