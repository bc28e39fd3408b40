package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the session's signature handlers to turn an SSH signature blob (key type name, signature
 * bytes) into the signature bytes the JCA Signature of that key type verifies.
 */
public class UnwrapEvent extends Event {

    private final byte[] data;
    private byte[] result;

    public UnwrapEvent(Session session, byte[] data) {
        super(session);
        // A null blob fails here, before any handler sees the event.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setResult(byte[] result) {
        this.result = result;
        // Marks the event handled. The first handler to answer supplies the result.
        setHandled();
    }

    public byte[] getResult() {
        // Null when no handler answered, because fire does not check that one did.
        return result;
    }

    public UnwrapEvent fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).encodeSignature(this);
    }

    public interface Handler extends EventHandler {
        void encodeSignature(UnwrapEvent event);
    }
}
