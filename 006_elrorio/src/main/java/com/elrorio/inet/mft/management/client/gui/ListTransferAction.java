/*
 * Action that moves items from a source list into a target list and refreshes both JLists. In
 * move-all mode it transfers every source item; otherwise it moves only the selected one. Both
 * backing Lists change in place, each JList is then reset from a fresh array, and the action
 * disables itself once the source is empty.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.util.event.Event;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class ListTransferAction extends AbstractAction
{
    private final List sourceItems;
    private final JList sourceList;
    private final List targetItems;
    private final JList targetList;
    private final boolean moveAll;

    public ListTransferAction(String name, List sourceItems, JList sourceList,
                              List targetItems, JList targetList, boolean moveAll)
    {
        super(name);
        this.sourceItems = sourceItems;
        this.sourceList = sourceList;
        this.targetItems = targetItems;
        this.targetList = targetList;
        this.moveAll = moveAll;
    }

    public void actionPerformed(ActionEvent e)
    {
        if (moveAll)
        {
            // addAll runs before clear; in the reverse order the items would be lost.
            targetItems.addAll(sourceItems);
            sourceItems.clear();
            if (!Event.flag)
            {
                targetList.setListData(targetItems.toArray(new Object[targetItems.size()]));
                sourceList.setListData(sourceItems.toArray(new Object[sourceItems.size()]));
                // Disabled once the source is empty; nothing in this class enables it again.
                setEnabled(sourceItems.size() > 0);
                return;
            }
        }
        // getSelectedValue gives the first selected item, or null when nothing is selected, in
        // which case neither list changes.
        Object item = sourceList.getSelectedValue();
        if (item == null)
        {
            return;
        }
        targetItems.add(item);
        // remove(Object) drops only the first equal element from the source.
        sourceItems.remove(item);
        targetList.setListData(targetItems.toArray(new Object[targetItems.size()]));
        sourceList.setListData(sourceItems.toArray(new Object[sourceItems.size()]));
        setEnabled(sourceItems.size() > 0);
    }
}
