package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.security.PrivateKey;

/**
 * Asks the session's signature handlers to sign data with a private key (the host key signing the
 * key-exchange hash); the result is the SSH signature blob (key type name, signature bytes).
 */
public class SignEvent extends Event {

    private final PrivateKey key;
    private final byte[] data;
    private byte[] signature;

    public SignEvent(Session session, PrivateKey key, byte[] data) {
        super(session);
        Assert.notNull(key);
        Assert.notNull(data);
        this.key = key;
        // data is kept by reference; handlers sign the array as it is when they run.
        this.data = data;
    }

    public PrivateKey getKey() {
        return key;
    }

    public byte[] getData() {
        return data;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
        // A null signature still marks the event handled.
        setHandled();
    }

    /** null until a handler knew the key type. */
    public byte[] getSignature() {
        return signature;
    }

    public SignEvent fire() {
        // No handled check: an unknown key type leaves getSignature() null for the caller to test.
        iterateHandlers();
        return this;
    }

    /**
     * The cast fails for a handler that is not a SignEvent.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).signData(this);
    }

    public interface Handler extends EventHandler {
        void signData(SignEvent event);
    }
}
