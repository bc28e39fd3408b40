/*
 * Lets the user pick a file through a FileSelectionDialog and appends it to the table's
 * FileDescriptorTableModel. If the chosen path is already in the model, a notification shows that
 * path and the chooser opens again. Canceling at any prompt ends the action without changing the
 * model. The table's model must be a FileDescriptorTableModel, or the cast in actionPerformed
 * fails.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.VfsFactory;

import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

public final class ShowPathAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String title = xorToString(toXorChars(""));
    private static final String message = xorToString(toXorChars(""));
    private final JTable table;
    private final ResourceDescriptor[] descriptors;

    public ShowPathAction(EventContext context, JTable table, ResourceDescriptor[] descriptors) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public void actionPerformed(ActionEvent event) {
        // The flag is read once before the loop; while it is false, each duplicate pick leads to
        // another prompt.
        boolean initialized = DeletePropertyCommand.initialized;
        FileDescriptorTableModel model = (FileDescriptorTableModel)table.getModel();
        // One dialog instance, built from the descriptors given at construction, is reused across
        // retries.
        FileSelectionDialog dialog = new FileSelectionDialog(context, descriptors);
        VirtualFileDescriptor selectedDescriptor;
        // Keeps asking until a descriptor not yet in the table is chosen.
        do {
            boolean canceled = runFileChooser(dialog);
            if (canceled) {
                return;
            }
            selectedDescriptor = dialog.getSelectedFile();
            if (!model.containsPath(selectedDescriptor)) {
                break;
            }
            String path = selectedDescriptor.getPath();
            // For the root path, the root suffix is appended so the message shows root plus suffix
            // rather than the bare root.
            if (path.equals(VfsFactory.getRootPath())) {
                path = new StringBuffer().append(path).append(VfsFactory.getRootSuffix()).toString();
            }
            new Notification(context, title, message, 0).show(path);
        } while (!initialized);
        // With the flag false, this is reached only after a pick that the model does not yet
        // contain.
        model.addDescriptor(selectedDescriptor);
    }

    private boolean runFileChooser(FileSelectionDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        // True means the user canceled; dispose has already run in either case.
        if (dialog.isCanceled()) {
            return true;
        }
        return false;
    }

    // First step of decoding an XOR-obfuscated string constant.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Strings longer or shorter than one character pass through unchanged.
            chars[0] ^= 0x6b;
        }
        return chars;
    }

    // XORs each character with a five-byte rotating key.
    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // The value is chosen per index by i % 5, and the array is changed in place before the
            // interned String is built.
            chars[i] = (char)(chars[i] ^ (char)(i % 5 == 0 ? 0x34 : i % 5 == 1 ? 0x55 : i % 5 == 2 ? 0x58 : i % 5 == 3 ? 0x7c : 0x6b));
        }
        return new String(chars).intern();
    }
}
