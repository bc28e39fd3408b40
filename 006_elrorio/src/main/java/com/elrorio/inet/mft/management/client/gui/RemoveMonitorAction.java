/*
 * Action that removes the directory monitor in the selected table row after the user confirms. It
 * maps the view row to a model index, asks for confirmation using the monitor's name, and runs a
 * RemoteOperationTask for that name in the given session. Only when the task succeeds is the
 * monitor removed from the table model; any failure is fired as an ErrorEvent instead.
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

final class RemoveMonitorAction extends ContextAction {

    private static final String confirmTitle = xorDecode(toXorChars(""));
    private static final String confirmTitleText;
    private static final String actionName;
    private static final String confirmMessage = xorDecode(toXorChars(""));
    static {
        confirmTitleText = xorDecode(toXorChars(""));
        actionName = xorDecode(toXorChars(""));
    }

    private final JTable table;
    private final DirectoryMonitorTableModel monitorModel;
    /**
     * Passed to each RemoteOperationTask so the remote call is made in this session.
     */
    private final String sessionKey;
    
    public RemoveMonitorAction(EventContext context, String sessionKey, JTable table, DirectoryMonitorTableModel monitorModel) {
        super(context, confirmTitle, actionName);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(monitorModel);
        this.monitorModel = monitorModel;
        Assert.notNull(sessionKey);
        this.sessionKey = sessionKey;
    }

    public void actionPerformed(ActionEvent e) {
        int selectedRow = table.getSelectedRow();
        // With no row selected the action does nothing.
        if (selectedRow == -1) return;
        // The table model must be a TableSorter; mapping the view row to the model row keeps the
        // right monitor when the view is sorted. For example, if sorted view row 0 shows model row
        // 3, the monitor at index 3 is used.
        int selectedIndex = ((TableSorter) table.getModel()).modelIndex(selectedRow);
        DirectoryMonitor monitor = monitorModel.getMonitor(selectedIndex);
        if (!confirmRemoval(monitor)) return;
        try {
            new RemoteOperationTask(context, sessionKey, monitor.getName()).execute();
            // The row is removed only after the remote task returns without throwing, so a failed
            // removal leaves the table unchanged.
            monitorModel.removeMonitor(selectedIndex);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmRemoval(DirectoryMonitor monitor) {
        // Returns the user's answer; false makes actionPerformed return before any remote call.
        return new Confirmation(context, confirmTitleText, confirmMessage).show(monitor.getName());
    }
    
    private static String xorDecode(char[] cc) {
	  for (int i = 0, len = cc.length; i < len; i++) {
	final int c = i % 5;
		cc[i] ^= (c == 0 ? 90 : (c == 1 ? 107 : (c == 2 ? 93 : (c == 3 ? 118 : 81))));
	  }
	  return new String(cc).intern();
	}
	private static char[] toXorChars(String s) {
	  final char[] cc = s.toCharArray();
	  if (cc.length == 1) cc[0] ^= 81;
	  
	  return cc;
	}	
}
