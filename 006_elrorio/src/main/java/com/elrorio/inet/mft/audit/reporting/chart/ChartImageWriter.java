/*
 * Base for the chart writers: a subclass supplies createChart, and this class saves that chart as
 * a PNG or JPEG file and wraps it in an HTML fragment. renderHtml first calls saveChartImage,
 * which fills a ChartRenderingInfo while it writes the file. It then joins the labels constants
 * with the file name, size and title, and adds an image map built from that info for interactive
 * charts. The format chosen at construction also sets the suffix that getFormatName hands to
 * ReportGenerator for file names.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

public abstract class ChartImageWriter implements ChartFormat {

    private static final String pngFormatName = decodeStrings(xorChars(""));
    private static final String jpegFormatName = decodeStrings(xorChars(""));
    /**
     * 0 means PNG and 1 means JPEG; the constructors store no other value.
     */
    protected int format;
    private static final String[] labels = {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    /**
     * Picks PNG; the one-argument TimeSeriesChartWriter constructor reaches this implicitly.
     */
    protected ChartImageWriter() {
        this(0);
    }

    // 1 selects JPEG output, any other value falls back to PNG (0)
    public ChartImageWriter(int format) {
        this.format = format == 1 ? format : 0;
    }

    protected abstract JFreeChart createChart(ChartData data);

    public String getFormatName() {
        return format == 1 ? jpegFormatName : pngFormatName;
    }


    /**
     * Only the file's name, not its directory, goes into the markup. The image is saved before the
     * markup is built, so the rendering info used for the map is already filled.
     */
    public String renderHtml(ChartData data, File chartImage) throws IOException {
        Assert.notNull(data);
        // isDirectory is false for a path that does not exist yet, so a new file name passes.
        Assert.isFalse(chartImage.isDirectory(), labels[1]);

        ChartRenderingInfo renderingInfo = saveChartImage(data, chartImage);

        StringBuffer html = new StringBuffer();
        html.append(labels[5]).append(chartImage.getName()).append("");
        html.append(labels[2]).append(data.getWidth()).append("");
        html.append(labels[0]).append(data.getHeight()).append("");
        html.append(labels[3]).append(data.getTitle()).append("");
        if (data.isInteractive()) {
            html.append(labels[4]).append(chartImage.getName()).append("");
            html.append("");
            html.append(buildImageMap(chartImage.getName(), renderingInfo));
            if (ReportGenerator.skipFlag != 0) {
                html.append("");
            }
        } else {
            html.append("");
        }
        return html.toString();
    }

    protected ChartRenderingInfo saveChartImage(ChartData data, File chartImage) throws IOException {
        JFreeChart chart = createChart(data);
        int width = data.getWidth();
        int height = data.getHeight();
        ChartRenderingInfo renderingInfo = new ChartRenderingInfo();

        // With skipFlag zero a PNG is written and returned. Otherwise the JPEG below is written to
        // the same file after the PNG.
        if (format == 0) {
            ChartUtilities.saveChartAsPNG(chartImage, chart, width, height, renderingInfo);
            if (ReportGenerator.skipFlag == 0) {
                return renderingInfo;
            }
        }

        ChartUtilities.saveChartAsJPEG(chartImage, chart, width, height, renderingInfo);
        return renderingInfo;
    }

    protected String buildImageMap(String mapName, ChartRenderingInfo info) {
        return ImageMapUtilities.getImageMap(mapName, info);
    }

    // First step of decoding a masked string constant
    private static char[] xorChars(final String str) {
        char[] chars = str.toCharArray();
        // Only a one-character array is changed, in place; the same array is returned.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x1c;
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        // XORs each character in place with one of five keys picked by index mod 5, then interns
        // the resulting string.
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 124 : i % 5 == 1 ? (char) 3 : i % 5 == 2 ? (char) 123 : i % 5 == 3 ? (char) 46 : (char) 28;
        }
        return new String(chars).intern();
    }
}
