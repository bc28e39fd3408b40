package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class ConnectThread extends Thread {
    private volatile Socket socket = null;
    private InetAddress address = null;

    private int port = 0;
    private IOException error = null;
    private long timeout = 0;
    private InetAddress localAddress = null;
    private int localPort = 0;
    private boolean connecting = false;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    private boolean useProxyAuth = false;
    private String proxyHost;
    private String username;
    private String password;

    private int proxyPort = 1080;
    private String proxyType;
    private String hostName = null;
    private ConnectionListener listener = null;

    ConnectThread(InetAddress address, int port, long timeout) {
        proxyType = strings[3];
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    ConnectThread(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize) {
        proxyType = strings[1];
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    ConnectThread(String hostName, int port, long timeout) {
        proxyType = strings[1];
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    ConnectThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout) {
        proxyType = strings[1];
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    ConnectThread(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int receiveBufferSize) {
        proxyType = strings[1];
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    ConnectThread(InetAddress address, int port, long timeout, String proxyHost, int proxyPort, String username, String password, String proxyType) {
        this(address, port, timeout);
        useProxyAuth = true;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.username = username;
        this.password = password;
        this.proxyType = proxyType;
    }

    ConnectThread(String hostName, int port, long timeout, String proxyHost, int proxyPort, String username, String password, String proxyType) {
        this(hostName, port, timeout);
        useProxyAuth = true;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.username = username;
        this.password = password;
        this.proxyType = proxyType;
    }

    @Override
    public void run() {
        Socket socket = null;
        connecting = true;
        while (connecting) {
            try {
                // no local binding
                if (localAddress == null) {
                    if (useProxyAuth) {
                        socket = openSocket();
                    } else {
                        socket = new Socket(address, port);
                    }
                } else {
                    // bound to a local address
                    socket = new Socket(address, port, localAddress, localPort);
                }
                if (socket != null) {
                    configureSocket(socket);
                    connecting = false;
                }
            } catch (ConnectException e) {
                // connection refused, try again
                continue;
            } catch (IOException e) {
                error = e;
                connecting = false;
            } catch (Exception e) {
                e.printStackTrace();
                error = new IOException(e.getMessage());
                connecting = false;
            }
        }
        this.socket = socket;
        this.listener.setCompleted(true);
    }

    public Socket openSocket()
            throws Exception {
        Socket socket = null;
        ProxyConnector ps = null;

        if (proxyType == null) {
            proxyType = strings[1];
        }

        if (proxyType.equals(strings[0])) {
            ps = new AlternateProxyConnector(proxyHost, proxyPort);
            ((AlternateProxyConnector) ps).setCredentials(username, password);
        } else if (proxyType.equals(strings[1])) {
            ps = new DefaultProxyConnector(proxyHost, proxyPort);
            ((DefaultProxyConnector) ps).setCredentials(username, password);
        } else {
            throw new Exception(strings[2]);
        }

        String addr = null;

        if (address == null) {
            addr = hostName;
        } else {
            addr = address.getHostAddress();
        }

        try {
            // connect to the target through the proxy
            ps.connect(null, addr, port, timeout);
            socket = ps.getSocket();
        } catch (Exception e) {
            socket = null;
        }
        return socket;
    }

    public boolean isConnected() {
        return (socket != null);
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public boolean hasError() {
        return (error != null);
    }

    public Socket getSocket() {
        return socket;
    }

    public IOException getError() {
        return error;
    }

    private void configureSocket(Socket socket)
            throws SocketException {
        if (sendBufferSize > 0) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    private void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets reference to object which waits for notification that connection
     * establishing has finished
     *
     * @param connectThread ConnectThread object
     * @param listener      ConnectionListener object
     */
    static void assignListener(ConnectThread connectThread, ConnectionListener listener) {
        connectThread.setListener(listener);
    }

    private static final String[] strings;

    // decodes the string pool
    static {
        String[] decoded = new String[4];
        int strCounter = 0;
        String workingString = "";
        int strLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        outer:
        while (true) {
            int key = 13;
            position++;
            String chunk = workingString.substring(position, Math.min(position + chunkLength, workingString.length()));
            int stage = -1;
            while (true) {
                char[] charArr = chunk.toCharArray();
                for (int currentCharIndex = 0; currentCharIndex < charArr.length; currentCharIndex++) {
                    int mask;
                    switch (currentCharIndex % 7) {
                        case 0:
                            mask = 62;
                            break;
                        case 1:
                            mask = 31;
                            break;
                        case 2:
                            mask = 56;
                            break;
                        case 3:
                            mask = 1;
                            break;
                        case 4:
                            mask = 61;
                            break;
                        case 5:
                            mask = 4;
                            break;
                        default:
                            mask = 122;
                            break;
                    }
                    charArr[currentCharIndex] = (char) (charArr[currentCharIndex] ^ (key ^ mask));
                }
                String value = new String(charArr).intern();
                switch (stage) {
                    case 0:
                        decoded[strCounter++] = value;
                        if ((position += chunkLength) < strLength) {
                            chunkLength = workingString.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[strCounter++] = value;
                        if ((position += chunkLength) < strLength) {
                            chunkLength = workingString.charAt(position);
                            continue outer;
                        }
                        workingString = "";
                        strLength = ""
                                .length();
                        chunkLength = '7';
                        position = -1;
                        break;
                }
                key = 26;
                position++;
                chunk = workingString.substring(position, Math.min(position + chunkLength, workingString.length()));
                stage = 0;
            }
        }
    }
}
