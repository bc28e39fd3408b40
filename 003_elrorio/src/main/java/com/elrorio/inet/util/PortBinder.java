package com.elrorio.inet.util;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

/**
 * Utility functionality for port binding tasks.
 */
public class PortBinder {
    // Error message used when no port could be bound.
    private static final String message;

    /**
     * Binds new ServerSocket object to any port number in the specified range.
     * @param portStart binding port range start.
     * @param portEnd binding port range end.
     * @return ServerSocket object.
     * @throws Exception when cannot bind to any port.
     */
    public static ServerSocket bindServerSocket(int portStart, int portEnd) throws Exception {
        ServerSocket socket = null;

        for (int port = portStart; port <= portEnd && socket == null; port++) {
            try {
                socket = new ServerSocket(port, 0);
            }
            catch (IOException ignored) {
            }
        }
        if (socket == null) {
            throw new Exception(message);
        }

        return socket;
    }

    /**
     * Binds new ServerSocket object to any port number in the specified range.
     * @param socketFactory socket factory.
     * @param portStart binding port range start.
     * @param portEnd binding port range end.
     * @return ServerSocket object.
     * @throws Exception when cannot bind to any port.
     */
    public static ServerSocket bindServerSocket(ServerSocketFactory socketFactory, int portStart, int portEnd) throws Exception {
        ServerSocket socket = null;

        for (int port = portStart; port <= portEnd && socket == null; port++) {
            try {
                socket = socketFactory.createServerSocket(port, 0);
            }
            catch (IOException ignored) {
            }
        }

        if (socket == null) {
            throw new Exception(message);
        }

        return socket;
    }

    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }

        message = new String(chars).intern();
    }
}
