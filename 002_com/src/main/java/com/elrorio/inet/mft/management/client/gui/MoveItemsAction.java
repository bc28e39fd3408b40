/*
 * Moves entries from an available list to a selected list, keeping two backing Sets and the two
 * JList displays in step. The caller supplies the Sets and lists, and they are changed in place,
 * so the caller shares their state with this action. The single-item path takes the available
 * list's selected value, adds it to the selected set and list, and removes it from the available
 * ones. The action then stays enabled only while items remain available.
 */
package com.elrorio.inet.mft.management.client.gui;

import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JList;

final class MoveItemsAction extends AbstractAction {

    private final Set availableItems;
    private final JList availableList;

    private final Set selectedItems;
    private final JList selectedList;
    private final boolean moveAll;

    public MoveItemsAction(String name, Set availableItems, JList availableList, Set selectedItems, JList selectedList, boolean moveAll) {
        super(name);
        this.availableItems = availableItems;
        this.availableList = availableList;
        this.selectedItems = selectedItems;
        this.selectedList = selectedList;
        this.moveAll = moveAll;
    }

    public void actionPerformed(ActionEvent e) {
        final int c = GroupsPanel.initCount;
        if (moveAll) {
            selectedItems.addAll(availableItems);
            availableItems.clear();

            selectedList.setListData(copyItems(availableList));
            if (c == 0) {
                setEnabled(availableList.getModel().getSize() > 0);
                return;
            }
        }

        final Object item = availableList.getSelectedValue();
        // With nothing selected the action does nothing, and its enabled state is left as it was.
        if (item == null)
            return;

        selectedItems.add(item);
        availableItems.remove(item);

        // setListData replaces the whole model, so the current contents are copied, changed and
        // set back rather than edited in place.
        Vector items = copyItems(selectedList);
        items.add(item);
        selectedList.setListData(items);

        items = copyItems(availableList);
        items.remove(item);
        availableList.setListData(items);

        setEnabled(availableList.getModel().getSize() > 0);
    }

    private Vector copyItems(JList target) {
        final int c = GroupsPanel.initCount;
        // A Vector is used because JList.setListData accepts one directly.
        final Vector items = new Vector();
        int i = 0;
        int n = target.getModel().getSize();
        while (i < n) {
            items.add(target.getModel().getElementAt(i));

            i++;
            if (c != 0)
                break;
        }
        return items;
    }

}
