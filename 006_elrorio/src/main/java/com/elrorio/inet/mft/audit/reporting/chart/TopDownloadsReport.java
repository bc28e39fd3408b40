package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopDownloads;

/**
 *  Presents data from metricses.TopDownloads in table or chart form.
 */
public class TopDownloadsReport extends ReportGenerator {
	/** Maximum number of rows in table form */
	private static final int maxTableRows = 50;
	/** Maximum number of rows in chart form. */
	private static final int maxChartRows = 5;

	private static final String filenameLabel;
	private static final String countLabel;
	static Class cachedClass;
	private static final String className;

	/**
	 *  Creates a report generator.
	 *
	 *@param  renderer  Renderer passed to the base generator.
	 *@param  stylizer  Properties panel passed to the base generator.
	 */
	public TopDownloadsReport(TableRenderer renderer, ChartFormat stylizer) {
		super(renderer, stylizer);
	}

	public Class getMetricsClass() {
		return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
	}

	/**
	 *  Creates a table object.
	 *
	 *@return    Table representation of the given com.elrorio.inet.mft.audit.reporting.Metrics object.
	 */
	protected TableModel createTable(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		TopDownloads td = (TopDownloads) metrics;
		String[] filenames = td.getFilenames();
		int rows = filenames.length < maxTableRows ? filenames.length : maxTableRows;
		Object[][] data = new Object[rows][];
		for (int i = 0; i < rows; i++) {
			String filename = filenames[i];
			long fileCount = td.getFileCount(filename);
			data[i] = new Object[]{filename, new Long(fileCount)};
			if (flag != 0) break;
		}

		String[] columns = new String[]{filenameLabel, countLabel};
		String name = buildName(metrics, rows);
		return new DataTable(data, columns, name);
	}

	/**
	 *  Creates a chart object.
	 *
	 *@return    Chart representation of the given com.elrorio.inet.mft.audit.reporting.Metrics object.
	 */
	protected ChartData createChartData(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		TopDownloads td = (TopDownloads) metrics;
		String[] filenames = td.getFilenames();

		int rows = filenames.length < maxChartRows ? filenames.length : maxChartRows;
		String name = buildName(metrics, rows);
		ChartData chart = new SeriesChartData(name, filenameLabel, countLabel);
		for (int i = 0; i < rows; i++) {
			String filename = filenames[i];
			long fileCount = td.getFileCount(filename);
			chart.addValue(filename, new Long(fileCount));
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
			key[0] ^= 87;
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
					mask = 3;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 89;
					break;
				default:
					mask = 87;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	static {
		className = decodeStrings(xorChars(""));
		filenameLabel = decodeStrings(xorChars(""));
		countLabel = decodeStrings(xorChars(""));
	}
}
