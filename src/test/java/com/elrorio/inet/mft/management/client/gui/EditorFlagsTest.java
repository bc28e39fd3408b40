/*
 * Checks that enabling or disabling a memo property editor reaches the text component inside its
 * scroll pane.
 */
package com.elrorio.inet.mft.management.client.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.MemoField;

import javax.swing.JScrollPane;

import org.junit.Test;

/** A property editor locked as EditorPanel.restrictProperty locks it: its field, even inside a scroll pane, follows. */
public class EditorFlagsTest {

    @Test
    public void disablingTheEditorDisablesItsField() {
        EditorFlags editor = new MemoPropertyEditor(new CommonEventContext(), new PropertyDescriptor("notes", false, new MemoField()));
        editor.setEnabled(false);
        // The scroll pane is taken to be the editor's last child, and its viewport view is the
        // field being checked. Adding a component after the pane would break this lookup.
        JScrollPane pane = (JScrollPane) editor.getComponent(editor.getComponentCount() - 1);
        assertFalse(pane.getViewport().getView().isEnabled());
        editor.setEnabled(true);
        assertTrue(pane.getViewport().getView().isEnabled());
    }
}
