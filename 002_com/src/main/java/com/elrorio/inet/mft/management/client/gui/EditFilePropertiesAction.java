/*
 * A context action that replaces the file descriptor in the selected row of a table.
 * actionPerformed reads the selected row, takes its descriptor from the table's
 * DescriptorTableModel, and opens a FileSelectionDialog seeded with that descriptor and the
 * descriptor array given at construction. The dialog's selection is written back into the same row
 * unless the dialog was canceled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class EditFilePropertiesAction extends ContextAction {

    private static final String titleText = xorToString(toXorChars(""));
    private static final String descriptionText = xorToString(toXorChars(""));

    private final JTable table;
    private final ResourceDescriptor[] descriptors;

    public EditFilePropertiesAction(EventContext context, JTable table,
                                    ResourceDescriptor[] descriptors) {
        super(context, titleText, descriptionText);
        // Both the table and the descriptor array must be non-null, or construction fails here.
        Assert.notNull(table);
        this.table = table;

        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    /**
     * Invoked when an action occurs.
     *
     * @param e the <code>ActionEvent</code> associated with the event
     */
    public void actionPerformed(ActionEvent e) {
        int row = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (row == -1) {
            return;
        }

        // The table's model must be a DescriptorTableModel; any other model makes this cast throw
        // ClassCastException.
        DescriptorTableModel model = (DescriptorTableModel) table.
                                         getModel();
        VirtualFileDescriptor descriptor = model.getDescriptor(row);
        FileSelectionDialog dialog = new FileSelectionDialog(context,
            descriptor, descriptors);

        // runDialog returns true on cancel, so a canceled dialog leaves the row unchanged.
        if (runDialog(dialog)) {
            return;
        }

        model.setDescriptor(row, dialog.getSelectedDescriptor());
    }

    /**
     * Shows the dialog, disposes it, and then reads the cancel flag, so that flag must still be
     * readable after dispose.
     */
    private boolean runDialog(FileSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

	/**
	 * Turns the text into a char array; only a one-character input has that character XORed with a
	 * fixed constant.
	 */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) chars[0] ^= 38;
		return chars;
	}

	/**
	 * XORs each character in place with a key cycled by index modulo its length, then interns the
	 * result.
	 */
	private static String xorToString(char[] enc) {
		char[] key = {'5',12,'w','f','&'};
		for (int ii=0, kii=0, len=enc.length; ii<len; ii++, kii++)
			enc[ii] ^= key[kii%key.length];
		return new String(enc).intern();
	}
}
