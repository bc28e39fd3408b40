/*
 * Channel-open request for a direct TCP/IP connection. The common open fields go to
 * SshMsgChannelOpen, and this class adds the host and port to connect to plus the originator's
 * address and port.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.connection.MessageConnection;

public class SshMsgChannelOpenDirectTcpIp extends SshMsgChannelOpen<SshMsgChannelOpenDirectTcpIp.Handler> {

    public final String hostToConnect;
    /**
     * Ports are stored as plain ints with no range check.
     */
    public final int portToConnect;
    public final String originatorIpAddress;
    public final int originatorPort;

    public SshMsgChannelOpenDirectTcpIp(int senderChannel, long initialWindowSize, int maxPacketSize, String hostToConnect, int portToConnect, String originatorIpAddress, int originatorPort) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        this.hostToConnect = hostToConnect;
        this.portToConnect = portToConnect;
        this.originatorIpAddress = originatorIpAddress;
        this.originatorPort = originatorPort;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageConnection<Message> connection) {
        handler.handle(this, connection);
    }

    /**
     * The handler receives the message together with the connection it arrived on.
     */
    public interface Handler extends Message.HandlerBase {
        void handle(SshMsgChannelOpenDirectTcpIp message, MessageConnection<Message> connection);
    }
}
