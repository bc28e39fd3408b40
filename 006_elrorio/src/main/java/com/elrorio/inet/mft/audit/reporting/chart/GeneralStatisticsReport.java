/*
 * Turns a GeneralStatistics metrics object into two views of the same fourteen totals: a
 * two-column label/value table and a one-series chart. Both builders call checkMetricsType before
 * the cast, take the report name from getBaseName, and read the totals in the same fixed order.
 * Row labels and the metrics class name are static constants built once in the static initializer,
 * and getMetricsClass loads that class on first use and caches it.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.metricses.GeneralStatistics;
import com.elrorio.util.ByteFormat;
import com.elrorio.util.event.Event;

/**
 *  Presents data from GeneralStatistics in table or chart form.
 */
public class GeneralStatisticsReport extends ReportGenerator {
	private static final String attachmentsSentLabel;
	private static final String uploadsLabel;
	private static final String attachmentBytesReceivedLabel;
	private static final String externalUploadsLabel;
	private static final String externalDownloadsLabel;
	private static final String uniqueIpsLabel;
	/**
	 * Starts null and is set by the first getMetricsClass call; later calls return it without
	 * loading again.
	 */
	static Class cachedClass;
	private static final String attachmentsReceivedLabel;
	private static final String externalBytesUploadedLabel;
	private static final String attachmentBytesSentLabel;
	private static final String externalBytesDownloadedLabel;
	private static final String bytesUploadedLabel;
	private static final String downloadsLabel;
	private static final String sessionsLabel;
	private static final String bytesDownloadedLabel;
	private static final String className;

	/**
	 *  Creates an object to generate reports.
	 */
	public GeneralStatisticsReport(TableRenderer renderer, ChartFormat stylizer) {
		super(renderer, stylizer);
	}

	/**
	 *  Gets the class of the Metrics object this generator needs to generate reports.
	 *
	 *@return    A Class object.
	 */
	public Class getMetricsClass() {
		// The assignment inside the conditional both stores and returns the loaded class, so the
		// load happens only while the cache is still null.
		return cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass;
	}

	protected TableModel createTable(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		GeneralStatistics gs = (GeneralStatistics) metrics;
		String name = getBaseName(metrics);

		// Byte totals go through ByteFormat.format and counts through String.valueOf, so each
		// value cell is a string. The header array holds two empty strings, so neither column gets
		// a title.
		DataTable retVal = new DataTable(new Object[][]{{sessionsLabel, String.valueOf(gs.getTotalSessions())}, {uniqueIpsLabel, String.valueOf(gs.getTotalUniqueIps())}, {uploadsLabel, String.valueOf(gs.getTotalUploads())}, {downloadsLabel, String.valueOf(gs.getTotalDownloads())}, {bytesUploadedLabel, ByteFormat.format(gs.getTotalBytesUploaded())}, {bytesDownloadedLabel, ByteFormat.format(gs.getTotalBytesDownloaded())}, {attachmentsSentLabel, String.valueOf(gs.getTotalAttachmentsSent())}, {attachmentsReceivedLabel, String.valueOf(gs.getTotalAttachmentsReceived())}, {attachmentBytesSentLabel, ByteFormat.format(gs.getTotalBytesAttachmentSent())}, {attachmentBytesReceivedLabel, ByteFormat.format(gs.getTotalBytesAttachmentReceived())}, {externalUploadsLabel, String.valueOf(gs.getTotalExternalUploads())}, {externalDownloadsLabel, String.valueOf(gs.getTotalExternalDownloads())}, {externalBytesUploadedLabel, ByteFormat.format(gs.getTotalExternalBytesUploaded())}, {externalBytesDownloadedLabel, ByteFormat.format(gs.getTotalExternalBytesDownloaded())},
				}, new String[]{"", ""}, name);
		if (flag != 0) Event.flag = !Event.flag;
		return retVal;
	}

	/**
	 * Creates a chart for the given GeneralStatistics object.
	 */
	protected ChartData createChartData(Metrics metrics) {
		int flag = ReportGenerator.skipFlag;
		checkMetricsType(metrics);
		GeneralStatistics gs = (GeneralStatistics) metrics;
		String name = getBaseName(metrics);
		// Unlike the table, the chart gets the raw numeric totals, unformatted, and both axis
		// titles are empty strings.
		SeriesChartData chartData = new SeriesChartData(name, "", "");
		chartData.addValue(sessionsLabel, gs.getTotalSessions());
		chartData.addValue(uniqueIpsLabel, gs.getTotalUniqueIps());
		chartData.addValue(uploadsLabel, gs.getTotalUploads());
		chartData.addValue(downloadsLabel, gs.getTotalDownloads());
		// Byte totals share one series with the plain counts, so every bar is plotted on the same
		// unscaled axis.
		chartData.addValue(bytesUploadedLabel, gs.getTotalBytesUploaded());
		chartData.addValue(bytesDownloadedLabel, gs.getTotalBytesDownloaded());
		chartData.addValue(attachmentsSentLabel, gs.getTotalAttachmentsSent());
		chartData.addValue(attachmentsReceivedLabel, gs.getTotalAttachmentsReceived());
		chartData.addValue(attachmentBytesSentLabel, gs.getTotalBytesAttachmentSent());
		chartData.addValue(attachmentBytesReceivedLabel, gs.getTotalBytesAttachmentReceived());
		chartData.addValue(externalUploadsLabel, gs.getTotalExternalUploads());
		chartData.addValue(externalDownloadsLabel, gs.getTotalExternalDownloads());
		chartData.addValue(externalBytesUploadedLabel, gs.getTotalExternalBytesUploaded());
		chartData.addValue(externalBytesDownloadedLabel, gs.getTotalExternalBytesDownloaded());

		if (Event.flag) ReportGenerator.skipFlag = ++flag;
		return chartData;
	}

	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause, so
	 * getMetricsClass has no checked exception to declare.
	 */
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
		// Only a one-character input is changed; any other length, including zero, comes back as
		// the unchanged char array.
		char[] key = text.toCharArray();
		if (key.length == 1) {
			key[0] ^= 97;
			return key;
		}

		return key;
	}

	/** Unmasks a string constant with a repeating five-value XOR mask. */
	private static String decodeStrings(char[] chars) {
		// The mask depends on position: index i uses entry i % 5, so index 7 gives 7 % 5 = 2 and
		// mask 109. Since XOR undoes itself, the same pass run again restores the input.
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 109;
					break;
				case 3:
					mask = 125;
					break;
				default:
					mask = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

	static {
		// Each constant goes through xorChars first and then decodeStrings, in that order. These
		// static finals must be assigned here, and class initialization finishes before any method
		// of this class can read them.
		className = decodeStrings(xorChars(""));
		externalDownloadsLabel = decodeStrings(xorChars(""));
		externalBytesUploadedLabel = decodeStrings(xorChars(""));
		downloadsLabel = decodeStrings(xorChars(""));
		attachmentBytesSentLabel = decodeStrings(xorChars(""));
		sessionsLabel = decodeStrings(xorChars(""));
		bytesDownloadedLabel = decodeStrings(xorChars(""));
		uniqueIpsLabel = decodeStrings(xorChars(""));
		bytesUploadedLabel = decodeStrings(xorChars(""));
		attachmentBytesReceivedLabel = decodeStrings(xorChars(""));
		attachmentsSentLabel = decodeStrings(xorChars(""));
		attachmentsReceivedLabel = decodeStrings(xorChars(""));
		uploadsLabel = decodeStrings(xorChars(""));
		externalBytesDownloadedLabel = decodeStrings(xorChars(""));
		externalUploadsLabel = decodeStrings(xorChars(""));
	}
}
