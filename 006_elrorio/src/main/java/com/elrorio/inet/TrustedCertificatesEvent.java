package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.security.cert.Certificate;

/**
 * Asks for the certificates an FTPS session trusts for client authentication (the domain's trusted
 * certificates); none when no handler answers.
 */
public class TrustedCertificatesEvent extends SessionRequest {

    private Certificate[] certificates;

    public TrustedCertificatesEvent(Session session) {
        super(session);
    }

    public void setCertificates(Certificate[] certificates) {
        // Setting null still marks the event handled, and getCertificates then returns an empty
        // array.
        this.certificates = certificates;
        setHandled();
    }

    public Certificate[] getCertificates() {
        // Never null: an empty array when no handler answered, so callers can loop without a
        // check.
        return certificates == null ? new Certificate[0] : certificates;
    }

    public TrustedCertificatesEvent dispatch() {
        // No assertHandled call, so an unanswered request is not an error.
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(TrustedCertificatesEvent event);
    }
}
