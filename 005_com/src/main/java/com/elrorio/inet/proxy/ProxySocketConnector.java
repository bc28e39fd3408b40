package com.elrorio.inet.proxy;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.transport.ConnectionParameters;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.transport.core.ConnectionException;
import com.elrorio.util.transport.core.Connector;
import com.elrorio.util.transport.core.ProxySocket;
import com.elrorio.util.transport.tcp.SocketConnector;
import com.elrorio.util.transport.tcp.TcpSocket;
import com.elrorio.util.transport.tcp.TcpSocketFactory;

public class ProxySocketConnector implements Connector<ProxySocket> {

    private final ProxyDescriptor descriptor;
    private final ProxyService proxyService;
    private final SocketConnector socketConnector;
    private final ConnectionParameters transport;

    public ProxySocketConnector(ProxyDescriptor descriptor, ProxyService proxyService, ConnectionParameters transport, TcpSocketFactory socketFactory) {
        int flowCounter = ProxyDescriptor.flowCounter;
        ArgChecks.checkNotNull(descriptor);
        this.descriptor = descriptor;

        ArgChecks.checkNotNull(proxyService);
        this.proxyService = proxyService;

        ArgChecks.checkNotNull(transport);
        this.transport = transport;

        this.socketConnector = new SocketConnector(new ConnectionParameters(transport.localAddress(), new TransportAddress(this.descriptor.getHost(), this.descriptor.getPort()), transport.timeout()), socketFactory);

        if (Message.switchFlag) {
            flowCounter++;
            ProxyDescriptor.flowCounter = flowCounter;
        }
    }

    public TransportAddress remoteAddress() {
        return transport.remoteAddress();
    }

    @Override
    public ProxySocket connect() throws ConnectionException {
        TcpSocket serverSocket = (TcpSocket) socketConnector.connect();

        try {
            proxyService.openProxy(serverSocket, transport.remoteAddress(), descriptor.getUsername(), descriptor.getPassword());
            serverSocket.setRemoteAddress(transport.remoteAddress());

            return serverSocket;
        } catch (Exception e) {
            serverSocket.close();

            throw new ConnectionException(e);
        }
    }

}
