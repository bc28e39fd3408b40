/*
 * Generates a report as a LongTask and prepares a viewer for it. work creates a ReportCallback,
 * runs generate, keeps the report file's parent directory and the file list, and opens a
 * PageViewDialog on the report file's URL. onDone shows a Notification when an error was recorded.
 * loadAndWait calls start and then assertSuccess and returns the task so callers can read the
 * getters next.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.resources.StringResource;

import java.io.File;
import java.net.URL;

final class ReportLoadTask extends LongTask {

    private static final String taskTitle;
    private final EventContext context;
    private final Report report;
    /**
     * These three are set only inside work, directory and files first; all stay null if generate
     * fails, and only viewer is null if building the dialog fails.
     */
    private File reportDirectory;
    private PageViewDialog viewer;
    private File[] reportFiles;

    private static final String[] strings;

    static {
        String[] values = new String[2];
        taskTitle = xorToString(toXorChars(""));
        values[0] = xorToString(toXorChars(""));
        values[1] = xorToString(toXorChars(""));
        strings = values;
    }

    public ReportLoadTask(EventContext context, Report report) {
        // The title is resolved against the context's string resources before the superclass is
        // constructed.
        super(new StringResource(context, taskTitle).toString(), true);
        this.context = context;
        Assert.notNull(report);
        this.report = report;
    }

    public File getReportDirectory() {
        return reportDirectory;
    }

    public PageViewDialog getViewer() {
        return viewer;
    }

    public File[] getReportFiles() {
        return reportFiles;
    }

    public ReportLoadTask loadAndWait() throws Throwable {
        start();

        // Declared to throw Throwable, so callers must handle whatever assertSuccess raises for a
        // failed run.
        assertSuccess();

        return this;
    }

    protected void work() throws Exception {
        ReportCallback reportCallback = new ReportCallback(context, report).generate();

        reportDirectory = reportCallback.getReportFile().getParentFile();
        reportFiles = reportCallback.getReportFiles();

        URL url = reportCallback.getReportFile().toURL();
        viewer = new PageViewDialog(context, url);
    }

    protected void onDone() {
        super.onDone();

        // error is inherited from LongTask and checked only after the superclass's own onDone has
        // run.
        if (error != null) {
            new Notification(context, strings[0], strings[1], 0).show(error.toString());
        }
    }

    /**
     * Only a one-character string is changed, by xor with 117; longer strings are returned
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 117;
        }
        char[] xorChars = chars;
        return xorChars;
    }

    // Decodes an obfuscated string constant with a repeating five-value xor key
    private static String xorToString(char[] xorChars) {
        int i=0;
        char[] encrypted = xorChars;
        // The mask is chosen by position mod 5, so position 6 uses 76; the array is overwritten in
        // place and the result is interned.
        for (int length = xorChars.length; length > i; ++i) {
            char enc = encrypted[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 76;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 19;
                    break;
                default:
                    mask = 117;
                    break;
            }
            encrypted[i] = (char) (enc ^ mask);
        }
        xorChars = encrypted;
        return (new String(xorChars)).intern();
    }

}
