/*
 * Session request that stores an open file or listing and gets back the handle bytes naming it; a
 * handler answers by calling setSequenceBytes, and fire throws when none did.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Stores an open file or listing on the session and gets back the handle bytes that name it.
 */
public class WriteSequenceEvent extends SessionRequest {

    private final AutoUnbindingHandler value;
    /**
     * Stays null until a handler answers.
     */
    private byte[] sequenceBytes;

    public WriteSequenceEvent(Session session, AutoUnbindingHandler value) {
        super(session);
        this.value = value;
    }

    public AutoUnbindingHandler getValue() {
        return value;
    }

    public byte[] getSequenceBytes() {
        return sequenceBytes;
    }

    public void setSequenceBytes(byte[] sequenceBytes) {
        this.sequenceBytes = sequenceBytes;
        // Answering also marks the request handled, which is what assertHandled in fire checks.
        setHandled();
    }

    public WriteSequenceEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).assignWriteSequence(this);
    }

    public interface Handler extends EventHandler {
        void assignWriteSequence(WriteSequenceEvent event);
    }
}
