/*
 * Connects a socket on its own thread in one of three ways: directly, from a given local address
 * and port, or through HttpProxyConnection or Socks5Connection as chosen by proxyType. run keeps
 * retrying while connecting is true and then publishes the socket or the failure in fields that
 * callers poll through isConnected, hasError, getSocket and getError. When run finishes it marks
 * the attached ExpiryTimer expired, which interrupts that timer's sleep, so attachTimer must be
 * called before run ends. Calling setConnecting(false) from another thread stops the retries.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class ProxySocketConnector extends Thread {
    /**
     * Volatile, so a thread polling isConnected or getSocket sees the socket that run publishes.
     */
    private volatile Socket socket;
    private InetAddress address;
    private int port;
    /**
     * Set only when run stops on a failure it does not retry; it stays null on success.
     */
    private IOException error;
    private long timeout;
    private InetAddress localAddress;
    private int localPort;
    /**
     * Controls run's loop: set true at the start, cleared on success or on a failure that is not
     * retried, and clearable from outside to abandon retries.
     */
    private boolean connecting;
    /**
     * -1 means keep the socket's default size, because applyBufferSizes only sets positive sizes.
     */
    private int sendBufferSize;
    private int receiveBufferSize;
    /**
     * Set to true only by the proxy constructors, and run then routes the connect through
     * connectViaProxy.
     */
    private boolean proxied;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    /**
     * connectViaProxy compares this with strings[1] to pick HttpProxyConnection and with
     * strings[0] to pick Socks5Connection; it defaults to strings[0].
     */
    private String proxyType;
    /**
     * Used as the target only when address is null, which happens with the host-name constructors.
     */
    private String hostName;
    private ExpiryTimer timer;
    /**
     * Three strings built at class load: 0 is the default proxy type, 1 is the type compared for
     * the HTTP connection, and 2 is the message thrown for an unknown type.
     */
    private static final String[] strings;

    static {
        // Each literal is XORed char by char with a key cycling through 95, 91, 38, 3 and 18 by
        // index modulo 5, and the result is then interned.
        String[] values = new String[3];
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }

        values[0] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }

        values[1] = new String(chars).intern();
        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }

        values[2] = new String(chars).intern();
        strings = values;
    }

    /**
     * Proxy variant with a resolved address. proxyPort replaces the 1080 default that the
     * delegated constructor sets.
     */
    public ProxySocketConnector(InetAddress address, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(address, port, timeout);
        this.proxied = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * Proxy variant with a host name, which connectViaProxy passes on as the target host string.
     */
    public ProxySocketConnector(String hostName, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(hostName, port, timeout);
        this.proxied = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    /**
     * Direct connect to address and port, with default buffer sizes and no local binding.
     */
    public ProxySocketConnector(InetAddress address, int port, long timeout) {
        super();
        this.socket = null;
        this.address = null;
        this.port = 0;
        this.error = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        this.connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.proxied = false;
        // 1080 is the port used when no proxy port is supplied.
        this.proxyPort = 1080;
        this.proxyType = ProxySocketConnector.strings[0];
        this.hostName = null;
        this.timer = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Host-name variant; only connectViaProxy reads hostName.
     */
    public ProxySocketConnector(String hostName, int port, long timeout) {
        super();
        this.socket = null;
        this.address = null;
        this.port = 0;
        this.error = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        this.connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.proxied = false;
        this.proxyPort = 1080;
        this.proxyType = ProxySocketConnector.strings[0];
        this.hostName = null;
        this.timer = null;
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    public ProxySocketConnector(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize) {
        super();
        this.socket = null;
        this.address = null;
        this.port = 0;
        this.error = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        this.connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.proxied = false;
        this.proxyPort = 1080;
        this.proxyType = ProxySocketConnector.strings[0];
        this.hostName = null;
        this.timer = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    /**
     * Binds the local end to localAddress and localPort. run never uses a proxy on this path.
     */
    public ProxySocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout) {
        super();
        this.socket = null;
        this.address = null;
        this.port = 0;
        this.error = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        this.connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.proxied = false;
        this.proxyPort = 1080;
        this.proxyType = ProxySocketConnector.strings[0];
        this.hostName = null;
        this.timer = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    public ProxySocketConnector(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int receiveBufferSize) {
        super();
        this.socket = null;
        this.address = null;
        this.port = 0;
        this.error = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        this.connecting = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.proxied = false;
        this.proxyPort = 1080;
        this.proxyType = ProxySocketConnector.strings[0];
        this.hostName = null;
        this.timer = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    @Override
    public void run() {
        int flag = ArgChecks.guard;
        Socket connected = null;
        // connecting is set before the loop starts, so a setConnecting(false) issued before run
        // began has no effect.
        this.connecting = true;
        while (true) {
            attempt: {
                if (this.connecting) {
                    try {
                        if (flag != 0) {
                            break;
                        }

                        // Without a local address the connect is direct or goes through the proxy;
                        // with one, the four-argument Socket constructor binds the local end.
                        if (this.localAddress == null) {
                            if (!this.proxied) {
                                connected = new Socket(this.address, this.port);
                            } else {
                                connected = this.connectViaProxy();
                            }

                            // retry until a socket is obtained or connecting is switched off
                            if (connected == null) {
                                continue;
                            }

                            // Buffer sizes are applied after the connect, to the socket just
                            // opened.
                            this.applyBufferSizes(connected);
                            this.connecting = false;
                            break attempt;
                        }

                        connected = new Socket(this.address, this.port, this.localAddress, this.localPort);
                        this.applyBufferSizes(connected);
                        this.connecting = false;
                    }
                    catch (ConnectException e) {
                        // A refused connection is retried at once with no delay, for as long as
                        // connecting stays true.
                        continue;
                    }
                    catch (IOException e) {
                        // Other I/O failures, including SocketException from applyBufferSizes, end
                        // the attempt, and the error is kept for getError.
                        this.error = e;
                        this.connecting = false;
                        break attempt;
                    }
                    catch (Exception e) {
                        // Anything else, including the unknown-type exception from
                        // connectViaProxy, is printed and wrapped in an IOException with the same
                        // message.
                        e.printStackTrace();
                        this.error = new IOException(e.getMessage());
                        this.connecting = false;
                        break attempt;
                    }

                    if (flag != 0) {
                        continue;
                    }
                }
            }

            // Reached on success, on a failure that ends the attempt, or when connecting was
            // cleared; connected holds the last socket opened, or null if none was opened.
            this.socket = connected;
            break;
        }

        // A method call on a null timer throws NullPointerException, so a timer must be attached
        // first.
        this.timer.setExpired(true);
    }

    /**
     * Opens the socket through the configured proxy and returns null when the proxy connect fails,
     * so that run retries. An unknown proxyType throws instead, and run treats that as a failure
     * it does not retry.
     */
    public Socket connectViaProxy() throws Exception {
        int flag = ArgChecks.guard;
        String type = this.proxyType;
        if (flag == 0) {
            // A null type falls back to the default, and the field is updated as well.
            if (type == null) {
                this.proxyType = ProxySocketConnector.strings[0];
            }
            type = this.proxyType;
        }

        boolean matches = type.equals(ProxySocketConnector.strings[1]);
        Connection connection;
        select: {
            if (flag == 0) {
                if (matches) {
                    HttpProxyConnection httpConnection = new HttpProxyConnection(this.proxyHost, this.proxyPort);
                    httpConnection.setCredentials(this.proxyUser, this.proxyPassword);
                    connection = httpConnection;
                    break select;
                }
                matches = this.proxyType.equals(ProxySocketConnector.strings[0]);
            }

            if (!matches) {
                throw new Exception(ProxySocketConnector.strings[2]);
            }

            Socks5Connection socksConnection = new Socks5Connection(this.proxyHost, this.proxyPort);
            socksConnection.setCredentials(this.proxyUser, this.proxyPassword);
            connection = socksConnection;
        }

        // A resolved address is sent as its textual IP; otherwise hostName is sent.
        InetAddress target = this.address;
        String host;
        if (flag == 0) {
            if (target == null) {
                host = this.hostName;
            } else {
                target = this.address;
                host = target.getHostAddress();
            }
        } else {
            host = target.getHostAddress();
        }

        Socket connected;
        try {
            connection.connect(null, host, this.port, this.timeout);
            connected = connection.getSocket();
        }
        catch (Exception e) {
            // Any failure yields null, which run turns into another attempt.
            connected = null;
        }

        return connected;
    }

    /**
     * True once run has stored a non-null socket.
     */
    public boolean isConnected() {
        boolean connected;
        if (this.socket == null) {
            connected = false;
        }
        else {
            connected = true;
        }

        return connected;
    }

    public boolean isConnecting() {
        return this.connecting;
    }

    /**
     * Clearing this from another thread ends run's retry loop after the current attempt.
     */
    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean hasError() {
        boolean failed;
        if (this.error != null) {
            failed = true;
        }
        else {
            failed = false;
        }

        return failed;
    }

    public Socket getSocket() {
        return this.socket;
    }

    public IOException getError() {
        return this.error;
    }

    /**
     * Sets each buffer size only when it is positive, so the -1 default leaves the socket's own
     * sizes in place. A SocketException from the setters reaches run's IOException handler.
     */
    private void applyBufferSizes(Socket target) throws SocketException {
        int size = this.sendBufferSize;
        if (ArgChecks.guard == 0) {
            if (size > 0) {
                target.setSendBufferSize(this.sendBufferSize);
            }
            size = this.receiveBufferSize;
        }

        if (size > 0) {
            target.setReceiveBufferSize(this.receiveBufferSize);
        }
    }

    /**
     * Static entry point for attaching the timer that run marks expired when it finishes.
     */
    static void attachTimer(ProxySocketConnector connector, ExpiryTimer timer) {
        connector.setTimer(timer);
    }

    private void setTimer(ExpiryTimer timer) {
        this.timer = timer;
    }
}
