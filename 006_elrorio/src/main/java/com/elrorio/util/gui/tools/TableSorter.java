/*
 * Shows a table model's rows in sorted order by keeping an array that maps each view row to a
 * model row. A header click calls sortBy, which records the column and direction and rebuilds that
 * array. Every read, write and edit check goes through modelIndex to reach the underlying row. Any
 * change in the model rebuilds the array and announces a full table change, since rows may have
 * moved.
 */
package com.elrorio.util.gui.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A sorted view of a table model: a click on a column header sorts by that column, a second click reverses
 * the order. modelIndex gives the row of the underlying model shown at a view row.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private final TableModel model;

    /**
     * rows[viewRow] is the model row shown at that view row; its length is the model's row count
     * at the last reindex.
     */
    private Integer[] rows = new Integer[0];

    /**
     * -1 means unsorted, so rows stay in model order.
     */
    private int column = -1;

    private boolean ascending = true;

    public TableSorter(TableModel model, JTableHeader header) {
        this.model = model;
        model.addTableModelListener(this);
        if (header != null) {
            header.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    JTableHeader h = (JTableHeader) e.getSource();
                    // getColumnIndexAtX gives -1 for a click past the last column; the view index
                    // is converted because columns may have been dragged into another order.
                    int viewColumn = h.getColumnModel().getColumnIndexAtX(e.getX());
                    if (viewColumn >= 0) sortBy(h.getTable().convertColumnIndexToModel(viewColumn));
                }
            });
        }
        reindex();
    }

    public TableModel getModel() {
        return model;
    }

    public int modelIndex(int viewIndex) {
        return rows[viewIndex].intValue();
    }

    public void sortBy(int modelColumn) {
        // Example: the first click on column 2 finds column -1, so the order is ascending; a
        // second click on 2 flips it to descending and a third back to ascending; a click on
        // another column always starts ascending.
        ascending = modelColumn != column || !ascending;
        column = modelColumn;
        reindex();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return rows.length;
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int c) {
        return model.getColumnName(c);
    }

    public Class getColumnClass(int c) {
        return model.getColumnClass(c);
    }

    public boolean isCellEditable(int row, int c) {
        return model.isCellEditable(modelIndex(row), c);
    }

    public Object getValueAt(int row, int c) {
        return model.getValueAt(modelIndex(row), c);
    }

    public void setValueAt(Object value, int row, int c) {
        model.setValueAt(value, modelIndex(row), c);
    }

    public void tableChanged(TableModelEvent e) {
        reindex();
        fireTableChanged(new TableModelEvent(this));
    }

    private void reindex() {
        rows = new Integer[model.getRowCount()];
        for (int i = 0; i < rows.length; i++)
            rows[i] = Integer.valueOf(i);
        // Sorting is also skipped when the model no longer has the recorded column.
        if (column < 0 || column >= model.getColumnCount()) return;
        // Arrays.sort on objects is stable, so rows with equal values keep their model order.
        Arrays.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                Object x = model.getValueAt(((Integer) a).intValue(), column);
                Object y = model.getValueAt(((Integer) b).intValue(), column);
                int result;
                // In ascending order null sorts before any value and two nulls are equal; values
                // of the same Comparable class use compareTo, and any other pair compares toString
                // ignoring case.
                if (x == null || y == null) result = x == null ? (y == null ? 0 : -1) : 1;
                else if (x instanceof Comparable && x.getClass() == y.getClass()) result = ((Comparable) x).compareTo(y);
                else result = x.toString().compareToIgnoreCase(y.toString());
                return ascending ? result : -result;
            }
        });
    }
}
