package com.elrorio.inet.bsd;

import java.util.EventListener;

/**
 * Told about the connection of a remote execution and the bytes it sends and receives.
 */
public interface BsdListener extends EventListener {

    /**
     * The interface declares no default methods, so implementers must define all four.
     */
    void connected(BsdConnectedEvent event);

    void disconnected(BsdDisconnectedEvent event);

    void bytesTransmitted(BsdBytesTransmittedEvent event);

    void bytesReceived(BsdBytesReceivedEvent event);
}
