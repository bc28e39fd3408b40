package com.elrorio.inet.mft.common;

/** Receives the settings of a domain's quota services (upload, download and transfer quota). */
public interface QuotaVisitor {

    void visitUploadQuota(long limit, long resetPeriod);

    void visitTransferQuota(long limit, long resetPeriod);

    void visitDownloadQuota(long limit, long resetPeriod);
}
