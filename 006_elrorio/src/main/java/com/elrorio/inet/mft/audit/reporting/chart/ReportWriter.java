/*
 * Registers itself as a report handler on an event context and, for each report, writes one output
 * document into a directory while collecting the extra files that per-metrics writers produce. The
 * constructor maps metrics classes to writers and binds this instance under a class loaded by
 * name, and destroy unbinds under that same class. write assembles the document from fixed text
 * pieces, the report name and the metrics' rendered output, then hands the main file and collected
 * files to the callback.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.MetricsWriter;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.EventContext;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ReportWriter implements Destroyable, ReportHandler {

    /**
     * Name of the main document inside outputDir; FileWriter truncates it, so each write replaces
     * the previous document.
     */
    private static final String outputFileName;
    private final EventContext eventContext;
    /**
     * Keyed by the Metrics class each writer reports; a later writer for the same class replaces
     * an earlier one.
     */
    private final Map metricsWriters;
    private final File outputDir;
    private final Logger logger;
    static Class bindingClass;
    private static final String[] strings;
    static {
        // Text pieces used by the document builders, the class name to bind, the assertion message
        // and the logger name, each produced by decode after toChars.
        String[] as = new String[22];
        outputFileName = decode(toChars(""));
        as[0] = decode(toChars(""));
        as[1] = decode(toChars(""));
        as[2] = decode(toChars(""));
        as[3] = decode(toChars(""));
        as[4] = decode(toChars(""));
        as[5] = decode(toChars(""));
        as[6] = decode(toChars(""));
        as[7] = decode(toChars(""));
        as[8] = decode(toChars(""));
        as[9] = decode(toChars(""));
        as[10] = decode(toChars(""));
        as[11] = decode(toChars(""));
        as[12] = decode(toChars(""));
        as[13] = decode(toChars(""));
        as[14] = decode(toChars(""));
        as[15] = decode(toChars(""));
        as[16] = decode(toChars(""));
        as[17] = decode(toChars(""));
        as[18] = decode(toChars(""));
        as[19] = decode(toChars(""));
        as[20] = decode(toChars(""));
        as[21] = decode(toChars(""));
        strings = as;
    }

    public ReportWriter(EventContext eventContext, File outputDir, MetricsWriter[] metricsWriters) {
        int skip = ReportGenerator.skipFlag;
        Assert.notNull(eventContext);
        this.eventContext = eventContext;
        // A missing directory is allowed and created next; an existing plain file fails the
        // assertion.
        Assert.isTrue(!outputDir.exists() || outputDir.isDirectory(), strings[20]);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        this.outputDir = outputDir;
        this.metricsWriters = new HashMap();
        for (int i = 0, metricsWritersLength = metricsWriters.length; i < metricsWritersLength; i++) {
            this.metricsWriters.put(metricsWriters[i].getMetricsClass(), metricsWriters[i]);
            if (skip != 0) break;
        }
        logger = Logger.getLogger(strings[21]);
        this.eventContext.bind(bindingClass == null
                               ? (bindingClass = loadClass(strings[19]))
                               : bindingClass, this);
    }

    public void write(ReportCallback callback) {
        final Report report = callback.getReport();
        Writer writer = null;
        List files = new ArrayList();
        try {
            File file = new File(outputDir, outputFileName);
            writer = new FileWriter(file);
            writer.write(buildDocument(report, files));
            // files is filled by buildDocument, so it is complete only once the document text
            // exists; a metrics writer that failed adds no file but does not stop complete being
            // called.
            callback.complete(file, (File[])files.toArray(new File[files.size()]));
        } catch (Exception ex) {
            // Any Exception from opening, building or writing goes to fail instead of complete;
            // the writer is still closed in finally.
            callback.fail(ex);
        } finally {
            IOTools.close(writer);
        }
    }

    public void destroy() {
        eventContext.unbind(bindingClass == null
                            ? (bindingClass = loadClass(strings[19]))
                            : bindingClass, this);
    }

    private String buildDocument(Report report, List files) {
        StringBuffer document = new StringBuffer();
        document.append(strings[3]);
        document.append(strings[0]);
        document.append(strings[6]).append(report.getName()).append(strings[7]);
        document.append(buildHeader());
        document.append(strings[1]);
        document.append(strings[8]);
        document.append(strings[2]).append(report.getName()).append(strings[9]);
        document.append(buildMetrics(report.getMetricses(), files));
        document.append(strings[5]);
        document.append(strings[4]);
        return document.toString();
    }

    private String buildMetrics(Metrics[] metricses, List files) {
        int skip = ReportGenerator.skipFlag;
        StringBuffer metricsHTML = new StringBuffer();
        for (int i = 0, metricsesLength = metricses.length; i < metricsesLength; i++) {
            metricsHTML.append(renderMetrics(metricses[i], files));
            if (skip != 0) break;
        }
        return metricsHTML.toString();
    }

    private String renderMetrics(Metrics metrics, List files) {
        MetricsWriter writer = findWriter(metrics);
        if (writer == null) {
            return "";
        }
        StringWriter writer2 = new StringWriter();
        try {
            // The File returned by writeReport is added only if it returns normally; on an
            // exception nothing is added, a warning is logged and this metrics renders as empty.
            files.add(writer.writeReport(metrics, writer2, outputDir));
            writer2.write(strings[11]);
            return writer2.toString();
        } catch (Exception ex) {
            logger.log(Level.WARNING, strings[10], ex);
            return "";
        }
    }

    private String buildHeader() {
        StringBuffer toc = new StringBuffer();
        toc.append(strings[15]);
        toc.append(strings[14]);
        toc.append(strings[16]);
        toc.append(strings[18]);
        toc.append(strings[12]);
        toc.append(strings[17]);
        toc.append(strings[13]);
        return toc.toString();
    }

    private MetricsWriter findWriter(Metrics metrics) {
        // Lookup uses the exact runtime class, so a subclass of a registered metrics class finds
        // no writer and is skipped.
        return (MetricsWriter)metricsWriters.get(metrics.getClass());
    }

    static Class loadClass(String maskedClassName) {
        try {
            // A missing class becomes a NoClassDefFoundError with the original as cause; the outer
            // catch then rethrows that, or any other Throwable, unchecked through sneakyRethrow.
            try {
                return Class.forName(maskedClassName);
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (Throwable throwable) {
            throw sneakyRethrow(throwable);
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0]^0x14);
        }
        return chars;
    }

    private static String decode(char[] chars) {
        char[] decoded = chars;
        int length = decoded.length;
        char[] cs = decoded;
        for (int i = 0; length > i; i++) {
            // Each char is XORed in place with a key chosen by position modulo 5, for example
            // index 7 gives 7 % 5 = 2 and key 70; the result is interned.
            cs[i] = (char)(cs[i]^(i%5 == 0?84:i%5 == 1?49:i%5 == 2?70:i%5 == 3?52:0x14));
        }
        return new String(cs).intern();
    }

    private static <T extends Throwable>RuntimeException sneakyRethrow(Throwable throwable) throws T {
        // The unchecked cast to T is erased, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw before the call.
        throw (T) throwable;
    }
}
