/*
 * Pairs a fixed certificate with a replaceable creation date; neither may be null.
 * CertificateMapAssembler.DateAssembler.read overwrites the date with a stored timestamp when the
 * stream carries one.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Date;

public final class CertificateRecord {
    public CertificateRecord(final Certificate certificate, final Date date) {
        Assert.notNull(certificate);
        this.certificate = certificate;
        this.setCreationDate(date);
    }

    public CertificateRecord(final Certificate certificate) {
        // Stamps the current time, so records read from a stream without stored dates show their
        // load time.
        this(certificate,new Date());
    }

    public Certificate getCertificate() {
        return this.certificate;
    }

    public PublicKey getPublicKey() {
        return this.certificate.getPublicKey();
    }

    public Date getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(final Date creationDate) {
        Assert.notNull(creationDate);
        this.creationDate = creationDate;
    }

    private final Certificate certificate;
    private Date creationDate;
}
