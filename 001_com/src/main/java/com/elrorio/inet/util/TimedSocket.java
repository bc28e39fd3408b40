package com.elrorio.inet.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;

public class TimedSocket {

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
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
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
        return new String(chars).intern();
    }

    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort,
                                   int timeout) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket = null;
        if (isProxyProperty(proxyHost)) {
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout);
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, 0, 0, localAddress, localPort);
        }
        return socket;
    }

    public static Socket getSocket(InetAddress address, int port, InetAddress localAddress, int localPort, int timeout,
                                   int sendBufferSize, int receiveBufferSize
    ) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket = null;
        if (isProxyProperty(proxyHost)) {
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(address, port, localAddress, localPort, timeout,
                    sendBufferSize, receiveBufferSize
            );
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, localAddress, localPort);
        }
        return socket;
    }

    public static Socket getSocket(InetAddress address, int port, int timeout) throws IOException {
        String proxyHost = System.getProperty(strings[0]);
        Socket socket;
        if (isProxyProperty(proxyHost)) {
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(address, port, timeout);
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, 0, 0, null, 0);
        }
        return socket;
    }

    private static Socket connectWithTimeout(int timeout, TimedSocket$SocketThread st) throws IOException {
        TimedSocket$SleepThread sleepThread = new TimedSocket$SleepThread(false, timeout);
        TimedSocket$SocketThread.attachSleepThread(st, sleepThread);
        st.start();
        sleepThread.start();
        while (!sleepThread.getStop()) ;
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
        st.setRunning(false);
        st = null;
        throw new InterruptedIOException(strings[8] + timeout + strings[7]);
    }

    public static Socket getSocket(InetAddress address, int port, int timeout, int sendBufferSize,
                                   int receiveBufferSize
    ) throws IOException {
        Socket socket = null;
        String proxyHost = System.getProperty(strings[0]);
        if (isProxyProperty(proxyHost)) {
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(address, port, timeout, sendBufferSize,
                    receiveBufferSize);
            socket = connectWithTimeout(timeout, st);
        } else {
            socket = createSocket(address, port, timeout, sendBufferSize, receiveBufferSize, null, 0);
        }
        return socket;
    }

    public static Socket getSocket(String hostName, int port, int timeOut, String proxyHost, int proxyPort,
                                   String proxyUser, String proxyPassword, String proxyType
    ) throws IOException {
        String listProxyHost = System.getProperty(strings[0]);
        if (isProxyProperty(listProxyHost)) {
            TimedSocket$SocketThread st;
            try {
                InetAddress host = InetAddress.getByName(hostName);
                st = new TimedSocket$SocketThread(
                        host, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            } catch (Exception E) {
                st = new TimedSocket$SocketThread(
                        hostName, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
            return connectWithTimeout(timeOut, st);
        } else {
            InetAddress host = InetAddress.getByName(hostName);
            TimedSocket$SocketThread st = new TimedSocket$SocketThread(
                    host, port, timeOut, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            try {
                Socket result = st.getSocketUsingProxy();
                if (result == null) {
                    throw new Exception(strings[9]);
                }
                return result;
            } catch (Exception E) {
                throw new IOException(E.getMessage());
            }
        }
    }

    private static boolean isProxyProperty(String Property) {
        return Property.startsWith(strings[10])
                || Property.startsWith(strings[12])
                || Property.startsWith(strings[11])
                || Property.startsWith(strings[13]);
    }

    public static Socket getSocket(String hostName, int port, int timeOut) throws IOException {
        return getSocket(InetAddress.getByName(hostName), port, timeOut);
    }

    public static Socket getSocket(String hostName, int port, int timeOut, int sendBufferSize, int receiveBufferSize
    ) throws IOException {
        return getSocket(InetAddress.getByName(hostName), port, timeOut, sendBufferSize, receiveBufferSize);
    }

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
            setVals = new Object[2];
            setVals[0] = SocketAddress;
            setVals[1] = new Integer(timeout);
            socketClass.getMethod(strings[5], setParms).invoke(socket, setVals);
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
}
