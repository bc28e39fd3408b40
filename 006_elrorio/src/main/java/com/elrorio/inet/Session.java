package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.EventContext;

/**
 * A client session of a server: an event context over one connection (ConnectionEventContext).
 */
public interface Session extends EventContext {

    Connection getConnection();

    void setConnection(Connection connection);

    void close();

    /**
     * RequestQueue.take() polls this to stop waiting once the session is closed.
     */
    boolean isClosed();
}
