/*
 * Listens for inbound TCP connections and hands each one to the registered ConnectionListener,
 * configured and wrapped as a SocketConnection. Starting binds the ServerSocket, records the
 * address actually bound and queues an AcceptTask. acceptLoop blocks in accept and queues one
 * HandleSocketTask per socket. serverSocket and boundAddress stay null until actualStart sets
 * them, so getAddress returns null before start.
 */
package com.elrorio.util.transport.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Time;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.channel.ByteChannel;
import com.elrorio.util.net.channel.ConnectionHandle;
import com.elrorio.util.net.channel.ConnectionListener;
import com.elrorio.util.service.AbstractService;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class SocketServer extends AbstractService<ConnectionListener<ByteChannel>> implements ConnectionHandle<ByteChannel> {

    private final TransportAddress address;
    private final int backlog;
    private final Time timeout;
    private final SocketOptions socketOptions;
    private final ExecutorService executor;
    private ServerSocket serverSocket;
    private TransportAddress boundAddress;

    private static final String[] TO_STRING_PARTS;

    // Decodes the masked string constants.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each character is XORed with the mask for its position modulo 5, and the seven interned
        // results supply the text between the fields in toString.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        TO_STRING_PARTS = decoded;
    }

    public SocketServer(TransportAddress address, int backlog, Time timeout, SocketOptions socketOptions, ExecutorService executor) {
        ArgChecks.ensure(address);
        this.address = address;
        this.backlog = backlog;
        this.timeout = timeout;
        ArgChecks.ensure(socketOptions);
        this.socketOptions = socketOptions;
        ArgChecks.ensure(executor);
        this.executor = executor;
    }

    @Override
    public TransportAddress getAddress() {
        return boundAddress;
    }

    @Override
    public String toString() {
        return TO_STRING_PARTS[6] + address
                + TO_STRING_PARTS[1] + backlog
                + TO_STRING_PARTS[5] + timeout
                + TO_STRING_PARTS[3] + socketOptions
                + TO_STRING_PARTS[4] + executor
                + TO_STRING_PARTS[0] + serverSocket
                + TO_STRING_PARTS[2] + boundAddress
                + '}';
    }

    @Override
    protected void actualStart() throws Exception {
        openServerSocket();
        // getLocalPort gives the port really bound, so an address with port 0, for which the
        // system picks a free port, is reported with the chosen port rather than 0.
        boundAddress = new TransportAddress(serverSocket.getInetAddress(), serverSocket.getLocalPort());
        executor.submit(new AcceptTask(this));
    }

    @Override
    protected void actualStop() {
        // Closing the ServerSocket makes a thread blocked in accept throw a SocketException, which
        // ends acceptLoop through reportError.
        IoUtils.closeQuietly(serverSocket);
    }

    protected void openServerSocket() throws Exception {
        // A backlog of zero or less lets the platform choose its default queue length.
        serverSocket = new ServerSocket(address.getPort(), backlog, address.inetAddress());
        serverSocket.setReuseAddress(true);
    }

    protected void acceptLoop() {
        // isStarted is checked before every accept. The first exception from accept or dispatch
        // leaves the loop for good, so no further sockets are accepted after it.
        try {
            while (isStarted()) {
                dispatchSocket(serverSocket.accept());
            }
        } catch (Exception e) {
            reportError(e);
        }
    }

    protected void dispatchSocket(Socket socket) {
        // Giving each socket its own task keeps slow configuration or listener code from delaying
        // the next accept.
        executor.submit(new HandleSocketTask(this, socket));
    }

    protected void handleSocket(Socket socket) {
        try {
            configureSocket(socket);
            SocketConnection connection = new SocketConnection(socket);
            ((ConnectionListener) listener).onConnected(this, connection);
        } catch (Exception e) {
            // Any exception, whether from configuring, wrapping or onConnected itself, closes the
            // socket before onConnectFailed is called, so a failed connection does not stay open.
            IoUtils.closeQuietly(socket);
            ((ConnectionListener) listener).onConnectFailed(this, e);
        }
    }

    protected void configureSocket(Socket socket) throws Exception {
        if (timeout != null) {
            socket.setSoTimeout((int) timeout.toMillis());
        }

        socketOptions.configure(socket);
    }

    protected void reportError(Exception e) {
        // Errors that arrive once the service is no longer started, such as one from a closed
        // ServerSocket, are dropped instead of reported.
        if (!isStarted()) {
            return;
        }

        ((ConnectionListener) listener).onConnectFailed(this, e);
        release();
    }
}
