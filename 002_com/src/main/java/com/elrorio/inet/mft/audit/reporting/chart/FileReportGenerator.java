/*
 * Writes a report to one fixed-name file in an output directory. generate takes the Report from
 * the callback and builds a document in order: fixed text from the string table, the report name,
 * a style block, then one renderer's output for each Metrics. It then passes the written file and
 * every file the renderers produced to callback.completed, or passes any exception to
 * callback.failed. Renderers are keyed by the class they handle. The constructor binds this
 * instance to the event context under a class loaded by name, and destroy unbinds it the same way,
 * so each instance keeps its binding until destroy is called.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.MetricsRenderer;

import com.elrorio.inet.mft.audit.reporting.Metrics;

import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileReportGenerator implements Destroyable, ReportGenerator
{

	////////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * XOR mask used to decode the string table.
	 */
	private static final char[] MAP = { 0x31, 0x8, 0x3B, 0x5D, 0x2 };

	/**
	 * Resolved once at class load. Every generate call writes this same name under outputDir, so
	 * FileWriter truncates and replaces the previous document.
	 */
	private static final String fileName;
	static
	{
		fileName = decodeString(toCharBuffer("" +
				"" +
				""));
	}

	////////////////////////////////////////////////////////////////////////////////
	// Member variables
	////////////////////////////////////////////////////////////////////////////////

	/** The eventContext. */
	private final EventContext eventContext;

	/** The renderers. */
	private final Map renderers;

	/** The output directory. */
	private final File outputDir;

	/** The logger. */
	private final Logger logger;

	/**
	 * Entries are filled out of index order. Callers read them only by index, so the assignment
	 * order does not matter.
	 */
	private static final String[] strings;
	static
	{
		String[] tmp = new String[22];
		tmp[9] = decodeString(toCharBuffer(""));
		tmp[12] = decodeString(toCharBuffer(""));
		tmp[18] = decodeString(toCharBuffer(""));
		tmp[17] = decodeString(toCharBuffer(""));
		tmp[0] = decodeString(toCharBuffer(""));
		tmp[5] = decodeString(toCharBuffer(""));
		tmp[15] = decodeString(toCharBuffer(""));
		tmp[14] = decodeString(toCharBuffer(""));
		tmp[16] = decodeString(toCharBuffer(""));
		tmp[11] = decodeString(toCharBuffer(""));
		tmp[6] = decodeString(toCharBuffer(""));
		tmp[3] = decodeString(toCharBuffer(""));
		tmp[8] = decodeString(toCharBuffer(""));
		tmp[21] = decodeString(toCharBuffer(""));
		tmp[20] = decodeString(toCharBuffer(""));
		tmp[1] = decodeString(toCharBuffer(""));
		tmp[19] = decodeString(toCharBuffer(""));
		tmp[13] = decodeString(toCharBuffer(""));
		tmp[4] = decodeString(toCharBuffer(""));
		tmp[7] = decodeString(toCharBuffer(""));
		tmp[2] = decodeString(toCharBuffer(""));
		tmp[10] = decodeString(toCharBuffer(""));
		strings = tmp;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////

	public FileReportGenerator(EventContext eventContext, File outputDir, MetricsRenderer[] renderers)
	{
		Assert.notNull(eventContext);

		this.eventContext = eventContext;

		// outputDir may be absent, in which case it is created, or an existing directory; an
		// existing plain file fails the assertion. A null outputDir is not checked and fails at
		// exists().
		Assert.isTrue(!outputDir.exists() || outputDir.isDirectory(), strings[11]);
		if (!outputDir.exists()) {
			outputDir.mkdirs();
		}

		this.outputDir = outputDir;

		this.renderers = new HashMap();
		for (int i=0; i<renderers.length; i++)
		{
			MetricsRenderer renderer = renderers[i];
			// HashMap.put overwrites, so a later renderer for the same metrics class replaces an
			// earlier one. A null array element throws here.
			this.renderers.put(renderer.getMetricsClass(), renderer);

			if (AbstractReportWriter.debug) break;
		}

		logger = Logger.getLogger(strings[10]);

		// The bound class is loaded by name on first use and cached in the static listenerClass,
		// so the constructor and destroy bind and unbind the same Class object.
		eventContext.bind(( (listenerClass != null) ? listenerClass : (listenerClass = loadClass(strings[9])) )
			, this);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Public methods
	////////////////////////////////////////////////////////////////////////////////

	public void generate(ReportCallback callback)
	{
		Report report = callback.getReport();

		FileWriter writer = null;
		List childFiles = new ArrayList();

		try {
			// Any exception from opening the file, building the document or writing it goes to
			// callback.failed, and the writer is closed in finally on both paths.
			File file = new File(outputDir, fileName);
			writer = new FileWriter(file);
			writer.write(buildDocument(report, childFiles));

			callback.completed(file, (File[]) childFiles.toArray(new File[childFiles.size()]));
		} catch (Exception e) {
			callback.failed(e);
		} finally {
			IOTools.close(writer);
		}
	}

	public void destroy() {
		eventContext.unbind(( (listenerClass != null) ? listenerClass : (listenerClass = loadClass(strings[9])) ), this);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Builds the report document, collecting the files written by the renderers.
	 */
	private String buildDocument(Report report, List files)
	{
		// The report name is inserted twice, inside two different pairs of table strings, with the
		// style block placed between them.
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[16]);
		buffer.append(strings[18]);
		buffer.append(strings[20]).append(report.getName()).append(strings[17]);
		buffer.append(styleSheet());
		buffer.append(strings[12]);
		buffer.append(strings[19]);
		buffer.append(strings[13]).append(report.getName()).append(strings[14]);
		buffer.append(renderAll(report.getMetricses(), files));
		buffer.append(strings[21]);
		buffer.append(strings[15]);
		return buffer.toString();
	}

	private String renderAll(Metrics[] metricses, List files)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i<metricses.length; i++)
		{
			Metrics metrics = metricses[i];
			buffer.append(renderMetrics(metrics, files));

			if (AbstractReportWriter.debug) break;
		}
		return buffer.toString();
	}

	/**
	 * Renders the metrics; returns an empty string if no renderer is found or rendering fails.
	 */
	private String renderMetrics(Metrics metrics, List files)
	{
		MetricsRenderer renderer = findRenderer(metrics);
		if (renderer == null) {
			return "";
		}

		StringWriter writer = new StringWriter();
		try {
			// A successful render adds its file to files. If render throws, nothing is added, the
			// partial StringWriter output is discarded and an empty string is returned, so one
			// failing metrics does not stop the others.
			File metricsFile = renderer.render(metrics, writer, outputDir);
			files.add(metricsFile);

			writer.write(strings[0]);
			return writer.toString();
		} catch (Exception e) {
			logger.log(Level.WARNING, strings[1], e);
			return "";
		}
	}

	private String styleSheet()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append(strings[2]);
		buffer.append(strings[3]);
		buffer.append(strings[7]);
		buffer.append(strings[8]);
		buffer.append(strings[5]);
		buffer.append(strings[4]);
		buffer.append(strings[6]);
		return buffer.toString();
	}

	/**
	 * Finds a renderer for the specified metrics.
	 *
	 * @param metrics the metrics
	 * @return the renderer
	 */
	private MetricsRenderer findRenderer(Metrics metrics)
	{
		// The lookup uses the exact runtime class, so a Metrics subclass without its own entry
		// finds no renderer and renders as an empty string.
		return (MetricsRenderer) renderers.get(metrics.getClass());
	}

	static Class listenerClass;

	/**
	 * A missing class surfaces as an unchecked NoClassDefFoundError, with the
	 * ClassNotFoundException kept as its cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Only a one-character input gets this extra XOR with 0x2. Longer or empty inputs are returned
	 * unchanged.
	 */
	private static char[] toCharBuffer(String string)
	{
		char[] buffer = string.toCharArray();
		if (buffer.length == 1)
		{
			buffer[0] ^= 0x2;
		}
		return buffer;
	}
	
	/**
	 * Each char is XORed in place with MAP[i % 5], so index 7 uses MAP[2], which is 0x3B. The
	 * result is interned.
	 */
	private static String decodeString(char[] buffer)
	{
		char[] tmp = buffer;
		for (int i = 0, length = tmp.length; i < length; i++)
		{
			tmp[i] = (char) (tmp[i] ^ MAP[i % 0x5]);
		}
		return new String(tmp).intern();
	}
}
