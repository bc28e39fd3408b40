package com.elrorio.util.net.channel;

import com.elrorio.util.connection.Connection;

/**
 * An open channel to a peer; the channel types of this package build on it.
 */
public interface Transport extends Connection {
}
