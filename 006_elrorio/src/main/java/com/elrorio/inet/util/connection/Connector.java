package com.elrorio.inet.util.connection;

import java.io.IOException;

/**
 * Opens connections: by accepting them (passive) or by connecting out (active).
 */
public interface Connector {

    String getAddress();

    int getPort();

    long getTimeout() throws IOException;

    void setTimeout(long millis) throws IOException;

    /**
     * A passive connector waits for a peer and an active one connects out; either way the caller
     * gets a new connection.
     */
    Connection openConnection() throws IOException;

    void close();
}
