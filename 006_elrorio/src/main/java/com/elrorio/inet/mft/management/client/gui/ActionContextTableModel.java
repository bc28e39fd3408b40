package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model for table of ActionContext objects.
 *
 */
final class ActionContextTableModel extends AbstractTableModel implements RowList {

    private static final int CONTEXT_COLUMN = 0;

    private static final String EMPTY_TEXT = "";

    private static final String[] COLUMN_NAME_KEYS = new String[]{
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private static final String[] ENCODED_NAMES = new String[]{
        decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    private final String[] columnNames;
    private final List contexts;

    /**
     * Creates ActionContextTableModel.
     *
     * @param context Context
     */
    public ActionContextTableModel(EventContext context) {
        super();
        columnNames = new String[COLUMN_NAME_KEYS.length];
        for (int i = 0; i < columnNames.length; i += 1) {
            columnNames[i] = new StringResource(context, COLUMN_NAME_KEYS[i]).toString();
        }
        contexts = new ArrayList();
    }

    /**
     * Gets the contents of the table.
     *
     * @return Contents of the table
     */
    public ActionContext[] getContexts() {
        ActionContext[] result = new ActionContext[contexts.size()];
        for (int i = 0, n = contexts.size(); i < n; i += 1) {
            result[i] = ((ActionContextEntry) contexts.get(i)).context;
        }
        return result;
    }

    /**
     * Sets the contents of the table.
     *
     * @param contexts Data for table
     */
    public void setContexts(ActionContext[] contexts) {
        this.contexts.clear();
        for (int i = 0; i < contexts.length; i += 1) {
            addContext(contexts[i]);
        }
        fireTableDataChanged();
    }

    /**
     * Adds a new context to the table.
     *
     * @param context Context to add
     */
    public void addContext(ActionContext context) {
        Assert.notNull(context);
        contexts.add(new ActionContextEntry(
            context,
            describeAction(context)
        ));
        fireTableDataChanged();
    }

    /**
     * Removes a context from the table.
     *
     * @param row Row of context to remove
     */
    public void removeRow(int row) {
        contexts.remove(row);
        fireTableDataChanged();
    }

    /**
     * Gets one of the contexts in the table.
     *
     * @param row Row of context
     * @return Requested context
     */
    public ActionContext getContext(int row) {
        return ((ActionContextEntry) contexts.get(row)).context;
    }

    /**
     * Sets one of the contexts in the table.
     *
     * @param row Row to change
     * @param context New context for that row
     */
    public void setContext(int row, ActionContext context) {
        Assert.notNull(context);
        contexts.set(row, new ActionContextEntry(
            context,
            describeAction(context)
        ));
        fireTableDataChanged();
    }

    /**
     * Query whether the table already contains a context.
     *
     * @param context Context to look for
     * @return True if context is already present
     */
    public boolean containsContext(ActionContext context) {
        return contexts.contains(new ActionContextEntry(context, EMPTY_TEXT));
    }

    /**
     * Moves a context up within the table.
     *
     * @param row Row of context to move
     * @return New row of context
     */
    public int moveUp(int row) {
        if (row > 0) {
            int neu = row - 1;
            contexts.add(neu, contexts.remove(row));
            fireTableDataChanged();
            return neu;
        }
        return row;
    }

    /**
     * Move a context down within the table.
     *
     * @param row Row of context
     * @return New row of context
     */
    public int moveDown(int row) {
        if (row < getRowCount() - 1) {
            int neu = row + 1;
            contexts.add(neu, contexts.remove(row));
            fireTableDataChanged();
            return neu;
        }
        return row;
    }

    /**
     * Gets the number of columns.
     *
     * @return Number of columns
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    static Class actionClassType;

    static Class stringClassType;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException cnfe) {
            NoClassDefFoundError ncdf = new NoClassDefFoundError();
            ncdf.initCause(cnfe);
            throw ncdf;
        }
    }

    /**
     * Gets the data type of a column.
     *
     * @param column Column index
     * @return Class for data in that column
     */
    public Class getColumnClass(int column) {
        switch (column) {
            case CONTEXT_COLUMN:
                return actionClassType == null ? (actionClassType = loadClass(ENCODED_NAMES[1])) : actionClassType;
            default:
                return stringClassType == null ? (stringClassType = loadClass(ENCODED_NAMES[0])) : stringClassType;
        }
    }

    /**
     * Gets the number of rows.
     *
     * @return Number of rows
     */
    public int getRowCount() {
        return contexts.size();
    }

    /**
     * Gets the name of a column.
     *
     * @param column Column index
     * @return Name of column
     */
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Gets the data value of a cell.
     *
     * @param row Row of cell
     * @param column Column of cell
     * @return Cell contents
     */
    public Object getValueAt(int row, int column) {
        ActionContextEntry entry = (ActionContextEntry) contexts.get(row);
        switch (column) {
            case CONTEXT_COLUMN:
                return entry.context.getActionClass();
            case 1:
                return entry.description;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    private String describeAction(ActionContext context) {
        Class c = context.getActionClass();
        try {
            AbstractAction action = (AbstractAction) c.newInstance();
            return action.getDescription();
        } catch (Exception e) {
            return EMPTY_TEXT;
        }
    }


    private static char[] decodeChars(String encoded) {
        char[] value = encoded.toCharArray();
        if (value.length == 1) {
            value[0] = (char) (((char) value[0]) ^ 0x54);
        }
        return value;
    }

    private static String decodeString(char[] values) {
        for (int i = 0, n = values.length; i < n; i += 1) {
            char c;
            switch (i % 5) {
                case 0:
                    c = '<';
                    break;
                case 1:
                    c = 'b';
                    break;
                case 2:
                    c = 'A';
                    break;
                case 3:
                    c = 'w';
                    break;
                default:
                    c = 'T';
                    break;
            }
            values[i] = (char) (((char) values[i]) ^ c);
        }
        return new String(values).intern();
    }


}
