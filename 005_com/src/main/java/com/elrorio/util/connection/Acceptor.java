/*
 * Declares an event source that hands accepted connections of type C to registered
 * AcceptorListener callbacks and exposes one transport address.
 */
package com.elrorio.util.connection;

import com.elrorio.util.event.EventSource;
import com.elrorio.util.net.TransportAddress;

public interface Acceptor<C extends Connection> extends EventSource<AcceptorListener<C>> {

  TransportAddress getAddress();
}
