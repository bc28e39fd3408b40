/*
 * Edits the group selected in a sorted group table and writes it back. actionPerformed maps the
 * selected view row to a model index and takes that group out of a copy of the holder's groups. It
 * then opens GroupPanel in a StandardDialog with the resource descriptors that ResourcesEvent
 * returns for groupPath. On confirmation the edited group is sent through BindingEvent. Only after
 * that succeeds is the group put back at the same index and the holder updated.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.StringResource;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class EditGroupAction extends ContextAction
{
	private static final String actionName;
	private static final String actionDescription;
	private static final String dialogTitle;
	private final JTable groupTable;
	private final GroupTableModel groupHolder;
	private final String groupPath;

	static
	{
		String value = decodeString(decodeChars(""));
		dialogTitle = value;
		value = decodeString(decodeChars(""));
		actionName = value;
		value = decodeString(decodeChars(""));
		actionDescription = value;
	}

	public EditGroupAction(EventContext context, String groupPath, JTable groupTable, GroupTableModel groupHolder)
	{
		super(context, actionName, actionDescription);
		Assert.notNull(groupTable);
		this.groupTable = groupTable;
		Assert.notNull(groupHolder);
		this.groupHolder = groupHolder;
		Assert.notNull(groupPath);
		this.groupPath = groupPath;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		int selectedRow = groupTable.getSelectedRow();
		// A value of -1 means no row is selected, so there is nothing to edit.
		if(selectedRow == -1)
		{
			return;
		}
		// The table's model must be a TableSorter; modelIndex turns the sorted view row into a
		// position in groupHolder's array, so view row 0 may map to model index 3, for example.
		TableSorter sorter = (TableSorter)groupTable.getModel();
		int actualSelectedRow = sorter.modelIndex(selectedRow);
		// Arrays.asList returns a fixed-size list, so the groups are copied into an ArrayList to
		// allow remove and add.
		List<Group> groups = new ArrayList<Group>(Arrays.asList(groupHolder.getGroups()));
		Group currentGroup = groups.remove(actualSelectedRow);
		ResourceDescriptor allDescriptors[] = (new ResourcesEvent(context, groupPath)).dispatch().getDescriptors();
		GroupPanel groupEditor = new GroupPanel(context, currentGroup, allDescriptors);
		// A canceled dialog ends the action before any binding and leaves the holder untouched.
		if(runDialog(new StandardDialog(null, (new StringResource(context, dialogTitle)).toString(), groupEditor, context)))
		{
			return;
		}
		Group group = groupEditor.getGroup();
		// If binding throws, the error is fired and setGroups is skipped, so the holder keeps its
		// previous groups; the removal touched only the copy. On success, reinserting at the same
		// index keeps the order: [a, b, c, d] with index 3 becomes [a, b, c, d'].
		try
		{
			(new BindingEvent(context, groupPath, group)).execute();
			groups.add(actualSelectedRow, group);
			groupHolder.setGroups((Group[])groups.toArray(new Group[groups.size()]));
		}
		catch(Throwable exception)
		{
			(new ErrorEvent(context, exception, true)).fire();
		}
	}

	/**
	 * Shows the dialog, disposes it, and returns its canceled flag.
	 */
	private boolean runDialog(StandardDialog standardDialog)
	{
		standardDialog.setVisible(true);
		standardDialog.dispose();
		return standardDialog.isCanceled();
	}

	private static char[] decodeChars(String str)
	{
        char string[] = str.toCharArray();
        if(string.length == 1)
        {
        	int len = 0;
            string[len] ^= 107;
        }
        return string;
    }

    /**
     * XORs each character in place with getKey1 of its index, cycling through five keys, and
     * interns the result.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] ^= getKey1(i);
        }
        return new String(chars).intern();
    }

    private static int getKey1(int count1)
    {
        switch(count1 % 5)
        {
            case 0:
                return 36;

            case 1:
                return 9;

            case 2:
                return 91;

            case 3:
                return 64;
        }
        return 107;
    }
}
