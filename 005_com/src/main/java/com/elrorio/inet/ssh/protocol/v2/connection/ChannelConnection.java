/*
 * Exposes one SSH connection-protocol channel as a byte stream on top of a shared message
 * connection, and also handles every channel message addressed to it. No thread receives in the
 * background: a thread reading bytes, waiting for send credit or awaiting a reply takes
 * receiveLock, reads one message from base, and dispatches it through message.accept(this, base)
 * to the matching handle method. Data and stderr payloads collect in two ReadingBuffers that read
 * and readStderr drain. Writes are cut into channel-data messages limited by the remote window and
 * maximum packet size. Each read may send a window adjustment to restore the local window.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.ChannelOpenFailureReason;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.Connection.ConnectionException;
import com.elrorio.util.connection.MessageConnection;
import com.elrorio.util.connection.ReadableMessageConnection;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serves both as the channel's RawConnection and as the handler for each inbound message type
 * listed, so receive can pass the same object to accept for any message.
 */
public class ChannelConnection implements RawConnection,
        SshMsgGlobalRequestUnknown.Handler,
        SshMsgChannelOpenUnknown.Handler,
        SshMsgChannelWindowAdjust.Handler,
        SshMsgChannelData.Handler,
        SshMsgChannelExtendedData.Handler,
        SshMsgChannelEof.Handler,
        SshMsgChannelClose.Handler,
        SshMsgChannelRequestUnknown.Handler,
        SshMsgChannelSuccess.Handler,
        SshMsgChannelFailure.Handler {

    /**
     * tag is filled from the message table in the static initializer; base carries every message
     * this channel sends or receives, and other channels may share it.
     */
    private static final String tag;protected final ReadableMessageConnection<Message> base;
    protected final int localId;
    protected final int remoteId;
    /**
     * Counts the bytes the peer may still send; the data handlers shrink it and adjustLocalWindow
     * grows it, always under localWindowLock.
     */
    protected final Window localWindow;
    /**
     * One third of the initial window, by integer division: a window of 100 gives 33.
     * adjustLocalWindow sends credit only once the window has fallen to this size or below.
     */
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;
    /**
     * Counts the bytes this side may still send; sendData shrinks it and a WINDOW_ADJUST from the
     * peer grows it.
     */
    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;
    /**
     * When true, close waits for the peer's CLOSE before it returns.
     */
    protected final boolean closeConfirmationRequired;
    /**
     * Reused by read(), so a one-byte read needs no new array each time.
     */
    protected final byte[] oneByteReadingBuffer;
    protected final ReadingBuffer readingBuffer;
    protected final ReadingBuffer stderrReadingBuffer;
    /**
     * Reused by write(byte) in the same way.
     */
    protected final byte[] oneByteWritingBuffer;
    /**
     * receiveLock allows only one thread to read from base at a time. localWindowLock keeps a
     * handler's check-and-decrease of the window from interleaving with adjustLocalWindow.
     */
    protected final Lock receiveLock;
    protected final Lock localWindowLock;
    protected final java.util.logging.Logger logger;

    /**
     * closed becomes true when the peer's CLOSE arrives or close() finishes. closeRequested
     * records that this side has begun closing.
     */
    protected final AtomicBoolean closed;
    protected final AtomicBoolean closeRequested;
    /**
     * Null while a request reply is pending; the SUCCESS and FAILURE handlers set it.
     */
    protected Boolean requestSuccess;


    /**
     * Both windows start at the sizes agreed when the channel was opened, and both packet sizes
     * are checked against a minimum of zero before they are stored.
     */
    public ChannelConnection(ReadableMessageConnection<Message> base, int localId, int remoteId, long localWindowSize,
                             int localMaxPacketSize, long remoteWindowSize, int remoteMaxPacketSize, boolean closeConfirmationRequired) {
        ArgChecks.notNull(base);
        this.base = base;
        this.localId = localId;
        this.remoteId = remoteId;
        this.localWindow = new Window(localWindowSize);
        this.localWindowMinSize = localWindowSize / 3;
        int guard = SessionConnection.guardValue();
        ArgChecks.checkMin(localMaxPacketSize, 0L, messages[9]);
        int guard2 = guard;
        this.localMaxPacketSize = localMaxPacketSize;
        this.remoteWindow = new Window(remoteWindowSize);
        ArgChecks.checkMin(remoteMaxPacketSize, 0L, messages[7]);
        this.remoteMaxPacketSize = remoteMaxPacketSize;
        this.closeConfirmationRequired = closeConfirmationRequired;
        this.oneByteReadingBuffer = new byte[1];
        this.readingBuffer = new ReadingBuffer();
        this.stderrReadingBuffer = new ReadingBuffer();
        this.oneByteWritingBuffer = new byte[1];
        this.receiveLock = new ReentrantLock();
        this.localWindowLock = new ReentrantLock();
        this.closed = new AtomicBoolean(false);
        this.closeRequested = new AtomicBoolean(false);
        this.logger = java.util.logging.Logger.getLogger(messages[2]);
        if (guard2 != 0) {
            Message.setStateTag("");
        }
    }

    @Override
    public long creationTime() {
        return base.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return base.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return base.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return base.attributes();
    }

    @Override
    public boolean closed() {
        return closed.get();
    }

    /**
     * getAndSet lets only the first caller send EOF and CLOSE; a repeat call returns without
     * waiting. sendSafe logs a failed send instead of throwing, so close does not fail for that
     * reason. If closeConfirmationRequired is set, awaitCloseConfirmation keeps receiving until
     * the peer's CLOSE marks the channel closed. closed is then set here in every case.
     */
    @Override
    public void close() {
        int stringKey = SessionConnection.getStringKey();
        boolean andSet = closeRequested.getAndSet(true);
        ChannelConnection channelConnection;
        if (stringKey != 0) {
            if (andSet) {
                return;
            }
            sendSafe(new SshMsgChannelEof(remoteId));
            sendSafe(new SshMsgChannelClose(remoteId));
            channelConnection = this;
            if (stringKey == 0) {
                channelConnection.closed.set(true);
                return;
            }
            andSet = channelConnection.closeConfirmationRequired;
        }
        if (andSet) {
            awaitCloseConfirmation();
        }
        channelConnection = this;
        channelConnection.closed.set(true);
    }

    /**
     * Reads through the array read and masks the byte with 255. A byte of 0xFF comes back as 255,
     * so only end of stream returns -1.
     */
    @Override
    public int read() throws ConnectionException {
        int stringKey = SessionConnection.getStringKey();
        int read = read(oneByteReadingBuffer, 0, 1);
        int n = read;
        int n2 = -1;
        if (stringKey == 0) {
            return n & n2;
        }
        if (n == -1) {
            return read;
        }
        byte b = oneByteReadingBuffer[0];
        n2 = 255;
        n = b;
        return n & n2;
    }

    @Override
    public int read(byte[] array, int n, int n2) throws ConnectionException {
        return readBuffer(readingBuffer, array, n, n2);
    }

    @Override
    public int availableBytes() {
        return 0;
    }

    /**
     * Blocks and receives in the same way as read, but drains the extended-data buffer that holds
     * stderr payloads.
     */
    public int readStderr(byte[] array, int n, int n2) throws ConnectionException {
        return readBuffer(stderrReadingBuffer, array, n, n2);
    }

    @Override
    public void write(byte b) throws ConnectionException {
        oneByteWritingBuffer[0] = b;
        write(oneByteWritingBuffer, 0, 1);
    }

    /**
     * sendData may send fewer bytes than asked, at most the smaller of the remote packet size and
     * the remote window. The loop repeats until len reaches zero: 70000 bytes with a 32768 packet
     * limit and ample window go out as 32768, 32768 and 4464.
     */
    @Override
    public void write(byte[] array, int off, int len) throws ConnectionException {
        int guard = SessionConnection.guardValue();
        while (len > 0) {
            int sendData = sendData(array, off, len);
            off += sendData;
            len -= sendData;
            if (guard != 0) {
                return;
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void handle(SshMsgGlobalRequestUnknown sshMsgGlobalRequestUnknown, MessageConnection<Message> messageConnection) {
        if (sshMsgGlobalRequestUnknown.wantReply) {
            sendSafe(new SshMsgRequestFailure());
        }
    }

    @Override
    public void handle(SshMsgChannelOpenUnknown sshMsgChannelOpenUnknown, MessageConnection<Message> messageConnection) {
        sendSafe(new SshMsgChannelOpenFailure(sshMsgChannelOpenUnknown.senderChannel,
                ChannelOpenFailureReason.SSH_OPEN_UNKNOWN_CHANNEL_TYPE,
                messages[8],
                messages[6]));
    }

    @Override
    public void handle(SshMsgChannelWindowAdjust sshMsgChannelWindowAdjust, MessageConnection<Message> messageConnection) {
        remoteWindow.increase(sshMsgChannelWindowAdjust.bytesToAdd);
    }

    @Override
    public void handle(SshMsgChannelData sshMsgChannelData, MessageConnection<Message> messageConnection) {
        int guard = SessionConnection.guardValue();
        localWindowLock.lock();
        try {
            if (guard == 0) {
                if (localWindow.size() > 0L) {
                    readingBuffer.put(sshMsgChannelData.data);
                    localWindow.decrease(sshMsgChannelData.length);
                }
            }
        } finally {
            localWindowLock.unlock();
        }
    }

    @Override
    public void handle(SshMsgChannelExtendedData sshMsgChannelExtendedData, MessageConnection<Message> messageConnection) {
        int guard = SessionConnection.guardValue();
        int dataTypeCode = sshMsgChannelExtendedData.dataTypeCode;
        if (guard == 0) {
            if (dataTypeCode != DataType.SSH_EXTENDED_DATA_STDERR.code) {
                return;
            }
            localWindowLock.lock();
        }
        try {
            if (guard == 0) {
                long size = localWindow.size();
                dataTypeCode = ((size < 0L) ? -1 : ((size == 0L) ? 0 : 1));
            }
            if (dataTypeCode > 0) {
                stderrReadingBuffer.put(sshMsgChannelExtendedData.data);
                localWindow.decrease(sshMsgChannelExtendedData.data.length);
            }
        } finally {
            localWindowLock.unlock();
        }
    }

    @Override
    public void handle(SshMsgChannelEof sshMsgChannelEof, MessageConnection<Message> messageConnection) {
        readingBuffer.close();
        stderrReadingBuffer.close();
    }

    @Override
    public void handle(SshMsgChannelClose sshMsgChannelClose, MessageConnection<Message> messageConnection) {
        closed.set(true);
        readingBuffer.close();
        stderrReadingBuffer.close();
    }

    @Override
    public void handle(SshMsgChannelRequestUnknown sshMsgChannelRequestUnknown, MessageConnection<Message> messageConnection) {
        if (sshMsgChannelRequestUnknown.wantReply) {
            sendSafe(new SshMsgChannelFailure(sshMsgChannelRequestUnknown.recipientChannel));
        }
    }

    @Override
    public void handle(SshMsgChannelSuccess sshMsgChannelSuccess, MessageConnection<Message> messageConnection) {
        requestSuccess = Boolean.TRUE;
    }

    @Override
    public void handle(SshMsgChannelFailure sshMsgChannelFailure, MessageConnection<Message> messageConnection) {
        requestSuccess = Boolean.FALSE;
    }

    @Override
    public String toString() {
        return base.toString();
    }

    /**
     * While the buffer is empty and open, takes receiveLock and receives one message. Emptiness
     * and closure are checked again under the lock, because another thread may have filled or
     * closed the buffer while this one waited. After a read, adjustLocalWindow may send credit for
     * the bytes drained. Any failure goes to processReadingError.
     */
    protected int readBuffer(ReadingBuffer readingBuffer, byte[] array, int n, int n2) throws ConnectionException {
        int i = SessionConnection.getStringKey();
        try {
            int read;
            while (true) {
                if (readingBuffer.empty()) {
                    boolean b = readingBuffer.closed();
                    if (i == 0) {
                        read = b ? 1 : 0;
                        break;
                    }
                    if (!b) {
                        // nothing buffered yet: pull the next message from the underlying connection
                        receiveLock.lock();
                        try {
                            if (readingBuffer.empty() && !readingBuffer.closed()) {
                                receive();
                            }
                        } finally {
                            receiveLock.unlock();
                        }
                        continue;
                    }
                }
                read = readingBuffer.read(array, n, n2);
                break;
            }
            n2 = read;
            adjustLocalWindow();
            return n2;
        } catch (Exception ex) {
            return processReadingError(ex);
        }
    }

    /**
     * While the remote window is zero and the channel is open, receives messages until a
     * WINDOW_ADJUST arrives. tryLock means a thread already receiving is not waited on; the loop
     * just checks the window again. The chunk is the smallest of the packet limit, the window and
     * the request: a window of 1000, a request of 5000 and a limit of 32768 send 1000.
     */
    protected int sendData(final byte[] array, final int n, final int n2) throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        int min;
        while (true) {
            if (remoteWindow.size() == 0L) {
                boolean get = closed.get();
                if (guard != 0) {
                    min = get ? 1 : 0;
                    break;
                }
                if (!get) {
                    // remote window is exhausted: keep receiving until it is adjusted or the channel closes
                    if (!receiveLock.tryLock()) {
                        continue;
                    }
                    try {
                        if (remoteWindow.size() == 0L && !closed.get()) {
                            receive();
                        }
                    } finally {
                        receiveLock.unlock();
                    }
                    continue;
                }
            }
            assertNotClosed();
            min = Math.min(remoteMaxPacketSize, (int) Math.min(remoteWindow.size(), n2));
            break;
        }
        send(new SshMsgChannelData(remoteId, array, n, min));
        remoteWindow.decrease(min);
        return min;
    }

    /**
     * Returns early while the window is still above localWindowMinSize. Otherwise it offers
     * localWindow.space() minus the bytes still unread in both buffers, so buffered but unread
     * data is not credited again. Only a positive amount is sent, and localWindow grows by the
     * same amount so both sides agree.
     */
    protected void adjustLocalWindow() throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        localWindowLock.lock();
        try {
            final long size = localWindow.size();
            final long localWindowMinSize = this.localWindowMinSize;
            int n3 = (size < localWindowMinSize) ? -1 : ((size == localWindowMinSize) ? 0 : 1);
            if (guard == 0) {
                if (n3 > 0) {
                    localWindowLock.unlock();
                    return;
                }
                n3 = readingBuffer.available() + stderrReadingBuffer.available();
            }
            final long n6 = localWindow.space() - n3;
            if (guard != 0) {
                return;
            }
            if (n6 > 0L) {
                send(new SshMsgChannelWindowAdjust(remoteId, n6));
                localWindow.increase(n6);
            }
        } catch (Throwable e) {
            localWindowLock.unlock();
            throw e;
        }
        localWindowLock.unlock();
    }

    /**
     * Once the channel is closed, a read error is reported as end of stream (-1); before that it
     * is wrapped and thrown.
     */
    protected int processReadingError(final Exception ex) throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        int closedFlag = this.closed.get() ? 1 : 0;
        if (guard != 0) {
            return closedFlag;
        }
        if (closedFlag != 0) {
            return -1;
        }
        throw ConnectionException.wrap(ex);
    }

    /**
     * When a reply was requested, this waits for it, throws on failure, and clears requestSuccess
     * so the next request starts clean.
     */
    protected void processRequestResult(final boolean b) throws ConnectionException {
        if (b) {
            this.awaitRequestResult();
            this.assertRequestSuccess();
            this.requestSuccess = null;
        }
    }

    /**
     * requestSuccess is cleared first so that a result left from an earlier request cannot end the
     * wait at once. Each pass receives one message under receiveLock.
     */
    protected void awaitRequestResult() throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        this.requestSuccess = null;
        while (this.requestSuccess == null) {
            this.receiveLock.lock();
            try {
                this.receive();
            }
            finally {
                this.receiveLock.unlock();
            }
            if (guard != 0) {
                break;
            }
        }
    }

    /**
     * Any receive error is logged at FINE and ends the wait, so close() still goes on to mark the
     * channel closed.
     */
    protected void awaitCloseConfirmation() {
        final int guard = SessionConnection.guardValue();
        try {
            while (!this.closed.get()) {
                this.receiveLock.lock();
                try {
                    this.receive();
                }
                finally {
                    this.receiveLock.unlock();
                }
                if (guard != 0) {
                    return;
                }
            }
        }
        catch (Exception ex) {
            this.logFineException(ex);
        }
    }

    protected void assertNotClosed() throws ConnectionException {
        if (this.closed.get()) {
            throw new ConnectionException(ChannelConnection.messages[1]);
        }
    }

    protected void assertRequestSuccess() throws ConnectionException {
        final int stringKey = SessionConnection.getStringKey();
        Boolean requestSuccess = this.requestSuccess;
        if (stringKey != 0) {
            if (requestSuccess == null) {
                return;
            }
            requestSuccess = this.requestSuccess;
        }
        if (!requestSuccess) {
            throw new ConnectionException(ChannelConnection.messages[10]);
        }
    }

    /**
     * Every outgoing message of this channel goes through base.write.
     */
    protected void send(Message message) throws ConnectionException {
        base.write(message);
    }

    /**
     * Used for replies and close messages, where a send failure is logged as a warning instead of
     * being thrown to the caller.
     */
    protected void sendSafe(Message message) {
        try {
            send(message);
        }
        catch (Exception exception) {
            logErrorSendMessage(exception);
        }
    }

    /**
     * Blocks for one message from base and dispatches it to this channel. An exception thrown by a
     * handler is logged together with the message and not rethrown; an exception from base.read
     * does propagate.
     */
    protected void receive() throws ConnectionException {
        Message message = base.read();
        try {
            message.accept(this, base);
        }
        catch (Exception e) {
            logUnsupportedMessage(message);
        }
    }


    protected void logErrorSendMessage(Throwable e) {
        int i = SessionConnection.getStringKey();
        if (i != 0) {
            if (!logger.isLoggable(Level.WARNING)) {
                return;
            }
        }
        logger.log(Level.WARNING, messages[5], e);
    }

    /**
     * Checking the level first skips building the String.format text when warnings are not logged.
     */
    protected void logUnsupportedMessage(Message msg) {
        int i = SessionConnection.getStringKey();
        if (i != 0) {
            if (!logger.isLoggable(Level.WARNING)) {
                return;
            }
        }
        logger.log(Level.WARNING, String.format(messages[3], localAddress(), remoteAddress(), msg));
    }

    private void logFineException(Throwable thr) {
        int i = SessionConnection.guardValue();
        if (i == 0) {
            if (!logger.isLoggable(Level.FINE)) {
                return;
            }
        }
        logger.log(Level.FINE, messages[0], thr);
    }


    /**
     * Text entries referenced by fixed index: the logger name, exception messages, log formats and
     * the description in the channel-open refusal.
     */
    private static final String[] messages;

    // Decodes the length-prefixed message table; the first group uses key 14, the second key 16.
    static {
        String[] strMessages = new String[11];
        java.util.Arrays.fill(strMessages, "");
        int k = 0;
        String s = "";
        int counter1 = "".length();
        int c = 22;
        int i = -1;
        int dec = 14;
        boolean secondGroup = false;

        while (true) {
            i++;
            // Each entry is cut from the current group's source, with c holding the entry's
            // length.
            String msg = s.substring(i, Math.min(i + c, s.length()));
            char[] arr = msg.toCharArray();
            int length = arr.length;
            int indx = 0;
            while (length > indx) {
                char c2 = arr[indx];
                int c1;
                // The mask for each character combines the group key with one of seven constants,
                // chosen by the character's position modulo 7.
                switch (indx % 7) {
                    case 0: c1 = dec ^ 0x3E; break;
                    case 1: c1 = dec ^ 0x62; break;
                    case 2: c1 = dec ^ 0x1D; break;
                    case 3: c1 = dec ^ 0x25; break;
                    case 4: c1 = dec ^ 0x2A; break;
                    case 5: c1 = dec ^ 0x44; break;
                    default: c1 = dec ^ 0x12; break;
                }
                arr[indx] = (char) (c2 ^ c1);
                indx++;
            }
            // Entries are stored in order; k counts how many have been written across both groups.
            strMessages[k++] = new String(arr).intern();
            i += c;
            // The character just past the entry gives the next entry's length; when the source
            // runs out, the group is finished.
            if (i < counter1) {
                c = s.charAt(i);
                continue;
            }
            // After the first group, the loop resets for the second group with its own source and
            // key, then stops once that group ends.
            if (secondGroup) {
                break;
            }
            s = "";
            counter1 = "".length();
            c = ' ';
            i = -1;
            dec = 16;
            secondGroup = true;
        }

        messages = strMessages;
        // tag reads from the table, so it can only be set after messages has been assigned.
        tag = ChannelConnection.messages[4];
    }

}
