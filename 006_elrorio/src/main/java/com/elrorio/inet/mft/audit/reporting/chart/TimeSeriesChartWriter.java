/*
 * Draws a step chart of values over time from a ChartData whose series keys are Date objects. Each
 * constructor fixes the period class (day, hour or month) through periodClass, which loads it by
 * name once and keeps it in a static field. createChart builds the XY step chart from
 * buildSeriesCollection, which puts the first value of each key into one series at the period that
 * contains its date. It then sets the date axis format from labels[4].
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesChartWriter extends ChartImageWriter {

    /**
     * Interval codes the constructors accept; any other number makes periodClass throw.
     */
    public static final int DAILY = 0;
    public static final int HOURLY = 1;
    public static final int MONTHLY = 2;

    private static final String label = "";
    /**
     * The period class every data point is converted to; it is set once per instance.
     */
    private Class timeClass;

    private static final String[] labels = {
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars("")),
        decodeStrings(xorChars(""))
    };

    /**
     * Uses the default PNG output of ChartImageWriter.
     */
    public TimeSeriesChartWriter(int timeInterval) {
        timeClass = periodClass(timeInterval);
    }

    public TimeSeriesChartWriter(int timeInterval, int format) {
        super(format);
        timeClass = periodClass(timeInterval);
    }

    protected JFreeChart createChart(ChartData data) {
        JFreeChart chart = ChartFactory.createXYStepChart(data.getTitle(), data.getXLabel(),
                data.getYLabel(), buildSeriesCollection(data), PlotOrientation.VERTICAL, data.isInteractive(), data.isInteractive(),
                data.isInteractive());
        XYPlot plot = chart.getXYPlot();
        DateAxis dateAxis = (DateAxis) plot.getDomainAxis();
        // This override replaces the axis's automatic date labels with the labels[4] pattern.
        dateAxis.setDateFormatOverride(new SimpleDateFormat(labels[4]));
        return chart;
    }

    private XYDataset buildDataset(ChartData data) {
        int skip = ReportGenerator.skipFlag;

        TimeSeriesCollection collection = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(labels[5], timeClass);
        collection.addSeries(series);
        Iterator datesIt = ((List) data.getSeriesKeys()).iterator();
        while (datesIt.hasNext()) {
            Date date = (Date) datesIt.next();
            series.addOrUpdate(toPeriod(date), data.getValues(date)[0]);
            if (skip != 0) {
                return collection;
            }
        }

        return collection;
    }

    /**
     * Only index 0 of each values array is used. addOrUpdate replaces a value already stored for a
     * period, so with an hourly writer two dates in the same hour leave only the one later in key
     * order. With skipFlag non-zero only the first key is added.
     */
    private TimeSeriesCollection buildSeriesCollection(ChartData data) {
        int skip = ReportGenerator.skipFlag;

        TimeSeriesCollection collection = new TimeSeriesCollection();
        TimeSeries series = new TimeSeries(labels[5], timeClass);
        collection.addSeries(series);
        Iterator datesIt = ((List) data.getSeriesKeys()).iterator();
        while (datesIt.hasNext()) {
            Date date = (Date) datesIt.next();
            series.addOrUpdate(toPeriod(date), data.getValues(date)[0]);
            if (skip != 0) {
                return collection;
            }
        }

        return collection;
    }

    /**
     * Maps DAILY to labels[0], MONTHLY to labels[1] and HOURLY to labels[2]. Example: an interval
     * of 3 throws IllegalArgumentException with labels[3] as its message.
     */
    private Class periodClass(int timeInterval) {
        if (DAILY == timeInterval) {
            return dayClass == null ? (dayClass = loadClass(labels[0])) : dayClass;
        } else {
            if (HOURLY == timeInterval) {
                return hourClass == null ? (hourClass = loadClass(labels[2])) : hourClass;
            } else {
                if (MONTHLY == timeInterval) {
                    return monthClass == null ? (monthClass = loadClass(labels[1])) : monthClass;
                } else {
                    throw new IllegalArgumentException(labels[3]);
                }
            }
        }
    }

    private RegularTimePeriod toPeriod(Date date) {
        Assert.notNull(date);
        // Finds the period of timeClass that contains the date, in the library's default time
        // zone; a null date is passed to Assert.notNull first.
        return RegularTimePeriod.createInstance(timeClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
    }

    /**
     * Static caches shared by all instances and filled on first use by periodClass.
     */
    static Class dayClass;
    static Class hourClass;
    static Class monthClass;

    /**
     * Turns a missing class into a NoClassDefFoundError that carries the original exception as its
     * cause.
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
        // Changes only a one-element array, in place, and returns that same array.
        if (chars.length == 1) {
            chars[0] ^= (char) 0x23;
        }
        return chars;
    }

    // Second step of decoding a masked string constant
    private static String decodeStrings(final char[] chars) {
        int len = chars.length;
        for (int i = 0; i < len; ++i) {
            chars[i] ^= i % 5 == 0 ? (char) 40 : i % 5 == 1 ? (char) 40 : i % 5 == 2 ? (char) 73 : i % 5 == 3 ? (char) 89 : (char) 35;
        }
        return new String(chars).intern();
    }

}
