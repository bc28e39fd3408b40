package com.elrorio.inet.mft.audit.reporting.chart;

import java.util.List;

/** The data of a report chart: values per series key, titles, size (SeriesChartData). */
public interface ChartData {

    List getSeriesKeys();

    /**
     * The double and Number overloads both add to the values of the same series key.
     */
    void addValue(Object seriesKey, double value);

    void addValue(Object seriesKey, Number value);

    /**
     * Replaces the values of the series key rather than adding to them.
     */
    void setValues(Object seriesKey, Number[] values);

    Number[] getValues(Object seriesKey);

    String getTitle();

    String getXLabel();

    String getYLabel();

    String getLegendName(int index);

    int getWidth();

    int getHeight();

    /** with legend, tooltips and links */
    boolean isInteractive();
}
