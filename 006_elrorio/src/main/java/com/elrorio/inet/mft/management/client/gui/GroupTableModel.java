/*
 * Keeps an ordered list of groups as a one-column Swing table model, where the column shows each
 * group's name and the header is looked up as a string resource. Every mutator fires a full
 * data-changed event. moveUp and moveDown return the row where the moved group ends up, so a
 * caller can reselect it.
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

final class GroupTableModel extends AbstractTableModel implements RowList {

    /******************************************* V A R I A B L E S & C O N S T A N T S **********************************/

    private static final String[] columnKeys = new String[] {decodeString(xorChars(""))};

    private final EventContext eventContext;
    /**
     * Holds group references in row order. Duplicates are accepted, and only addGroup and setGroup
     * reject null.
     */
    private final List groups;

    /*********************************************************************************************************/
    /****************************************** P U B L I C **************************************************/
    /*********************************************************************************************************/

    public GroupTableModel(EventContext eventContext) {
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        groups = new ArrayList();
    }

    public Group[] getGroups() {
        // Returns a new array on each call, but the groups in it are the same objects the model
        // holds.
        return (Group[]) (Group[]) groups.toArray(new Group[groups.size()]);
    }

    public void setGroups(Group[] groups) {
        // Clearing comes first, so if the array is null, the list is already empty when
        // Arrays.asList fails and no change event fires.
        this.groups.clear();
        this.groups.addAll(Arrays.asList(groups));
        fireTableDataChanged();
    }

    public Group getGroup(int index) {
        return (Group) groups.get(index);
    }

    public void addGroup(Group group) {
        Assert.notNull(group);
        groups.add(group);
        fireTableDataChanged();
    }

    public void setGroup(int index, Group group) {
        Assert.notNull(group);
        groups.set(index, group);
        fireTableDataChanged();
    }

    public void removeGroup(int index) {
        groups.remove(index);
        fireTableDataChanged();
    }

    public boolean containsGroup(Group group) {
        // Matches by equals, not by identity.
        return groups.contains(group);
    }

    /**
     * Removes the row and reinserts it one place earlier. With [A,B,C], moveUp(2) gives [A,C,B]
     * and returns 1. Row 0 is returned unchanged and fires no event.
     */
    public int moveUp(int rowIndex) {
        if (rowIndex > 0) {
            groups.add(rowIndex - 1, groups.remove(rowIndex));
            fireTableDataChanged();
            return rowIndex - 1;
        }
        return rowIndex;
    }

    public int moveDown(int rowIndex) {
        // Works like moveUp in the other direction. With [A,B,C], moveDown(0) gives [B,A,C] and
        // returns 1; the last row stays where it is.
        if (rowIndex < getRowCount() - 1) {
            groups.add(rowIndex + 1, groups.remove(rowIndex));
            fireTableDataChanged();
            return rowIndex + 1;
        }
        return rowIndex;
    }

    public int getColumnCount() {
        return columnKeys.length;
    }

    public int getRowCount() {
        return groups.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Group group = (Group) groups.get(rowIndex);
        switch(columnIndex) {
            case 0:
                return group.getName();
        }
        // Any column other than 0 falls through to this exception.
        throw new IndexOutOfBoundsException();
    }

    public String getColumnName(int columnIndex) {
        // The key is resolved through a new string resource each time a header is requested.
        return new StringResource(eventContext, columnKeys[columnIndex]).toString();
    }

    /*********************************************************************************************************/
    /***************************************** P R I V A T E *************************************************/
    /*********************************************************************************************************/

    private static char[] xorChars(String s) {
        // Only a one-character input is altered, by XOR with 0x6A, on a copy of the argument.
        char[] chars = s.toCharArray();
        if(chars.length == 1) {
            int i = 0;
            chars[i] = (char) (chars[i++] ^ 0x6A);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int counter = 0;
        // XORs each char in place with a key that cycles by index modulo 5; for example, index 3
        // uses 0x4B. The result is interned.
        for(int i = 0, size = chars.length; i < size; i++) {
            switch (i % 5) {
                case 0:
                    counter = 0x22;
                    break;
                case 1:
                    counter = 0x0B;
                    break;
                case 2:
                    counter = 0x06;
                    break;
                case 3:
                    counter = 0x4B;
                    break;
                default:
                    counter = 0x6A;
                    break;
            }
            chars[i] = (char) (chars[i] ^ counter);
        }

        return new String(chars).intern();
    }

}
