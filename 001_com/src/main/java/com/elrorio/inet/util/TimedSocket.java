/*
 * Opens TCP client sockets that give up after a timeout, picking one of two paths by the value of
 * a system property. When isProxyProperty accepts that value, a SocketThread connects in the
 * background while a SleepThread counts down the timeout, and connectWithTimeout waits until
 * either one sets the sleeper's stop flag. It then reads the socket or the exception that the
 * SocketThread left behind. Otherwise createSocket connects on the caller's thread through
 * reflective calls that take a connect timeout. Proxy connects go through HTTP or SOCKS5 proxy
 * objects chosen by a type string.
 */
package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;

import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;

public class TimedSocket {

    /**
     * Unmasked text whose positions are fixed by use. Index 0 names the property read by every
     * getSocket, 1 and 5 are method names, and 2, 3, 4 and 6 are class names used in createSocket.
     * Index 7 to 9 are message parts, and 10 to 13 are prefixes tested by isProxyProperty, so
     * entries must not be reordered.
     */
    private static final String[] strings;

    static {
        strings = new String[]{
                unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
                unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
                unmask(""), unmask(""), unmask(""), unmask("")
        };
    }

    // Strings are kept XOR-masked with a five-value key and unmasked at class load.
    private static String unmask(String masked) {
        // XOR with the same key undoes itself, so one function both masks and unmasks.
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position: index 7 gives 7 % 5 = 2 and is XORed
            // with 40, and index 9 falls to the default and uses 125.
            switch (index % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning lets equal unmasked strings share one instance.
        return new String(chars).intern();
    }

    /**
     * The timeout is the sleeper's wait on the thread path and the connect timeout on the direct
     * path. On the thread path the connect call itself has no timeout, and only the wait bounds
     * it.
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort,
                                   int timeout) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket = null;
        if (isProxyProperty(proxyHost)) {
            SocketThread st = new SocketThread(address, port, localAddress, localPort, timeout);
            socket = connectWithTimeout(timeout, st);
        } else {
            // Buffer sizes of 0 leave the OS defaults, because createSocket applies only positive
            // sizes.
            socket = createSocket(address, port, timeout, 0, 0, localAddress, localPort);
        }
        return socket;
    }

    /**
     * Same as the bound variant, but the buffer sizes are applied after connecting on either path.
     */
    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout,
                                   int sendBufferSize, int receiveBufferSize
    ) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket = null;
        if (isProxyProperty(proxyHost)) {
            SocketThread st = new SocketThread(address, port, localAddress, localPort, timeout,
                    sendBufferSize, receiveBufferSize
            );
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, localAddress, localPort);
        }
        return socket;
    }

    /**
     * Passing null as the local address makes createSocket skip the bind step.
     */
    public static Socket getSocket(InetAddress address, int port, int timeout) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket;
        if (isProxyProperty(proxyHost)) {
            SocketThread st = new SocketThread(address, port, timeout);
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, 0, 0, null, 0);
        }
        return socket;
    }

    /**
     * Waits up to timeout milliseconds for st, then returns its socket, rethrows its error, or
     * throws InterruptedIOException when neither is present.
     */
    private static Socket connectWithTimeout(int timeout, SocketThread st) throws IOException {
        SleepThread sleepThread = new SleepThread(false, timeout);
        // The sleeper must be attached before st starts, because st's run ends by calling setStop
        // on it.
        SocketThread.attachSleepThread(st, sleepThread);
        st.start();
        sleepThread.start();
        while (!sleepThread.getStop()) ;
        // The socket is checked first, so if configureSocket failed after a local-bind connect,
        // both fields are set and the socket is still returned.
        if (st.isConnected()) {
            Socket socket = st.getSocket();
            st = null;
            return socket;
        }
        if (st.isError()) {
            IOException IOE = st.getException();
            st.setRunning(false);
            st = null;
            throw IOE;
        }
        // No socket and no error means the wait expired. Clearing running makes st's retry loop
        // exit at its next pass, but a connect already in progress keeps going.
        st.setRunning(false);
        st = null;
        // The message is strings[8], then the timeout number, then strings[7], for example
        // strings[8] + 5000 + strings[7].
        throw new InterruptedIOException(strings[8] + timeout + strings[7]);
    }

    /**
     * Same as the unbound buffer-size variant, with no local address.
     */
    public static Socket getSocket(InetAddress address, int port, int timeout, int sendBufferSize,
                                   int receiveBufferSize
    ) throws IOException {
        Socket socket = null;
        String proxyHost = System.getProperty(strings[0]);
        if (isProxyProperty(proxyHost)) {
            SocketThread st = new SocketThread(address, port, timeout, sendBufferSize,
                    receiveBufferSize);
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, null, 0);
        }
        return socket;
    }

    /**
     * When the property matches, the host is resolved if possible. If resolution fails, the raw
     * name goes to the proxy, since getSocketUsingProxy uses hostName whenever address is null.
     */
    public static Socket getSocket(String hostName, int port, int timeOut, String proxyHost, int proxyPort,
                                   String proxyUser, String proxyPassword, String proxyType
    ) throws IOException {
        String listProxyHost = System.getProperty(strings[0]);
        if (isProxyProperty(listProxyHost)) {
            SocketThread st;
            try {
                InetAddress host = InetAddress.getByName(hostName);
                st = new SocketThread(
                        host, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            } catch (Exception E) {
                st = new SocketThread(
                        hostName, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
            return connectWithTimeout(timeOut, st);
        } else {
            // On this path a resolution failure propagates, and the proxy connect runs on the
            // caller's thread with timeOut passed to the proxy and no sleeper.
            InetAddress host = InetAddress.getByName(hostName);
            SocketThread st = new SocketThread(
                    host, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            try {
                Socket result = st.getSocketUsingProxy();
                // getSocketUsingProxy turns any connect failure into null, so null is reported
                // here with the strings[9] message.
                if (result == null) {
                    throw new Exception(strings[9]);
                }
                return result;
            } catch (Exception E) {
                // Only the message survives the wrap, and the original exception type and cause
                // are dropped.
                throw new IOException(E.getMessage());
            }
        }
    }

    /**
     * True when the value starts with any one of four prefixes, and the order of the tests does
     * not change the result.
     */
    private static boolean isProxyProperty(String Property) {
        return Property.startsWith(strings[10])
                || Property.startsWith(strings[12])
                || Property.startsWith(strings[11])
                || Property.startsWith(strings[13]);
    }

    public static Socket getSocket(String hostName, int port, int timeOut) throws IOException {
        // Name resolution happens before any timer starts, so DNS time is not counted in timeOut.
        return getSocket(InetAddress.getByName(hostName), port, timeOut);
    }

    public static Socket getSocket(String hostName, int port, int timeOut, int sendBufferSize, int receiveBufferSize
    ) throws IOException {
        return getSocket(InetAddress.getByName(hostName), port, timeOut, sendBufferSize, receiveBufferSize);
    }

    /**
     * Loads the socket class by name, creates it with its no-argument constructor, optionally
     * binds it, then connects with the timeout through reflective method lookups. Every failure,
     * reflective or network, is rethrown as an IOException carrying only the message.
     */
    private static Socket createSocket(InetAddress address, int port, int timeout, int sendBufferSize,
                                       int receiveBufferSize, InetAddress localAddress, int localPort
    ) throws IOException {
        try {
            Class socketClass = Class.forName(strings[3]);
            Class[] setParms;
            Object[] setVals;
            Socket socket = (Socket) socketClass.newInstance();
            Class SocketAddressClass = Class.forName(strings[4]);
            setParms = new Class[]{SocketAddressClass, Integer.TYPE};
            Class InetAddressClass = Class.forName(strings[6]);
            Class CTORParms[] = {InetAddressClass, Integer.TYPE};
            // This constructor takes an address and an int port, and it builds both the local and
            // the remote endpoint objects.
            Constructor CTOR = Class.forName(strings[2]).getConstructor(CTORParms);
            setVals = new Object[2];
            if (localAddress != null) {
                // Bind to the requested local endpoint before connecting.
                setVals[0] = localAddress;
                setVals[1] = new Integer(localPort);
                Object LocalSocketAddress = CTOR.newInstance(setVals);
                socketClass.getMethod(strings[1], new Class[]{SocketAddressClass})
                        .invoke(socket, new Object[]{LocalSocketAddress});
            }
            setVals[0] = address;
            setVals[1] = new Integer(port);
            Object SocketAddress = CTOR.newInstance(setVals);
            // A fresh array is needed because setVals still holds the address and port used for
            // the constructor.
            setVals = new Object[2];
            setVals[0] = SocketAddress;
            // On this path a timeout of 0 goes straight to the connect call, whereas on the thread
            // path 0 makes the sleeper finish almost at once.
            setVals[1] = new Integer(timeout);
            socketClass.getMethod(strings[5], setParms).invoke(socket, setVals);
            // Buffer sizes are set after connecting, and only positive values are applied.
            if (sendBufferSize > 0) {
                socket.setSendBufferSize(sendBufferSize);
            }
            if (receiveBufferSize > 0) {
                socket.setReceiveBufferSize(receiveBufferSize);
            }
            return socket;
        } catch (Exception E) {
            throw new IOException(E.getMessage());
        }
    }

    /**
     * Timer whose stop flag becomes true when delay milliseconds pass or when setStop(true)
     * interrupts it. The waiting caller polls that flag.
     */
    static class SleepThread extends Thread {

        private boolean stop;
        private int delay;

        SleepThread(boolean stop, int delay) {
            this.stop = stop;
            this.delay = delay;
        }

        public void setStop(boolean stop) {
            this.stop = stop;
            // Exceptions from interrupt are ignored, and the flag is already set either way.
            try {
                if (stop) {
                    interrupt();
                }
            } catch (Exception E) {
            }
        }

        public boolean getStop() {
            return stop;
        }

        public int getDelay() {
            return delay;
        }

        /**
         * Has an effect only before run starts, since run reads delay once.
         */
        public void setDelay(int delay) {
            this.delay = delay;
        }

        public void run() {
            try {
                // A delay of 0 returns at once, so the flag is set almost immediately.
                sleep(delay);
                stop = true;
            } catch (InterruptedException E) {
                stop = true;
            }
        }

    }

    /**
     * Connects on its own thread, retrying refused connects until it succeeds, hits another error,
     * or running is cleared. It leaves either a socket or an IOException for the caller and then
     * wakes the attached sleeper.
     */
    static class SocketThread extends Thread {

        /**
         * Index 0 is the default proxy type and selects SOCKS5, index 1 selects HTTP, and index 2
         * is the message for any other type.
         */
        private static final String[] strings;

        static {
            strings = new String[]{unmask(""), unmask(""), unmask("")};
        }

        // Strings are kept XOR-masked with a five-value key and unmasked at class load.
        private static String unmask(String masked) {
            char[] chars = masked.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                // Same scheme with a different key: index 3 is XORed with 120, and index 8 also
                // uses 8 % 5 = 3 and so 120.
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
        /**
         * Set true by run and cleared by the caller after a timeout. It is checked at the start of
         * each retry.
         */
        private boolean running;
        /**
         * Volatile because the waiting caller reads it from another thread after run publishes it.
         */
        private volatile Socket socket;
        private InetAddress address;
        private int port;
        private IOException exception;
        private int timeout;
        private InetAddress localAddress;
        private int localPort;
        /**
         * -1 by default, and configureSocket leaves any value that is not positive unapplied.
         */
        private int sendBufferSize;
        private int receiveBufferSize;
        /**
         * True only through the proxy constructors, and it selects getSocketUsingProxy in run.
         */
        private boolean usesProxy;
        private String proxyHost;
        private int proxyPort;
        private String proxyUser;
        private String proxyPassword;
        private TimedSocket$SleepThread sleepThread;

        /**
         * Every field gets a default first (proxy port 1080, type strings[0], buffer sizes -1),
         * then the given values.
         */
        public SocketThread(InetAddress address, int port, int timeout) {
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

        /**
         * Only address or hostName is set; this one leaves address null, so a proxy connect sends
         * the raw name.
         */
        public SocketThread(String hostName, int port, int timeout) {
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

        public SocketThread(InetAddress address, int port, int timeout, int sendBufferSize, int receiveBufferSize) {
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

        public SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout) {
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

        public SocketThread(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout, int sendBufferSize, int receiveBufferSize) {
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

        /**
         * proxyType may be null here, and getSocketUsingProxy replaces null with the default type.
         */
        public SocketThread(InetAddress address, int port, int timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
            this(address, port, timeout);
            usesProxy = true;
            this.proxyHost = proxyHost;
            this.proxyUser = proxyUser;
            this.proxyPort = proxyPort;
            this.proxyPassword = proxyPassword;
            this.proxyType = proxyType;
        }

        public SocketThread(String hostName, int port, int timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
            this(hostName, port, timeout);
            usesProxy = true;
            this.proxyHost = proxyHost;
            this.proxyUser = proxyUser;
            this.proxyPort = proxyPort;
            this.proxyPassword = proxyPassword;
            this.proxyType = proxyType;
        }

        /**
         * Local binding takes priority and connects directly even when usesProxy is set. A
         * ConnectException or a null proxy result is retried, while any other exception ends the
         * loop with exception set.
         */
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
                    // continue goes to the always-true condition and then to the running check, so
                    // proxy failures retry until the caller clears running.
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
            // The socket is published before the sleeper is stopped, so it is in place when the
            // caller's wait ends.
            this.socket = socket;
            // Requires a sleeper attached beforehand through attachSleepThread.
            sleepThread.setStop(true);
        }

        /**
         * Builds an HTTP or SOCKS5 proxy with the credentials, then connects through it to the
         * numeric address or, without one, the host name. An unknown type throws, while any
         * connect failure returns null.
         */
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
            // For example, a resolved address is sent as its textual IP and not as its original
            // name.
            String host = address == null ? hostName : address.getHostAddress();
            try {
                proxy.connect(null, host, port, timeout);
                return proxy.getSocket();
            } catch (Exception E) {
                return null;
            }
        }

        /**
         * True once run has published a non-null socket.
         */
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

        /**
         * True when run stored an exception. Success leaves it null, except when a local-bind
         * connect was followed by a failing configureSocket.
         */
        public boolean isError() {
            return exception == null ? false : true;
        }

        public Socket getSocket() {
            return socket;
        }

        public IOException getException() {
            return exception;
        }

        /**
         * Positive sizes only; 0 and the -1 default leave the socket's own buffers.
         */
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

        /**
         * Static entry so TimedSocket can set the private field. It must run before start.
         */
        static void attachSleepThread(SocketThread st, TimedSocket$SleepThread sleepThread) {
            st.setSleepThread(sleepThread);
        }

    }
}
