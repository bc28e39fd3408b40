/*
 * Renders MonthlyStatistics as a table and as a chart series with two keys, holding average
 * uploads and downloads per inner period. Unlike the hourly report, periods are numbered from 1.
 * Each builder calls checkMetrics, casts, then walks indices 0 to getInnerPeriods() - 1 over both
 * average arrays. labels[0] is the class name that getMetricsClass loads and caches, and labels[1]
 * and labels[2] name the value columns and series keys.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;

public class MonthlyReport extends AbstractTypedReportWriter  {

    /**
     * Label of the period column in the table and of the category axis in the chart.
     */
    private final static String periodLabel = decodeString(
            decodeChars(""));

    private final static String[] labels = {
        decodeString(
                decodeChars("")),
        decodeString(
                decodeChars("")),
        decodeString(
                decodeChars(""))
    };


    public MonthlyReport(XmlTableFormatter tableFormatter, ChartWriter chartFormatter) {
        super(tableFormatter, chartFormatter);
    }

    public Class getMetricsClass() {
        return loadedClass == null ? (loadedClass = loadClass(labels[0])) : loadedClass;
    }

    protected ReportResult createTable(Metrics metrics) {
        checkMetrics(metrics);
        MonthlyStatistics stats = (MonthlyStatistics)metrics;
        // Rows are sized by getInnerPeriods(). The upload and download arrays must hold at least
        // that many values, or indexing throws ArrayIndexOutOfBoundsException.
        Object[][] data = new Object[stats.getInnerPeriods()][];

        final double[] uploads = stats.getAverageUploads();
        final double[] downloads = stats.getAverageDownloads();

        for (int i=0, innerPeriods = stats.getInnerPeriods(); i < innerPeriods; ++i) {
            // The stored period is i + 1, so array index 0 is shown as period 1 and index 11 as
            // period 12.
            data[i] = new Object[] {
                new Integer(i+1),
                ByteFormat.format(uploads[ i ]),
                ByteFormat.format(downloads[ i ])
            };

            if (debug) break;
        }

        // The header order is labels[2] then labels[1], the same as the chart keys, matching
        // uploads then downloads in each row.
        final String[] headers = {
                periodLabel,
                labels[2],
                labels[1]
        };

        String title = getMetricsName(metrics);
        return new TableData(data, headers, title);
    }


    protected ChartData createChartData(Metrics metrics) {
        checkMetrics(metrics);
        final MonthlyStatistics stats = (MonthlyStatistics)metrics;
        final double[] uploads = stats.getAverageUploads();
        final double[] downloads = stats.getAverageDownloads();
        // One measurement covers both arrays, giving both series a single unit. Only
        // measurement.unit is used, as the value-axis label.
        final ByteFormat.Measurement measurement = ByteScale.getMeasurement(
                uploads, downloads
        );

        String title = getMetricsName(metrics);
        String[] keys = {
            labels[2],
            labels[1]
        };

        ChartData data = new DefaultChartSeries(title, periodLabel, measurement.unit, keys);

        for (int i=0, innerPeriods = stats.getInnerPeriods(); i < innerPeriods; ++i) {
            // Uses the same one-based period key as the table, so the chart's categories match the
            // table's first column.
            data.setValues(new Integer(i + 1),
                    new Number[]{
                        new Double(uploads[i]),
                        new Double(downloads[i])
                    });
            if (debug) break;
        }

        return data;
    }



    /**
     * Class.forName helper; a ClassNotFoundException is rethrown as a NoClassDefFoundError with
     * the original as its cause.
     */
    static Class loadedClass; static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    
    


    /**
     * Only a one-char array is altered, XORed with 16; longer input is returned as a plain char
     * array.
     */
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) chars[ 0 ] ^= 16;
        return chars;
    }

    

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        // For example, index 8 gives 8 % 5 = 3, so key 115; every fifth index from 4 uses 16. The
        // array is modified in place.
        for (int i=0, c=chars.length; c > i; ++i) {
            int key;
            switch (i % 5) {
                case 0: key = 38; break;
                case 1: key = 48; break;
                case 2: key = 40; break;
                case 3: key = 115; break;
                default: key = 16; break;
            }
            chars[ i ] ^= (char) key;
        }
        String decoded = new String(chars);
        return decoded.intern();
    }



}
