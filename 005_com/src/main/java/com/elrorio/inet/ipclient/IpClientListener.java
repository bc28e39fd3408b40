package com.elrorio.inet.ipclient;

import java.util.EventListener;

/**
 * Told when an {@link IpClient} connects and disconnects.
 */
public interface IpClientListener extends EventListener {

    void connected(IpClientConnectedEvent event);

    void disconnected(IpClientDisconnectedEvent event);
}
