/*
 * Binds itself in an event context to an application-init request class, which is loaded by its
 * decoded name. On each request it builds a FileReportGenerator over one fixed report file and a
 * shared array of thirteen report writers. All writers share a single XmlTableFormatter built with
 * the decoded title. Every writer except GeneralReport also shares one DefaultChartWriter. These
 * static objects are created once at class load, so every instance and every request reuses the
 * same writer instances.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.audit.reporting.chart.AbstractTypedReportWriter;
import com.elrorio.inet.mft.audit.reporting.chart.ChartWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DailyStatisticsWriter;
import com.elrorio.inet.mft.audit.reporting.chart.DefaultChartWriter;
import com.elrorio.inet.mft.audit.reporting.chart.FileReportGenerator;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralMetrics;
import com.elrorio.inet.mft.audit.reporting.chart.GeneralReport;
import com.elrorio.inet.mft.audit.reporting.chart.HourlyReport;
import com.elrorio.inet.mft.audit.reporting.chart.MonthlyReport;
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
import com.elrorio.util.Assert;
import com.elrorio.util.application.InitApplicationRequest;
import com.elrorio.util.event.EventContext;

import java.io.File;

public class ReportingInitHandler implements InitApplicationRequest.Handler {

    /**
     * Declared before reportContext because static initializers run in textual order; placed after
     * it, the formatter would receive a null title.
     */
    private static final String reportTitle = decodeString(toXorChars(""));
    private static final XmlTableFormatter reportContext = new XmlTableFormatter(null, reportTitle);
    private final EventContext context;
    private static final ChartWriter reportSink = new DefaultChartWriter(0);
    private static final File reportFile = new File(decodeString(toXorChars("")));
    /**
     * The array order is the order handed to FileReportGenerator.
     */
    private static final AbstractTypedReportWriter[] reporters = {
        new GeneralReport(reportContext, new GeneralMetrics()),
        new HourlyReport(reportContext, reportSink),
        new DailyStatisticsWriter(reportContext, reportSink),
        new MonthlyReport(reportContext, reportSink),
        new TopUsersReport(reportContext, reportSink), new TopHostsReport(reportContext,
                                                                          reportSink), new TopUploadsReport(
        reportContext,
        reportSink
    ), new TopExternalUploadsReport(
        reportContext,
        reportSink
    ), new TopDownloadsReport(
        reportContext,
        reportSink
    ), new TopExternalDownloadsReport(
        reportContext,
        reportSink
    ), new TopSentAttachmentsReport(
        reportContext,
        reportSink
    ), new TopReceivedAttachmentsReport(
        reportContext,
        reportSink
    ), new TopErrorsReport(
        reportContext,
        reportSink
    )
    };
    /**
     * Cached by the constructor on first use, so the class lookup happens once per class loader.
     */
    static Class handlerClass;
    /**
     * Declared after the array but read only in the constructor, so it is set before any instance
     * uses it.
     */
    private static final String lookupKey = decodeString(toXorChars(""));

    public ReportingInitHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(
            handlerClass == null
                ? (handlerClass = loadClass(lookupKey))
                : handlerClass,
            this
        );
    }

    @Override
    public void handle(InitApplicationRequest request) {
        // The generator is not stored, so whatever it does must start from its construction; each
        // request builds a new one over the same static writers.
        new FileReportGenerator(context, reportFile, reporters);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Keeps the ClassNotFoundException as the cause, so the constructor needs no throws
            // clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 0x5a.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * XORs each char in place with keys cycling by index mod 5 through 91, 100, 102, 74, 90; index
     * 5, for example, wraps to 91. The result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
