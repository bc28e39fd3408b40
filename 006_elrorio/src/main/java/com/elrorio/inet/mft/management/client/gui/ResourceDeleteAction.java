/*
 * A context action that deletes the selected resource row of a table. It maps the view row to a
 * model row through TableSorter, asks for confirmation, runs a ServiceStartTask with the domain
 * and the resource name, and removes the row from ResourceTableModel only if that task returns
 * normally. A failure leaves the model unchanged and fires an ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ResourceDeleteAction extends ContextAction {

    private final JTable table;
    private final ResourceTableModel resources;
    private final String domain;
    /**
     * Indices 0 and 1 feed the confirmation dialog, and 2 and 3 the action's name and tooltip.
     */
    private static final String[] labels = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    public ResourceDeleteAction(EventContext eventContext, String domain, JTable table, ResourceTableModel resources) {
        super(eventContext, labels[2], labels[3]);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(resources);
        this.resources = resources;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected, so the action does nothing.
        if (selectedRow == -1) {
            return;
        }
        // The table's model must be a TableSorter; the view row differs from the model row once
        // sorted, for example view row 0 may be model row 5, and then both the lookup and removeAt
        // use 5.
        int modelIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);
        ResourceDescriptor descriptor = resources.getDescriptor(modelIndex);
        if (!confirmDelete(descriptor)) {
            return;
        }
        try {
            new ServiceStartTask(context, domain, descriptor.getName()).run();
            // The row is removed only after run returned without throwing, so the table keeps
            // showing the resource if the task fails.
            resources.removeAt(modelIndex);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }

    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        // The descriptor is passed to show, and its boolean result decides whether the deletion
        // goes ahead.
        return new Confirmation(context, labels[0], labels[1]).show(descriptor);
    }

    // Decodes an obfuscated string constant.
    private static char[] decodeChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0xc);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? '\\' : i % 5 == 1 ? 7 : i % 5 == 2 ? '?' : i % 5 == 3 ? '`' : 12));
        }
        return new String(chars).intern();
    }
}
