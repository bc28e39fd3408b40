/*
 * Opens a plain TCP socket to host and port, and reports back through one-element arrays supplied
 * by the caller. On success sockets[0] holds the socket; on failure errors[0] holds the exception
 * and sockets[0] is null. NetUtil.connectWithTimeout reads these slots after a timed join.
 */
package com.elrorio.inet.util;

import com.elrorio.util.ArgChecks;

import java.net.Socket;

class SocketConnectTask implements Runnable {
    final Socket[] sockets;
    final String host;
    final int port;
    final Exception[] errors;

    SocketConnectTask(Socket[] sockets, String host, int port, Exception[] errors) {
        super();
        this.sockets = sockets;
        this.host = host;
        this.port = port;
        this.errors = errors;
    }

    public void run() {
        this.sockets[0] = null;
        try {
            this.sockets[0] = new Socket(this.host, this.port);
            return;
        }
        catch (Exception e) {
            // The exception is recorded before the slot is cleared, so a caller that finds
            // sockets[0] null can read the cause from errors[0].
            this.errors[0] = e;
            if (ArgChecks.guard == 0) {
                if (this.sockets[0] != null) {
                    try {
                        this.sockets[0].close();
                    }
                    catch (Exception closeError) {
                    }
                }
            }

            this.sockets[0] = null;
            return;
        }
    }
}
