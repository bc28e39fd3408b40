package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.StringResource;

import javax.swing.table.AbstractTableModel;

/**
 * The groups of a domain as a table: one row per group, showing its name.
 */
final class GroupList extends AbstractTableModel {

    private static final String NAME_KEY = "";

    private final EventContext context;

    private Group[] groups = new Group[0];

    GroupList(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public Group[] getGroups() {
        return (Group[]) groups.clone();
    }

    public void setGroups(Group[] groups) {
        Assert.notNull(groups);
        this.groups = (Group[]) groups.clone();
        fireTableDataChanged();
    }

    public int getRowCount() {
        return groups.length;
    }

    public int getColumnCount() {
        return 1;
    }

    public String getColumnName(int column) {
        return new StringResource(context, NAME_KEY).toString();
    }

    public Object getValueAt(int row, int column) {
        return groups[row].getName();
    }
}
