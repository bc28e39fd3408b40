package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.security.PublicKey;

/**
 * Asks the session's signature handlers (RsaSignatureHandler, DsaSignatureHandler) for the SSH wire
 * form of a public key (string key type, then the key's numbers).
 */
public class PublicKeyEncodeEvent extends Event {

    private final PublicKey key;
    private byte[] encoded;

    public PublicKeyEncodeEvent(Session session, PublicKey key) {
        super(session);
        Assert.notNull(key);
        this.key = key;
    }

    public PublicKey getKey() {
        return key;
    }

    public void setEncoded(byte[] encoded) {
        this.encoded = encoded;
        // A null array also counts as handled.
        setHandled();
    }

    /** null until a handler knew the key type. */
    public byte[] getEncoded() {
        return encoded;
    }

    public PublicKeyEncodeEvent fire() {
        // No handled check here, unlike decoding: an unknown key type leaves getEncoded() null,
        // and the caller has to test for it.
        iterateHandlers();
        return this;
    }

    /**
     * The cast fails for a handler that is not a PublicKeyEncodeEvent.Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).encodePublicKey(this);
    }

    public interface Handler extends EventHandler {
        void encodePublicKey(PublicKeyEncodeEvent event);
    }
}
