/*
 * Presents one logical channel over a shared Session as a Connection, with a main input and output
 * stream plus numbered substreams. On construction it binds itself to the session for six command
 * classes. Incoming data events whose id matches connectionId are cut to sendWindow, charged
 * against it and queued into an input stream, while range commands add credit to receiveWindow and
 * notify threads waiting on it. Outgoing data leaves through send, as an OffsetDataEvent for the
 * main stream or a RangedDataEvent for a substream. Closing runs in stages: closeLocal shuts the
 * streams, sendCloseRequest dispatches requests once, and destroy unbinds, optionally closes the
 * socket and sets closedLock.
 */
package com.elrorio.inet;


import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ProtocolConnection implements Connection, Destroyable, OffsetDataHandler, RangedDataEventHandler, RangeHandler, OffsetVisitor, LongVisitor, ConnectionListener, PacketSink {

    public static final String DEFAULT_KEY = decodeString(decodeChars(""));

    /**
     * Attribute keys used as once-only flags by closeLocal and sendCloseRequest; closedMarker is
     * the non-null value stored under them.
     */
    protected static final String localCloseKey = decodeString(decodeChars(""));
    protected static final String closeRequestKey = decodeString(decodeChars(""));
    protected static final Object closedMarker = new Object();

    /**
     * Thirty seconds, which close waits for closedLock before forcing destroy.
     */
    protected static final long CLOSE_TIMEOUT = 30 * 1000l;

    protected final Session endpoint;
    protected final long connectionId;
    protected final long channelId;
    /**
     * Caps the bytes accepted by the incoming data handlers and serves as their lock, so trimming,
     * consuming and queuing happen as one step.
     */
    protected final FlowWindow sendWindow;
    /**
     * Credit shared by the main output stream and every substream; handleRange adds to it and
     * notifies under its monitor.
     */
    protected final WindowCounter receiveWindow;
    protected final long maxPacketSize;
    protected final long maxReceiveSize;
    protected final QueuedInputStream inputStream;
    protected final ChunkedOutputStream outputStream;
    /**
     * Stream id (Long) to queue, filled lazily and guarded by synchronizing on the map itself.
     */
    protected final Map inputStreams;
    protected final Map outputStreams;
    protected final boolean ownsSocket;
    /**
     * Plain HashMap holding both caller attributes and the close flags.
     */
    protected final Map attributes;
    /**
     * Becomes true only at the end of destroy, and isClosed reads it.
     */
    protected final BooleanLock closedLock;

    /**
     * Both size limits must be above zero. Binding to the session comes last, so every field is
     * assigned before the session can route any command to this object.
     */
    public ProtocolConnection(
        Session endpoint,
        long connectionId,
        long channelId,
        long sendWindowSize,
        long receiveWindowSize,
        long maxPacketSize,
        long maxReceiveSize,
        boolean ownsSocket) {

        super();

        Assert.notNull(endpoint);
        this.endpoint = endpoint;

        this.connectionId = connectionId;
        this.channelId = channelId;

        sendWindow = new FlowWindow(endpoint, this.channelId, sendWindowSize);
        receiveWindow = new WindowCounter(receiveWindowSize);

        Assert.greater(maxPacketSize, 0L, strings[7]);
        this.maxPacketSize = maxPacketSize;

        Assert.greater(maxReceiveSize, 0L, strings[7]);
        this.maxReceiveSize = maxReceiveSize;

        inputStream = new QueuedInputStream();
        // The null stream id marks the main stream; send maps a null id to an OffsetDataEvent.
        outputStream = new ChunkedOutputStream(null, receiveWindow, this.maxReceiveSize, this);

        inputStreams = new HashMap();
        outputStreams = new HashMap();

        this.ownsSocket = ownsSocket;

        attributes = new HashMap();

        closedLock = new BooleanLock(false);

        // Each Class is loaded by name once and cached in a static field; destroy unbinds the same
        // six cached classes.
        this.endpoint.bind(cachedClass1 == null ? (cachedClass1 = loadClass(strings[5])) : cachedClass1, this);
        this.endpoint.bind(cachedClass2 == null ? (cachedClass2 = loadClass(strings[2])) : cachedClass2, this);
        this.endpoint.bind(cachedClass3 == null ? (cachedClass3 = loadClass(strings[3])) : cachedClass3, this);
        this.endpoint.bind(cachedClass4 == null ? (cachedClass4 = loadClass(strings[4])) : cachedClass4, this);
        this.endpoint.bind(cachedClass5 == null ? (cachedClass5 = loadClass(strings[0])) : cachedClass5, this);
        this.endpoint.bind(cachedClass6 == null ? (cachedClass6 = loadClass(strings[1])) : cachedClass6, this);

    }

    public long getId() {
        return connectionId;
    }

    public long getChannelId() {
        return channelId;
    }

    public long getSendCredit() {
        return sendWindow.getWindow();
    }

    public long getReceiveCredit() {
        return receiveWindow.getCount();
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public long getMaxReceiveSize() {
        return maxReceiveSize;
    }

    public boolean isOwnsSocket() {
        return ownsSocket;
    }

    public Object getAttribute(Object key) {
        return attributes.get(key);
    }

    public void setAttribute(Object key, Object value) {
        Assert.notNull(key);
        attributes.put(key, value);
    }

    public void removeAttribute(Object key) {
        attributes.remove(key);
    }

    public String getRemoteAddress() {
        return endpoint.getConnection().getRemoteAddress();
    }

    public int getRemotePort() {
        return endpoint.getConnection().getRemotePort();
    }

    public String getLocalAddress() {
        return endpoint.getConnection().getLocalAddress();
    }

    public int getLocalPort() {
        return endpoint.getConnection().getLocalPort();
    }

    public long getTimeout() throws IOException {
        return endpoint.getConnection().getTimeout();
    }

    public void setTimeout(long millis) throws IOException {
        endpoint.getConnection().setTimeout(millis);
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /**
     * Creates the queue for an id the first time data arrives for it. Holding the map's lock keeps
     * two threads from creating two queues for one id.
     */
    private QueuedInputStream getInputBuffer(long streamId) {
        final Long id = new Long(streamId);
        synchronized(inputStreams) {
            QueuedInputStream stream = (QueuedInputStream) inputStreams.get(id);
            if (stream == null) {
                stream = new QueuedInputStream();
                inputStreams.put(id, stream);
            }
            return stream;
        }
    }

    /**
     * Same lazy creation as getInputBuffer. Each substream shares receiveWindow and maxReceiveSize
     * with the main stream, and gets its Long id so that send routes its data as a
     * RangedDataEvent. send rejects any id not created here first.
     */
    public OutputStream getOutputBuffer(long streamId) {
        final Long id = new Long(streamId);
        synchronized(outputStreams) {
            ChunkedOutputStream stream = (ChunkedOutputStream) outputStreams.get(id);
            if (stream == null) {
                stream = new ChunkedOutputStream(id, receiveWindow, maxReceiveSize, this);
                outputStreams.put(id, stream);
            }
            return stream;
        }
    }

    /**
     * Commands for another id, or arriving after close, return without setHandled. Under the
     * sendWindow lock the data is cut to the remaining window: with a window of 100 and 150 bytes,
     * the first 100 are queued and the window drops to 0. With a window of 0, nothing is queued
     * and the command is left unhandled.
     */
    public void handle(OffsetDataEvent command) {

        if (connectionId != command.getOffset() || isClosed()) {
            return;
        }

        synchronized(sendWindow) {

            byte[] data = trimToWindow(command.getData());
            if (data.length == 0) {
                return;
            }

            sendWindow.consume(data.length);
            inputStream.enqueue(data);

        }

        command.setHandled();

    }

    /**
     * Same steps as the OffsetDataEvent handler, but getEnd selects the substream queue, which is
     * created on first use.
     */
    public void handle(RangedDataEvent command) {

        if (connectionId != command.getStart() || isClosed()) {
            return;
        }

        synchronized(sendWindow) {

            byte[] data = trimToWindow(command.getData());
            if (data.length == 0) {
                return;
            }

            sendWindow.consume(data.length);
            getInputBuffer(command.getEnd()).enqueue(data);

        }

        command.setHandled();

    }

    /**
     * notifyAll must run while holding the receiveWindow monitor, which is why the add and the
     * wake-up share one synchronized block.
     */
    public void handleRange(RangeCommand command) {

        if (connectionId != command.getOffset() || isClosed()) {
            return;
        }

        synchronized(receiveWindow) {
            receiveWindow.add((int) command.getLength());
            receiveWindow.notifyAll();
        }

        command.setHandled();

    }

    /**
     * Closes only the main input stream; substreams and outputs stay open.
     */
    public void onOffsetRequest(OffsetRequest command) {

        if (connectionId != command.getValue() || isClosed()) {
            return;
        }

        inputStream.close();

        command.setHandled();

    }

    /**
     * Unlike the other handlers there is no isClosed check. The close request goes out at most
     * once, and destroy runs even if the connection is already closed.
     */
    public void visit(LongCommand command) {

        if (connectionId != command.getValue()) {
            return;
        }

        sendCloseRequest();
        destroy();

        command.setHandled();

    }

    /**
     * A binding event for this session tears the connection down without sending anything to the
     * peer.
     */
    public void handle(BindingEvent e) {

        if (endpoint != e.getSession()) {
            return;
        }

        destroy();

    }

    /**
     * After close, data is dropped silently. A null streamId means the main stream; a non-null id
     * must already exist in outputStreams, read here without the map lock, or an
     * IllegalArgumentException is thrown.
     */
    public void send(Long streamId, byte[] data) {

        if (isClosed()) {
            return;
        }

        if (streamId == null) {
            new OffsetDataEvent(endpoint, channelId, data).dispatch();
        } else {
            if (!outputStreams.containsKey(streamId)) {
                throw new IllegalArgumentException(strings[6]);
            }
            new RangedDataEvent(endpoint, channelId, streamId, data).dispatch();
        }

    }

    /**
     * Streams are shut first, then the close request goes out once. The method then waits up to
     * CLOSE_TIMEOUT for closedLock, which becomes true when destroy runs elsewhere, for example
     * from visit. If waitUntilTrue reports false, destroy is forced.
     */
    public void close() {
        closeLocal();
        sendCloseRequest();
        if (!closedLock.waitUntilTrue(CLOSE_TIMEOUT)) {
            destroy();
        }
    }

    public boolean isClosed() {
        return closedLock.isTrue();
    }

    /**
     * Can run more than once, from close, visit and handle. closeLocal is guarded, but unbinding
     * and closing an owned socket repeat on each call. closedLock is set last, so a waiting close
     * returns only after teardown.
     */
    public void destroy() {

        closeLocal();

        endpoint.unbind(cachedClass1 == null ? (cachedClass1 = loadClass(strings[5])) : cachedClass1, this);
        endpoint.unbind(cachedClass2 == null ? (cachedClass2 = loadClass(strings[2])) : cachedClass2, this);
        endpoint.unbind(cachedClass3 == null ? (cachedClass3 = loadClass(strings[3])) : cachedClass3, this);
        endpoint.unbind(cachedClass4 == null ? (cachedClass4 = loadClass(strings[4])) : cachedClass4, this);
        endpoint.unbind(cachedClass5 == null ? (cachedClass5 = loadClass(strings[0])) : cachedClass5, this);
        endpoint.unbind(cachedClass6 == null ? (cachedClass6 = loadClass(strings[1])) : cachedClass6, this);

        if (ownsSocket) {
            endpoint.getConnection().close();
        }

        closedLock.setValue(true);

    }

    /**
     * Callers hold the sendWindow lock, so the window cannot change between this check and
     * consume. The original array is returned when it fits; otherwise a prefix of exactly window
     * length is returned.
     */
    protected byte[] trimToWindow(byte[] data) {

        if (sendWindow.getWindow() >= data.length) {
            return data;
        }

        // keep only as many bytes as the window still allows
        byte[] arr = new byte[sendWindow.getWindow()];
        System.arraycopy(data, 0, arr, 0, arr.length);

        return arr;

    }

    /**
     * The attribute flag makes repeat calls no-ops; the flag is set only after every stream has
     * been closed.
     */
    protected void closeLocal() {
        if (getAttribute(localCloseKey) != null) {
            return;
        }
        inputStream.close();
        outputStream.close();
        closeInputStreams();
        closeOutputStreams();
        setAttribute(localCloseKey, closedMarker);
    }

    /**
     * Both commands carry channelId, the value onOffsetRequest and visit compare with
     * connectionId. The flag makes repeat calls no-ops.
     */
    protected void sendCloseRequest() {
        if (getAttribute(closeRequestKey) != null) {
            return;
        }
        new OffsetRequest(endpoint, channelId).dispatch();
        new LongCommand(endpoint, channelId).dispatch();
        setAttribute(closeRequestKey, closedMarker);
    }

    /**
     * Iterates the map without its lock and closes each queue through IOTools.close.
     */
    protected void closeInputStreams() {
        Iterator it = inputStreams.values().iterator();
        while (it.hasNext()) {
            IOTools.close((InputStream) it.next());
        }
    }

    protected void closeOutputStreams() {
        Iterator it = outputStreams.values().iterator();
        while (it.hasNext()) {
            IOTools.close((OutputStream) it.next());
        }
    }

    /**
     * Lazy Class caches shared by all instances, used in matching pairs by the constructor and
     * destroy.
     */
    static Class cachedClass1, cachedClass2, cachedClass3, cachedClass4, cachedClass5, cachedClass6;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Filled once at class load; indices 0 to 5 are class names, 6 is send's error message and 7
     * the size-check message.
     */
    private static final String[] strings = new String[8];
    static {
        strings[7] = decodeString(decodeChars(""));
        strings[5] = decodeString(decodeChars(""));
        strings[3] = decodeString(decodeChars(""));
        strings[4] = decodeString(decodeChars(""));
        strings[0] = decodeString(decodeChars(""));
        strings[1] = decodeString(decodeChars(""));
        strings[6] = decodeString(decodeChars(""));
        strings[2] = decodeString(decodeChars(""));
    }

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 8); break;
                case 1: c[i] = (char) (c[i] ^ 17); break;
                case 2: c[i] = (char) (c[i] ^ 15); break;
                case 3: c[i] = (char) (c[i] ^ 13); break;
                default: c[i] = (char) (c[i] ^ 56); break;
            }
        }
        return new String(c).intern();
    }
}
