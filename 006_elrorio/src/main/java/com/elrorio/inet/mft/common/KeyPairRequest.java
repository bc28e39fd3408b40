/*
 * Request-style event. resolve iterates the KeyPairRequestHandler handlers, and one of them
 * answers through setKeyPair, which marks the request handled. assertHandled then turns an
 * unanswered request into HandleException. The key accessors read the stored record, so they are
 * usable only after resolve succeeds.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.KeyPairRecord;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/** Asks the server's key store (KeystoreService) for the key pair and certificates stored under an alias. */
public class KeyPairRequest extends Event {

    private final String alias;
    /**
     * Null until a handler calls setKeyPair. The getters dereference it, so calling them before an
     * answered resolve throws NullPointerException.
     */
    private KeyPairRecord record;

    public KeyPairRequest(EventContext context, String alias) {
        super(context);
        Assert.notNull(alias);
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public void setKeyPair(KeyPairRecord record) {
        this.record = record;
        // Marking the request handled here is what lets assertHandled in resolve pass.
        setHandled();
    }

    /** HandleException when the key store holds no such alias. */
    public KeyPairRequest resolve() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    public KeyPair getKeyPair() {
        return record.getKeyPair();
    }

    public PrivateKey getPrivateKey() {
        return record.getPrivate();
    }

    public Certificate[] getCertificates() {
        return record.getCertificates();
    }

    protected void accept(EventHandler handler) {
        ((KeyPairRequestHandler) handler).provideKeyPair(this);
    }
}
