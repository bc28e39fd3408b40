/*
 * Backs a Swing table whose rows are FileSettings handlers, each obtained by dispatching a
 * FileDescriptorEvent for a VirtualFileDescriptor through the shared EventContext. Callers pass in
 * and read back descriptors, while the table shows each handler's name, path and description in
 * three columns. Every change inserts, replaces, removes or reorders entries in one list and then
 * fires a full data-changed event so attached views repaint. A descriptor whose dispatch throws
 * HandleException is logged as a warning and left out rather than aborting the call.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

/**
 * <p>
 * <b>Description:</b>
 * <i>A table model listing virtual file descriptors.</i>
 */
public final class DescriptorTableModel extends AbstractTableModel implements RowList {

    /**
     * Resource keys for the column headers, resolved to display text in the constructor; their
     * order must match the cases in getValueAt.
     */
    private static final String[] columnKeys = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))};
    private final EventContext eventContext;
    private final String[] columnNames;
    /**
     * Holds FileSettings handlers, not descriptors; every read casts each element back to
     * FileSettings and asks it for its descriptor.
     */
    private final List rows;
    private final Logger logger;

    /**
     * Entries 0 and 1 surround the descriptor in the warning logged when its handler cannot be
     * obtained; entry 2 names the logger.
     */
    private static final String[] encodedStrings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    public DescriptorTableModel(EventContext eventContext) {
        super();
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // Headers are resolved once here and kept, so getColumnName is a plain array read.
        this.columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = new StringResource(this.eventContext, columnKeys[i]).toString();
        }
        this.rows = new ArrayList();
        this.logger = Logger.getLogger(encodedStrings[2]);
    }

    /**
     * Builds a fresh array in row order from each handler's descriptor; an empty model yields a
     * zero-length array.
     */
    public VirtualFileDescriptor[] getDescriptors() {
        VirtualFileDescriptor[] ref = new VirtualFileDescriptor[rows.size()];
        for (int i = 0, s = rows.size(); i < s; i++) {
            ref[i] = ((FileSettings) rows.get(i)).getDescriptor();
        }
        return ref;
    }

    /**
     * Clears the list first, so descriptors whose dispatch fails are simply absent afterwards and
     * the row count can be smaller than descriptors.length; one change event is fired after the
     * loop.
     */
    public void setDescriptors(VirtualFileDescriptor[] descriptors) {
        rows.clear();
        for (int i = 0; i < descriptors.length; i++) {
            VirtualFileDescriptor current = descriptors[i];
            try {
                FileSettings handler = new FileDescriptorEvent(eventContext, current).dispatch().getHandler();
                rows.add(handler);
            } catch (HandleException e) {
                // Logging instead of rethrowing lets the remaining descriptors still load.
                logger.log(Level.WARNING, new StringBuffer().append(encodedStrings[0]).append(current).append(encodedStrings[1]).toString());
            }
        }
        fireTableDataChanged();
    }

    public VirtualFileDescriptor getDescriptor(int row) {
        return ((FileSettings) rows.get(row)).getDescriptor();
    }

    /**
     * Appends one row; on HandleException nothing is added, no event is fired and only the warning
     * is logged.
     */
    public void addDescriptor(VirtualFileDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            FileSettings handler = new FileDescriptorEvent(eventContext, descriptor).dispatch().getHandler();
            rows.add(handler);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(encodedStrings[0]).append(descriptor).append(encodedStrings[1]).toString());
        }
    }

    /**
     * Replaces the handler at row; a failed dispatch leaves the old row in place and fires no
     * event.
     */
    public void setDescriptor(int row, VirtualFileDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            FileSettings handler = new FileDescriptorEvent(eventContext, descriptor).dispatch().getHandler();
            rows.set(row, handler);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(encodedStrings[0]).append(descriptor).append(encodedStrings[1]).toString());
        }
    }

    public void removeRow(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    /**
     * Compares paths rather than descriptor objects, so two distinct descriptors with equal paths
     * count as the same entry; scans every row linearly.
     */
    public boolean containsDescriptor(VirtualFileDescriptor descriptor) {
        for (int i = 0, t = rows.size(); i < t; i++) {
            if (((FileSettings) rows.get(i)).getDescriptor().getPath().equals(descriptor.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Swaps the row with the one above and returns its new index, e.g. index 3 is removed,
     * reinserted at 2, and 2 is returned; index 0 is returned unchanged with no event.
     */
    public int moveUp(int index) {
        if (index > 0) {
            int top = index - 1;
            Object row = rows.remove(index);
            rows.add(top, row);
            fireTableDataChanged();
            return top;
        }
        return index;
    }

    /**
     * Mirror of moveUp: with 4 rows, index 1 moves to 2 and 2 is returned, while the last index 3
     * is returned as is with no event.
     */
    public int moveDown(int index) {
        if (index < getRowCount() - 1) {
            int bottom = index + 1;
            rows.add(bottom, rows.remove(index));
            fireTableDataChanged();
            return bottom;
        }
        return index;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    /**
     * Column 0 is the handler's name, 1 its path, 2 its description; any other column throws
     * IndexOutOfBoundsException.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        FileSettings row = (FileSettings) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getName();
            case 1:
                return row.getPath();
            case 2:
                return row.getDescription();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int column) {
        return columnNames[column];
    }
    // Restores an encoded string by XOR-ing each character with a rotating key
    private static final String decodeString(final char[] encoded) {
        final int length = encoded.length;
        final char[] decoded = encoded;
        for (int decodeCounter = 0; decodeCounter < length; ++decodeCounter) {
            final char[] array = decoded;
            final int index = decodeCounter;
            final int key;
            // The key cycles with period five over the character index, so indices 0 and 5 share
            // key 51 and indices 4 and 9 share key 19.
            switch (decodeCounter % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 19;
                    break;
            }
            array[index] ^= (char) key;
        }
        // Interned so equal decoded keys share one String instance.
        return new String(decoded).intern();
    }
    /**
     * A one-character input is flipped here with the index-4 key before decodeString applies the
     * index-0 key; longer inputs pass through unchanged.
     */
    private static final char[] xorChars(final String input) {
        final char[] encoded = input.toCharArray();
        if (encoded.length == 1) {
            encoded[0] ^= 19;
        }
        return encoded;
    }
}
