/*
 * Deletes the report selected in a sortable JTable after the user confirms. The selected view row
 * is mapped through the TableSorter to an index in ReportTableModel. The deletion is carried out
 * by RunAndAssertAction with the server and report names, and the row is removed from the model
 * only when that call returns normally. Failures during deletion are reported as ErrorEvents.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteReportAction extends ContextAction {

    private final JTable table;
    private final ReportTableModel reportModel;
    private final String serverName;
    private static final String actionName;
    private static final String actionTooltip = decodeString(decodeChars(""));
    private static final String confirmTitle = decodeString(decodeChars(""));
    private static final String confirmMessage = decodeString(decodeChars(""));

    static {
        actionName = decodeString(decodeChars(""));
    }

    public DeleteReportAction(EventContext context,
                              String serverName,
                              JTable table,
                              ReportTableModel reportModel) {
        // The table, server name and model are each checked with Assert.notNull before being
        // stored.
        super(context, actionName, actionTooltip);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(serverName);
        this.serverName = serverName;
        Assert.notNull(reportModel);
        this.reportModel = reportModel;
    }

    public void actionPerformed(ActionEvent event) {
        int selected = table.getSelectedRow();
        // With no selected row the action does nothing.
        if (selected == -1) return;
        // The table's model must be a TableSorter. A sorted view row, say 0, can map to a
        // different model row, say 4, and that model index is used both to read and to remove the
        // report.
        int index = ((TableSorter) table.getModel()).modelIndex(selected);
        Report report = reportModel.getReport(index);
        if (!confirmDelete(report)) return;
        try {
            new RunAndAssertAction(context, serverName, report.getName()).runAndAssert();
            // Reached only if runAndAssert did not throw, so a failed deletion leaves the row in
            // place.
            reportModel.removeReport(index);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmDelete(Report report) {
        // The report name is passed to show; a false result ends the action before anything is
        // deleted.
        return new Confirmation(context, confirmTitle, confirmMessage).show(report.getName());
    }

    // XOR-decodes the obfuscated string constants
    private static char[] decodeChars(String s) {
        char[] c = s.toCharArray();
        // Only a one-character input is changed here, by XOR with 66.
        if (c.length == 1) c[0] ^= 66;
        return c;
    }

    /**
     * Keys cycle by index modulo 5 through 24, 120, 85, 55 and 66; the interned result lets equal
     * constants share one String.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int b;
            switch (i % 5) {
                case 0:
                    b = 24;
                    break;
                case 1:
                    b = 120;
                    break;
                case 2:
                    b = 85;
                    break;
                case 3:
                    b = 55;
                    break;
                default:
                    b = 66;
            }
            c[i] = (char) (c[i] ^ b);
        }
        return new String(c).intern();
    }

}
