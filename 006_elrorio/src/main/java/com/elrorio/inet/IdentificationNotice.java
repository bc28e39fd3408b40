/*
 * Carries a session's identification line to that session's handlers: publish() walks them, and
 * each receives this notice through onReplySent.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Told when a session has sent its identification line.
 */
public class IdentificationNotice extends SessionRequest {

    private final IdentificationString identification;

    public IdentificationNotice(Session session, IdentificationString identification) {
        super(session);
        this.identification = identification;
    }

    public IdentificationString getReply() {
        return identification;
    }

    public void publish() {
        iterateHandlers();
    }

    /**
     * Called for each handler during iterateHandlers(); the cast requires every handler reached
     * here to implement Handler.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).onReplySent(this);
    }

    public interface Handler extends EventHandler {
        void onReplySent(IdentificationNotice event);
    }
}
