package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.MonthlyStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.ByteFormat.Measurement;

/**
 *  Presents data from metricses.MonthlyStatistics in table and chart form.
 */
public class MonthlyStatisticsReport extends MetricsReportGenerator {
	private static final String title;
	static Class cachedClass;
	/** Index 0 holds the metrics class name, 1 and 2 the value column names. */
	private static final String[] columnNames;
	static {
		String names[] = new String[3];
		title = decodeStrings(xorChars(""));
		names[0] = decodeStrings(xorChars(""));
		names[1] = decodeStrings(xorChars(""));
		names[2] = decodeStrings(xorChars(""));
		columnNames = names;
	}

	/**
	 *  Creates an object to generate a report.
	 *
	 *@param  renderer      Renderer passed to the base generator.
	 *@param  propertyPane  Properties panel passed to the base generator.
	 */
	public MonthlyStatisticsReport(TableRenderer renderer, ChartFormat propertyPane) {
		super(renderer, propertyPane);
	}

	/**
	 *  Gets the class of the com.elrorio.inet.mft.audit.reporting.Metrics object for which this report
	 *  can be presented.
	 *
	 *@return    A Class object.
	 */
	public Class getMetricsClass() {
		return cachedClass == null ? (cachedClass = loadClass(columnNames[0])) : cachedClass;
	}

	/**
	 * Creates a table object representing the data in the given com.elrorio.inet.mft.audit.reporting.Metrics object.
	 *
	 * @param  metrics  com.elrorio.inet.mft.audit.reporting.Metrics object in whose values must be represent in the table.
	 *
	 * @return  A TableModel object.
	 */
	protected TableModel createTable(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		MonthlyStatistics m = (MonthlyStatistics) metrics;
		Object[][] data = new Object[m.getInnerPeriods()][];
		double[] avgUploads = m.getAverageUploads();
		double[] avgDownloads = m.getAverageDownloads();
		for (int i = 0, periods = m.getInnerPeriods(); i < periods; i++) {
			data[i] = new Object[]{new Integer(i + 1), ByteFormat.format(avgUploads[i]), ByteFormat.format(avgDownloads[i])};
			if (flag != 0) break;
		}

		String[] columns = new String[]{title, columnNames[1], columnNames[2]};
		String name = getBaseName(metrics);
		return new DataTable(data, columns, name);
	}

	/**
	 * Creates a chart object representing the data in the given com.elrorio.inet.mft.audit.reporting.Metrics object.
	 *
	 * @param  metrics  com.elrorio.inet.mft.audit.reporting.Metrics object in whose values must be represent in the chart.
	 *
	 * @return  A ChartData object.
	 */
	protected ChartData createChartData(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		MonthlyStatistics m = (MonthlyStatistics) metrics;

		double[] avgUploads = m.getAverageUploads();
		double[] avgDownloads = m.getAverageDownloads();

		Measurement meas = Measurements.equalizeUnits(avgUploads, avgDownloads);

		String name = getBaseName(metrics);
		ChartData chart = new SeriesChartData(name, title, meas.unit, new String[]{columnNames[1], columnNames[2]});
		for (int i = 0, periods = m.getInnerPeriods(); i < periods; i++) {
			chart.setValues(new Integer(i + 1), new Number[]{new Double(avgUploads[i]), new Double(avgDownloads[i])});
			if (flag != 0) break;
		}

		return chart;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/** Masks the only character of a one-character string. */
	private static char[] xorChars(String text) {
		char[] key = text.toCharArray();
		if (key.length == 1) {
			key[0] ^= 64;
			return key;
		}

		return key;
	}

	/** Unmasks a string constant with a repeating five-value XOR mask. */
	private static String decodeStrings(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 79;
					break;
				case 1:
					mask = 119;
					break;
				case 2:
					mask = 20;
					break;
				case 3:
					mask = 66;
					break;
				default:
					mask = 64;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}
}
