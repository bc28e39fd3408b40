/*
 * Listenable handle for connecting to an address, whose listeners receive ConnectionListener
 * callbacks.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.service.Listenable;

public interface ConnectionHandle<C extends Transport> extends Listenable<ConnectionListener<C>> {

    TransportAddress getAddress();

}
