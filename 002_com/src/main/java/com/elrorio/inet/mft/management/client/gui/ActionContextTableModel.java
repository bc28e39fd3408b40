/*
 * Keeps an ordered list of action contexts for a Swing table, and each row pairs a context with a
 * description read from a new instance of its action class. Column 0 shows the action class and
 * column 1 shows that description. Column headings come from StringResource lookups made once in
 * the constructor. Every mutator changes the rows list and then fires a full table-data-changed
 * event. Column classes are loaded by name on first request and cached in static fields shared by
 * all instances.
 */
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

final class ActionContextTableModel extends AbstractTableModel implements RowList {
    
    private static final String[] columnKeys = {
        decode(toChars("")),
        decode(toChars(""))
    };    
    
    private static final String[] classNames = {
        decode(toChars("")),
        decode(toChars(""))
    };
    
    private static final String EMPTY_TEXT = "";
    
    /**
     * Sized from columnKeys, so the constructor loop and getColumnCount stay in step with the key
     * table.
     */
    private final String[] columnNames = new String[columnKeys.length];
    
    public ActionContextTableModel(EventContext context) {
        super();
        for (int i = 0; i < columnNames.length; i++) {
            // Headings are resolved to plain strings once here, so getColumnName only indexes this
            // array.
            this.columnNames[i] = new StringResource(context, columnKeys[i]).toString();
        }
        // rows is final and assigned only here; every other method reads or mutates this one list.
        this.rows = new ArrayList();
    }

    public ActionContext[] getActionContexts() {
        // A new array is built on each call, so changing it does not change the rows; an empty
        // model yields a zero-length array.
        ActionContext[] contexts = new ActionContext[rows.size()];
        for (int i = 0, s = rows.size(); i < s; i++) {
            contexts[i] = ((ActionContextRow)rows.get(i)).context;
        }
        return contexts;
    }
    
    public void setActionContexts(ActionContext[] contexts) {
        // Old rows are dropped first. A null array then fails at contexts.length, and a null
        // element fails in addContext, which leaves the model partly filled. The final fire covers
        // the empty-array case, where no addContext runs.
        rows.clear();
        for (int i = 0; i < contexts.length; i++) {
            addContext(contexts[i]);
        }
        fireTableDataChanged();
    }
    
    public void addContext(ActionContext context) {
        Assert.notNull(context);
        // The description is computed once, when the row is created, by instantiating the action
        // class (see describe).
        rows.add(new ActionContextRow(context, describe(context)));
        fireTableDataChanged();
    }

    public void removeRow(int index) {
        // ArrayList.remove throws IndexOutOfBoundsException for an index outside 0..size-1, before
        // any event is fired.
        rows.remove(index);
        fireTableDataChanged();
    }
    
    public ActionContext getContext(int index) {
        return ((ActionContextRow)rows.get(index)).context;
    }

    public void setContext(int index, ActionContext context) {
        Assert.notNull(context);
        // The row keeps its position, and its description is recomputed for the new context.
        rows.set(index, new ActionContextRow(context, describe(context)));
        fireTableDataChanged();
    }
    
    public boolean containsContext(ActionContext context) {
        // Builds a probe row with EMPTY_TEXT as its description and asks the list for an equal
        // row, so the answer depends on how ActionContextRow defines equality.
        return rows.contains(new ActionContextRow(context, EMPTY_TEXT));
    }
    
    public int moveUp(int index) {
        // defaultIndex is 0, so the top row cannot move up. For example, moveUp(3) removes row 3,
        // reinserts it at 2 and returns 2.
        if (index > defaultIndex) {
            rows.add(index - 1, rows.remove(index));
            fireTableDataChanged();
            return index - 1;
        }
        return index;
    }

    public int moveDown(int index) {
        // The last row stays put. With 4 rows, moveDown(3) returns 3 and fires nothing, while
        // moveDown(1) moves the row to 2 and returns 2.
        if (index < getRowCount() - 1) {
            rows.add(index + 1, rows.remove(index));
            fireTableDataChanged();
            return index + 1;
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Class getColumnClass(int column) {
        if (column == 0) {
            // The class is loaded by name on first use and cached in the static field; a missing
            // class surfaces as NoClassDefFoundError from loadClass.
            return actionClassRef == null ? (actionClassRef = loadClass(classNames[0])) : actionClassRef;
        } else {
            // Any column other than 0 gets the second class, so no bounds check happens here.
            return stringClassRef == null ? (stringClassRef = loadClass(classNames[1])) : stringClassRef;
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public Object getValueAt(int row, int column) {
        ActionContextRow actionContextRow = ((ActionContextRow)rows.get(row));
        switch (column) {
            case 0:
                // Column 0 yields the action's Class object itself, not a name.
                return actionContextRow.context.getActionClass();
            case 1:
                return actionContextRow.description;
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    private String describe(ActionContext actionContext) {
        Class actionClass = actionContext.getActionClass();
        try {
            // Needs a no-argument constructor and a subtype of AbstractAction; each call creates a
            // new instance only to read its description.
            AbstractAction action = (AbstractAction)actionClass.newInstance();
            return action.getDescription();
        } catch (Exception ignored) {
            return EMPTY_TEXT;
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrows as an Error with the original exception as its cause, so getColumnClass
            // needs no checked-exception handling.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Single-character strings get an extra XOR before the main decoding.
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // toCharArray returns a new array, so decode may overwrite it in place; only one-character
        // inputs get this extra step.
        if (chars.length == 1) {
            chars[0] ^= 0x30;
        }
        return chars;
    }

    // XORs every character with a repeating five-value key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends on position modulo 5. Index 7 gives 7 % 5 = 2 and uses 117, and
            // index 10 wraps back to 31.
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }
    
    private static final int defaultIndex = 0;
    private final List rows;
    static Class actionClassRef;
    static Class stringClassRef;
}
