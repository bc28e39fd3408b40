package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the session's command handler to open the data connection for a transfer (replying 150 first);
 * answered with the {@link DataSink} of the open connection.
 */
public class DataConnectionEvent extends SessionRequest {

    private final boolean serverMode;
    private DataSink sink;

    /**
     * @param serverMode whether this end takes the server side of an FTPS data connection's handshake
     */
    public DataConnectionEvent(Session session, boolean serverMode) {
        super(session);
        this.serverMode = serverMode;
    }

    public boolean isServerMode() {
        return serverMode;
    }

    /**
     * Marks the event handled, but open() judges success by the sink alone.
     */
    public void setDataSink(DataSink sink) {
        this.sink = sink;
        setHandled();
    }

    public DataSink getSink() {
        return sink;
    }

    /** @throws HandleException when the data connection could not be opened (the client got 425/125) */
    public DataConnectionEvent open() throws HandleException {
        iterateHandlers();
        // A handler that could not connect leaves the sink null, so the caller gets
        // HandleException and must not start a transfer.
        if (sink == null) {
            throw new HandleException(this);
        }
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DataConnectionEvent event);
    }
}
