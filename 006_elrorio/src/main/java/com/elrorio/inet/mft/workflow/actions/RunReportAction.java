/*
 * Produces a named audit report into a directory as a workflow action. When a directory is set,
 * execute first empties it if clearDirectory is set. It then looks for the report whose name
 * matches reportName, ignoring case, among those listed for the domain, runs a ReportTask on it,
 * and polls until the task says it is done. The task's snapshot goes to a ReportWriter together
 * with a static set of thirteen metric writers. A missing report or a missing output file raises
 * an Exception, and resultMessage is set only after every step succeeds.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.ReportLister;
import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;
import com.elrorio.util.reflection.types.DirectoryField;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.ReportTask;
import com.elrorio.inet.mft.audit.reporting.MetricsWriter;
import com.elrorio.inet.mft.audit.reporting.chart.BarChartWriter;
import com.elrorio.inet.mft.audit.reporting.chart.ChartFormat;
import com.elrorio.inet.mft.audit.reporting.chart.DailyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReportGenerator;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyStatisticsReport;
import com.elrorio.inet.mft.audit.reporting.chart.ReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.TableRenderer;
import com.elrorio.inet.mft.audit.reporting.chart.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopHostsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopReceivedAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopSentAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUsersReport;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;

import java.io.File;

public class RunReportAction extends AbstractAction {
    private static final String DESCRIPTION;
    private static final PropertyDescriptor[] DESCRIPTORS;

    /**
     * All four formatting constants are static, so every instance shares the same renderer and
     * chart writer objects.
     */
    private static final String CSSCLASS;
    private static final TableRenderer TABLE_FORMAT;
    private static final ChartFormat CHART_FORMAT;
    private static final MetricsWriter[] METRIC_FORMATS;

    /**
     * reportName stays null until setReportName is called; equalsIgnoreCase(null) is false, so a
     * null name matches nothing and getReport throws.
     */
    private String reportName;
    private String directory;
    private boolean clearDirectory;

    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    public boolean getClearDirectory() {
        return clearDirectory;
    }

    public void setReportName(String name) {
        Assert.isValidString(name);
        this.reportName = name;
    }

    public String getReportName() {
        return reportName;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    /**
     * synchronized makes calls on the same instance run one at a time, so clearing and writing the
     * directory from two runs cannot overlap.
     */
    protected synchronized void execute() throws Exception {
        // With no valid directory the action does nothing and leaves resultMessage unchanged.
        if (!StringTools.isValidString(directory)) {
            return;
        }

        // Clearing comes before the report lookup, so the directory is already emptied even when
        // no report with that name exists.
        prepareDirectory();
        Report report = buildReport();
        formatReport(report);
        // The message puts reportName between entries 2 and 1 of decodedStrings.
        resultMessage = decodedStrings[2] + reportName + decodedStrings[1];

    }

    private void prepareDirectory() {
        // clearDirectory is false by default, both as a Java field and through the
        // BooleanField(false) descriptor.
        if (clearDirectory) {
            FileTools.clearDirectory(new File(directory));
        }
    }

    private Report buildReport() throws Exception {
        Report report = getReport();

        ReportTask rt = new ReportTask(domain, report);
        // run() is called directly, so the task works on this thread; the loop below only sleeps
        // while isDone is still false afterwards, polling once per second.
        rt.run();
        while (!rt.isDone()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException expected) {
                // keep waiting until the task is done
            }
        }
        // The report that is formatted is the snapshot from the task, not the listed report
        // object.
        return rt.snapshot();
    }

    private Report getReport() throws Exception {
        // The scan is linear, and the first case-insensitive match wins when several names differ
        // only by case.
        Report[] reports = new ReportLister(domain).fire().getReports();
        for (int i = 0; i < reports.length; i++) {
            Report report = reports[i];
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }
        // The error message places reportName between entries 4 and 3 of decodedStrings.
        throw new Exception(
                decodedStrings[4] + reportName + decodedStrings[3]
        );
    }

    private void formatReport(Report report) throws Exception {
        // The writer targets the configured directory and applies METRIC_FORMATS in array order;
        // the callback is passed to write and reports the file it produced.
        ReportWriter writer = new ReportWriter(domain, new File(directory), METRIC_FORMATS);
        ReportCallback cb = new ReportCallback(domain, report);
        writer.write(cb);
        // A null report file means nothing was written, which is reported as an Exception with
        // entry 0 of decodedStrings.
        if (cb.getReportFile() == null) {
            throw new Exception(decodedStrings[0]);
        }
    }

    // Single-character strings get an extra XOR before decoding.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character string becomes c ^ 0x43 ^ 121, since decryptString also applies key 121
        // at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating five-byte XOR key.
    private static String decryptString(char[] chars) {
        // The key cycles with i % 5; indexes 3 and 4 both use 67, so index 8 (8 % 5 = 3) and index
        // 9 get the same key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 67;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * Five entries: 0 for the missing-file error, 2 and 1 around the success message, and 4 and 3
     * around the report-not-found message.
     */
    private static final String[] decodedStrings = new String[]{
        decryptString(
                toXorChars(
                        ""
                )
        ),
        decryptString(
                toXorChars(
                        ""
                )
        ),
        decryptString(
                toXorChars(
                        ""
                )
        ),
        decryptString(
                toXorChars(
                        ""
                )
        ),
        decryptString(
                toXorChars(
                        ""
                )
        )
    };
    static {
        DESCRIPTION = decryptString(toXorChars(""));
        CSSCLASS = decryptString(toXorChars(""));
        // Three entries before LOG_ACTION_DESCRIPTOR: a required plain field, an optional
        // directory field, and an optional boolean field that defaults to false.
        DESCRIPTORS = new PropertyDescriptor[]{
            new PropertyDescriptor(decryptString(toXorChars("")), true),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new DirectoryField()),
            new PropertyDescriptor(decryptString(toXorChars("")), false, new BooleanField(false)),

            LOG_ACTION_DESCRIPTOR
        };
        // The table renderer is built with a null first argument and the CSSCLASS text, and one
        // instance is shared by every metric writer.
        TABLE_FORMAT = new TableRenderer(null, CSSCLASS);
        // Shared by twelve of the metric writers; GeneralStatisticsReport gets its own
        // BarChartWriter(0) instead.
        CHART_FORMAT = new BarChartWriter(0);
        METRIC_FORMATS = new MetricsWriter[]{
            new GeneralStatisticsReport(TABLE_FORMAT, new BarChartWriter(0)),
            new HourlyReportGenerator(TABLE_FORMAT, CHART_FORMAT),
            new DailyReportGenerator(TABLE_FORMAT, CHART_FORMAT),
            new MonthlyStatisticsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopUsersReport(TABLE_FORMAT, CHART_FORMAT),
            new TopHostsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopUploadsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopExternalUploadsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopDownloadsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopExternalDownloadsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopSentAttachmentsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopReceivedAttachmentsReport(TABLE_FORMAT, CHART_FORMAT),
            new TopErrorsReport(TABLE_FORMAT, CHART_FORMAT)
        };
    }
}
