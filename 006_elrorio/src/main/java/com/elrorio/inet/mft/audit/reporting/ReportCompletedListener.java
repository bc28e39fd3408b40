/*
 * Called by ReportCompletedEvent when a domain's report has been counted to its end.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportCompletedListener extends EventHandler {

    void onReportCompleted(ReportCompletedEvent event);
}
