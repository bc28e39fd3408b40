package com.sun.sunscreen.efs.internal.gui.jmapi;

/** Alignments for the column layouts. */
public interface LAYOUT_ALIGNMENT {

    /**
     * The only value ColumnLayout checks; any other int means the left edge.
     */
    int CENTER = 1;
}
