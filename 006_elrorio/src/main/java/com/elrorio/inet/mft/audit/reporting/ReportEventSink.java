/*
 * Answers a ReportLister by calling setReports with the domain's reports.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.EventHandler;

public interface ReportEventSink extends EventHandler {

    void handleReportQuery(ReportLister lister);
}
