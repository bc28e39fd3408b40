/*
 * Deletes the resource in the selected table row after the user confirms it. The selected view row
 * is mapped to a model row through the table's TableSorter, its descriptor is read from the
 * ResourceTableModel, and a TaskDialog runs with the profile name and the resource name. The row
 * leaves the model only if that task completes without throwing; any failure is reported as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ResourceDeleteAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel model;
    private final String profileName;
    private static final String[] labels = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars(""))
    };

    public ResourceDeleteAction(EventContext eventContext, String profile, JTable table, ResourceTableModel model) {
        super(eventContext, labels[1], labels[0]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(profile);
        profileName = profile;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent actionEvent) {
        int index = table.getSelectedRow();
        // -1 means no row is selected, so nothing happens.
        if (index == -1) {
            return;
        }
        // The table's model must be a TableSorter or this cast throws; a sorted view index, such
        // as row 0 on screen, is translated to the model row it shows, such as 3.
        TableSorter sorter = (TableSorter) table.getModel();
        index = sorter.modelIndex(index);
        ResourceDescriptor descriptor = model.getDescriptor(index);
        if (!confirmDelete(descriptor)) {
            return;
        }
        try {
            new TaskDialog(context, profileName, descriptor.getName()).execute();
            // Reached only when execute returns normally, so a failed delete keeps the row.
            model.removeRow(index);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        // A false result makes actionPerformed stop before any task runs.
        return new Confirmation(context, labels[2], labels[3]).show(descriptor);
    }

    private static char[] toXorChars(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 95;
        }
        return buf;
    }

    private static String xorToString(char[] buf) {
        for (int index = 0, length = buf.length; length > index; index++) {
            int key = 0;
            switch (index % 5) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 95;
                    break;
            }
            buf[index] ^= key;
        }
        return new String(buf).intern();
    }
}
