/*
 * Tells the ReportCompletedListener handlers bound in a domain that a report is complete; fire
 * expects no answer and does not check that any handler ran.
 */
package com.elrorio.inet.mft.audit.reporting;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** A domain's report has been counted to its end (ReportTask). */
public class ReportCompletedEvent extends Event {

    private final Report report;

    public ReportCompletedEvent(EventContext domain, Report report) {
        super(domain);
        this.report = report;
    }

    /**
     * Casts the context, so the event must be built with an MftDomain or this throws
     * ClassCastException.
     */
    public MftDomain getDomain() {
        return (MftDomain) getContext();
    }

    public Report getReport() {
        return report;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((ReportCompletedListener) handler).onReportCompleted(this);
    }
}
