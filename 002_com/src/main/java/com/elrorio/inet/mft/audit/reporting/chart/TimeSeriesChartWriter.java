/*
 * Draws a step chart over time, putting each key date of the chart data into a day, hour or month
 * period chosen at construction. The period type is mapped once to a RegularTimePeriod subclass
 * that is loaded by name and cached in a static field. createChart then builds a single-series
 * TimeSeriesCollection from the first value of each key and sets a fixed date format on the domain
 * axis. Image format and file output come from AbstractChartWriter.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.Assert;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * Generates time series charts for various reports.
 */
public class TimeSeriesChartWriter
        extends AbstractChartWriter {

    /**
     * The only period codes getPeriodClass accepts; any other value makes the constructors throw
     * IllegalArgumentException.
     */
    public static final int PERIOD_DAY = 0;
    public static final int PERIOD_HOUR = 1;
    public static final int PERIOD_MONTH = 2;

    private static final String EMPTY = "";

    /**
     * Set once by each constructor. It is used both to type the TimeSeries and to convert every
     * key date in toPeriod.
     */
    private Class periodClass;  // time period class
    
    
    private static final String[] strings;

    static {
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
     * Creates writer using specified period type and png format.
     * @param type period type
     */
    public TimeSeriesChartWriter(int type) {
        // This constructor goes through the base no-argument constructor, so the output format is
        // 0 (PNG).
        periodClass = getPeriodClass(type);
    }

    /**
     * Creates writer using specified period type and specified format.
     * @param type period type
     * @param format format
     */
    public TimeSeriesChartWriter(int type, int format) {
        // The base class keeps format 1 as given and turns any other value into 0.
        super(format);
        periodClass = getPeriodClass(type);
    }

    // AbstractChartWriter ====================================================

    /**
     * Creates a step chart.
     * @param data series data
     * @return chart
     */
    protected JFreeChart createChart(ChartData data) {
        // The library maps these arguments in order to the chart title, the x-axis label, the
        // y-axis label, the dataset, the orientation, the legend, the tooltips and the URLs. The
        // isSelected flag also makes writeChart emit an image map. The step chart's domain axis is
        // a DateAxis, which is why the cast below holds.
        JFreeChart chart = ChartFactory.createXYStepChart(
                data.getName(),
                data.getTitle(),
                data.getSubtitle(),
                buildCollection(data),
                PlotOrientation.VERTICAL,
                data.isLegendVisible(),
                data.isSelected(),
                data.isDirty());

        ((DateAxis) chart.getXYPlot().getDomainAxis()).
                setDateFormatOverride(new SimpleDateFormat(strings[0]));

        return chart;
    }

    // auxiliary ==============================================================

    /**
     * Builds dataset from the specified series data.
     * @param data series data
     * @return dataset
     */
    private XYDataset buildXYDataset(ChartData data) {
        boolean breakFlag = AbstractReportWriter.debug;

        TimeSeriesCollection result = new TimeSeriesCollection();

        TimeSeries series = new TimeSeries(strings[5], periodClass);

        result.addSeries(series);

        for (Date key : (List<Date>) data.getKeys()) {
            series.addOrUpdate(toPeriod(key), data.getValues(key)[0]);

            if (breakFlag) { break; }
        }

        return result;
    }

    /**
     * Builds dataset from the specified series data.
     * @param data series data
     * @return dataset
     */
    private TimeSeriesCollection buildCollection(ChartData data) {
        boolean breakFlag = AbstractReportWriter.debug;

        TimeSeriesCollection result = new TimeSeriesCollection();

        // The series period class must be the same one toPeriod uses, or adding items fails.
        TimeSeries series = new TimeSeries(strings[5], periodClass);

        result.addSeries(series);

        // Every key must be a Date, or the cast fails. Only element 0 of each value array is
        // plotted. addOrUpdate replaces rather than sums, so with hour periods, dates at 09:10 and
        // 09:50 leave only the later value for that hour.
        for (Date key : (List<Date>) data.getKeys()) {
            series.addOrUpdate(toPeriod(key), data.getValues(key)[0]);

            if (breakFlag) { break; }
        }

        return result;
    }

    /**
     * Returns RegularTimePeriod class corresponding to the specified type.
     * @param type period type
     * @return period class
     */
    private Class getPeriodClass(int type) {
        // Example: type 1 skips the day branch, loads the class named by strings[4] once, stores
        // it in hourClass and returns it on later calls.
        if (PERIOD_DAY == type) {
            return dayClass == null ? (dayClass = loadClass(strings[2])) : dayClass;
        }

        if (PERIOD_HOUR == type) {
            return hourClass == null ? (hourClass = loadClass(strings[4])) : hourClass;
        }

        if (PERIOD_MONTH == type) {
            return monthClass == null ? (monthClass = loadClass(strings[1])) : monthClass;
        }

        throw new IllegalArgumentException(strings[3]);
    }

    /**
     * Converts date to time period.
     * @param date date
     * @return time period
     */
    private RegularTimePeriod toPeriod(Date date) {
        // A null key fails here. Period boundaries follow the default time zone, so the same date
        // can fall into different days on hosts set to different zones.
        Assert.notNull(date);
        return RegularTimePeriod.createInstance(
                periodClass, date, RegularTimePeriod.DEFAULT_TIME_ZONE);
    }
    
    
    private static char[] decodeChars(String str) {
        char[] arr = str.toCharArray();
        if (arr.length == 1)
        {
            arr[0] ^= 67;
        }
        return arr;
    }

    /**
     * Each character is XORed with a key chosen by its position modulo 5, then the string is
     * interned; decodeChars first XORs a one-character input with 67.
     */
    private static String decodeString(char[] arr) {

        for(int i = 0, len = arr.length; i<len; i++) {
        	
            switch(i % 5) {
            case 0:
                arr[i] ^= 17;
                break;
            case 1:
                arr[i] ^= 97;
                break;
            case 2:
                arr[i] ^= 113;
                break;
            case 3:
                arr[i] ^= 'M';
                break;
            case 4:
            default:
                arr[i] ^= 'C';
            }
        }
        return new String(arr).intern();
    }
    
    /**
     * These per-type class caches are filled lazily by getPeriodClass and shared by all instances.
     */
    static Class dayClass;

    static Class hourClass;
    
    static Class monthClass;

    /**
     * A missing class is rethrown as NoClassDefFoundError with the lookup failure attached as its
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
