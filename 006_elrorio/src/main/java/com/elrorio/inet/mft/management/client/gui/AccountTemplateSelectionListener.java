package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.gui.tools.TableSorter;


import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AccountTemplateSelectionListener implements ListSelectionListener {

    private final GroupTablePanel owner;

    private static final String reservedName = decodeString(decodeChars(""));

    AccountTemplateSelectionListener(GroupTablePanel owner) {
        this.owner = owner;
    }

    public void valueChanged(ListSelectionEvent e) {
        // Edit-related actions
        final int selectedRow = GroupTablePanel.getTable(owner).getSelectedRow();
        final boolean selectionAvailable = selectedRow != -1;
        GroupTablePanel.getEditAction(owner).setEnabled(selectionAvailable);

        // Remove-related actions
        int modelRow = ((TableSorter) GroupTablePanel.getTable(owner).getModel()).modelIndex(selectedRow);
        AccountTemplate template = GroupTablePanel.getTableModel(owner).getTemplate(modelRow);
        GroupTablePanel.getDeleteAction(owner).setEnabled(selectionAvailable && !(template.getName()
                .equalsIgnoreCase(reservedName)));
    }

    private static char[] decodeChars(final String str) {
        final char[] c = str.toCharArray();
        if (c.length == 1) {
            c[0] ^= (char) 78;
        }
        return c;
    }

    private static String decodeString(final char[] c) {
        for (int i = 0, k = c.length; i < k; i++) {
            c[i] ^= (char) ("\u000e\u000eG;N".charAt(i % 5));
        }
        return new String(c).intern();
    }
}
