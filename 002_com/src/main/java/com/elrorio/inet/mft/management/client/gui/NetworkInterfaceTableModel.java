/*
 * Table model that lists the network interfaces reported by the manager configuration, one row per
 * interface. The columns hold the name, the display name and the combined addresses. The interface
 * array is fetched once in the constructor and no shown method replaces it. If fetching fails, the
 * table is empty. Column headers are decoded keys, localized through StringResource each time a
 * header is requested.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.net.NetworkInterfaceInfo;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.table.AbstractTableModel;

public class NetworkInterfaceTableModel extends AbstractTableModel {

    //--------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------

    private static final String[] columnNames = new String[]{
        decode(prepare("")),
        decode(prepare("")),
        decode(prepare("")),
    };
    private final EventContext eventContext;
    /**
     * Assigned only in the constructor. The empty-array fallback means getRowCount and getValueAt
     * never deal with null.
     */
    private NetworkInterfaceInfo[] interfaces;

    //--------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param eventContext EventContext
     */
    public NetworkInterfaceTableModel(EventContext eventContext) {

        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        try {
            // Any Throwable, including a failure to get the configuration instance, is swallowed
            // and leaves the table empty.
            interfaces = ManagerConfigurationSet.getInstance(this.eventContext).getNetworkInterfaces();
        } catch (Throwable exc) {
            interfaces = new NetworkInterfaceInfo[0];
        }
    }

    //--------------------------------------------------------------------
    // AbstractTableModel methods
    //--------------------------------------------------------------------

    /**
     * Returns row count.
     *
     * @return integer row count
     */
    public int getRowCount() {
        return interfaces.length;
    }

    /**
     * Returns column count.
     *
     * @return integer column count
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Returns column name for specified column. Returns
     * localized value.
     *
     * @param column integer column index
     * @return String column name
     */
    public String getColumnName(int column) {
        // The key is looked up on every call. A column outside 0 to 2 throws from the array
        // access.
        return new StringResource(eventContext, columnNames[column]).toString();
    }

    /**
     * Returns value for certain row and column.
     *
     * @param rowIndex    integer row index
     * @param columnIndex integer column index
     * @return Object value for cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                // The row index is not checked here, so a row outside the array throws
                // ArrayIndexOutOfBoundsException.
                return interfaces[rowIndex].getName();
            case 1:
                return interfaces[rowIndex].getDisplayName();
            case 2:
                // Joins all addresses of the interface into one cell with the given separator.
                return StringTools.combine(interfaces[rowIndex].getAddresses(), "");
            default:
                // Rejects column indexes beyond the three defined.
                throw new IndexOutOfBoundsException();
        }
    }

    //--------------------------------------------------------------------
    // String decoding
    //--------------------------------------------------------------------

    private static char[] prepare(String value) {
        // Only a one-character input is changed before decoding.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 9;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed with the key for its index modulo 5, and the result is interned.
        // The array is changed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
