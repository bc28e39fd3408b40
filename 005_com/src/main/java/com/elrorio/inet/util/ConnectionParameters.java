/*
 * Holds the settings for one outgoing TCP connection and turns them into a connected Socket. The
 * constructors chain down to the fullest one and fill in defaults along the way. The setters
 * change the settings later, and some of them check ranges. createSocket reads the current fields,
 * connects either directly or through a proxy via TimedSocket, and then applies the read timeout
 * and the optional per-socket options. Labels for checks and the text of toString come by index
 * from a string table that a static initializer builds once.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

/**
 * Encapsulates Socket connection parameters.
 */
public class ConnectionParameters implements Serializable {

    /**
     * Zero is passed as the connection timeout by the short constructors. Socket.setSoTimeout
     * treats zero as no read timeout.
     */
    public static final long INFINITE_TIMEOUT = 0;

    /**
     * This value is passed unchanged to TimedSocket for direct connections. Nothing in this class
     * rejects negative buffer sizes.
     */
    private static final int DEFAULT_BUFFER_SIZE = -1;
    /**
     * Only the no-proxy constructor uses this, with a null proxy host. The port therefore has no
     * effect unless setProxyHost later supplies a host.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_HOST;
    /**
     * 2097152 is 2 * 1024 * 1024. The matching default minimum, 419430, is this value divided by 5
     * and rounded down.
     */
    private static final int DEFAULT_MAX_WINDOW_SIZE = 2097152;
    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;
    private int sendBuffer;
    private int receiveBuffer;
    /**
     * A null here or in tcpNoDelay means applySocketOptions leaves the socket's own default in
     * place.
     */
    private Integer trafficClass;
    private Boolean tcpNoDelay;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;

    /**
     * The two window sizes are stored, copied and exposed, but createSocket does not read them.
     */
    private long minIncomingWindowSize;
    private long maxIncomingWindowSize;

    /**
     * Lookups are by fixed index, so the order of the entries built below must not change.
     */
    private static final String[] stringTable;

    // Decodes the packed string constants: two packed strings, each split into
    // length-prefixed chunks that are XOR-decoded with a key and a 7-step mask.
    static {
        // 18 slots cover every index read here, the highest being 17 in toString.
        String[] table = new String[18];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk length is set here. Each later length is read from the character that
        // follows the previous chunk.
        int chunkLength = 13;
        int offset = -1;
        int key = 32;
        boolean secondPart = false;
        while (true) {
            // At the top of each pass, offset sits on the length character, or at -1 before the
            // first chunk, so this increment steps past it.
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                // The mask depends on the character's position within its chunk and repeats every
                // 7 characters.
                switch (index % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 86;
                        break;
                    case 3:
                        mask = 111;
                        break;
                    case 4:
                        mask = 107;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 43;
                        break;
                }
                // XOR with the same value twice gives back the original character, so encoding and
                // decoding use one operation.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            // Interning makes equal entries share one String instance.
            table[count++] = new String(chars).intern();
            offset += chunkLength;
            // If more characters remain, another chunk follows and its length is the character at
            // offset.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first packed string runs out, the loop restarts on the second one with its
            // own first-chunk length and key.
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 28;
            offset = -1;
            key = 17;
        }
        stringTable = table;
        DEFAULT_PROXY_HOST = stringTable[10];
    }

    /**
     * Only host is checked here. A port outside 0..65535 or a negative timeout is stored as given,
     * even though setPort and the timeout setters would refuse it.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout,
        int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay,
        String proxyHost, int proxyPort, String proxyUserId, String proxyPassword,
        String proxyType, long minIncomingWindowSize, long maxIncomingWindowSize
    ) {
        ArgChecks.checkNotNull((Object) host);

        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;

        this.minIncomingWindowSize = minIncomingWindowSize;
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    /**
     * Fills in the default window sizes: minimum 419430, maximum 2097152.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout,
        int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay,
        String proxyHost, int proxyPort, String proxyUserId, String proxyPassword,
        String proxyType
    ) {
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass, tcpNoDelay,
            proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType, 419430,
            DEFAULT_MAX_WINDOW_SIZE);
    }

    /**
     * Uses connectionTimeout as the read timeout too and the default buffer sizes. The next
     * constructor in the chain supplies a null traffic class and tcpNoDelay true.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout,
        String proxyHost, int proxyPort, String proxyUserId, String proxyPassword,
        String proxyType
    ) {
        this(host, port, connectionTimeout, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Copies every field, window sizes included, by plain assignment. Passing null here throws
     * NullPointerException on the first field read.
     */
    public ConnectionParameters(ConnectionParameters parameters) {
        this(parameters.host, parameters.port, parameters.connectionTimeout, parameters.soTimeout,
                parameters.sendBuffer, parameters.receiveBuffer, parameters.trafficClass,
                parameters.tcpNoDelay, parameters.proxyHost, parameters.proxyPort, parameters.proxyUserId,
                parameters.proxyPassword, parameters.proxyType, parameters.minIncomingWindowSize, parameters.maxIncomingWindowSize);
    }

    /**
     * Setting tcpNoDelay to TRUE means applySocketOptions disables Nagle's algorithm unless a
     * caller sets it back to null or false.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout,
        int sendBuffer, int receiveBuffer, String proxyHost, int proxyPort,
        String proxyUserId, String proxyPassword, String proxyType
    ) {
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, null,
                Boolean.valueOf(true), proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Builds a direct connection: proxy host, user and password are null. Example: new
     * ConnectionParameters("h", 80) ends here with timeouts 0 and 0, buffers -1 and -1, tcpNoDelay
     * true, and windows 419430 and 2097152.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout,
        int sendBuffer, int receiveBuffer
    ) {
        this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer, null,
            DEFAULT_PROXY_PORT, null, null, stringTable[3]);
    }

    public ConnectionParameters(String host, int port, long connectionTimeout) {
        this(host, port, connectionTimeout, DEFAULT_BUFFER_SIZE, DEFAULT_BUFFER_SIZE);
    }

    public ConnectionParameters(String host, int port) {
        this(host, port, INFINITE_TIMEOUT);
    }

    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer) {
        this(host, port, INFINITE_TIMEOUT, sendBuffer, receiveBuffer);
    }

    /**
     * No check ties the minimum to the maximum, so either may be set larger than the other.
     */
    public void setMinIncomingWindowSize(long minIncomingWindowSize) {
        this.minIncomingWindowSize = minIncomingWindowSize;
    }

    public long getMinIncomingWindowSize() {
        return minIncomingWindowSize;
    }

    public void setMaxIncomingWindowSize(long maxIncomingWindowSize) {
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public long getMaxIncomingWindowSize() {
        return maxIncomingWindowSize;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        ArgChecks.checkNotNull(host);
        
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The bounds are inclusive, so 0 and 65535 are accepted.
        ArgChecks.checkRange(port, 0L, 65535L, stringTable[4]);
        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        // Zero is allowed and matches INFINITE_TIMEOUT. Negative values are refused.
        ArgChecks.checkNotLessThan(connectionTimeout, 0L, stringTable[2]);

        this.connectionTimeout = connectionTimeout;
    }

    public Integer getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    public void setSoTimeout(long soTimeout) {
        ArgChecks.checkNotLessThan(soTimeout, 0L, stringTable[13]);

        this.soTimeout = soTimeout;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSendBuffer() {
        return sendBuffer;
    }

    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public int getReceiveBuffer() {
        return receiveBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * A non-null value switches createSocket to the proxied path. An empty string counts as set.
     */
    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Options are applied after TimedSocket returns the socket, so soTimeout governs later reads.
     * Only connectionTimeout is handed to the connect step.
     */
    public Socket createSocket() throws IOException {
        Socket socket = hasProxyHost()? createProxiedSocket() : createDirectSocket();
        applySocketOptions(socket);
        return socket;
    }

    @Override
    public String toString() {
        // A non-null password prints as four asterisks and a null one prints as null, so the real
        // password never appears in the text.
        return stringTable[16] + host + '\'' +
                stringTable[12] + port +
                stringTable[1] + connectionTimeout +
                stringTable[14] + soTimeout +
                stringTable[8] + sendBuffer +
                stringTable[6] + receiveBuffer +
                stringTable[17] + trafficClass +
                stringTable[0] + tcpNoDelay +
                stringTable[15] + proxyHost + '\'' +
                stringTable[7] + proxyPort +
                stringTable[5] + proxyUserId + '\'' +
                stringTable[11] + (proxyPassword == null ? null : "****") + '\'' +
                stringTable[9] + proxyType + '\'' +
                '}';
    }

    private boolean hasProxyHost() {
        return proxyHost != null;
    }

    private Socket createProxiedSocket() throws IOException {
        // The send and receive buffer sizes are not passed on this path, so they have no effect
        // when a proxy is used.
        return TimedSocket.getSocket(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    private Socket createDirectSocket() throws IOException {
        return TimedSocket.getSocket(host, port, connectionTimeout, sendBuffer, receiveBuffer);
    }

    private void applySocketOptions(Socket socket) throws SocketException {
        // The narrowing cast wraps values above Integer.MAX_VALUE. For example, 3000000000 becomes
        // -1294967296, and Socket.setSoTimeout throws IllegalArgumentException for a negative
        // value.
        socket.setSoTimeout((int) soTimeout);

        // Traffic class and TCP_NODELAY are set only when non-null, so otherwise the platform
        // defaults stay in effect.
        if (trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }
        if (tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }
}
