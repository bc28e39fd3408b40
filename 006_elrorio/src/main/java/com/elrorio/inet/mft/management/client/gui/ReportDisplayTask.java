/*
 * Runs report generation as a LongTask. work asks ReportCallback to generate the report, records
 * the output folder and files, and builds an HtmlPageDialog for the main report file's URL. onDone
 * shows a Notification when the inherited error is set. The getters return null until work has
 * assigned their fields.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;
import com.elrorio.util.gui.tools.Notification;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;
import com.elrorio.util.resources.StringResource;

import java.io.File;
import java.net.URL;

final class ReportDisplayTask extends LongTask {

    /**
     * Both are filled once in the static block via the local XOR helpers. strings holds the two
     * texts passed to the error Notification.
     */
    private static final String titleKey;
    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        titleKey = xorDecode(toDecodedChars("")); //$NON-NLS-1$
        decoded[0] = xorDecode(toDecodedChars("")); //$NON-NLS-1$
        decoded[1] = xorDecode(toDecodedChars("")); //$NON-NLS-1$
        strings = decoded;
    }

    private final EventContext context;
    private final Report report;
    private HtmlPageDialog reportView;
    private File reportFolder;
    private File[] reportFiles;

    /**
     * Creates a new instance of ReportDisplayTask.
     *
     * @param context    an <code>EventContext</code> value
     * @param report     a <code>Report</code> value
     */
    public ReportDisplayTask(EventContext context, Report report) {
        // The task title is resolved through StringResource from titleKey in the given context.
        super(new StringResource(context, titleKey).toString(), true);

        this.context = context;

        Assert.notNull(report);
        this.report = report;
    }

    public File getReportFolder() {
        return reportFolder;
    }

    public HtmlPageDialog getReportView() {
        return reportView;
    }

    public File[] getReportFiles() {
        return reportFiles;
    }

    /**
     * Starts the task, then calls assertSuccess, and returns this so callers can read the results
     * afterwards.
     */
    public ReportDisplayTask waitForCompletion() throws Throwable {
        start();
        assertSuccess();

        return this;
    }

    protected void work() throws Exception {

        ReportCallback callback = new ReportCallback(context, report).generate();
        // The folder is the parent of the main report file that the callback produced.
        reportFolder = callback.getReportFile().getParentFile();
        reportFiles = callback.getReportFiles();

        URL reportUrl = callback.getReportFile().toURL();
        reportView = new HtmlPageDialog(context, reportUrl);
    }

    protected void onDone() {

        super.onDone();

        // error is the inherited field, set when work did not complete; its text is shown in the
        // notification.
        if (error != null) {

            // show exception message
            new Notification(context, strings[0], strings[1], 0).show(error.toString());
        }
    }

    /**
     * Same scheme as PemKeyPairFile with other keys: a one-character literal is first XORed with
     * 76, then xorDecode cycles keys 72, 83, 95, 45, 76 by index mod 5.
     */
    private static char[] toDecodedChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int count = chars.length, i = 0; i < count; i++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 72 : i % 5 == 1 ? 83 : i % 5 == 2 ? 95 : i % 5 == 3 ? 45 : 76));
        }

        return new String(chars).intern();
    }
}
