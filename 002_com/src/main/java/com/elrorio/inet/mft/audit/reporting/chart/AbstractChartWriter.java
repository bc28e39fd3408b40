package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.imagemap.ImageMapUtilities;

/**
 * Base chart writer class. Supports output in JPEG and PNG formats.
 */
public abstract class AbstractChartWriter
        implements ChartWriter {

    private static final String pngType;
    private static final String jpegType;
    
    protected int format;  // default png format
    
    private static final String[] strings;

    static {
        jpegType = decodeString(decodeChars(""));
        pngType = decodeString(decodeChars(""));
        
        strings = new String[] {
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars("")),
                decodeString(decodeChars(""))
        };
    }

    // construction ===========================================================

    /**
     * Creates a chart writer in png format.
     */
    protected AbstractChartWriter() {
        this(0);
    }

    /**
     * Creates a chart writer using the specified format.
     */
    public AbstractChartWriter(int format) {
        this.format = format == 1 ? format : 0;
    }

    // interface implementation ===============================================

    /**
     * Creates chart using the specified series.
     * @param data series data
     * @return jFreeChart
     */
    protected abstract JFreeChart createChart(ChartData data);

    /**
     * Returns file extension of the chart.
     * @return type
     */
    public String getType() {
        return (format == 1) ? jpegType : pngType;
    }

    /**
     * Writes chart together with related areas.
     * @return HTML content specifiing related areas and chart image
     * @param data series data
     * @param target target
     */
    public String writeChart(ChartData data, File target)
            throws IOException {
        Assert.notNull(data);
        Assert.isFalse(target.isDirectory(), strings[4]);

        ChartRenderingInfo info = saveChart(data, target);

        StringBuffer buffer = new StringBuffer();
        buffer.append(strings[0]).
                append(target.getName()).
                append("");

        buffer.append(strings[3]).
                append(data.getWidth()).
                append("");

        buffer.append(strings[2]).
                append(data.getHeight()).
                append("");

        buffer.append(strings[1]).
                append(data.getName()).
                append("");

        if (data.isSelected()) {
            buffer.append(strings[5]).
                    append(target.getName()).
                    append("");

            buffer.append("");

            buffer.append(getImageMap(target.getName(), info));

            if (AbstractReportWriter.debug) {
                buffer.append("");
            }
        } else {
            buffer.append("");
        }

        return buffer.toString();
    }

    /**
     * Creates chart and saves it to specified target.
     * @return info
     * @param data series data
     * @param target target
     */
    protected ChartRenderingInfo saveChart(ChartData data, File target)
            throws IOException {
        JFreeChart chart = createChart(data);
        int width = data.getWidth();
        int height = data.getHeight();

        ChartRenderingInfo info = new ChartRenderingInfo();

        if (format == 0) {
            ChartUtilities.saveChartAsPNG(target, chart, width, height, info);
            if (!AbstractReportWriter.debug) {
                return info;
            }
        }

        ChartUtilities.saveChartAsJPEG(target, chart, width, height, info);

        return info;
    }

    /**
     * Creates image map.
     * @param name map name
     * @param info rendering info
     * @return image map
     */
    protected String getImageMap(String name, ChartRenderingInfo info) {
        return ImageMapUtilities.getImageMap(name, info);
    }

    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 46;
        }
        return arr;
    }

    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= '<';
                break;
            case 1:
                arr[i] ^= ';';
                break;
            case 2:
                arr[i] ^= 'g';
                break;
            case 3:
                arr[i] ^= '*';
                break;
            case 4:
            default:
                arr[i] ^= '.';
            }
        }
        return new String(arr).intern();
    }

}
