package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.ssh.connection.channels.TcpChannel;
import com.elrorio.inet.ssh.transport.ProtocolVersion;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Connection client implementation.
 */
public class ConnectionClient extends Connection {
    protected final PortHandler handler;

    private static final String[] STRINGS;

    static {
        STRINGS = new String[]{decode(""), decode("")};
    }

    /**
     * Decodes an encoded string literal.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create a Connection client object.
     *
     * @param transport     transport to create connection on top of
     * @param configuration connection configuration
     */
    public ConnectionClient(Transport transport, ConnectionConfiguration configuration) {
        super(transport, configuration);
        dispatcher = new Dispatcher(this);
        handler = new PortHandler();
        addChannelHandler(STRINGS[1], handler);
        start();
    }

    /**
     * Initialize shell channel.
     *
     * @return Session object.
     * @throws OpenFailureException if open failure occurs
     * @throws ConnectionException  if error occurs
     * @throws IOException          if error occurs
     */
    public SessionClient openSession(long nChans, int bytesPerPressed) throws IOException, ConnectionException {
        return SessionClient.create(nChans, bytesPerPressed, this);
    }

    /**
     * Obtain a remote port using PortHandler.
     *
     * @param remoteHost The remote host address.
     * @param remotePort The remote port number.
     * @return RemotePort object.
     * @throws OpenFailureException if open failure occurs
     * @throws ConnectionException  if error occurs
     * @throws IOException          if error occurs
     */
    public RemotePort openRemotePort(InetAddress remoteHost, int remotePort) throws IOException, ConnectionException {
        ArgChecks.checkNotNull(remoteHost);
        ArgChecks.checkLowerBound(remotePort, 0L, STRINGS[0] + remotePort);
        return handler.getPortFor(remoteHost, remotePort, this);
    }

    /**
     * Connect to a remote port.
     *
     * @param maxPacketSize  maximum packet size to send
     * @param maxWindowSize  maximum window size to send
     * @param localEndPoint  first end-point hostname and port.
     * @param remoteEndPoint second end-point hostname and port.
     * @return Channel object.
     * @throws OpenFailureException if open failure occurs
     * @throws ConnectionException  if error occurs
     * @throws IOException          if error occurs
     */
    public Channel openRemoteConnection(int maxPacketSize, int maxWindowSize, ConnectionParameters localEndPoint, ConnectionParameters remoteEndPoint) throws IOException, ConnectionException {
        ArgChecks.checkNotNull(localEndPoint);
        return TcpChannel.createDirect(maxPacketSize, maxWindowSize, localEndPoint, remoteEndPoint, this);
    }

    /**
     * Connect to a remote port, using the local host address as the second end-point.
     *
     * @param maxPacketSize  maximum packet size to send
     * @param maxWindowSize  maximum window size to send
     * @param remoteEndPoint Remote end-point hostname and port.
     * @return Channel object.
     * @throws OpenFailureException if open failure occurs
     * @throws ConnectionException  if error occurs
     * @throws IOException          if error occurs
     */
    public Channel openRemoteConnection(int maxPacketSize, int maxWindowSize, ConnectionParameters remoteEndPoint) throws IOException, ConnectionException {
        String host = InetAddress.getLocalHost().getHostAddress();
        ConnectionParameters localEndPoint = new ConnectionParameters(host, 0);
        return openRemoteConnection(maxPacketSize, maxWindowSize, remoteEndPoint, localEndPoint);
    }

    /**
     * Get the remote transport layer's protocol version.
     *
     * @return The protocol version.
     */
    public ProtocolVersion getServerVersion() {
        return transport.getServerVersion();
    }
}
