/*
 * Action that runs a ReportGenerationTask for the configured report key, waits for it, and hands
 * the resulting reports to a ReportTableModel. Any failure is fired as an ErrorEvent instead of
 * escaping from the Swing callback.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

final class ReportGenerateAction extends ContextAction
{
    private static final String name;
    private static final String description;

    /**
     * Receives the generated reports; it is non-null because the constructor checks it.
     */
    private final ReportTableModel reportListener;
    private final String reportKey;

    static {
        // The description goes through the array, while the name is built directly.
        String[] strings = new String[1];
        strings[0] = toXorChars(decodeString(""));
        name = toXorChars(decodeString(""));
        description = strings[0];
    }

    public ReportGenerateAction(EventContext context, String reportKey,
                                ReportTableModel reportListener)
    {
        super(context, name, description);
        Assert.notNull(reportListener);
        this.reportListener = reportListener;
        // A null report key is rejected at construction, before any task can be created with it.
        Assert.notNull(reportKey);
        this.reportKey = reportKey;
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // getReports is read only after runAndWait returns, so setReports runs only when the
            // task finishes without throwing.
            Report[] reports = new ReportGenerationTask(context, reportKey).runAndWait().getReports();
            reportListener.setReports(reports);
        }
        catch (Throwable cause)
        {
            // Catching Throwable also routes Errors into the ErrorEvent, so the action listener
            // never throws.
            new ErrorEvent(context, cause, true).fire();
        }
    }

    /**
     * Turns the text into a char array, XORing it with ')' only when it is exactly one character
     * long.
     */
    private static char[] decodeString(String text){
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= ')';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-mask cycle chosen by offset % 5, then interns the
     * result.
     */
    private static String toXorChars(char[] chars){
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0: mask = 115;
                    break;
                case 1: mask = 70;
                    break;
                case 2: mask = 105;
                    break;
                case 3: mask = 76;
                    break;
                default: mask = 41;
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }
}
