/*
 * A table action that lets the user pick a virtual file descriptor in a FileSelectionDialog and
 * appends it to the DescriptorTableModel of a given JTable. If the pick is already in the table, a
 * Notification shows its path, and while the control flag is zero the dialog is offered again. The
 * action's name, its description and the notification texts are static strings, decoded once at
 * class load by the two helper methods.
 */
package com.elrorio.inet.mft.management.client.gui;
import com.elrorio.ControlFlags;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class BrowseFileAction extends ContextAction {

    /**
     * Its model must be a DescriptorTableModel, because actionPerformed casts it.
     */
    private final JTable table;
    /**
     * The descriptors offered by the selection dialog. Only a null check is made, and the array is
     * kept as given.
     */
    private final ResourceDescriptor[] descriptors;

    public BrowseFileAction(EventContext context, JTable table, ResourceDescriptor[] descriptors) {
        super(context, actionName, actionDescription);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public void actionPerformed(ActionEvent e) {
        // The flag is read once per invocation. The loop repeats only while it is zero. With any
        // other value, a duplicate pick leaves the loop after its notification and still reaches
        // addDescriptor.
        int mode = ControlFlags.flag;
        DescriptorTableModel model = (DescriptorTableModel) table.getModel();
        // One dialog object is built per invocation and reused on every pass of the loop.
        FileSelectionDialog selectionDialog = new FileSelectionDialog(context, descriptors);
        VirtualFileDescriptor selectDesc;
        // Ask again while the chosen descriptor is already in the table
        do {
            // A cancelled dialog ends the action with nothing added.
            if (showDialog(selectionDialog)) {
                return;
            }
            selectDesc = selectionDialog.getSelectedDescriptor();
            // A descriptor not yet in the model breaks out of the loop and is added below.
            if (!model.containsDescriptor(selectDesc)) {
                break;
            }
            String path = selectDesc.getPath();
            // When the path equals PathUtils.emptyPath, the separator is appended, so the
            // notification shows a separator instead of an empty path. Any other path is shown
            // unchanged.
            new Notification(context,
                    notifyTitle,
                    notifyMessage, 0).show(path.equals(com.elrorio.inet.vfs.PathUtils.emptyPath()) ?
                    new StringBuffer().append(path).append(com.elrorio.inet.vfs.PathUtils.separator()).toString() :
                    path);
        } while (mode == 0);
        model.addDescriptor(selectDesc);
    }

    /**
     * Shows the dialog, disposes it once setVisible returns and reports whether the user
     * cancelled. A true result makes the caller return.
     */
    private boolean showDialog(FileSelectionDialog selectionDialog) {
        selectionDialog.setVisible(true);
        selectionDialog.dispose();
        return selectionDialog.isCanceled();
    }

    private static final String actionDescription = decodeString(requireCharArray(""));
    private static final String actionName = decodeString(requireCharArray(""));
    private static final String notifyTitle = decodeString(requireCharArray(""));
    private static final String notifyMessage = decodeString(requireCharArray(""));

    private static char[] requireCharArray(String key) {
        char[] value = key.toCharArray();
        // Only a single-character input is XORed. Other lengths pass through untouched.
        if (value.length == 1) {
            value[0] = (char)(value[0] ^ 103);
        }
        return value;
    }

    private static String decodeString(char[] data) {
        int length;
        // Each character is XORed in place with the key selected by its index modulo 5, so the
        // five keys repeat along the string.
        if ((length = data.length) > 0) for (int i = 0; i < length; i++) {
            char[] input = data;
            int idx = i;
            int mask;
            switch (i%5) {
                case 0:
                    mask = 50;
                    break;
                case 1:
                    mask = 103;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 44;
                    break;
                default:
                    mask = 103;
                    break;
            }
            input[idx] = (char) (input[idx] ^ mask);
        }

        return new String(data).intern();
    }    
}
