/*
 * Table model holding an ordered list of Group objects, shown as a single-column table where each
 * row displays its group's name; the column header is looked up as a string resource through the
 * event context given to the constructor. Every change to the list (replace all, add, set, remove,
 * move) fires a full data-changed notification, so any attached table redraws. moveUp and moveDown
 * return the row index where the group ends up, which lets a caller keep the selection on the
 * moved item.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.resources.StringResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

final class AccountList extends AbstractTableModel implements RowList {
    private static final String[] columnNames = new String[]{
            decodeString(toCharBuffer(""))
    };
    private final EventContext context;
    /**
     * Holds the groups in display order, so an index in this list is the table row index; the list
     * is raw-typed, so each read casts to Group.
     */
    private final List rows;

    public AccountList(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        rows = new ArrayList();
    }

    public Group[] getGroups() {
        // Copies the rows into a new array sized to the list, so later edits to the model do not
        // change what the caller holds.
        return (Group[]) (Group[]) rows.toArray(new Group[rows.size()]);
    }

    public void setGroups(Group[] groups) {
        // Replaces rather than merges, so nothing from an earlier call survives; unlike addGroup
        // and setGroup, the incoming elements are not null-checked.
        rows.clear();
        rows.addAll(Arrays.asList(groups));
        fireTableDataChanged();
    }

    public Group getGroup(int row) {
        return (Group) rows.get(row);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        rows.add(group);
        fireTableDataChanged();
    }

    public void setGroup(int row, Group group) {
        Assert.notNull(group);
        rows.set(row, group);
        fireTableDataChanged();
    }

    public void removeGroup(int row) {
        rows.remove(row);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        return rows.contains(group);
    }

    public int moveUp(int row) {
        if (row > 0) {
            int newRow = row - 1;
            // Removing first shifts the later rows down, so inserting at row - 1 places the group
            // before its former predecessor; for example, row 3 becomes row 2 and the old row 2
            // moves to 3.
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int moveDown(int row) {
        // The last row, and any row past it, comes back unchanged; on an empty list the bound is
        // -1, so row 0 stays 0.
        if (row < getRowCount() - 1) {
            int newRow = row + 1;
            // After the removal, index row + 1 in the shorter list lies just past the old
            // successor; for example, moving row 1 of [a, b, c] gives [a, c, b] and returns 2.
            rows.add(newRow, rows.remove(row));
            fireTableDataChanged();
            return newRow;
        } else {
            return row;
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Group group = (Group) rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return group.getName();
            default:
                // Only column 0 exists, matching the single entry in columnNames.
                throw new IndexOutOfBoundsException();
        }
    }

    public String getColumnName(int columnIndex) {
        return new StringResource(context, columnNames[columnIndex]).toString();
    }

    // First step of decoding an encoded string constant
    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] ^= 78;
        return buf;
    }

    // Second step: XORs each char with a key cycling over five values
    private static String decodeString(char[] buf) {
        int length = buf.length, i = 0;
        while (length > i) {
            buf[i] = (char) (buf[i] ^ ((i % 5) == 0 ? 80 : ((i % 5) == 1 ? 123 : ((i % 5) == 2 ? 55 : ((i % 5) == 3 ? 50 : 78)))));
            length = buf.length;
            i++;
        }
        return new String(buf).intern();
    }
}
