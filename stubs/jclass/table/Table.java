// Stand-in for KL Group JClass jclass.table.Table (commercial, not served): a grid that holds
// cell values and cell components; a cell without a component is edited in a text field, and
// commitEdit copies those fields back into the cells.
package jclass.table;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

public class Table extends Panel {

    private final int numColumns;
    private String[] columnLabels;
    private final Vector<Object[]> cells = new Vector<>();
    private final Vector<Component[]> components = new Vector<>();
    private final Vector<TextField[]> editors = new Vector<>();
    private int visibleRows;

    public Table(int rows, int columns) {
        numColumns = columns;
        setNumRows(rows);
    }

    public void setColumnLabels(String[] labels) {
        columnLabels = labels;
        relayout();
    }

    public int getNumRows() {
        return cells.size();
    }

    public void setNumRows(int rows) {
        while (cells.size() > rows) {
            cells.remove(rows);
            components.remove(rows);
            editors.remove(rows);
        }
        while (cells.size() < rows) {
            addRow(cells.size(), null, null);
        }
        relayout();
    }

    /** Inserts a row before position (appends when position is past the end). */
    public void addRow(int position, String label, Vector values) {
        int at = Math.min(position, cells.size());
        Object[] row = new Object[numColumns];
        for (int c = 0; values != null && c < values.size() && c < numColumns; c++) {
            row[c] = values.elementAt(c);
        }
        cells.insertElementAt(row, at);
        components.insertElementAt(new Component[numColumns], at);
        editors.insertElementAt(new TextField[numColumns], at);
        relayout();
    }

    public void setComponent(int row, int column, Component comp) {
        components.elementAt(row)[column] = comp;
        editors.elementAt(row)[column] = null;
        relayout();
    }

    public Component getComponent(int row, int column) {
        return components.elementAt(row)[column];
    }

    public void setCell(int row, int column, Object value) {
        cells.elementAt(row)[column] = value;
        TextField editor = editors.elementAt(row)[column];
        if (editor != null) {
            editor.setText(value == null ? "" : value.toString());
        }
    }

    public Object getCell(int row, int column) {
        return cells.elementAt(row)[column];
    }

    public void setVisibleRows(int rows) {
        visibleRows = rows;
    }

    /** Copies the text fields into their cells; an empty field leaves the cell null. */
    public boolean commitEdit(boolean unused) {
        for (int r = 0; r < cells.size(); r++) {
            for (int c = 0; c < numColumns; c++) {
                TextField editor = editors.elementAt(r)[c];
                if (editor != null) {
                    cells.elementAt(r)[c] = editor.getText().isEmpty() ? null : editor.getText();
                }
            }
        }
        return true;
    }

    private void relayout() {
        removeAll();
        setLayout(new GridLayout(0, numColumns, 2, 2));
        for (int c = 0; columnLabels != null && c < numColumns; c++) {
            add(new Label(columnLabels[c]));
        }
        for (int r = 0; r < cells.size(); r++) {
            for (int c = 0; c < numColumns; c++) {
                Component comp = components.elementAt(r)[c];
                if (comp == null) {
                    if (editors.elementAt(r)[c] == null) {
                        Object v = cells.elementAt(r)[c];
                        editors.elementAt(r)[c] = new TextField(v == null ? "" : v.toString(), 8);
                    }
                    comp = editors.elementAt(r)[c];
                }
                add(comp);
            }
        }
        validate();
    }
}
