package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class TimedSocket$SocketThread extends Thread {

    private static final String[] strings;

    static {
        strings = new String[]{unmask(""), unmask(""), unmask("")};
    }

    // Strings are kept XOR-masked with a five-value key and unmasked at class load.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 91;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    private String proxyType;
    private String hostName;
    private boolean running;
    private volatile Socket socket;
    private InetAddress address;
    private int port;
    private IOException exception;
    private int timeout;
    private InetAddress localAddress;
    private int localPort;
    private int sendBufferSize;
    private int receiveBufferSize;
    private boolean usesProxy;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private TimedSocket$SleepThread sleepThread;

    public TimedSocket$SocketThread(InetAddress address, int port, int timeout) {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0;
        localAddress = null;
        localPort = 0;
        running = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        usesProxy = false;
        proxyPort = 1080;
        proxyType = strings[0];
        hostName = null;
        sleepThread = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(String hostName, int port, int timeout) {
        socket = null;
        address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0;
        localAddress = null;
        localPort = 0;
        running = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        usesProxy = false;
        proxyPort = 1080;
        proxyType = strings[0];
        this.hostName = null;
        sleepThread = null;
        this.hostName = hostName;
        this.port = port;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, int timeout, int sendBufferSize, int receiveBufferSize) {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0;
        localAddress = null;
        localPort = 0;
        running = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        usesProxy = false;
        proxyPort = 1080;
        proxyType = strings[0];
        hostName = null;
        sleepThread = null;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout) {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        running = false;
        sendBufferSize = -1;
        receiveBufferSize = -1;
        usesProxy = false;
        proxyPort = 1080;
        proxyType = strings[0];
        hostName = null;
        sleepThread = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout, int sendBufferSize, int receiveBufferSize) {
        socket = null;
        this.address = null;
        this.port = 0;
        exception = null;
        this.timeout = 0;
        this.localAddress = null;
        this.localPort = 0;
        running = false;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        usesProxy = false;
        proxyPort = 1080;
        proxyType = strings[0];
        hostName = null;
        sleepThread = null;
        this.address = address;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
    }

    public TimedSocket$SocketThread(InetAddress address, int port, int timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(address, port, timeout);
        usesProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    public TimedSocket$SocketThread(String hostName, int port, int timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(hostName, port, timeout);
        usesProxy = true;
        this.proxyHost = proxyHost;
        this.proxyUser = proxyUser;
        this.proxyPort = proxyPort;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    public void run() {
        Socket socket = null;
        running = true;
        do {
            if (!running)
                break;
            try {
                if (localAddress != null) {
                    socket = new Socket(address, port, localAddress, localPort);
                    configureSocket(socket);
                    running = false;
                    break;
                }
                socket = !usesProxy ? new Socket(address, port) : getSocketUsingProxy();
                if (socket == null)
                    continue;
                configureSocket(socket);
                running = false;
                break;
            } catch (ConnectException E) {
                continue;
            } catch (IOException IOE) {
                exception = IOE;
                running = false;
                break;
            } catch (Exception E) {
                E.printStackTrace();
                exception = new IOException(E.getMessage());
                running = false;
                break;
            }
        } while (true);
        this.socket = socket;
        sleepThread.setStop(true);
    }

    public Socket getSocketUsingProxy() throws Exception {
        Proxy proxy = null;
        if (proxyType == null)
            proxyType = strings[0];
        if (proxyType.equals(strings[1])) {
            ProxyHTTP http = new ProxyHTTP(proxyHost, proxyPort);
            http.setUserPasswd(proxyUser, proxyPassword);
            proxy = http;
        } else if (proxyType.equals(strings[0])) {
            ProxySOCKS5 socks = new ProxySOCKS5(proxyHost, proxyPort);
            socks.setUserPasswd(proxyUser, proxyPassword);
            proxy = socks;
        } else {
            throw new Exception(strings[2]);
        }
        String host = address == null ? hostName : address.getHostAddress();
        try {
            proxy.connect(null, host, port, timeout);
            return proxy.getSocket();
        } catch (Exception E) {
            return null;
        }
    }

    public boolean isConnected() {
        if (socket == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isError() {
        return exception == null ? false : true;
    }

    public Socket getSocket() {
        return socket;
    }

    public IOException getException() {
        return exception;
    }

    private void configureSocket(Socket socket) throws SocketException {
        if (sendBufferSize > 0) {
            socket.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
    }

    private void setSleepThread(TimedSocket$SleepThread sleepThread) {
        this.sleepThread = sleepThread;
    }

    static void attachSleepThread(TimedSocket$SocketThread st, TimedSocket$SleepThread sleepThread) {
        st.setSleepThread(sleepThread);
    }

}
