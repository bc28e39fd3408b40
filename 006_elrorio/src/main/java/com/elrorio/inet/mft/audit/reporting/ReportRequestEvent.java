/*
 * Hands a report to ReportListener handlers through handleReportRequest; fire gives no result and
 * does not check that any handler took it.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks a domain's report manager to count (and keep) a report. */
public class ReportRequestEvent extends Event {

    /**
     * Stored as given; the constructor accepts null.
     */
    private final Report report;

    public ReportRequestEvent(EventContext domain, Report report) {
        super(domain);
        this.report = report;
    }

    public Report getReport() {
        return report;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ReportListener) handler).handleReportRequest(this);
    }
}
