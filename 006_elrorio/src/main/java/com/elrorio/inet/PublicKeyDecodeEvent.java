package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import java.security.PublicKey;

/**
 * Asks the session's signature handlers to turn the SSH wire form of a public key (as sent in a
 * "publickey" user-auth request: key type name and key blob) into a PublicKey.
 */
public class PublicKeyDecodeEvent extends Event {

    private final String keyType;
    private final byte[] data;
    private PublicKey publicKey;

    public PublicKeyDecodeEvent(Session session, String keyType, byte[] data) {
        super(session);
        Assert.notNull(keyType);
        Assert.notNull(data);
        this.keyType = keyType;
        // data is kept by reference, not copied; changing the array later changes what handlers
        // decode.
        this.data = data;
    }

    public String getKeyType() {
        return keyType;
    }

    public byte[] getData() {
        return data;
    }

    public void setPublicKey(PublicKey publicKey) {
        this.publicKey = publicKey;
        // Any call marks the event handled, even with a null key, so dispatch() no longer throws
        // after it.
        setHandled();
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    /** HandleException when no handler could decode the key (unknown key type or bad blob). */
    public PublicKeyDecodeEvent dispatch() throws HandleException {
        // Every handler is offered the event; if none set a key, assertHandled throws
        // HandleException.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * The cast throws ClassCastException for a handler that is not a PublicKeyDecodeEvent.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).decodePublicKey(this);
    }

    public interface Handler extends EventHandler {
        void decodePublicKey(PublicKeyDecodeEvent event);
    }
}
