/*
 * Contract for a server-side transport. start receives a Listener, a queued message connection and
 * the server and client identification strings. onMessage takes messages in, and close stops the
 * transport.
 */
package com.elrorio.inet.ssh.protocol.transport;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.QueuedMessageConnection;

public interface TransportServer {

    void start(Listener listener, QueuedMessageConnection<Message> messageConnection, IdentificationString serverIdentification, IdentificationString client);

    public static interface Listener {
        void onClosed(TransportServer transportServer, QueuedMessageConnection<Message> messageConnection);
    }

    void onMessage(Message message);

    void close();
}
