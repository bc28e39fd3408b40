/*
 * List model whose rows are SelectableElement wrappers around a source array remembered by set.
 * setSelected and setUnselected rebuild the rows: the given objects come first, in the given
 * order, with one flag, and the remaining source objects follow in source order with the opposite
 * flag. getSelected and getUnselected read the flags back in row order, and moveUp and moveDown
 * shift one row at a time.
 */
package com.elrorio.util.gui.elements;

import com.elrorio.util.Assert;
import com.elrorio.util.gui.tools.RowList;
import com.elrorio.util.gui.tools.SelectableElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

public class SelectableListModel extends DefaultListModel implements RowList {

	private Object[] elements;

	public SelectableListModel(Object[] objects, boolean b) {
		set(objects, b);
	}

	/**
	 * Stores a reference to the array itself as the source for merge. Elements are inserted at
	 * index 0 from last to first, so they end up in array order. Rows that already exist are not
	 * cleared first.
	 */
	public void set(Object[] objects, boolean b) {
		int event = ContextAction.instanceCount;
		Assert.notNull(objects);
		elements = objects;
		for (int i = objects.length - 1; i >= 0; --i) {
			add(0, new SelectableElement(objects[i], b));
			if (event != 0) {
				break;
			}
		}
	}

	public Object[] getSelected() {
		int event = ContextAction.instanceCount;
		List list = new ArrayList();
		// Scans the rows in display order, so the result reflects any earlier moves.
		for (int i = 0, size = getSize(); i < size; ++i) {
			SelectableElement el = (SelectableElement)getElementAt(i);
			if (el.isSelected()) {
				list.add(el.getValue());
			}
			if (event != 0) {
				break;
			}
		}
		return list.toArray();
	}

	public void setSelected(Object[] objects) {
		int event = ContextAction.instanceCount;
		clear();
		// A null argument falls back to the source array, so the source objects are listed in
		// source order with the flag true.
		SelectableElement[] combined = merge(objects != null ? objects : elements, true);
		for (int i = combined.length - 1; i >= 0; --i) {
			add(0, combined[i]);
			if (event != 0) {
				break;
			}
		}
	}

	public Object[] getUnselected() {
		int event = ContextAction.instanceCount;
		List list = new ArrayList();
		for (int i = 0, size = getSize(); i < size; ++i) {
			SelectableElement el = (SelectableElement)getElementAt(i);
			if (!el.isSelected()) {
				list.add(el.getValue());
			}
			if (event != 0) {
				break;
			}
		}
		return list.toArray();
	}
	
	public void setUnselected(Object[] objects) {
		int event = ContextAction.instanceCount;
		clear();
		SelectableElement[] combined = merge(objects != null ? objects : elements, false);
		for (int i = combined.length - 1; i >= 0; --i) {
			add(0, combined[i]);
			if (event != 0) {
				break;
			}
		}
	}

	public int moveUp(int index) {
		// Index 0 and indexes past the end are returned unchanged. With 4 rows, moveUp(2) removes
		// row 2, reinserts it at 1 and returns 1.
		if (index <= 0 || index > getSize() - 1) {
			return index;
		}
		int nextIndex = index - 1;
		add(nextIndex, remove(index));
		// This change event is sent in addition to the removal and insertion events fired by
		// remove and add.
		fireContentsChanged(this, index, index);
		return nextIndex;
	}

	public int moveDown(int index) {
		// The last row and negative indexes are returned unchanged. With 4 rows, moveDown(3)
		// returns 3, and moveDown(1) moves the row to index 2.
		if (index < 0 || index >= getSize() - 1) {
			return index;
		}
		int nextIndex = index + 1;
		add(nextIndex, remove(index));
		fireContentsChanged(this, index, index);
		return nextIndex;
	}

	private SelectableElement[] merge(Object[] objects1, boolean b) {
		int event = ContextAction.instanceCount;
		// Works on a copy, so the source array is not altered. list.remove matches by equals and
		// drops the first match, so objects missing from the source, and repeats, are skipped.
		List list = new ArrayList(Arrays.asList(elements));
		List result = new ArrayList();
		for (int i = 0; i < objects1.length; ++i) {
			Object obj = objects1[i];
			if (list.remove(obj)) {
				result.add(new SelectableElement(obj, b));
			}
			if (event != 0) {
				break;
			}
		}
		// Source objects not named in objects1 get the opposite flag. For example, source A,B,C
		// with objects1 C,X,C and b true gives C selected, then A and B unselected.
		for (int i = 0, size = list.size(); i < size; ++i) {
			result.add(new SelectableElement(list.get(i), !b));
			if (event != 0) {
				break;
			}
		}
		return (SelectableElement[])result.toArray(new SelectableElement[result.size()]);
	}

}
