/*
 * Connectable that also exposes its target address and whose close declares no checked exception.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.net.TransportAddress;

public interface ConnectableChannel<C extends Transport> extends Connectable<C>, AutoCloseable {

    TransportAddress getAddress();

    @Override
    void close();

}
