/*
 * Runs one protocol session over a SecureConnection. The constructor registers fourteen numeric
 * message types with the transport. processMessages then reads messages until the stream ends or
 * the session closes, passing each to messageHandler. request and sendGlobalRequest send a message
 * and block until a reply is put on replyQueue through enqueueMessage. The session also keeps a
 * map of channels and two name-keyed handler maps, one answering incoming global requests and one
 * answering channel-open requests. close sets the closed flag, then terminates every channel and
 * closes the queue and the transport.
 */
package com.elrorio.inet;

import com.elrorio.inet.http.protocol.messages.ResponseMessage;

import com.elrorio.inet.keys.MessageQueue;
import com.elrorio.inet.keys.SequenceCounter;

import com.elrorio.inet.messages.SessionException;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractSession {
    /**
     * Both arguments must be non-null. registerMessageTypes is overridable and runs inside this
     * constructor, before any subclass field initializers, so an override must not depend on
     * subclass state.
     */
    protected AbstractSession(SecureConnection transport, SessionContext context) {
        Assert.notNull(transport);
        Assert.notNull(context);
        this.transport = transport;
        log = context.getLogger();
        registerMessageTypes();
    }

    // Message classes are resolved by name on first use and cached in static fields.
    protected void registerMessageTypes() {
        transport.registerMessageClass(97, channelCloseClass == null ? (channelCloseClass = classForName(strings[7])) : channelCloseClass);
        transport.registerMessageClass(94, channelDataClass == null ? (channelDataClass = classForName(strings[6])) : channelDataClass);
        transport.registerMessageClass(96, channelEofClass == null ? (channelEofClass = classForName(strings[1])) : channelEofClass);
        transport.registerMessageClass(95, channelExtendedDataClass == null ? (channelExtendedDataClass = classForName(strings[12])) : channelExtendedDataClass);
        transport.registerMessageClass(100, channelFailureClass == null ? (channelFailureClass = classForName(strings[3])) : channelFailureClass);
        transport.registerMessageClass(90, channelOpenClass == null ? (channelOpenClass = classForName(strings[10])) : channelOpenClass);
        transport.registerMessageClass(91, channelOpenConfirmationClass == null ? (channelOpenConfirmationClass = classForName(strings[14])) : channelOpenConfirmationClass);
        transport.registerMessageClass(92, channelOpenFailureClass == null ? (channelOpenFailureClass = classForName(strings[11])) : channelOpenFailureClass);
        transport.registerMessageClass(98, channelRequestClass == null ? (channelRequestClass = classForName(strings[9])) : channelRequestClass);
        transport.registerMessageClass(99, channelSuccessClass == null ? (channelSuccessClass = classForName(strings[13])) : channelSuccessClass);
        transport.registerMessageClass(93, windowAdjustClass == null ? (windowAdjustClass = classForName(strings[2])) : windowAdjustClass);
        transport.registerMessageClass(80, globalRequestClass == null ? (globalRequestClass = classForName(strings[4])) : globalRequestClass);
        transport.registerMessageClass(82, requestFailureClass == null ? (requestFailureClass = classForName(strings[5])) : requestFailureClass);
        transport.registerMessageClass(81, requestSuccessClass == null ? (requestSuccessClass = classForName(strings[8])) : requestSuccessClass);
    }

    /**
     * The thread is a daemon, so a session that is still reading does not stop the JVM from
     * exiting.
     */
    protected void startReaderThread() {
        Thread thread = new Thread(new ReaderTask(this));
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * messageHandler starts null and this class never assigns it, so it must be set before
     * messages are processed. The loop stops when receiveMessage returns null or the session is
     * closed. Any exception is logged and closes the session, unless the session was already
     * closed. In that case the exception most likely came from the shutdown itself and is dropped
     * silently.
     */
    protected void processMessages() {
        try {
            for (AbstractMessage abstractmessage = receiveMessage(); abstractmessage != null && !isClosed(); abstractmessage = receiveMessage()) {
                messageHandler.dispatch(abstractmessage);
            }

        } catch (Exception exception) {
            if (!isClosed()) {
                log.error(exception.getMessage());
                close();
            }
        }
    }

    /**
     * Synchronized so that writes from concurrent senders do not interleave on the transport.
     */
    public synchronized void sendMessage(AbstractMessage abstractmessage) throws IOException {
        transport.send(abstractmessage);
    }

    protected AbstractMessage receiveMessage() throws IOException {
        return transport.receive();
    }

    public long getCounter() {
        return counter.getValue();
    }

    /**
     * The failure check runs before the type check. A channel failure reply therefore surfaces as
     * ChannelFailureException rather than the generic "not a response" SessionException.
     */
    public ResponseMessage request(Notification2 request) throws IOException, SessionException {
        AbstractMessage abstractMessage = sendAndReceive(request);
        throwIfFailure(abstractMessage);
        checkResponse(abstractMessage);
        return (ResponseMessage) abstractMessage;
    }

    /**
     * Holds the session lock from the send until the reply is taken, so only one request/reply
     * exchange is in flight and each reply matches its request. While this waits, sendMessage
     * calls from other threads block as well, because they need the same monitor.
     */
    private synchronized AbstractMessage sendAndReceive(AbstractMessage abstractmessage) throws IOException {
        sendMessage(abstractmessage);
        return (AbstractMessage) replyQueue.take();
    }

    protected void throwIfFailure(AbstractMessage abstractmessage) throws SessionException {
        if (abstractmessage instanceof ChannelFailureMessage) {
            throw new ChannelFailureException((ChannelFailureMessage) abstractmessage);
        } else {
            return;
        }
    }

    protected void checkResponse(AbstractMessage abstractmessage) throws SessionException {
        if (!(abstractmessage instanceof ResponseMessage)) {
            throw new SessionException(strings[0] + abstractmessage);
        } else {
            return;
        }
    }

    /**
     * Builds a GlobalRequestMessage from the three arguments and waits for the reply. The reply
     * must be a BinaryPacket, otherwise a SessionException carrying the reply is thrown.
     */
    public BinaryPacket sendGlobalRequest(String configurationRequestClassName, boolean requestName, byte[] key) throws IOException, SessionException {
        AbstractMessage abstractmessage = sendAndReceive(new GlobalRequestMessage(configurationRequestClassName, requestName, key));
        checkGlobalReply(abstractmessage);
        return (BinaryPacket) abstractmessage;
    }

    protected void checkGlobalReply(AbstractMessage abstractmessage) throws SessionException {
        if (!(abstractmessage instanceof BinaryPacket)) {
            throw new SessionException(strings[15] + abstractmessage);
        } else {
            return;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * closed is set before anything is shut down. Errors raised in the reader by closing the
     * transport then hit the isClosed branch of processMessages and are not logged. The
     * check-and-set is not atomic.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        closed = true;
        // Iterating a synchronizedMap requires holding its lock. Each channel is terminated before
        // the map is cleared.
        synchronized (channels) {
            Iterator iterator = channels.keySet().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                Long long1 = (Long) iterator.next();
                AbstractSession2 session2 = (AbstractSession2) channels.get(long1);
                session2.terminate();
            } while (true);
            channels.clear();
        }
        replyQueue.close();
        transport.close();
    }

    /**
     * Channels are keyed by their initial window value boxed as a Long. A second channel with the
     * same value replaces the first, and removeChannel finds its entry by the same value.
     */
    public void addChannel(AbstractSession2 subsession) {
        channels.put(new Long(subsession.getInitialWindow()), subsession);
    }

    public void removeChannel(AbstractSession2 subsession) {
        channels.remove(new Long(subsession.getInitialWindow()));
    }

    /**
     * Neither argument may be null. A later handler for the same request name replaces the earlier
     * one.
     */
    public void addGlobalRequestHandler(String globalRequestType, GlobalRequestHandler requestHandler) {
        Assert.notNull(globalRequestType);
        Assert.notNull(requestHandler);
        globalRequestHandlers.put(globalRequestType, requestHandler);
    }

    public void removeGlobalRequestHandler(String globalRequestType) {
        Assert.notNull(globalRequestType);
        globalRequestHandlers.remove(globalRequestType);
    }

    public boolean hasGlobalRequestHandler(String globalRequestType) {
        Assert.notNull(globalRequestType);
        return globalRequestHandlers.containsKey(globalRequestType);
    }

    public void addChannelTypeHandler(String channelType, ChannelTypeHandler channelTypeHandler) {
        Assert.notNull(channelType);
        Assert.notNull(channelTypeHandler);
        channelTypeHandlers.put(channelType, channelTypeHandler);
    }

    public void removeChannelTypeHandler(String channelType) {
        Assert.notNull(channelType);
        channelTypeHandlers.remove(channelType);
    }

    public boolean hasChannelTypeHandler(String channelType) {
        Assert.notNull(channelType);
        return channelTypeHandlers.containsKey(channelType);
    }

    /**
     * This is the producer side of the queue that sendAndReceive blocks on.
     */
    protected void enqueueMessage(AbstractMessage abstractmessage) {
        replyQueue.put(abstractmessage);
    }

    /**
     * With no handler for the request name, the reply is an EmptyMessage. A reply is sent only
     * when the request asks for one. An IOException while sending is swallowed, but exceptions
     * thrown by a handler propagate.
     */
    protected void handleGlobalRequest(GlobalRequestMessage request) {
        GlobalRequestHandler handler = (GlobalRequestHandler) globalRequestHandlers.get(request.getName());
        try {
            AbstractMessage abstractmessage = handler == null ? new EmptyMessage() : handler.handle(request, this);
            if (request.wantReply()) {
                sendMessage(abstractmessage);
            }
        } catch (IOException ioexception) {
            return;
        }

    }

    /**
     * A reply is always sent. With no handler for the channel type, it is a ChannelFailureMessage
     * to the sender's channel with reason code 3 and two empty strings. An IOException while
     * sending is swallowed.
     */
    protected void handleChannelOpen(Notification2 request) {
        ChannelTypeHandler handler = (ChannelTypeHandler) channelTypeHandlers.get(request.getChannelType());
        try {
            sendMessage(handler == null ? new ChannelFailureMessage(request.getSenderChannel(), 3L, "", "") : handler.handle(request, this));
        } catch (IOException ioexception) {
            return;
        }

    }

    public SecureConnection getTransport() {
        return transport;
    }

    protected final SecureConnection transport;
    protected final ProtocolLogger log;
    protected MessageHandler messageHandler = null;
    /**
     * Synchronized wrappers, because these maps are used both by the message-processing thread and
     * by callers of the public add/remove methods.
     */
    protected final Map channels = Collections.synchronizedMap(new HashMap());
    protected final SequenceCounter counter = new SequenceCounter();
    protected final MessageQueue replyQueue = new MessageQueue();
    /**
     * Volatile, so that a close on one thread is seen by the reader loop on another.
     */
    protected volatile boolean closed = false;
    protected final Map globalRequestHandlers = Collections.synchronizedMap(new HashMap());
    protected final Map channelTypeHandlers = Collections.synchronizedMap(new HashMap());
    public static final String SESSION_TYPE;
    static Class channelCloseClass;
    static Class channelDataClass;
    static Class channelEofClass;
    static Class channelExtendedDataClass;
    static Class channelFailureClass;
    static Class channelOpenClass;
    static Class channelOpenConfirmationClass;
    static Class channelOpenFailureClass;
    static Class channelRequestClass;
    static Class channelSuccessClass;
    static Class windowAdjustClass;
    static Class globalRequestClass;
    static Class requestFailureClass;
    static Class requestSuccessClass;
    private static final String strings[];

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause, so a missing class surfaces as an Error.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    /**
     * Only a one-character input gets this extra XOR with a fixed constant. Longer inputs are
     * returned as plain char arrays.
     */
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    // Reverses the XOR masking of the constant strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        SESSION_TYPE = decodeString(prepareChars(""));
        strings = new String[16];
        strings[0] = decodeString(prepareChars(""));
        strings[1] = decodeString(prepareChars(""));
        strings[2] = decodeString(prepareChars(""));
        strings[3] = decodeString(prepareChars(""));
        strings[4] = decodeString(prepareChars(""));
        strings[5] = decodeString(prepareChars(""));
        strings[6] = decodeString(prepareChars(""));
        strings[7] = decodeString(prepareChars(""));
        strings[8] = decodeString(prepareChars(""));
        strings[9] = decodeString(prepareChars(""));
        strings[10] = decodeString(prepareChars(""));
        strings[11] = decodeString(prepareChars(""));
        strings[12] = decodeString(prepareChars(""));
        strings[13] = decodeString(prepareChars(""));
        strings[14] = decodeString(prepareChars(""));
        strings[15] = decodeString(prepareChars(""));
    }
}
