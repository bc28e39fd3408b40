package com.sun.sunscreen.efs.internal.gui;

import java.awt.Checkbox;
import java.awt.Label;
import java.awt.Panel;
import java.util.Vector;

import jclass.contrib.JCChoice;
import jclass.table.Table;

/**
 * The filters of a single service, one table row each: filter (state engine), port, broadcast,
 * parameters and reverse. A filter's further ports follow it as child rows, which have only the
 * port, broadcast and parameters columns.
 */
public class FilterTable extends Panel {

    public Table table;
    /**
     * One entry per table row, true for a child row; clear and addRow change both together, so
     * indexes match.
     */
    private final Vector<Boolean> childRows = new Vector<>();

    public FilterTable(int debug) {
        table = new Table(0, 5);
        table.setColumnLabels(new String[] {"Filter", "Port", "Broadcast", "Parameters", "Reverse"});
        add(table);
    }

    public void clear() {
        table.setNumRows(0);
        childRows.removeAllElements();
    }

    /**
     * Adds a filter row at the end (child false), or a child row just below row (child true);
     * returns the new row's index.
     */
    public int addRow(int row, boolean child) {
        // A child goes right below row, above any children added earlier, or at the end when row
        // is the last row or past it.
        int at = child ? Math.min(row + 1, table.getNumRows()) : table.getNumRows();
        table.addRow(at, null, null);
        childRows.insertElementAt(child, at);
        if (child) {
            // Child rows have no filter or reverse, only empty labels in those columns.
            table.setComponent(at, 0, new Label(""));
            table.setComponent(at, 4, new Label(""));
        } else {
            JCChoice filter = new JCChoice();
            // With filter_strings null the choice stays empty.
            for (int i = 0; ServiceApplet.filter_strings != null && i < ServiceApplet.filter_strings.length; i++) {
                filter.add(ServiceApplet.filter_strings[i]);
            }
            table.setComponent(at, 0, filter);
            table.setComponent(at, 4, new Checkbox());
        }
        table.setComponent(at, 2, new Checkbox());
        return at;
    }

    /** True when row is a child row (a further port of the filter above it). */
    public boolean getRowType(int row) {
        // A row outside the table throws ArrayIndexOutOfBoundsException.
        return childRows.elementAt(row);
    }
}
