package com.elrorio.util.transport.tcp;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Duration;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.lifecycle.AbstractLifecycle;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.transport.core.Listener;
import com.elrorio.util.transport.core.ProxySocket;
import com.elrorio.util.transport.core.Server;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * Tcp socket server implementation.
 */
public class ServerTransport extends AbstractLifecycle<Listener<ProxySocket>> implements Server<ProxySocket> {

    /**
     * Address the server will be bound to.
     */
    private final TransportAddress address;

    /**
     * The maximum length to which the queue of incoming connections may grow.
     */
    private final int backlog;

    /**
     * {@code Duration} representing socket timeouts.
     */
    private final Duration timeouts;

    /**
     * {@code SocketProcessor} responsible for processing sockets before they are "dispatched" to the listener.
     */
    private final SocketProcessor socketProcessor;

    /**
     * Implementation of {@code ExecutorService} controlling the execution of connections processing.
     */
    private final ExecutorService executor;

    /**
     * Tcp socket server implementation.
     */
    private ServerSocket serverSocket;

    /**
     * Actual address the server is bound to.
     */
    private TransportAddress boundAddress;

    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the XOR masking applied to the string literals.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Constructor setting address, backlog, socket timeouts, socket processor and executor.
     *
     * @param address socket address
     * @param backlog length to which the queue of incoming connections
     * @param timeouts socket timeouts
     * @param socketProcessor socket processor
     * @param executor {@code ExecutorService}
     */
    public ServerTransport(TransportAddress address,
                           int backlog,
                           Duration timeouts,
                           SocketProcessor socketProcessor,
                           ExecutorService executor) {
        ArgChecks.checkNotNull(address);
        this.address = address;
        this.backlog = backlog;
        this.timeouts = timeouts;
        ArgChecks.checkNotNull(socketProcessor);
        this.socketProcessor = socketProcessor;
        ArgChecks.checkNotNull(executor);
        this.executor = executor;
    }

    /**
     * Returns the address server is bound to.
     *
     * @return address, server is bound to
     */
    @Override
    public TransportAddress getAddress() {
        return boundAddress;
    }

    /**
     * String representation, containing addres, backlong, socket timeouts, socket processor, executor, server socket
     * and bound address.
     *
     * @return string representation
     */
    @Override
    public String toString() {
        return STRINGS[5] + address +
                STRINGS[4] + backlog +
                STRINGS[6] + timeouts +
                STRINGS[3] + socketProcessor +
                STRINGS[1] + executor +
                STRINGS[0] + serverSocket +
                STRINGS[2] + boundAddress +
                '}';
    }

    @Override
    protected void actualStart() throws Exception {
        openServerSocket();
        boundAddress = new TransportAddress(serverSocket.getInetAddress(), serverSocket.getLocalPort());
        executor.submit(new AcceptLoop(this));
    }

    @Override
    protected void actualStop() {
        IoUtils.closeQuietly(serverSocket);
    }

    protected void openServerSocket() throws Exception {
        serverSocket = new ServerSocket(address.getPort(), backlog, address.asInetAddress());
        serverSocket.setReuseAddress(true);
    }

    protected void acceptLoop() {
        try {
            while (isStarted()) {
                dispatch(serverSocket.accept());
            }
        } catch (Exception e) {
            handleFailure(e);
        }
    }

    protected void dispatch(Socket socket) {
        executor.submit(new ConnectionTask(this, socket));
    }

    protected void handleConnection(Socket socket) {
        try {
            configureSocket(socket);
            SocketConnection socketConnection = new SocketConnection(socket);
            target.onConnection(this, socketConnection);
        } catch (Exception e) {
            IoUtils.closeQuietly(socket);
            target.onFailure(this, e);
        }
    }

    protected void configureSocket(Socket socket) throws Exception {
        if (timeouts != null) {
            socket.setSoTimeout((int) timeouts.millis());
        }
        socketProcessor.process(socket);
    }

    protected void handleFailure(Exception e) {
        if (!isStarted()) {
            return;
        }
        target.onFailure(this, e);
        stop();
    }

}
