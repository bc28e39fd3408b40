package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Socket connector for active socket binding
 */
public final class ActiveSocketConnector implements Connector {

    private final InetAddress address;
    private final int port;
    private final InetAddress localAddress;
    private final int localPort;
    private final Integer receiveBufferSize;
    private final Integer sendBufferSize;
    private long timeout;

    private static final String[] messages = {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")),
            decodeString(encodeChars(""))};

    /**
     * Constructor
     *
     * @param localAddress     local address
     * @param localPort        local port
     * @param address          address
     * @param port             port
     * @param timeout          socket connection timeout in milliseconds
     * @param receiveBufferSize receive buffer size in bytes
     * @param sendBufferSize   send buffer size in bytes
     */
    public ActiveSocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize) {
        Assert.notNull(address);
        this.address = address;
        Assert.inRangeExclusive(port, 0L, 65536L, messages[2] + port);
        this.port = port;

        this.localAddress = localAddress;
        this.localPort = localPort;

        Assert.isTrue(receiveBufferSize == null || receiveBufferSize > 0, messages[1]);
        this.receiveBufferSize = receiveBufferSize;

        Assert.isTrue(sendBufferSize == null || sendBufferSize > 0, messages[1]);
        this.sendBufferSize = sendBufferSize;

        setTimeout(timeout);
    }

    /**
     * Constructor
     *
     * @param localHost        local address string
     * @param localPort        local port
     * @param host             address string
     * @param port             port
     * @param timeout          socket connection timeout in milliseconds
     * @param receiveBufferSize receive buffer size in bytes
     * @param sendBufferSize   send buffer size in bytes
     */
    public ActiveSocketConnector(String host, int port, String localHost, int localPort, long timeout, Integer receiveBufferSize, Integer sendBufferSize) throws UnknownHostException {
        this(InetAddress.getByName(host), port, localHost != null ? InetAddress.getByName(localHost) : null, localPort, timeout, receiveBufferSize, sendBufferSize);
    }

    /**
     * Constructor
     *
     * @param addr             address
     * @param port             port
     * @param receiveBufferSize receive buffer size in bytes
     * @param sendBufferSize   send buffer size in bytes
     */
    public ActiveSocketConnector(InetAddress addr, int port, Integer receiveBufferSize, Integer sendBufferSize) {
        this(addr, port, null, 0, 0L, receiveBufferSize, sendBufferSize);
    }

    /**
     * Constructor
     *
     * @param addr             address string
     * @param port             port
     * @param receiveBufferSize receive buffer size in bytes
     * @param sendBufferSize   send buffer size in bytes
     * @throws IOException on errors
     */
    public ActiveSocketConnector(String addr, int port, Integer receiveBufferSize, Integer sendBufferSize) throws IOException {
        this(InetAddress.getByName(addr), port, receiveBufferSize, sendBufferSize);
    }

    public String getAddress() {
        return address.getHostAddress();
    }

    public int getPort() {
        return port;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long millis) {
        Assert.greaterOrEqual(millis, 0L, messages[0]);
        timeout = millis;
    }

    public Connection openConnection() throws IOException {
        Socket connection = new Socket();

        if(receiveBufferSize != null) connection.setReceiveBufferSize(receiveBufferSize);
        if(sendBufferSize != null) connection.setSendBufferSize(sendBufferSize);
        if(localAddress != null) connection.bind(new InetSocketAddress(localAddress, localPort));

        connection.connect(new InetSocketAddress(address, port), (int) timeout);

        return new SocketConnection(connection);
    }

    public void close() {
        //nop
    }

    private static char[] encodeChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 22;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 105 : i % 5 == 1 ? 95 : i % 5 == 2 ? 13 : i % 5 == 3 ? 107 : 22);
        }
        return new String(c).intern();
    }


}
