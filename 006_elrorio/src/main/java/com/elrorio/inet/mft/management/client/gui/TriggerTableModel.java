/*
 * Presents an ordered, editable list of Trigger objects as a Swing table with one column per entry
 * in columnKeys. The columns are name, event class, expression and action classes. Header texts
 * are resolved once in the constructor from string resources. Each mutator changes the backing
 * list and then fires fireTableDataChanged, so attached tables refresh fully. moveUp and moveDown
 * return the row's new index so a caller can reselect it.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class TriggerTableModel extends AbstractTableModel implements RowList {

    /**
     * Entry 0 is loaded as the class of columns 0 and 2, entry 1 as the class of columns 1 and 3.
     */
    private static final String[] classNames = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),
    };
    /**
     * Static caches filled on the first getColumnClass call, shared by all instances.
     */
    static Class classArrayType;
    static Class stringType;
    private static final String[] columnKeys =
            new String[] {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
            };
    private final String[] columnNames;
    /**
     * Owned by the model: setTriggers copies the array's elements in, so later changes to the
     * caller's array do not reach the table.
     */
    private final List triggers;

    public TriggerTableModel(EventContext context, Trigger[] triggers) {
        columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] =
                new StringResource(context, columnKeys[i]).toString();
        }
        // The list must exist before setTriggers runs, because setTriggers clears it first.
        this.triggers = new ArrayList();
        setTriggers(triggers);
    }

    public Trigger[] getTriggers() {
        // Returns a new array on each call; the Trigger objects in it are the model's own.
        return (Trigger[])triggers.toArray(new Trigger[triggers.size()]);
    }

    public void setTriggers(Trigger[] triggers) {
        this.triggers.clear();
        this.triggers.addAll(Arrays.asList(triggers));
        fireTableDataChanged();
    }

    public Trigger getTrigger(int index) {
        // An index outside 0 to size minus 1 throws IndexOutOfBoundsException from the list.
        return (Trigger)triggers.get(index);
    }

    public void addTrigger(Trigger trigger) {
        Assert.notNull(trigger);
        triggers.add(trigger);
        fireTableDataChanged();
    }

    public void setTrigger(int index, Trigger trigger) {
        Assert.notNull(trigger);
        triggers.set(index, trigger);
        fireTableDataChanged();
    }

    public void removeTrigger(int index) {
        // Removes by position through List.remove(int), not by object.
        triggers.remove(index);
        fireTableDataChanged();
    }

    public boolean containsTrigger(Trigger trigger) {
        // Membership uses Trigger.equals.
        return triggers.contains(trigger);
    }

    /**
     * Example: index 2 in a list of four is removed and put back at 1, and 1 is returned. Index 0
     * returns 0 with no change and no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int target = index - 1;
            triggers.add(target, triggers.remove(index));
            fireTableDataChanged();
            return target;
        } else {
            return index;
        }
    }

    public int moveDown(int index) {
        // The last row, or any index at or beyond it, stays where it is and is returned unchanged.
        if (index < getRowCount() - 1) {
            int target = index + 1;
            // Because removal shortens the list first, inserting at index + 1 lands after the
            // former next row. Example: [a, b, c] at index 0 becomes [b, c], then [b, a, c], and 1
            // is returned.
            triggers.add(target, triggers.remove(index));
            fireTableDataChanged();
            return target;
        } else {
            return index;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Class getColumnClass(int column) {
        // Columns 1 and 3 hold Class values and Class arrays; every other column uses the class
        // named by classNames[0].
        return column == 1 || column == 3
                ? (classArrayType == null ? (classArrayType = loadClass(classNames[1])) : classArrayType)
                : (stringType == null ? (stringType = loadClass(classNames[0])) : stringType);
    }

    public int getRowCount() {
        return triggers.size();
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * A bad row throws through getTrigger; a column outside 0 to 3 falls through the switch and
     * throws IndexOutOfBoundsException.
     */
    public Object getValueAt(int row, int column) {
        Trigger trigger = getTrigger(row);
        switch (column) {
            case 0:
                return trigger.getName();
            case 1:
                return trigger.getEventClass();
            case 2:
                return trigger.getExpression();
            case 3:
                return getActionClasses(trigger);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * One entry per ActionContext, in the same order; a trigger with no contexts gives an empty
     * array.
     */
    private Class[] getActionClasses(Trigger trigger) {
        ActionContext[] contexts = trigger.getContexts();
        List classes = new ArrayList();
        for (int i = 0; i < contexts.length; i++) {
            classes.add(contexts[i].getActionClass());
        }
        return (Class[])classes.toArray(new Class[classes.size()]);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // ClassNotFoundException becomes an unchecked NoClassDefFoundError with the cause
            // attached, so getColumnClass need not declare a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x3d);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a 5-byte repeating key.
    private static String decodeString(char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 != 0
                    ? i % 5 != 1
                        ? i % 5 != 2
                            ? i % 5 != 3 ? 61 : 42
                            : 105
                        : 73
                    : 17));
        }
        return new String(chars).intern();
    }
}
