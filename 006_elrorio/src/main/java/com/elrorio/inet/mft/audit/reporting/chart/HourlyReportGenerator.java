/*
 * Produces the table and the chart for an HourlyStatistics object through the createTable and
 * createChartData hooks that ReportGenerator.writeReport calls. Periods are numbered from 0,
 * unlike the daily generator. Both outputs draw on the average upload and download arrays for
 * getInnerPeriods periods. The table shows each average as a formatted byte string, while the
 * chart keeps raw doubles against the unit from Measurements.equalizeUnits. The metrics class
 * comes from labels[2] and is loaded once into a static cache.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.HourlyStatistics;
import com.elrorio.util.ByteFormat;

public class HourlyReportGenerator extends MetricsReportGenerator {
    private static final String periodHeader = decodeStrings(xorChars(""));

    private static final String[] labels = {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    public HourlyReportGenerator(TableRenderer renderer, ChartFormat chartWriter) {
        super(renderer, chartWriter);
    }

    /**
     * Shared across instances; it stays null until the first getMetricsClass call.
     */
    static Class metricsClass;

    public Class getMetricsClass() {
        return metricsClass == null ? (metricsClass = loadClass(labels[2])) : metricsClass;
    }

    protected TableModel createTable(Metrics metrics) {
        int skip = ReportGenerator.skipFlag;

        checkMetricsType(metrics);
        HourlyStatistics hourlyStats = (HourlyStatistics) metrics;

        // With skipFlag non-zero the loop stops after index 0, leaving the other rows null.
        Object[][] data = new Object[hourlyStats.getInnerPeriods()][];
        double[] upl = hourlyStats.getAverageUploads();
        double[] dnl = hourlyStats.getAverageDownloads();
        int innerPeriods = hourlyStats.getInnerPeriods();
        for (int i = 0; i < innerPeriods; ++i) {
            // The array index is used directly as the period number, so the first row reads 0 and
            // the last reads getInnerPeriods minus one.
            data[i] = new Object[]{new Integer(i), new String(ByteFormat.format(upl[i])),
                    new String(ByteFormat.format(dnl[i]))};
            if (skip != 0) {
                break;
            }
        }

        // Column headers follow the row order: period, then labels[1] for uploads, then labels[0]
        // for downloads.
        String[] colNames = new String[]{periodHeader, labels[1], labels[0]};
        String title = getBaseName(metrics);

        return new DataTable(data, colNames, title);
    }

    protected ChartData createChartData(Metrics metrics) {
        int skip = ReportGenerator.skipFlag;

        checkMetricsType(metrics);
        HourlyStatistics hourlyStats = (HourlyStatistics) metrics;

        double[] uploads = hourlyStats.getAverageUploads();
        double[] downloads = hourlyStats.getAverageDownloads();
        ByteFormat.Measurement equalMeasurement = Measurements.equalizeUnits(uploads, downloads);

        String title = getBaseName(metrics);
        // Series names match the order of each values array: labels[1] for uploads at index 0 and
        // labels[0] for downloads at index 1.
        String[] series = new String[]{labels[1], labels[0]};
        ChartData data = new SeriesChartData(title, periodHeader, equalMeasurement.unit, series);

        int innerPeriods = hourlyStats.getInnerPeriods();
        for (int i = 0; i < innerPeriods; ++i) {
            data.setValues(new Integer(i), new Number[]{new Double(uploads[i]), new Double(downloads[i])});
            if (skip != 0) {
                break;
            }
        }

        return data;
    }

    /**
     * A ClassNotFoundException becomes an unchecked NoClassDefFoundError, with the original
     * exception as its cause.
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
            chars[0] ^= (char) 0x19;
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 45 : i % 5 == 1 ? (char) 65 : i % 5 == 2 ? (char) 91 : i % 5 == 3 ? (char) 96 : (char) 25;
        }
        return new String(chars).intern();
    }

}
