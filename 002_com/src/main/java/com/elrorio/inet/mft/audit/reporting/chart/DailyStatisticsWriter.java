/*
 * Turns a daily statistics metrics object into a table and a chart series, with one entry per
 * inner period numbered from 1 and holding that period's average uploads and downloads. The base
 * writer's writeReport calls createChartData and then createTable. Each of them first checks the
 * metrics class against getMetricsClass, which loads that class by name on first use and caches it
 * in a static field. Table cells hold byte values formatted as text by ByteFormat, while the chart
 * keeps the raw doubles and takes its unit from ByteScale.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics;
import com.elrorio.util.ByteFormat;

/**
 * Renders daily statistics report.
 */
public class DailyStatisticsWriter
        extends AbstractTypedReportWriter {

    /**
     * TITLE heads the first table column and is also passed as the chart series' domain title, so
     * both outputs label the period index the same way.
     */
    private static final String TITLE = decodeString(decodeChars(""));
    
    
    private static final String[] strings;

    static {
		// Index 0 names the accepted metrics class; indexes 1 and 2 title the upload and download
		// columns and series, in that order.
		strings = new String[] {
				decodeString(decodeChars("")),
				decodeString(decodeChars("")),
				decodeString(decodeChars(""))
		};
    }


    // construction ===========================================================

    /**
     * Creates renderer using specified converter and chart writer.
     * @param converter table formatter
     * @param chartWriter chart writer
     */
    public DailyStatisticsWriter(XmlTableFormatter converter, ChartWriter chartWriter) {
        super(converter, chartWriter);
    }

    // interface implementation ===============================================

    /**
     * Returns metrics class.
     * @return class
     */
    public Class getMetricsClass() {
        // The first call loads and caches the class; later calls reuse the cached one. If the name
        // cannot be resolved, loadClass throws NoClassDefFoundError.
        return metricsClass == null ? (metricsClass = loadClass(strings[0])) : metricsClass;
    }

    // AbstractReportWriter ===================================================

    /**
     * Creates a matrix using the specified metricses.
     * @param metricses metricses
     * @return data
     */
    protected ReportResult createTable(Metrics metricses) {
        boolean breakFlag = AbstractReportWriter.debug;

        // checkMetrics compares the exact runtime class for equality, so only the loaded class
        // passes, not a subclass, and the cast below is guarded.
        checkMetrics(metricses);

        DailyStatistics table = (DailyStatistics) metricses;

        // Rows are sized by the inner period count, so both average arrays must hold at least that
        // many entries. For example, with 7 periods, row i=0 is labelled 1 and uses uploads[0] and
        // downloads[0].
        Object[][] data = new Object[table.getInnerPeriods()][];
        double[] uploads = table.getAverageUploads();
        double[] downloads = table.getAverageDownloads();
        int innerPeriods = table.getInnerPeriods();
        for (int i = 0; i < innerPeriods; i++) {
            data[i] = new Object[] {
                new Integer(i + 1), ByteFormat.format(uploads[i]), ByteFormat.format(downloads[i])
            };

            if (breakFlag) { break; }
        }

        String[] titles = new String[] {
            TITLE, strings[1], strings[2]
        };

        // The metrics name travels with the rows and column titles into the table.
        return new TableData(data, titles, getMetricsName(table));
    }

    /**
     * Creates a data series using the specified metricses.
     * @param metricses metricses
     * @return series data
     */
    protected ChartData createChartData(Metrics metricses) {
        boolean breakFlag = AbstractReportWriter.debug;

        checkMetrics(metricses);

        DailyStatistics table = (DailyStatistics) metricses;

        double[] sourceUploads = table.getAverageUploads();
        double[] sourceDownloads = table.getAverageDownloads();

        // One measurement is chosen across both arrays, so uploads and downloads share a single
        // unit in the chart.
        ByteFormat.Measurement measurement = ByteScale.scale(sourceUploads, sourceDownloads);

        DefaultChartSeries result = new DefaultChartSeries(
                getMetricsName(metricses),
                TITLE,
                measurement.unit,
                new String[] {
                    strings[1], strings[2]
                });

        int innerPeriods = table.getInnerPeriods();
        for (int i = 0; i < innerPeriods; i++) {
            // Period index i becomes key i+1, and its values follow the order of the series titles
            // given above: upload first, then download.
            result.setValues(
                    new Integer(i + 1),
                    new Number[] {
                        new Double(sourceUploads[i]),
                        new Double(sourceDownloads[i])});
            if (breakFlag) { break; }
        }

        return result;
    }
    
    
    /**
     * Null until getMetricsClass first runs, then shared by every instance.
     */
    static Class metricsClass;
    
    
    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 112;
        }
        return arr;
    }

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, and the
     * result is interned; decodeChars first XORs a one-character input with 112.
     */
    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= 95;
                break;
            case 1:
                arr[i] ^= 91;
                break;
            case 2:
                arr[i] ^= 49;
                break;
            case 3:
                arr[i] ^= 43;
                break;
            case 4:
            default:
                arr[i] ^= 'p';
            }
        }
        return new String(arr).intern();
    }

    /**
     * Converts a failed lookup into an unchecked error that keeps the original exception as its
     * cause.
     */
    static Class loadClass(String className)
    {
        try { 
            return Class.forName(className); 
        } 
        catch (ClassNotFoundException e) { 
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e); 
        } 
    }

}
