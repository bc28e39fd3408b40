/*
 * Produces the table and the chart for a DailyStatistics object, which ReportGenerator.writeReport
 * requests through createTable and createChartData. Both read the same average upload and download
 * arrays over getInnerPeriods periods, numbered from 1. The table holds formatted byte strings.
 * The chart holds raw doubles in the unit returned by Measurements.equalizeUnits. getMetricsClass
 * loads the class named by labels[0] once and caches it for checkMetricsType.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;

public class DailyReportGenerator extends MetricsReportGenerator {
    private static final String periodHeader = decodeStrings(xorChars(""));

    private static final String[] labels = {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    public DailyReportGenerator(TableRenderer renderer, ChartFormat chartWriter) {
        super(renderer, chartWriter);
    }

    /**
     * Shared by all instances and null until getMetricsClass first runs.
     */
    static Class metricsClass;

    public Class getMetricsClass() {
        return metricsClass == null ? (metricsClass = loadClass(labels[0])) : metricsClass;
    }

    protected TableModel createTable(Metrics metrics) {
        int skip = ReportGenerator.skipFlag;

        checkMetricsType(metrics);
        DailyStatistics dailyStats = (DailyStatistics) metrics;

        // Both arrays must hold at least getInnerPeriods entries. With skipFlag non-zero only row
        // 0 is filled and the later rows stay null.
        Object[][] data = new Object[dailyStats.getInnerPeriods()][];
        double[] upl = dailyStats.getAverageUploads();
        double[] dnl = dailyStats.getAverageDownloads();
        int innerPeriods = dailyStats.getInnerPeriods();
        for (int i = 0; i < innerPeriods; ++i) {
            // Example: i = 0 gives the row for period 1, holding the first upload and download
            // averages as byte strings.
            data[i] = new Object[]{new Integer(i + 1), ByteFormat.format(upl[i]), ByteFormat.format(dnl[i])};
            if (skip != 0) {
                break;
            }
        }

        String[] colNames = new String[]{periodHeader, labels[1], labels[2]};
        String title = getBaseName(metrics);

        return new DataTable(data, colNames, title);
    }

    protected ChartData createChartData(Metrics metrics) {
        int skip = ReportGenerator.skipFlag;

        checkMetricsType(metrics);
        DailyStatistics dailyStats = (DailyStatistics) metrics;

        double[] uploads = dailyStats.getAverageUploads();
        double[] downloads = dailyStats.getAverageDownloads();
        ByteFormat.Measurement equalMeasurement = Measurements.equalizeUnits(uploads, downloads);

        String title = getBaseName(metrics);
        String[] series = new String[]{labels[1], labels[2]};
        // The unit from equalizeUnits becomes the value axis label, so both series are read
        // against one unit.
        ChartData data = new SeriesChartData(title, periodHeader, equalMeasurement.unit, series);

        int innerPeriods = dailyStats.getInnerPeriods();
        for (int i = 0; i < innerPeriods; ++i) {
            // Each period key gets a two-element array in series order: the labels[1] value first,
            // the labels[2] value second. Example: period 2 holds uploads[1] and downloads[1].
            data.setValues(new Integer(i + 1), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
            if (skip != 0) {
                break;
            }
        }

        return data;
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps it as the cause, so
     * callers face no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (java.lang.ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // First step of decoding a masked string constant
    private static char[] xorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x2f;
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 31 : i % 5 == 1 ? (char) 86 : i % 5 == 2 ? (char) 85 : i % 5 == 3 ? (char) 117 : (char) 47;
        }
        return new String(chars).intern();
    }

}
