/*
 * Tests a list model of selectable rows. Selected entries are listed ahead of the rest, in the
 * order they were selected, and rows can be moved up or down, with each move returning the row's
 * new index.
 */
package com.elrorio.util.gui.elements;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The check box list of the admin GUI (ciphers, algorithms): selection and row moves. */
public class SelectableListModelTest {

    @Test
    public void selectedEntriesComeFirstInTheGivenOrder() {
        SelectableListModel model = new SelectableListModel(new Object[] {"a", "b", "c"}, false);
        model.setSelected(new Object[] {"c", "a"});
        assertArrayEquals(new Object[] {"c", "a"}, model.getSelected());
        assertArrayEquals(new Object[] {"b"}, model.getUnselected());
        assertEquals("b", model.getElementAt(2).toString());
    }

    @Test
    public void rowsMoveWithinTheList() {
        SelectableListModel model = new SelectableListModel(new Object[] {"a", "b", "c"}, true);
        // Moving the first row up or the last row down leaves it in place and returns the same
        // index, while moving row 0 down swaps a and b.
        assertEquals(0, model.moveUp(0));
        assertEquals(2, model.moveDown(2));
        assertEquals(1, model.moveDown(0));
        assertArrayEquals(new Object[] {"b", "a", "c"}, model.getSelected());
    }
}
