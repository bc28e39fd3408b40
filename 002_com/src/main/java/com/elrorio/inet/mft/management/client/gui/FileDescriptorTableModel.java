/*
 * FileDescriptorTableModel shows VirtualFileDescriptors in a Swing table, storing one FileRow per
 * descriptor that FileRowFactory builds from the event context. Column headers come from string
 * resources looked up once in the constructor. A descriptor whose row cannot be built is logged
 * and skipped, so the model can hold fewer rows than it was given. Every change to the rows fires
 * fireTableDataChanged, so attached tables redraw all rows.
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
 *  Lists VirtualFileDescriptors in a table.
 */
public final class FileDescriptorTableModel
        extends AbstractTableModel
        implements RowList {

    /**
     * Its length sets getColumnCount, but getValueAt handles only columns 0 to 2.
     */
    private static final String[] columnKeys;
    private static final String[] messages;
    private final EventContext eventContext;
    private final String[] columnNames;
    /**
     * Holds FileRow objects only, and the descriptors are read back out of them.
     */
    private final List rows;
    private final Logger logger;

    public FileDescriptorTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.eventContext = context;
        this.columnNames = new String[columnKeys.length];
        for (int i = 0; i < columnNames.length; i++) {
            // Headers are resolved here once, so a resource change made after construction is not
            // reflected.
            columnNames[i] = new StringResource(eventContext, columnKeys[i]).toString();
        }
        this.rows = new ArrayList();
        this.logger = Logger.getLogger(messages[2]);
    }

    public VirtualFileDescriptor[] getDescriptors() {
        // Builds a new array in the current row order, including any order changes made by moveUp
        // and moveDown.
        VirtualFileDescriptor[] ds = new VirtualFileDescriptor[rows.size()];
        for (int i = 0, c = rows.size(); i < c; i++) {
            ds[i] = ((FileRow) rows.get(i)).getDescriptor();
        }
        return ds;
    }

    public void setDescriptors(VirtualFileDescriptor[] ds) {
        // Existing rows are dropped first, so a null array throws after the model has already been
        // emptied.
        rows.clear();
        for (int i = 0; i < ds.length; i++) {
            VirtualFileDescriptor d = ds[i];
            try {
                FileRow row = new FileRowFactory(eventContext, d).execute().getRow();
                rows.add(row);
            } catch (HandleException e) {
                logger.log(Level.WARNING, new StringBuffer().append(messages[0]).append(d).append(messages[1]).toString());
            }
        }
        // A single change event is fired after the whole batch, not one event per row.
        fireTableDataChanged();
    }

    public VirtualFileDescriptor getDescriptor(int i) {
        return ((FileRow) rows.get(i)).getDescriptor();
    }

    /**
     * If the row cannot be built, the list is left unchanged and no event fires.
     */
    public void addDescriptor(VirtualFileDescriptor d) {
        Assert.notNull(d);
        try {
            FileRow row = new FileRowFactory(eventContext, d).execute().getRow();
            rows.add(row);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(messages[0]).append(d).append(messages[1]).toString());
        }
    }

    public void replaceDescriptor(int i, VirtualFileDescriptor d) {
        Assert.notNull(d);
        try {
            FileRow row = new FileRowFactory(eventContext, d).execute().getRow();
            // The row is built before set is called, so an index out of range throws only after
            // FileRowFactory has run.
            rows.set(i, row);
            fireTableDataChanged();
        } catch (HandleException e) {
            logger.log(Level.WARNING, new StringBuffer().append(messages[0]).append(d).append(messages[1]).toString());
        }
    }

    public void removeRow(int i) {
        rows.remove(i);
        fireTableDataChanged();
    }

    public boolean containsPath(VirtualFileDescriptor descriptor) {
        for (int i = 0; i < rows.size(); i++) {
            // A linear scan that compares paths with equals, so two different descriptors with
            // equal paths count as a match.
            if (((FileRow) rows.get(i)).getDescriptor().getPath().equals(descriptor.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the row's new index: i = 3 moves the row to 2 and returns 2, while i = 0 changes
     * nothing and returns 0.
     */
    public int moveUp(int i) {
        if (i > 0) {
            rows.add(i - 1, rows.remove(i));
            fireTableDataChanged();
            return (i - 1);
        }
        return i;
    }

    public int moveDown(int i) {
        // The last row cannot move down; with 4 rows, i = 2 becomes 3, and i = 3 returns 3
        // unchanged.
        if (i < (getRowCount() - 1)) {
            rows.add(i + 1, rows.remove(i));
            fireTableDataChanged();
            return (i + 1);
        }
        return i;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int i, int i2) {
        FileRow row = (FileRow) rows.get(i);
        // Columns 0, 1 and 2 map to the first, second and third FileRow values, and any other
        // index throws.
        switch (i2) {
            case 0:
                return row.getFirstValue();
            case 1:
                return row.getSecondValue();
            case 2:
                return row.getThirdValue();
        }
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }
    // XOR decoding of the string constants

    private static String xorDecode(char[] s) {
        // Each char is XORed with one of five key chars chosen by i % 5 and the result is
        // interned; single chars are first XORed with the default key in toXorChars.
        char[] result = new char[s.length];

        for(int i = 0; i < s.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = '9';
                    break;
                case 1:
                    key = '&';
                    break;
                case 2:
                    key = 'Y';
                    break;
                case 3:
                    key = '\f';
                    break;
                default:
                    key = 'z';
            }

            result[i] = (char)(s[i] ^ key);
        }

        return new String(result).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            chars[0] ^= 'z';
        }
        return chars;
    }

    static {
        messages = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
        // The three keys here give the column count used by the constructor.
        columnKeys = new String[]{
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
        };
    }
}
