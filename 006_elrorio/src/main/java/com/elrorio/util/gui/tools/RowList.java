package com.elrorio.util.gui.tools;

/**
 * A list whose rows can be moved; each move returns the row's new index.
 */
public interface RowList {

    /**
     * Returns the row's new index, so callers can reselect the moved row.
     */
    int moveUp(int index);

    int moveDown(int index);
}
