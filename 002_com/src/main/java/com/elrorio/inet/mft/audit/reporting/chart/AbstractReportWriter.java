package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import com.elrorio.inet.mft.audit.reporting.ReportWriter;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base report writer class. Must be used to create specific report writers.
 */
public abstract class AbstractReportWriter
        implements ReportWriter {

    private static final Matcher nameMatcher;

    private static final String SEPARATOR = "";

    private static long counter = 0;

    // table formatter
    protected XmlTableFormatter converter;
    protected ChartWriter chartWriter;
    
    public static boolean debug;    
    
    private static final String[] strings;

    static {
        nameMatcher = Pattern.compile(decodeString(decodeChars(""))).matcher("");
        
        strings = new String[] {
        	decodeString(decodeChars("")),
        	decodeString(decodeChars("")),
        	decodeString(decodeChars("")),
        	decodeString(decodeChars(""))
        };
    }


    // construction ===========================================================

    /**
     * Creates report writer using specified table formatter and chart writer.
     * @param converter table formatter
     * @param chartWriter chart writer
     */
    protected AbstractReportWriter(
            XmlTableFormatter converter,
            ChartWriter chartWriter) {
        Assert.notNull(converter);
        Assert.notNull(chartWriter);
        this.converter = converter;
        this.chartWriter = chartWriter;
    }

    // interface implementation ===============================================

    /**
     * Creates table data using the specified metricses.
     * @param metricses metricses
     * @return result
     */
    protected abstract ReportResult createTable(Metrics metricses);

    /**
     * Creates data series based on the specified metricses.
     * @param metricses metricses
     * @return data series
     */
    protected abstract ChartData createChartData(Metrics metricses);

    /**
     * Write metricses content into the specified HTML Writer.
     * @param metricses metricses
     * @param writer target Writer
     * @param target destination directory
     * @return chart file
     */
    public File writeReport(Metrics metricses, Writer writer, File target) throws IOException {
        Assert.isTrue(target.isDirectory(), strings[2]);

        checkMetrics(metricses);

        File file = new File(target, generateFileName(metricses));

        ChartData series = createChartData(metricses);
        ReportResult result = createTable(metricses);

        writer.write(chartWriter.writeChart(series, file));
        writer.write(strings[3]);
        writer.write(converter.format(result));
        writer.flush();

        return file;
    }

    // auxiliary ==============================================================

    /**
     * Checks metricses correctness.
     * @param metricses metricses
     */
    protected void checkMetrics(Metrics metricses) {
        Assert.areEqual(
                metricses.getClass(), getMetricsClass(), strings[1]);
    }

    /**
     * Returns the name of the specified metricses.
     * @param metricses metricses
     * @return name
     */
    protected String getMetricsName(Metrics metricses) {
        return metricses.getName();
    }

    /**
     * Formats the name of the metricses.
     * @param metricses metricses
     * @param days days
     * @return name
     */
    protected String formatName(Metrics metricses, int days) {
        return new StringBuffer().
                append(getMetricsName(metricses)).
                append(strings[0]).
                append(days).
                append("").
                toString();
    }

    /**
     * Generates file name for the metricses using an increasing counter.
     * @param metricses metricses
     * @return filename
     */
    protected synchronized String generateFileName(Metrics metricses) {
        nameMatcher.reset(metricses.getName());
        String name = nameMatcher.replaceAll(SEPARATOR);
        name += Long.toString(counter++);
        name += chartWriter.getType();
        return name;
    }
    
    
    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 49;
        }
        return arr;
    }

    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= 76;
                break;
            case 1:
                arr[i] ^= 7;
                break;
            case 2:
                arr[i] ^= 113;
                break;
            case 3:
                arr[i] ^= 29;
                break;
            case 4:
            default:
                arr[i] ^= '1';
            }
        }
        return new String(arr).intern();
    }

}
