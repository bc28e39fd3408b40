/*
 * Removes the directory monitor selected in a sorted table from a host, after the user confirms.
 * The selected view row is mapped to a model index through the TableSorter, and the monitor is
 * read from the DirectoryMonitorTableModel. A RemoveMonitorTask then runs against the host, and
 * the row is dropped from the model only after that task completes.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteMonitorAction extends ContextAction {

    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    private static final String confirmTitle = xorToString(toXorChars(""));
    private static final String confirmMessage = xorToString(toXorChars(""));

    private final JTable table;
    private final DirectoryMonitorTableModel monitors;
    /**
     * The host passed to every RemoveMonitorTask this action runs.
     */
    private final String host;

    public DeleteMonitorAction(EventContext context, String host, JTable table, DirectoryMonitorTableModel monitors) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitors);
        this.monitors = monitors;
        Assert.notNull(host);
        this.host = host;
    }

    public void actionPerformed(ActionEvent event) {
        int modelIndex = table.getSelectedRow();
        // -1 means no row is selected, so the action does nothing.
        if (modelIndex == -1) {
            return;
        }

        // The table model must be a TableSorter. The view row is converted because sorting can
        // reorder rows, so view row 0 may be model row 3.
        modelIndex = ((TableSorter)table.getModel()).modelIndex(modelIndex);

        DirectoryMonitor monitor = monitors.getMonitor(modelIndex);

        if (!confirmDelete(monitor)) {
            return;
        }
        try {
            // The remote removal runs first. If it throws, the model is not changed and the error
            // is reported instead.
            new RemoveMonitorTask(context, host, monitor.getName()).execute();
            monitors.removeMonitor(modelIndex);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }

    }

    private boolean confirmDelete(DirectoryMonitor monitor) {
        Confirmation confirmation = new Confirmation(context, confirmTitle, confirmMessage);
        // Returns the user's choice. The monitor's name fills the confirmation message.
        return confirmation.show(monitor.getName());
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character input is XORed with 0x39 (57), the same value as the fifth key entry.
            // Other lengths pass through unchanged.
            chars[0] = (char)(chars[0] ^ 0x39);
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String xorToString(final char[] encoded) {
        // Rewrites the array in place using key[i % 5] from 8, 2, 84, 104 and 57. For example,
        // index 3 uses 104.
        for (int i = 0, encodedLength = encoded.length; i < encodedLength; i++) {
            int xorConst;
            switch(i % 5) {
                case 0:
                    xorConst = 8;
                    break;
                case 1:
                    xorConst = 2;
                    break;
                case 2:
                    xorConst = 84;
                    break;
                case 3:
                    xorConst = 104;
                    break;
                default:
                    xorConst = 57;
                    break;
            }
            encoded[i] = (char)(encoded[i] ^ xorConst);
        }
        return new String(encoded).intern();
    }

}
