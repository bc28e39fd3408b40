/*
 * Runs one report. writeReport checks the output directory and the metrics type, then picks a
 * chart file name. It asks the subclass for chart data and a table, and lets chartWriter save the
 * image and return its HTML. It then writes that HTML, a separator from labels[2] and the rendered
 * table, and flushes. generateFileName joins a sanitized metrics name, a static counter and the
 * writer's format name, so repeated names still yield distinct files. skipFlag is a public static
 * read by the chart and generator loops.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricsWriter;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ReportGenerator implements com.elrorio.inet.mft.audit.reporting.MetricsWriter {
    /**
     * One Matcher shared by all instances; generateFileName resets it for each name.
     */
    private static final Matcher filenameSanitizer = Pattern.compile(decodeStrings(xorChars(""))).matcher("");

    private static final String suffix = "";
    /**
     * Static and only ever incremented, so within one JVM each generated name gets a new number.
     */
    private static long fileCounter = 0;

    protected TableRenderer renderer;
    protected ChartFormat chartWriter;
    // Shared control flag; a non-zero value makes the data loops stop early
    public static int skipFlag = 0;

    private static final String[] labels = {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    protected ReportGenerator(TableRenderer tableRenderer, ChartFormat chartWriter) {
        Assert.notNull(tableRenderer);
        Assert.notNull(chartWriter);

        renderer = tableRenderer;
        this.chartWriter = chartWriter;
    }


    protected abstract TableModel createTable(Metrics metrics);

    protected abstract ChartData createChartData(Metrics metrics);


    /**
     * reportsDir must be an existing directory. The chart file is the return value, and nothing
     * goes to writer until the image has been saved.
     */
    public File writeReport(Metrics metrics, Writer writer, File reportsDir) throws IOException {
        Assert.isTrue(reportsDir.isDirectory(), labels[3]);
        checkMetricsType(metrics);

        // The name is generated before the data is built, so the counter advances even if a later
        // step throws.
        File statisticsChartFile = new File(reportsDir, generateFileName(metrics));
        ChartData chartData = createChartData(metrics);
        TableModel table = createTable(metrics);

        String imageTag = chartWriter.renderHtml(chartData, statisticsChartFile);
        writer.write(imageTag);
        writer.write(labels[2]);
        writer.write(renderer.render(table));
        writer.flush();

        return statisticsChartFile;
    }

    protected void checkMetricsType(Metrics metrics) {
        Assert.areEqual(metrics.getClass(), getMetricsClass(), labels[1]);
    }

    protected String getBaseName(Metrics metrics) {
        return metrics.getName();
    }

    /**
     * Appends labels[0] and the index to the metrics name.
     */
    protected String buildName(Metrics metrics, int index) {
        return new StringBuffer().append(getBaseName(metrics)).append(labels[0]).append(index).append("").toString();
    }

    protected synchronized String generateFileName(Metrics metrics) {
        String name = filenameSanitizer.reset(metrics.getName()).replaceAll("");
        // Example: sanitized name S gives S0 on one call and S1 on the next, before the format
        // name is appended.
        name = new StringBuffer().append(name).append(Long.toString(fileCounter++)).toString();
        return new StringBuffer().append(name).append(chartWriter.getFormatName()).toString();
    }

    // First step of decoding a masked string constant
    private static char[] xorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 0x54;
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        // XORs each character with a key chosen by index mod 5 and interns the result.
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 74 : i % 5 == 1 ? (char) 100 : i % 5 == 2 ? (char) 2 : i % 5 == 3 ? (char) 23 : (char) 84;
        }
        return new String(chars).intern();
    }
}
