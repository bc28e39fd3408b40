package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.TopAttachmentsReceived;

/**
 *  Presents data from metricses.TopAttachmentsReceived in table or chart form.
 */
public class TopReceivedAttachmentsReport extends ReportGenerator {
	/** Maximum number of top values to be presented in table form. */
	private static final int maxTableRows = 50;
	/** Maximum number of top values to be presented in chart form. */
	private static final int maxChartRows = 5;
	private static final String countLabel;
	private static final String filenameLabel;

	static Class cachedClass;
	private static final String className;

	/**
	 *  Creates an object to generate reports.
	 */
	public TopReceivedAttachmentsReport(TableRenderer renderer, ChartFormat stylizer) {
		super(renderer, stylizer);
	}

	public Class getMetricsClass() {
		return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
	}

	/** Creates a table object. */
	protected TableModel createTable(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		TopAttachmentsReceived tr = (TopAttachmentsReceived) metrics;
		String[] filenames = tr.getFilenames();
		int rows = filenames.length < maxTableRows ? filenames.length : maxTableRows;
		Object[][] data = new Object[rows][];

		for (int i = 0; i < rows; i++) {
			String filename = filenames[i];
			long fileCount = tr.getFileCount(filename);
			data[i] = new Object[]{filename, new Long(fileCount)};
			if (flag != 0) break;
		}

		String[] columns = new String[]{filenameLabel, countLabel};
		String name = buildName(metrics, rows);
		return new DataTable(data, columns, name);
	}

	/** Creates a chart object. */
	protected ChartData createChartData(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		TopAttachmentsReceived tr = (TopAttachmentsReceived) metrics;
		String[] filenames = tr.getFilenames();

		int rows = filenames.length < maxChartRows ? filenames.length : maxChartRows;
		String name = buildName(metrics, rows);
		ChartData chart = new SeriesChartData(name, filenameLabel, countLabel);
		for (int i = 0; i < rows; i++) {
			String filename = filenames[i];
			long fileCount = tr.getFileCount(filename);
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
			key[0] ^= 32;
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
					mask = 103;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 13;
					break;
				case 3:
					mask = 50;
					break;
				default:
					mask = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		return new String(chars).intern();
	}

	static {
		className = decodeStrings(xorChars(""));
		countLabel = decodeStrings(xorChars(""));
		filenameLabel = decodeStrings(xorChars(""));
	}
}
