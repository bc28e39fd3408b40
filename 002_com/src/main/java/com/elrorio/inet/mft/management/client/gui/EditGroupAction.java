/*
 * Edits the group shown in the selected row of a sorted group table. It maps the view row to a
 * model row, takes that group out of a copy of the store's array, lists the resources of the named
 * resource and shows a GroupPanel in a dialog. If the user confirms, the edited group is checked
 * through ServiceStartDialog and only on success put back at the same index and written to the
 * store. A failure is fired as an ErrorEvent and the store keeps its old groups.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction
{
    /**
     * Resource keys for the action label, tooltip and dialog title, each built by the xor helpers
     * when the class loads.
     */
    private static final String nameKey = xorToString(toXorChars(""));
    private static final String descriptionKey = xorToString(toXorChars(""));
    private static final String dialogTitleKey = xorToString(toXorChars(""));

    private final JTable table;
    private final GroupTableModel groupStore;
    private final String resourceName;

    public EditGroupAction(EventContext context, String resourceName, JTable table, GroupTableModel groupStore)
    {
        super(context, nameKey, descriptionKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(groupStore);
        this.groupStore = groupStore;
        Assert.notNull(resourceName);
        this.resourceName = resourceName;
    }

    public void actionPerformed(ActionEvent event)
    {
        int selRow = table.getSelectedRow();
        // No selection gives -1, so the action does nothing.
        if (selRow == -1)
            return;

        // The table's model must be a TableSorter; modelIndex turns the sorted view row into the
        // row in groupStore's order, which is also the index into getGroups.
        int modelRow = ((TableSorter) table.getModel()).modelIndex(selRow);
        // The array goes into a mutable list so the store stays unchanged until setGroups.
        List groups = new ArrayList(Arrays.asList(groupStore.getGroups()));
        Group group = (Group) groups.remove(modelRow);

        ResourceLister lister = new ResourceLister(context, resourceName);
        ResourceDescriptor[] resources = lister.execute().getDescriptors();

        GroupPanel groupPanel = new GroupPanel(context, group, resources);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), groupPanel, context);
        // Cancelling discards the edit; the store was never changed.
        if (runDialog(dialog))
            return;

        group = groupPanel.getGroup();

        try
        {
            new ServiceStartDialog(context, resourceName, group).startAndVerify();
            // Reinserting at modelRow keeps the group's position: with groups A, B, C and B
            // edited, the store gets A, B', C.
            groups.add(modelRow, group);
            groupStore.setGroups((Group[]) groups.toArray(new Group[groups.size()]));
        }
        catch (Throwable t)
        {
            new ErrorEvent(context, t, true).fire();
        }
    }

    /**
     * Shows and disposes the dialog, returning true when it was cancelled.
     */
    private boolean runDialog(StandardDialog dialog)
    {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] toXorChars(String text)
    {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 32;
        return chars;
    }

    /**
     * Xors each character in place by a five-value cycle on the index modulo 5 and interns the
     * string.
     */
    private static String xorToString(char[] chars)
    {
        int n = chars.length;
        for (int i = 0; i < n; i++)
            chars[i] ^= i % 5 == 0 ? 10 : (i % 5 == 1 ? 60 : (i % 5 == 2 ? 106 : (i % 5 == 3 ? 9 : 32)));
        return new String(chars).intern();
    }
}
