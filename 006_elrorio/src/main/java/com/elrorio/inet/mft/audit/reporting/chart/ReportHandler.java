/*
 * Writes the report of a ReportCallback, ending with complete or fail.
 */
package com.elrorio.inet.mft.audit.reporting.chart;

import com.elrorio.util.event.EventHandler;

public interface ReportHandler extends EventHandler {

    void write(ReportCallback callback);
}
