/*
 * Binds itself in an EventContext to an event class loaded by name. When the application init
 * event arrives, it creates a ReportWriter over a fixed output directory and a fixed array of
 * thirteen report generators. The renderer, chart format, directory and generator array are
 * static, so every handler instance shares them. All generators except the general statistics
 * report also share one BarChartWriter.
 */
package com.elrorio.inet.mft.management.client.gui;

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
import com.elrorio.inet.mft.audit.reporting.MetricsWriter;
import com.elrorio.util.Assert;
import com.elrorio.util.application.ApplicationInitEvent;
import com.elrorio.util.event.EventContext;

import java.io.File;

public class ReportInitHandler implements ApplicationInitEvent.Handler {

    private final EventContext context;

    /**
     * Initialized at its declaration, which comes before the static block in the text, so the
     * class name exists before the other static fields are built.
     */
    private final static String encodedName = toXorChars(decodeString(""));
    /**
     * Caches the loaded event class; it stays null until the first constructor call loads it, and
     * later instances reuse it.
     */
    static Class eventClass;

    private static final String reportName;

    private static final TableRenderer reportSource;
    private static final ChartFormat reportSettings;
    private static final File outputDir;
    private static final MetricsWriter[] reporters;

    static {
        reportName = toXorChars(decodeString(""));
        // One TableRenderer shared by every generator in the array below.
        reportSource = new TableRenderer(null, reportName);
        reportSettings = new BarChartWriter(0);
        // Output directory handed to the ReportWriter on every init event.
        outputDir = new File(toXorChars(decodeString("")));
        // The general statistics report gets its own BarChartWriter, while the other twelve share
        // reportSettings.
        reporters = new MetricsWriter[]{
                new GeneralStatisticsReport(reportSource, new BarChartWriter(0)),
                new HourlyReportGenerator(reportSource, reportSettings),
                new DailyReportGenerator(reportSource, reportSettings),
                new MonthlyStatisticsReport(reportSource, reportSettings),
                new TopUsersReport(reportSource, reportSettings),
                new TopHostsReport(reportSource, reportSettings),
                new TopUploadsReport(reportSource, reportSettings),
                new TopExternalUploadsReport(reportSource, reportSettings),
                new TopDownloadsReport(reportSource, reportSettings),
                new TopExternalDownloadsReport(reportSource, reportSettings),
                new TopSentAttachmentsReport(reportSource, reportSettings),
                new TopReceivedAttachmentsReport(reportSource, reportSettings),
                new TopErrorsReport(reportSource, reportSettings)};
    }

    public ReportInitHandler(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        // The class is loaded only while the cache is still null; a missing class makes this
        // constructor throw NoClassDefFoundError.
        this.context.bind(eventClass == null ? (eventClass = loadClass(encodedName)) : eventClass, this);
    }

    @Override
    public void handle(ApplicationInitEvent event) {
        // The ReportWriter is created and not stored; handle does nothing else here.
        new ReportWriter(context, outputDir, reporters);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException exception) {
            // initCause keeps the ClassNotFoundException as the cause, and the cast is needed
            // because initCause is declared to return Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }

    /**
     * Turns the text into a char array, XORing it with '\034' only when it is exactly one
     * character long.
     */
    private static char[] decodeString(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\034';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-mask cycle chosen by offset % 5, then interns the
     * result.
     */
    private static String toXorChars(char[] chars) {
        int length = chars.length;
        char[] temp = chars;
        int offset = 0;
        while (length > offset) {
            int actual = temp[offset];
            int mask;
            switch (offset % 5) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 107; // 'k'
                    break;
                case 2:
                    mask = 25;
                    break;
                case 3:
                    mask = 36; // '$'
                    break;
                default:
                    mask = 28;
                    break;
            }
            temp[offset] = (char) (actual ^ mask);
            offset++;
            length = temp.length;
        }
        return new String(temp).intern();
    }
}
