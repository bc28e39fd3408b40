package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Looks up the open file or listing that handle bytes name on the session.
 */
public class TransformFactory extends SessionRequest {

    private final byte[] sequenceBytes;
    /**
     * Null until a handler finds the open file or listing.
     */
    private AutoUnbindingHandler handler;

    public TransformFactory(Session session, byte[] sequenceBytes) {
        super(session);
        this.sequenceBytes = sequenceBytes;
    }

    public byte[] getSequenceBytes() {
        return sequenceBytes;
    }

    public AutoUnbindingHandler getHandler() {
        return handler;
    }

    public void setHandler(AutoUnbindingHandler handler) {
        // Marks the event handled, so a handler that finds nothing just leaves it alone.
        this.handler = handler;
        setHandled();
    }

    /** Fires the lookup; fails when no open file or listing has these handle bytes. */
    public TransformFactory create() throws HandleException {
        // Throws HandleException when no handler called setHandler.
        iterateHandlers();
        assertHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).lookupOption(this);
    }

    public interface Handler extends EventHandler {
        void lookupOption(TransformFactory event);
    }
}
