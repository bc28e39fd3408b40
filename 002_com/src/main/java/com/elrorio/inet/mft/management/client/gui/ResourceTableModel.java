/*
 * Table model that keeps an ordered list of resource entries, each built from a ResourceDescriptor
 * by ResourceEntryBuilder, and serves six column values per entry. A descriptor whose build throws
 * HandleException is logged as a warning and left out, so the model can hold fewer rows than the
 * descriptors it was given. Every method that changes the list fires tableDataChanged, so attached
 * views redraw the whole table. Column headers are turned into localized text once, in the
 * constructor, and never refreshed.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.resources.ResourceDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

final class ResourceTableModel extends AbstractTableModel {

    // Strings are stored masked and decoded when the class is loaded.
    private final static String[] messages = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

    /**
     * One resource key per column; getValueAt serves exactly indices 0 to 5, so this array must
     * keep six entries.
     */
    private final static String columnKeys[] = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};
    private final EventContext context;
    private final String columnHeaders[];
    /**
     * Holds ResourceEntry objects only; a row index is the list index.
     */
    private final List items;
    private final Logger logger;

    public ResourceTableModel(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
        columnHeaders = new String[columnKeys.length];
        for (int i = 0; i < columnHeaders.length; i++)
            columnHeaders[i] = new StringResource(this.context, columnKeys[i]).toString();
        items = new ArrayList();
        logger = Logger.getLogger(messages[2]);
    }

    public ResourceDescriptor[] getDescriptors() {
        ResourceDescriptor[] descriptors = new ResourceDescriptor[items.size()];
        for (int i = 0, items_size = items.size(); i < items_size; i++)
            descriptors[i] = ((ResourceEntry) items.get(i)).getDescriptor();
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        // Old rows are dropped first, so a descriptor that fails to build is left out rather than
        // kept in its earlier form.
        items.clear();
        for (int i = 0; i < descriptors.length; i++) {
            ResourceDescriptor descriptor = descriptors[i];
            try {
                ResourceEntry entry = new ResourceEntryBuilder(context, descriptor).process().getEntry();
                items.add(entry);
            } catch (HandleException exc) {
                // The loop continues after a failure; given three descriptors where the second
                // fails, the table ends with two rows.
                logger.log(Level.WARNING, messages[0] + descriptor + messages[1]);
            }
        }
        // One event is fired after all rows are rebuilt rather than one per row.
        fireTableDataChanged();
    }

    public ResourceDescriptor getDescriptor(int rowIndex) {
        // No bounds check here; an out-of-range row throws IndexOutOfBoundsException from the
        // list.
        return ((ResourceEntry) items.get(rowIndex)).getDescriptor();
    }

    public void addDescriptor(ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceEntry entry = new ResourceEntryBuilder(context, descriptor).process().getEntry();
            items.add(entry);
            // The event fires only when the entry was built and added; on failure the table is
            // unchanged and only a warning is logged.
            fireTableDataChanged();
        } catch (HandleException exc) {
            logger.log(Level.WARNING, messages[0] + descriptor + messages[1]);
        }
    }

    public void replaceDescriptor(int rowIndex, ResourceDescriptor descriptor) {
        Assert.notNull(descriptor);
        try {
            ResourceEntry entry = new ResourceEntryBuilder(context, descriptor).process().getEntry();
            // The entry is replaced in place, so the row keeps its position; if the build fails,
            // the old entry stays.
            items.set(rowIndex, entry);
            fireTableDataChanged();
        } catch (HandleException exc) {
            logger.log(Level.WARNING, messages[0] + descriptor + messages[1]);
        }
    }

    public void removeRow(int rowIndex) {
        items.remove(rowIndex);
        fireTableDataChanged();
    }

    public boolean containsDescriptor(ResourceDescriptor descriptor) {
        for (int i = 0, items_size = items.size(); i < items_size; i++) {
            ResourceEntry entry = (ResourceEntry) items.get(i);
            String resourceDescriptorName = entry.getDescriptor().getName();
            // Matching is by name only, so a different descriptor with the same name counts as
            // already present.
            if (resourceDescriptorName.equals(descriptor.getName())) {
                return true;
            }
        }
        return false;
    }

    public int moveUp(int rowIndex) {
        if (rowIndex > 0) {
            // Post-decrement removes the item at the old index and inserts it one place higher;
            // for row 2, the item moves to index 1 and 1 is returned. Row 0 is returned unchanged
            // and no event fires.
            Object item = items.remove(rowIndex--);
            items.add(rowIndex, item);
            fireTableDataChanged();
        }
        return rowIndex;
    }

    public int moveDown(int rowIndex) {
        if (rowIndex < getRowCount() - 1) {
            // Post-increment removes the item and inserts it one place lower; with three rows,
            // index 1 moves to 2 and 2 is returned, while the last row is returned unchanged.
            Object item = items.remove(rowIndex++);
            items.add(rowIndex, item);
            fireTableDataChanged();
        }
        return rowIndex;
    }

    public int getColumnCount() {
        return columnHeaders.length;
    }

    public int getRowCount() {
        return items.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ResourceEntry entry = (ResourceEntry) items.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.firstColumnValue();
            case 1:
                return entry.secondColumnValue();
            case 2:
                return entry.thirdColumnValue();
            case 3:
                return entry.fourthColumnValue();
            case 4:
                return entry.fifthColumnValue();
            case 5:
                return entry.sixthColumnValue();
        }
        // Any column outside 0 to 5 falls through the switch and throws.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int columnIndex) {
        return columnHeaders[columnIndex];
    }

    private static char[] prepare(String s) {
        // Only a one-character input is changed, XORed with the key decode uses at every fifth
        // position.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // Each character is XORed in place with one of five keys chosen by its index mod 5, then
        // the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 101;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
