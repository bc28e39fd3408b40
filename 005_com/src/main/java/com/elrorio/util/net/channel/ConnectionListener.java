/*
 * Callbacks that report either the connected transport or the failure of a connection attempt.
 */
package com.elrorio.util.net.channel;

public interface ConnectionListener<C extends Transport> {

    void onConnected(ConnectionHandle<C> handle, C transport);

    void onConnectFailed(ConnectionHandle<C> handle, Throwable t);

}
