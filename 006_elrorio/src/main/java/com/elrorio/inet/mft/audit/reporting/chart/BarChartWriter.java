/*
 * Turns a ChartData into a vertical JFreeChart bar chart through the createChart hook, which
 * ChartImageWriter calls while saving the image. buildDataset makes each series key a category.
 * Each position in that key's values array becomes a row named by getLegendName. createChart then
 * styles the plot and both axes. When ReportGenerator.skipFlag is non-zero, the dataset holds only
 * the first key's values and stops there.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import java.awt.Color;
import java.util.Iterator;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartWriter extends ChartImageWriter {

    private static final Color chartBackground = Color.WHITE;

    private static final Color plotBackground = new Color(0xf3, 0xf3, 0xf3);
    private static final Color gridColor = Color.LIGHT_GRAY;

    private static final String label = "";

    /**
     * Passed on to ChartImageWriter, where 1 picks JPEG and every other value picks PNG.
     */
    public BarChartWriter(int format) {
        super(format);
    }

    protected JFreeChart createChart(ChartData data) {
        // The legend, tooltip and URL flags all follow isInteractive. Tooltips and URLs feed the
        // rendering info that renderHtml turns into an image map.
        JFreeChart chart = ChartFactory.createBarChart(data.getTitle(), data.getXLabel(), data.getYLabel(), buildDataset(data),
                PlotOrientation.VERTICAL, data.isInteractive(), data.isInteractive(), data.isInteractive());
        chart.setBackgroundPaint(chartBackground);
        CategoryPlot plot = chart.getCategoryPlot();
        plot.setBackgroundPaint(plotBackground);
        plot.setDomainGridlinePaint(gridColor);
        plot.setRangeGridlinePaint(gridColor);
        plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        plot.setDomainGridlinesVisible(false);
        plot.setRangeGridlinesVisible(true);
        // Gaps between categories take 10% of the axis length in total.
        plot.getDomainAxis().setCategoryMargin(0.1);
        NumberAxis numAxis = (NumberAxis) plot.getRangeAxis();
        // Integer tick units keep the value axis labels whole even when the data is fractional.
        numAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numAxis.setUpperMargin(0.2);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        // Caps each bar at 10% of the axis length, so a chart with few categories does not draw
        // very wide bars.
        renderer.setMaximumBarWidth(0.1);
        return chart;
    }

    private CategoryDataset buildDataset(ChartData data) {
        int skip = ReportGenerator.skipFlag;

        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        Iterator labels = ((List) data.getSeriesKeys()).iterator();
        while (labels.hasNext()) {
            Comparable label = (Comparable) labels.next();
            Number[] values = data.getValues(label);
            // A single value is added without a series name; several values get one series each
            if (values.length == 1) {
                // Example: key 3 with values {7} becomes row 3 in the column shared by all
                // single-value keys. With skipFlag zero the loop below is skipped. Otherwise the
                // value is added a second time under getLegendName(0).
                dataset.addValue(values[0], label, "");
                if (skip == 0) {
                    continue;
                }
            }
            for (int i = 0; i < values.length; ++i) {
                String seriesKey = data.getLegendName(i);
                // Example: key 3 with values {10, 20} adds 10 to row getLegendName(0) and 20 to
                // row getLegendName(1), both in column 3.
                dataset.addValue(values[i], seriesKey, label);
                if (skip != 0) {
                    break;
                }
            }
            if (skip != 0) {
                break;
            }
        }

        return dataset;
    }
}
