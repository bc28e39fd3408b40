package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks for the {@link TransferStrategy} of the session's current transfer settings (TYPE, MODE, STRU).
 */
public class LookupEvent extends SessionRequest {

    private TransferStrategy strategy;

    public LookupEvent(Session session) {
        super(session);
    }

    public TransferStrategy getStrategy() {
        return strategy;
    }

    /**
     * A later handler's strategy replaces an earlier one.
     */
    public void setStrategy(TransferStrategy strategy) {
        this.strategy = strategy;
        setHandled();
    }

    /** @throws HandleException when no strategy serves the current settings */
    public LookupEvent dispatch() throws HandleException {
        iterateHandlers();
        // This tests the strategy rather than the handled flag, so setStrategy(null) still leads
        // to HandleException.
        if (strategy == null) {
            throw new HandleException(this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(LookupEvent event);
    }
}
