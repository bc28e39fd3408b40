/*
 * Handles report requests and removals; ReportRequestEvent and ReportRemovalEvent each call one
 * method.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportListener extends EventHandler {

    void handleReportRequest(ReportRequestEvent event);

    void handleReportRemoval(ReportRemovalEvent event);
}
