/*
 * Carries the name of the report to drop to ReportListener handlers through handleReportRemoval;
 * fire returns nothing and does not check that any handler acted.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks a domain's report manager to drop a report. */
public class ReportRemovalEvent extends Event {

    /**
     * May be null; the constructor does not check it.
     */
    private final String reportName;

    public ReportRemovalEvent(EventContext domain, String reportName) {
        super(domain);
        this.reportName = reportName;
    }

    public String getReportName() {
        return reportName;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ReportListener) handler).handleReportRemoval(this);
    }
}
