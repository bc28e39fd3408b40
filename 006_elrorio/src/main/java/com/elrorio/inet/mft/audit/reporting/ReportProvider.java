package com.elrorio.inet.mft.audit.reporting;

/** Takes a domain's reports to store them (the report service's descriptor). */
public interface ReportProvider {

    /**
     * The write side of ReportSource.getReports: takes the reports to store.
     */
    void setReports(Report[] reports);
}
