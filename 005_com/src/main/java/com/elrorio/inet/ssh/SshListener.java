package com.elrorio.inet.ssh;

import java.util.EventListener;

/** Receives the connection and data events of an {@link Ssh} client. */
public interface SshListener extends EventListener {

    void connected(SshConnectedEvent event);

    void disconnected(SshDisconnectedEvent event);

    /**
     * Called on the reader thread once for every byte the shell sends.
     */
    void dataReceived(SshDataReceivedEvent event);
}
