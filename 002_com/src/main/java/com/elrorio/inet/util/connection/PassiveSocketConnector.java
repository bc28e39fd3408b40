package com.elrorio.inet.util.connection;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Socket connector for passive socket binding
 */
public final class PassiveSocketConnector implements Connector {

    private static final int BACK_LOG = 5; /*socket server backlog*/

    private final ServerSocket server;
    private final Integer sendBufferSize;

    private static final String assertMessage = decodeString(encodeChars(""));

    /**
     * Create a passive server with the given characteristics.  Buffer sizes may be null.
     *
     * @param address local address
     * @param port    local port
     * @param recvBuf receive buffer size in bytes
     * @param sendBuf send buffer size in bytes
     * @throws IOException on errors
     */
    public PassiveSocketConnector(InetAddress address, int port, Integer recvBuf, Integer sendBuf) throws IOException {
        Assert.isTrue(sendBuf == null || sendBuf > 0, assertMessage);
        sendBufferSize = sendBuf;
        server = new ServerSocket();
        if(recvBuf!=null) server.setReceiveBufferSize(recvBuf);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(address, port), BACK_LOG);
    }

    /**
     * Create a passive server with the given characteristics.
     *
     * @param address local address
     * @param port    local port
     * @param recvBuf receive buffer size in bytes
     * @param sendBuf send buffer size in bytes
     * @throws IOException on errors
     */
    public PassiveSocketConnector(String address, int port, Integer recvBuf, Integer sendBuf) throws IOException {
        this(InetAddress.getByName(address), port, recvBuf, sendBuf);
    }

    /**
     * @see Connector#getAddress()
     */
    public String getAddress() {
        return server.getInetAddress().getHostAddress();
    }

    /**
     * @see Connector#getPort()
     */
    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * @see Connector#getTimeout()
     */
    public long getTimeout() throws IOException {
        return server.getSoTimeout();
    }

    /**
     * @see Connector#setTimeout(long)
     */
    public void setTimeout(long millis) throws IOException {
        server.setSoTimeout((int) millis);
    }

    /**
     * @see Connector#openConnection()
     */
    public Connection openConnection() throws IOException {
        Socket connection = server.accept();

        if(sendBufferSize != null)
            connection.setSendBufferSize(sendBufferSize);

        return new SocketConnection(connection);
    }

    /**
     * @see Connector#close()
     */
    public void close() {
        try { server.close(); } catch (Exception e) {/*nop*/}
    }

    /**
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static char[] encodeChars(String str) {
        char[] c = str.toCharArray();
        if (c.length == 1)
            c[0] ^= 60;
        return c;
    }

    private static String decodeString(char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            c[i] ^= (char) (i % 5 == 0 ? 124 : i % 5 == 1 ? 19 : i % 5 == 2 ? 26 : i % 5 == 3 ? 66 : 60);
        }
        return new String(c).intern();
    }
}
