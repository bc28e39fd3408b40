/*
 * Action that loads the reports for one named service and hands them to a ReportTableModel. The
 * load runs synchronously on the calling thread, and any failure is passed on as an ErrorEvent
 * instead of propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ReportAction extends ContextAction {
    
    private static final String name = xorToString(toXorChars(""));
    private static final String description = xorToString(toXorChars(""));
    
    private final ReportTableModel reportListener;
    private final String serviceName;
    
    /**
     * Both the listener and the service name are checked for null here, so actionPerformed can use
     * them without checks.
     */
    public ReportAction(EventContext context, String serviceName, ReportTableModel reportListener) {
        super(context, name, description);
        Assert.notNull(reportListener);
        this.reportListener = reportListener;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent ev) {
        try {
            // runAndWait blocks until the task ends; a fresh task is created on every click.
            Report[] reports = new ReportLoadTask2(context, serviceName).runAndWait().getReports();
            reportListener.setReports(reports);
        }
        catch (Throwable t) {
            // Every Throwable, including errors, is caught and fired as an ErrorEvent.
            new ErrorEvent(context, t, true).fire();
        }
    }
    
    private static char[] toXorChars(String value) {
        char[] bytes = value.toCharArray();
        int i = 0, len;
        if ((len = bytes.length) == 1) {
            bytes[i] ^= 0xB;
        }
        return bytes;
    }
    
    // Unmasks the string constants with a repeating five-value XOR key.
    private static String xorToString(char[] chars) {
        int i = 0, len;
        for (; i < (len = chars.length); i++) {
            // For example, index 3 gives 3 % 5 = 3 and is XORed with 0x66.
            chars[i] ^= (i % 5) == 0 ? 0x69 : (i % 5) == 1 ? 0x3E : (i % 5) == 2 ? 0x7B : (i % 5) == 3 ? 0x66 : 0xB;
        }
        return new String(chars).intern();
    }
}
