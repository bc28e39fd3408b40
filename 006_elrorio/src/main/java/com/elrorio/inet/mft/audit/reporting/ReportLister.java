/*
 * Collects a domain's reports: fire passes the query to ReportEventSink handlers, which answer
 * through setReports.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks a domain's report manager for its reports (counted so far). */
public class ReportLister extends Event {

    /**
     * Starts empty, so getReports returns an empty array, not null, when no handler answered; fire
     * does not check handling.
     */
    private Report[] reports = new Report[0];

    public ReportLister(EventContext domain) {
        super(domain);
    }

    public Report[] getReports() {
        return reports;
    }

    public void setReports(Report[] reports) {
        this.reports = reports;
        setHandled();
    }

    public ReportLister fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ReportEventSink) handler).handleReportQuery(this);
    }
}
