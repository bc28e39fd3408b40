package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.audit.reporting.ReportLoader;
import com.elrorio.inet.mft.audit.reporting.chart.ReportCallback;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.audit.reporting.chart.AbstractTypedReportWriter;
import com.elrorio.inet.mft.audit.reporting.ReportTask;
import com.elrorio.inet.mft.audit.reporting.chart.ChartWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DailyStatisticsWriter;
import com.elrorio.inet.mft.audit.reporting.chart.FileReportGenerator;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralReport;
import com.elrorio.inet.mft.audit.reporting.chart.HostResponse;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.RenameWorkflow;
import com.elrorio.inet.mft.audit.reporting.chart.TopDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopErrorsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalDownloadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopExternalUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopHostsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopReceivedAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopSentAttachmentsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUploadsReport;
import com.elrorio.inet.mft.audit.reporting.chart.TopUsersReport;
import com.elrorio.inet.mft.audit.reporting.chart.XmlTableFormatter;
import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.Assert;
import com.elrorio.util.FileTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.BooleanField;
import com.elrorio.util.reflection.types.DirectoryField;

import java.io.File;

/**
 * An action that generates audit reports into a directory.
 *
 */
public class RunReportAction extends AbstractAction {

    private static final String CSSCLASS = decode(toChars(""));
    private static final String DESCRIPTION = decode(toChars(""));
    private static final String[] strings = new String[]{decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
    private static final PropertyDescriptor[] DESCRIPTORS = {
            new PropertyDescriptor(decode(toChars("")), true),
            new PropertyDescriptor(decode(toChars("")), false, new DirectoryField()),
            new PropertyDescriptor(decode(toChars("")), false, new BooleanField(false)),
            LOG_ACTION_DESCRIPTOR
    };


    private static final XmlTableFormatter TABLE_FORMAT = new XmlTableFormatter(null, CSSCLASS);
    private static final ChartWriter CHART_FORMAT = new HostResponse(0);
    private static final AbstractTypedReportWriter METRIC_FORMATS[] = {
            new GeneralReport(TABLE_FORMAT, new RenameWorkflow()),
            new HourlyReport(TABLE_FORMAT, CHART_FORMAT),
            new DailyStatisticsWriter(TABLE_FORMAT, CHART_FORMAT),
            new MonthlyReport(TABLE_FORMAT, CHART_FORMAT),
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

    private String reportName;
    private String directory;
    private boolean clearDirectory;

    /**
     * Returns the property descriptors of this action.
     *
     * @return the descriptor array.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        return DESCRIPTORS;
    }

    /**
     * Returns a short description of this action as a single line of string.
     *
     * @return a short descrpition of this action.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Sets the <code>boolean</code> indicating whether the output directory
     * should be cleared before generating the new report.
     *
     * @param clearDirectory set <code>true</code> to clear directory.
     */
    public void setClearDirectory(boolean clearDirectory) {
        this.clearDirectory = clearDirectory;
    }

    /**
     * Returns <code>true</code> if the destination directory should be cleared
     * before a new report is generated.
     *
     * @return <code>true</code> if the destination directory should be cleared
     * before a new report is generated.
     */
    public boolean getClearDirectory() {
        return clearDirectory;
    }

    /**
     * Sets the name of the report to run.
     *
     * @param reportName the name of the report to run. Must not be <code>null</code>
     *                   or empty.
     */
    public void setReportName(String reportName) {
        Assert.isValidString(reportName);
        this.reportName = reportName;
    }

    /**
     * Returns the name of the report to run.
     *
     * @return the name of the report to run.
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * Sets the directory location where the report will be generated. If it is
     * <code>null</code> or empty, no report is generated.
     *
     * @param directory the directory location where the report will be generated.
     */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * Returns the directory location where the report will be generated.
     *
     * @return the directory location where the report will be generated.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * Executes the report generation.
     *
     * @throws Exception if the report cannot be generated.
     */
    protected synchronized void execute() throws Exception {
        if (!StringTools.isValidString(directory)) {
            return;
        }
        prepareDirectory();
        formatReport(buildReport());
        resultMessage = new StringBuffer()
                .append(strings[3])
                .append(reportName)
                .append(strings[4])
                .toString();
    }

    private void prepareDirectory() {
        if (clearDirectory) {
            FileTools.clearDirectory(new File(directory));
        }
    }

    private Report buildReport() throws Exception {
        Report definition = getReport();
        ReportTask task = new ReportTask(domain, definition);
        task.run();
        while (!task.isDone()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // keep polling until the task is done
            }
        }

        return task.toReport();
    }

    private Report getReport() throws Exception {
        Report[] definitions = new ReportLoader(domain).load().getReports();
        for (int i = 0; i < definitions.length; i++) {
            Report report = definitions[i];
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }
        throw new Exception(new StringBuffer()
                .append(strings[1])
                .append(reportName)
                .append(strings[0])
                .toString());
    }

    private void formatReport(Report report) throws Exception {
        FileReportGenerator generator = new FileReportGenerator(domain, new File(directory), METRIC_FORMATS);
        ReportCallback callback = new ReportCallback(domain, report);
        generator.generate(callback);
        if (callback.getReport() == null) {
            throw new Exception(strings[2]);
        }
    }

    private static char[] toChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 60;
        }
        return chars;
    }

    // Reverses the XOR obfuscation of the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

}
