package com.elrorio.inet.mft.audit.reporting;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/** Writes one kind of metrics into a report (HTML table and chart image). */
public interface MetricsWriter {

    /** the Metrics class written */
    Class getMetricsClass();

    /** Writes the metrics' part of the report; returns the chart image file written beside it. */
    File writeReport(Metrics metrics, Writer writer, File reportsDir) throws IOException;
}
