/*
 * Asks the session's handlers for the next sequence number. A handler answers through setSequence,
 * which marks the event handled.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Asks the SSH connection layer of a session for the next local channel number.
 */
public class SequenceAssignEvent extends SessionRequest {

    private long sequence;

    public SequenceAssignEvent(Session session) {
        super(session);
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
        // The handled flag, not the value, records the answer, so a handler that sets 0 still
        // counts as having answered.
        setHandled();
    }

    public SequenceAssignEvent fire() {
        iterateHandlers();
        // Uses checkHandled rather than assertHandled, and fire declares no checked exception.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).assignSequence(this);
    }

    public interface Handler extends EventHandler {
        void assignSequence(SequenceAssignEvent event);
    }
}
