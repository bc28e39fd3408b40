/*
 * List of toggleable entries. It hands its objects to a SelectableListModel, which wraps each one
 * in a SelectableElement, and draws them with SelectableElementRenderer. Most methods cast
 * getModel() to SelectableListModel, so giving the list a model of another type makes those calls
 * throw ClassCastException.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;
import com.elrorio.util.gui.tools.SelectableElementRenderer;

import javax.swing.JList;

public class SelectableList extends JList {

	public SelectableList(Object[] objects, boolean b) {
		super(new SelectableListModel(objects, b));
		setCellRenderer(new SelectableElementRenderer());
	}
	
	public SelectableList() {
		// Starts with no entries; fill it later through set.
		this(new Object[0], false);
	}

	public void set(Object[] objects, boolean b) {
		((SelectableListModel)getModel()).set(objects, b);
	}

	public Object[] getSelected() {
		return ((SelectableListModel)getModel()).getSelected();
	}

	public void setSelected(Object[] objects) {
		((SelectableListModel)getModel()).setSelected(objects);
	}

	public Object[] getUnselected() {
		return ((SelectableListModel)getModel()).getUnselected();
	}

	public void setUnselected(Object[] objects) {
		((SelectableListModel)getModel()).setUnselected(objects);
	}

	public int getObjectsCount() {
		return getModel().getSize();
	}

	public void onSelect(int selected) {
		// -1 is the index JList uses when nothing is selected, so it is ignored.
		if (selected == -1) {
			return;
		}
		SelectableElement el = (SelectableElement)getModel().getElementAt(selected);
		el.onClick();
		// Repainting lets the renderer show the element's state after onClick.
		repaint();
	}
	
	public int moveObjectUp(int index) {
		// Returns the row's new index, or the same index when the row cannot move further up.
		return ((SelectableListModel)getModel()).moveUp(index);
	}

	public int moveObjectDown(int index) {
		return ((SelectableListModel)getModel()).moveDown(index);
	}
}
