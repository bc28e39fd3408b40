package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.security.PublicKey;

/**
 * Asks for the domain's certificate and public-key maps (KeystoreService answers in the domain;
 * KeyAuthHandler answers in an SSH session by asking the domain).
 */
public class KeyMapsRequest extends Event {

    private CertificateMap certificates;
    private PublicKeyMap publicKeys;

    public KeyMapsRequest(EventContext context) {
        super(context);
    }

    /**
     * Sets both maps together and marks the request handled. A later handler calling this replaces
     * what an earlier one gave.
     */
    public void setMaps(CertificateMap certificates, PublicKeyMap publicKeys) {
        this.certificates = certificates;
        this.publicKeys = publicKeys;
        setHandled();
    }

    /** null when nobody answered. */
    public CertificateMap getCertificates() {
        return certificates;
    }

    /** null when nobody answered. */
    public PublicKeyMap getPublicKeys() {
        return publicKeys;
    }

    /** The public key stored under the alias, or null. */
    public PublicKey getPublicKey(String alias) {
        // contains() is tested before get(), so an unknown alias gives null here.
        if (publicKeys == null || alias == null || !publicKeys.contains(alias)) {
            return null;
        }
        PublicKeyRecord record = publicKeys.get(alias);
        return record == null ? null : record.getKey();
    }

    /**
     * Returns itself for chaining. It throws nothing when nobody answers, so callers must test the
     * getters for null.
     */
    public KeyMapsRequest load() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((KeyMapsRequestHandler) handler).provideMaps(this);
    }
}
