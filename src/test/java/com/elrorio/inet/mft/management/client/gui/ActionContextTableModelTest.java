/*
 * Exercises the action table model, which holds an array of ActionContext rows. It finds rows by
 * the same object, moves a row up or down and returns the row's new index, and replaces a row in
 * place without changing the row count.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/** The trigger editor's action list: rows found by their context, moved within bounds, replaced in place. */
public class ActionContextTableModelTest {

    @Test
    public void contextsMoveWithinTheListAndAreFoundByIdentity() {
        ActionContextTableModel model = new ActionContextTableModel(new CommonEventContext());
        ActionContext first = new ActionContext();
        ActionContext second = new ActionContext();
        model.setContexts(new ActionContext[] {first, second});
        assertTrue(model.containsContext(second));
        // A fresh context is not found, even though it is built the same way as those in the
        // model.
        assertFalse(model.containsContext(new ActionContext()));
        // moveUp returns the new index: row 1 becomes row 0, and row 0 stays at 0 because it
        // cannot go above the top.
        assertEquals(0, model.moveUp(1));
        assertEquals(0, model.moveUp(0));
        assertSame(second, model.getContexts()[0]);
        // Row 1 is already the last row, so moveDown leaves it at index 1.
        assertEquals(1, model.moveDown(1));
        ActionContext replacement = new ActionContext();
        model.setContext(1, replacement);
        assertSame(replacement, model.getContext(1));
        // Row 1 held first after the swap, so replacing it removes first from the model while the
        // count stays at 2.
        assertFalse(model.containsContext(first));
        assertEquals(2, model.getRowCount());
    }
}
