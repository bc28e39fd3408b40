/*
 * Adapts a Properties object to a two-column Swing table of key and value, with rows in sorted key
 * order and only the value column editable. loadProperties takes a snapshot of the property names,
 * sorts it and notifies listeners; cell reads and edits then go to the Properties object by the
 * key at that row. Header texts come from resource keys resolved in the constructor, and the
 * column class is loaded by name on first request.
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

/** @noinspection ReturnOfCollectionOrArrayField*/
public final class PropertiesTableModel extends AbstractTableModel {
    /**
     * Two resource keys, one per column, produced by the XOR routines at class load.
     */
    private static final String[] COLUMN_KEYS = new String[]{decodeString(decodeChars("")),
                                                             decodeString(decodeChars(""))};
    /**
     * Cached class returned by getColumnClass for both columns, loaded lazily from valueClassName.
     */
    static Class valueClass;
    private static final String valueClassName = decodeString(decodeChars(""));

    private final String[] columnNames;
    /**
     * Sorted names from the last loadProperties; row i shows keys.get(i). Names added to the
     * Properties later appear only after another load.
     */
    private final List keys;
    private Properties properties;

    /**
     * Before loadProperties, keys is empty, so the table has zero rows and properties, still null,
     * is not read.
     */
    public PropertiesTableModel(EventContext context) {
        columnNames = new String[COLUMN_KEYS.length];
        for(int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(context, COLUMN_KEYS[i]).toString();
        }
        keys = new ArrayList();
    }

    public void loadProperties(Properties newProperties) {
        Assert.notNull(newProperties);
        // The model keeps the caller's Properties object itself, so edits through setValueAt
        // change it and getProperties returns that same object.
        properties = newProperties;
        keys.clear();
        // propertyNames also lists names that exist only in the Properties' defaults.
        Enumeration names = properties.propertyNames();
        while(names.hasMoreElements()) {
            String next = (String)names.nextElement();
            keys.add(next);
        }

        // Names sort as Strings in natural order, e.g. "b", "A", "a" becomes "A", "a", "b" since
        // uppercase letters sort first.
        Collections.sort(keys);
        fireTableDataChanged();
    }

    public Properties getProperties() {
        return properties;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }

    public int getRowCount() {
        return keys.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        String key = (String)keys.get(rowIndex);
        switch(columnIndex) {
            case 0: {
                return key;
            }
            case 1: {
                return properties.getProperty(key);
            }
            default:
                // Only columns 0 and 1 exist.
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Writes the value's string form under the row's key; the row order does not change, so only
     * that cell is reported as updated.
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        String key = (String)keys.get(rowIndex);
        properties.setProperty(key, value.toString());
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex == 1;
    }

    public Class getColumnClass(int columnIndex) {
        return valueClass == null ? (valueClass = loadClass(valueClassName)) : valueClass;
    }

     static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw(NoClassDefFoundError)(new NoClassDefFoundError()).initCause(e);
        }
    }

    /**
     * A single-character input gets a pre-XOR with 0x2b.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) chars[0] = (char)(chars[0] ^ 0x2b);
        return chars;
    }

    /**
     * Key per index modulo 5 is 99, 92, 40, 26, 43; the array is changed in place and the result
     * is interned.
     */
    private static String decodeString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            switch(i % 5) {
            case 0:
                chars[i] = (char)(chars[i] ^ 99);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 92);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 40);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 26);
                break;
            default:
                chars[i] = (char)(chars[i] ^ 43);
            }
        }

        return (new String(chars)).intern();
    }
}
