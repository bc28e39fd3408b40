/*
 * ConnectionListener whose two callbacks both do nothing, so a subclass overrides only the one it
 * needs.
 */
package com.elrorio.util.net.channel;

public class ConnectionListenerAdapter<C extends Transport> implements ConnectionListener<C> {

    @Override
    public void onConnected(ConnectionHandle<C> handle, C transport) {}

    @Override
    public void onConnectFailed(ConnectionHandle<C> handle, Throwable t) {}

}
