package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.util.Queue;
import com.elrorio.inet.ssh.util.Sequence;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * This is the parent class for connection implementations.
 * <p/>
 * Use {@link ConnectionClient} to implement client connections.
 */
public abstract class Connection {

    public static final String NAME;

    protected final Transport transport;
    protected Dispatcher dispatcher;
    protected final Map<Long, Channel> channels;
    protected final Sequence channelSequence;
    protected final Queue queue;
    protected final Map<String, GlobalRequestHandler> globalHandlers;
    protected final Map<String, ChannelRequestHandler> channelHandlers;
    protected volatile boolean closed;
    protected final SshLogger logger;
    protected ConnectionClosedListener connectionClosedListener;

    private static final String[] STRINGS;

    static {
        NAME = decode("");
        STRINGS = new String[]{decode(""), decode(""), decode("")};
    }

    /**
     * Decodes an encoded string literal.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create the <code>Connection</code> object.
     *
     * @param transport     Transport underlying the session.
     * @param configuration Connection configuration.
     */
    protected Connection(Transport transport, ConnectionConfiguration configuration) {
        ArgChecks.checkNotNull(transport);

        this.transport = transport;
        channels = new HashMap<Long, Channel>();
        channelSequence = new Sequence();
        queue = new Queue();
        globalHandlers = new HashMap<String, GlobalRequestHandler>();
        channelHandlers = new HashMap<String, ChannelRequestHandler>();
        logger = configuration.createLogger();
        connectionClosedListener = new ConnectionClosedListener.NullListener();

        setupMessages();
    }

    /**
     * <p/>
     * Registers this protocol's messages with the transport in order to
     * receive future messages addressed to this protocol.
     *
     * @see Transport#registerMessage
     */
    protected void setupMessages() {
        transport.registerMessage(97, SshMsgChannelClose.class);
        transport.registerMessage(94, SshMsgChannelData.class);
        transport.registerMessage(96, SshMsgChannelEof.class);
        transport.registerMessage(95, SshMsgChannelExtendedData.class);
        transport.registerMessage(100, SshMsgChannelFailure.class);
        transport.registerMessage(90, SshMsgChannelOpen.class);
        transport.registerMessage(91, SshMsgChannelOpenConfirmation.class);
        transport.registerMessage(92, SshMsgChannelOpenFailure.class);
        transport.registerMessage(98, SshMsgChannelRequest.class);
        transport.registerMessage(99, SshMsgChannelSuccess.class);
        transport.registerMessage(93, SshMsgChannelWindowAdjust.class);
        transport.registerMessage(80, SshMsgGlobalRequest.class);
        transport.registerMessage(82, SshMsgRequestFailure.class);
        transport.registerMessage(81, SshMsgRequestSuccess.class);
    }

    /**
     * <p/>
     * Starts processing connection messages. Client will start a loop in the
     * new thread to receive and process messages.
     */
    protected void start() {
        Runnable r = new Runnable() {
            public void run() {
                Connection.this.run();
            }
        };
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    public void setConnectionClosedListener(ConnectionClosedListener l) {
        connectionClosedListener = l;
    }

    /**
     * Loop receiving and processing messages.
     */
    protected void run() {
        try {
            Message message = receiveMessage();
            while (message != null) {
                if (isClosed()) {
                    break;
                } else {
                    dispatcher.dispatch(message);
                    message = receiveMessage();
                }
            }
        } catch (Exception e) {
            if (isClosed()) {
                return;
            } else {
                logger.logError(STRINGS[2], e);
                close();
            }
        }
    }

    /**
     * Close connection.
     */
    public void close() {
        if (isClosed()) {
            return;
        }

        closed = true;
        closeChannels();
        transport.close();
        queue.close();

        connectionClosedListener.onConnectionClosed(this);
    }

    /**
     * Thread-safe send a message through the transport.
     *
     * @param m Message to send.
     * @throws IOException if error occurs
     * @see Transport#sendMessage
     */
    public synchronized void sendMessage(Message m) throws IOException {
        transport.sendMessage(m);
    }

    /**
     * Receive a message through the transport.
     *
     * @return Message received.
     * @throws IOException if error occurs
     * @see Transport#receiveMessage
     */
    protected Message receiveMessage() throws IOException {
        return transport.receiveMessage();
    }

    /**
     * Generate and return a local channel ID.
     *
     * @return Channel ID.
     */
    public long getNextChannelId() {
        return channelSequence.nextValue();
    }

    /**
     * This method is invoked by the client to receive a new channel open
     * confirmation message (and make it available to the calling thread)
     * when the server sends it to us in response to a new channel open request
     * sent by this client.
     *
     * @param r Channel open request message.
     * @return This confirmation.
     * @throws OpenFailureException if open failure occurs
     * @throws ConnectionException  if error occurs
     * @throws IOException          if error occurs
     */
    public SshMsgChannelOpenConfirmation requestChannel(SshMsgChannelOpen r) throws IOException {
        Message response = sendAndAwait(r);
        assertIsNotFailure(response);
        assertIsOpenConfirmation(response);
        return (SshMsgChannelOpenConfirmation) response;
    }

    private synchronized Message sendAndAwait(Message message) throws IOException {
        sendMessage(message);
        return (Message) queue.get();
    }

    protected void assertIsNotFailure(Message message) throws ConnectionException {
        if (message instanceof SshMsgChannelOpenFailure) {
            throw new OpenFailureException((SshMsgChannelOpenFailure) message);
        }
    }

    protected void assertIsOpenConfirmation(Message message) throws ConnectionException {
        if (message instanceof SshMsgChannelOpenConfirmation) {
            return;
        } else {
            throw new ConnectionException(STRINGS[1] + message);
        }
    }

    /**
     * Send a global request to the server.
     *
     * @param requestName  the request name
     * @param replyNeeded  whether reply is needed
     * @param requestBytes the request bytes
     * @return the server response
     * @throws IOException if error occurs
     */
    public SshMsgRequestSuccess globalRequest(String requestName, boolean replyNeeded, byte[] requestBytes) throws IOException {
        Message response = sendAndAwait(new SshMsgGlobalRequest(requestName, replyNeeded, requestBytes));
        assertIsRequestSuccess(response);
        return (SshMsgRequestSuccess) response;
    }

    protected void assertIsRequestSuccess(Message message) throws ConnectionException {
        if (message instanceof SshMsgRequestSuccess) {
            return;
        } else {
            throw new ConnectionException(STRINGS[0] + message);
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void closeChannels() {
        for (Iterator<Channel> i = new LinkedList<Channel>(channels.values()).iterator(); i.hasNext(); ) {
            Channel ch = i.next();
            ch.close();
        }
        channels.clear();
    }

    public void addChannel(Channel channel) {
        channels.put(channel.getLocalNo(), channel);
    }

    public void removeChannel(Channel channel) {
        channels.remove(channel.getLocalNo());
    }

    public void addGlobalHandler(String requestName, GlobalRequestHandler handler) {
        ArgChecks.checkNotNull(requestName);
        ArgChecks.checkNotNull(handler);
        globalHandlers.put(requestName, handler);
    }

    public void removeGlobalHandler(String requestName) {
        ArgChecks.checkNotNull(requestName);
        globalHandlers.remove(requestName);
    }

    public boolean containsGlobalHandler(String requestName) {
        ArgChecks.checkNotNull(requestName);
        return globalHandlers.containsKey(requestName);
    }

    public void addChannelHandler(String channelType, ChannelRequestHandler handler) {
        ArgChecks.checkNotNull(channelType);
        ArgChecks.checkNotNull(handler);
        channelHandlers.put(channelType, handler);
    }

    public void removeChannelHandler(String channelType) {
        ArgChecks.checkNotNull(channelType);
        channelHandlers.remove(channelType);
    }

    public boolean containsChannelHandler(String channelType) {
        ArgChecks.checkNotNull(channelType);
        return channelHandlers.containsKey(channelType);
    }

    protected void enqueueMessage(Message message) {
        queue.put(message);
    }

    protected void handleGlobalRequest(SshMsgGlobalRequest r) {
        GlobalRequestHandler handler = globalHandlers.get(r.getName());
        try {
            Message reply;
            if (handler == null) {
                reply = new SshMsgRequestFailure();
            } else {
                reply = handler.handle(r, this);
            }
            if (r.wantReply()) {
                sendMessage(reply);
            }
        } catch (IOException ex) {
        }
    }

    protected void handleChannelRequest(SshMsgChannelOpen message) {
        ChannelRequestHandler handler = channelHandlers.get(message.getChannelType());
        try {
            Message response;
            if (handler == null) {
                response = new SshMsgChannelOpenFailure(message.getSenderChannel(), 3L, "", "");
            } else {
                response = handler.handle(message, this);
            }
            sendMessage(response);
        } catch (IOException e) {
        }
    }

    public Transport getTransport() {
        return transport;
    }

}
