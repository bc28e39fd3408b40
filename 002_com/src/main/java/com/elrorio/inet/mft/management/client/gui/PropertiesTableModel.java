/*
 * Table model that shows a Properties object as name/value rows sorted by property name, with only
 * the value column editable. setProperties must be called before the table shows data: until then
 * there are no rows and properties is null. Edits are written straight into the Properties object
 * the caller passed in.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.swing.table.AbstractTableModel;

public final class PropertiesTableModel extends AbstractTableModel {

    /**
     * Resource keys for the two column headers; their count sets the column count.
     */
    private static final String[] headerKeys = new String[] { decode(decodeChars("")), decode(decodeChars("")) };
    private static final String className = decode(decodeChars(""));

    private final String[] columnNames;
    private final List keys;

    private Properties properties;

    public PropertiesTableModel(EventContext context) {
        super();
        // Header texts are resolved once here, so later resource changes do not relabel the
        // columns.
        columnNames = new String[headerKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, headerKeys[i]).toString();
        }
        keys = new ArrayList();
    }

    public void setProperties(Properties properties) {
        Assert.notNull(properties);
        this.properties = properties;
        keys.clear();
        // propertyNames also yields keys from the Properties defaults. The list is a snapshot, so
        // names added to the Properties later appear only after another setProperties call.
        for (Enumeration names = this.properties.propertyNames(); names.hasMoreElements();) {
            String key = (String)names.nextElement();
            keys.add(key);
        }
        // Natural String order fixes the row indices. For keys b and a, row 0 is a and row 1 is b.
        Collections.sort(keys);
        // Reports a whole-table change, since the row count and order may both differ.
        fireTableDataChanged();
    }

    public Properties getProperties() {
        return properties;
    }

    // ==========================================================================
    // AbstractTableModel implementation
    // ==========================================================================

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int row, int column) {
        String key = (String)keys.get(row);
        switch(column) {
            case 0: return key;
            // With a=1 and b=2, getValueAt(1, 1) looks up key b and returns "2".
            case 1: return properties.getProperty(key);
            default: throw new IndexOutOfBoundsException();
        }
    }

    public void setValueAt(Object value, int row, int column) {
        String key = (String)keys.get(row);
        // The row's key gets value.toString(), so a null value throws NullPointerException.
        // isCellEditable limits edits from the table to column 1.
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return (column == 1);
    }

    public Class getColumnClass(int column) {
        // Every column reports the same class, looked up by name on each call.
        return loadClass(className);
    }

    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Decoding of the masked string constants of this class.
    private static char[] decodeChars(String s) {
        // Only single-character inputs are changed here, by one XOR before decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x22;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character's XOR key depends on its index modulo 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
