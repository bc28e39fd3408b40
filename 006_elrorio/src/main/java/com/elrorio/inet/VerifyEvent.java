package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Asks the session's signature handlers whether an SSH signature blob is a valid signature of the
 * data under a public key ("publickey" user-auth). A handler that verifies it marks it handled.
 */
public class VerifyEvent extends Event {

    private final byte[] data;
    private final byte[] signature;
    private final PublicKey publicKey;

    public VerifyEvent(Session session, byte[] data, byte[] signature, PublicKey publicKey) {
        super(session);
        // All three values are required, and a null fails before any handler runs.
        Assert.notNull(data);
        Assert.notNull(signature);
        Assert.notNull(publicKey);
        this.data = data;
        this.signature = signature;
        this.publicKey = publicKey;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /** HandleException when no handler verified the signature. */
    public VerifyEvent verify() throws HandleException {
        iterateHandlers();
        // Passing depends only on the handled flag: one handler marking the event handled
        // suffices.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).verifySignature(this);
    }

    public interface Handler extends EventHandler {
        void verifySignature(VerifyEvent event);
    }
}
