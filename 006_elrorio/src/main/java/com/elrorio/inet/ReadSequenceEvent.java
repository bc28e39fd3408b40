/*
 * Asks the session's handlers for its next read sequence number. A handler answers through
 * setSequence, which both stores the number and marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session for the next number of its read sequence.
 */
public class ReadSequenceEvent extends SessionRequest {

    private long sequence;

    public ReadSequenceEvent(Session session) {
        super(session);
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
        setHandled();
    }

    public ReadSequenceEvent fire() throws HandleException {
        iterateHandlers();
        // Throws HandleException when no handler called setSequence, so a returned event never
        // reports the default 0 unanswered.
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).assignReadSequence(this);
    }

    public interface Handler extends EventHandler {
        void assignReadSequence(ReadSequenceEvent event);
    }
}
