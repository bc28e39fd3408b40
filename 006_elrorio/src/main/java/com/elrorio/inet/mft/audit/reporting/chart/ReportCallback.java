package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.io.File;

/** Asks the report writer (ReportWriter) to write a counted report as HTML with its chart images. */
public class ReportCallback extends Event {

    private final Report report;
    private File reportFile;
    private File[] reportFiles;
    private Exception error;

    public ReportCallback(EventContext context, Report report) {
        super(context);
        // Required: the writer always needs a report to write.
        Assert.notNull(report);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    /** Has the report written; throws what the writer met, or HandleException when there is no writer. */
    public ReportCallback generate() throws Exception {
        // The error is checked before assertHandled, so a writer's failure is thrown instead of a
        // HandleException.
        iterateHandlers();
        if (error != null) {
            throw error;
        }
        assertHandled();
        return this;
    }

    /** Called by the writer: the report's HTML file and the chart images beside it. */
    public void complete(File reportFile, File[] reportFiles) {
        this.reportFile = reportFile;
        this.reportFiles = reportFiles;
        // complete and fail both mark the callback handled; only the error decides success.
        setHandled();
    }

    public void fail(Exception error) {
        this.error = error;
        setHandled();
    }

    public File getReportFile() {
        return reportFile;
    }

    public File[] getReportFiles() {
        return reportFiles;
    }

    protected void accept(EventHandler handler) {
        ((ReportHandler) handler).write(this);
    }
}
