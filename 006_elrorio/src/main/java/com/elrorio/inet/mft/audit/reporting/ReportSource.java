package com.elrorio.inet.mft.audit.reporting;

/** Holds a domain's reports (the report service's descriptor): what the domain's report manager starts with. */
public interface ReportSource {

    /**
     * The reports the descriptor holds; ReportProvider.setReports is the write side.
     */
    Report[] getReports();
}
