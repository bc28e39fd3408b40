/*
 * Single-column Swing table model over a changeable list of strings, with the row operations that
 * the row actions in this package use. Every change calls fireTableDataChanged rather than finer
 * row events, so views redraw the whole table. This drops a JTable's selection, and moveUp and
 * moveDown return the new index to help callers select it again. Column headers are localized
 * once, in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui.panels;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class StringListTableModel extends AbstractTableModel implements RowList {

    private static final String[] columnNames = {
            decodeString(toXorChars("")) };

    /**
     * One localized header per key in columnNames, so the column count follows that array's
     * length.
     */
    private final String[]     columnHeaders = new String[columnNames.length];
    private final List rows;

    public StringListTableModel(EventContext context, String[] rows) {
        super();

        for (int i = 0; i < columnHeaders.length; i++) {
            columnHeaders[i] = new StringResource(context, columnNames[i]).toString();
        }
        this.rows = new ArrayList();
        // Copies the given strings into this model's own list, so later changes to the caller's
        // array are not seen.
        setRows(rows);
    }

    /**
     * Returns a new array on each call; the model does not enforce unique values, and callers use
     * containsRow to prevent duplicates.
     */
    public String[] getRows() {
        return (String[]) (String[]) rows.toArray(new String[rows.size()]);
    }

    public void setRows(String[] rows) {
        this.rows.clear();
        this.rows.addAll(Arrays.asList(rows));
        fireTableDataChanged();
    }

    public String getRow(int row) {
        return (String) rows.get(row);
    }

    public void addRow(String row) {
        rows.add(row);
        fireTableDataChanged();
    }

    /**
     * The index may range from 0 to the row count inclusive; anything else makes List.add throw
     * IndexOutOfBoundsException.
     */
    public void insertRow(int row, String data) {
        rows.add(row, data);
        fireTableDataChanged();
    }

    public String removeRow(int row) {
        String removed = (String) rows.remove(row);
        fireTableDataChanged();
        return removed;
    }

    /**
     * Compares with equals, so the match is exact and case-sensitive.
     */
    public boolean containsRow(String data) {
        return rows.contains(data);
    }

    /**
     * With rows [a, b, c], moveUp(2) gives [a, c, b] and returns 1, while moveUp(0) returns 0 and
     * fires no event.
     */
    public int moveUp(int row) {
        if (row > 0) {
            int prev = row - 1;
            rows.add(prev, rows.remove(row));
            fireTableDataChanged();
            return prev;
        }
        return row;
    }

    public int moveDown(int row) {
        // On the last row, or on an empty list where the bound is -1, nothing moves and the same
        // index comes back.
        if (row < getRowCount() - 1) {
            int next = row + 1;
            rows.add(next, rows.remove(row));
            fireTableDataChanged();
            return next;
        }
        return row;
    }

    public int getColumnCount() {
        return columnHeaders.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Only column 0 exists; any other column throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        String value = getRow(row);
        switch (column) {
            case 0:
                return value;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnHeaders[column];
    }

    // decodes the obfuscated string constants
    private static char[] toXorChars(String source) { char[] target = source.toCharArray(); if(target.length==1){ target[0]^=0x4D;} return target; }
    /**
     * XORs character i with one of five constants chosen by i % 5 and interns the result.
     */
    private static String decodeString(char[] source) { char[] target = source; for(int i = 0, length = target.length; i < length; i++){ char ch = target[i]; switch(i % 5){ case 0: ch ^= 0x39; break; case 1: ch ^= 0x60; break; case 2: ch ^= 0x4B; break; case 3: ch ^= 0x58; break; default : ch ^= 0x4D; break;} target[i] = ch;} return new String(target).intern();}
}
