/*
 * Opens SSH connection-protocol channels over a TransportConnection and keeps track of one current
 * channel per instance. To open a channel, it first checks that any earlier channel is closed and
 * takes the next local channel id. It then writes the open message with the local window and
 * packet limits and reads messages until one arrives that this class does not handle itself. That
 * message must be an open confirmation, whose remote channel id and limits are used to build the
 * returned channel. Addresses, attributes, creation time and closing are all delegated to the
 * transport.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.MessageConnection;

import java.security.PublicKey;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Acts as its own handler for unknown global requests, which is why isHandledHere accepts messages
 * whose handler type this class implements.
 */
public class SessionConnection
implements Connection, SshMsgGlobalRequestUnknown.Handler
{
    /**
     * Filled by the static initializer: indexes 1 and 4 are exception messages, 2 and 3 are
     * argument labels, 0 and 5 are log messages, and 6 is the logger name.
     */
    private static final String[] strings;
    /**
     * Set to 102 by the static initializer; while it is nonzero, guardValue() returns 0, which
     * selects the normal paths through the guarded branches below.
     */
    private static int guardFlag;
    private final TransportConnection transport;
    /**
     * The local receive window and maximum packet size are sent in both channel-open messages; the
     * constructor requires each to be at least 0.
     */
    private final int windowSize;
    private final int maxPacketSize;
    private final AtomicBoolean closed;
    private final Logger logger;
    /**
     * The last channel id handed out; it starts at 0, so the first id is 1.
     */
    private int channelCounter;
    /**
     * Null until the first open; while this channel reports not closed, checkNoOpenChannel refuses
     * another open.
     */
    private ChannelConnection channel;
    
    public SessionConnection(final TransportConnection transport, final int windowSize, final int maxPacketSize) {
        ArgChecks.checkNotNull(transport);
        this.transport = transport;
        ArgChecks.checkLowerBound(windowSize, 0L, SessionConnection.strings[2]);
        this.windowSize = windowSize;
        ArgChecks.checkLowerBound(maxPacketSize, 0L, SessionConnection.strings[3]);
        this.maxPacketSize = maxPacketSize;
        this.closed = new AtomicBoolean(false);
        this.logger = Logger.getLogger(SessionConnection.strings[6]);
    }
    
    @Override
    public long creationTime() {
        return this.transport.creationTime();
    }
    
    @Override
    public TransportAddress localAddress() {
        return this.transport.localAddress();
    }
    
    @Override
    public TransportAddress remoteAddress() {
        return this.transport.remoteAddress();
    }
    
    @Override
    public Map<Object, Object> attributes() {
        return this.transport.attributes();
    }
    
    @Override
    public boolean closed() {
        return this.closed.get();
    }
    
    @Override
    public void close() {
        // With the guard at 0, getAndSet lets only the first call close the transport, and later
        // calls do nothing; closed() already reports true before transport.close() runs.
        if (SessionConnection.guardValue() != 0 || !this.closed.getAndSet(true)) {
            this.transport.close();
        }
    }
    
    public TransportConnection base() {
        return this.transport;
    }
    
    public PublicKey hostKey() {
        return this.transport.session().hostKey;
    }
    
    @Override
    public void handle(final SshMsgGlobalRequestUnknown message, final MessageConnection<Message> connection) {
        // Replies with a failure only when the peer asked for a reply; send logs a write error
        // instead of throwing it into the read loop.
        if (message.wantReply) {
            this.send(new SshMsgRequestFailure());
        }
    }
    
    public SessionChannelConnection openSessionChannel(final boolean closeChannelOnExitStatus) throws ConnectionException {
        // The open-channel check runs before an id is taken, so a refused open uses no id; a
        // rejected confirmation below still leaves the counter advanced.
        this.checkNoOpenChannel();
        final int channelId = this.nextChannelId();
        this.transport.write(new SshMsgChannelOpenSession(channelId, this.windowSize, this.maxPacketSize));
        // Blocks until a message arrives that this class does not handle itself; unknown global
        // requests that arrive first are answered along the way.
        final Message message = this.receive();
        this.checkConfirmation(message);
        final SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation)message;
        // The peer's senderChannel becomes the remote channel id, and its initial window and
        // packet size limit what is sent on the channel; storing the channel blocks further opens
        // until it closes.
        return (SessionChannelConnection)(this.channel = new SessionChannelConnection(this.transport, channelId, confirmation.senderChannel, this.windowSize, this.maxPacketSize, confirmation.initialWindowSize, confirmation.maxPacketSize, closeChannelOnExitStatus));
    }
    
    public ChannelConnection openDirectTcpIpChannel(final String hostToConnect, final int portToConnect, final String originatorIpAddress, final int originatorPort, final boolean redirectionAllowed) throws ConnectionException {
        this.checkNoOpenChannel();
        final int channelId = this.nextChannelId();
        // Same sequence as openSessionChannel, except that the open message also carries the
        // target host and port and the originator address and port.
        this.transport.write(new SshMsgChannelOpenDirectTcpIp(channelId, this.windowSize, this.maxPacketSize, hostToConnect, portToConnect, originatorIpAddress, originatorPort));
        final Message message = this.receive();
        this.checkConfirmation(message);
        final SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation)message;
        // redirectionAllowed is only handed to the ChannelConnection; this class never reads it.
        return this.channel = new ChannelConnection(this.transport, channelId, confirmation.senderChannel, this.windowSize, this.maxPacketSize, confirmation.initialWindowSize, confirmation.maxPacketSize, redirectionAllowed);
    }
    
    @Override
    public String toString() {
        return this.transport.toString();
    }
    
    /**
     * Swallows any write failure: the exception is logged at WARNING and the message is lost.
     */
    private void send(final Message message) {
        try {
            this.transport.write(message);
        }
        catch (Exception ex) {
            this.logError(ex);
        }
    }
    
    // Reads until a message arrives that is not handled by this connection itself.
    private Message receive() throws ConnectionException {
        // Each pass reads one message, and null means it was dispatched here, so reading
        // continues. For example, an unknown global request followed by a confirmation gives null
        // on the first pass and returns the confirmation on the second.
        final int guard = SessionConnection.guardValue();
        while (true) {
            final Message message = this.readAndDispatch();
            while (message != null) {
                if (guard == 0) {
                    return message;
                }
            }
        }
    }
    
    private Message readAndDispatch() throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        // transport.read() blocks, and its ConnectionException passes straight up to the
        // channel-open caller.
        final Message message = this.transport.read();
        if (guard == 0 && !this.isHandledHere(message)) {
            return message;
        }
        this.dispatch(message);
        return null;
    }
    
    private boolean isHandledHere(final Message message) {
        // True when the message's handler type is this class or a supertype of it, for example
        // SshMsgGlobalRequestUnknown.Handler, which this class implements.
        return message.handlerClass().isAssignableFrom(this.getClass());
    }
    
    private void dispatch(final Message message) {
        try {
            // accept calls back into the matching handle method, with the transport as the
            // connection; a handler exception drops the message with a warning instead of ending
            // the read loop.
            message.accept(this, this.transport);
        }
        catch (Exception ex) {
            this.logDroppedMessage(message);
        }
    }
    
    private void checkNoOpenChannel() throws ConnectionException {
        final int guard = SessionConnection.guardValue();
        final ChannelConnection connection = this.channel;
        // With no channel yet there is nothing to check; a channel that has already closed also
        // lets the open go ahead and is then replaced.
        if (guard == 0 && connection == null) {
            return;
        }
        try {
            if (!connection.closed()) {
                throw new ConnectionException(SessionConnection.strings[1]);
            }
        }
        catch (ConnectionException ex) {
            throw rethrow(ex);
        }
    }
    
    private int nextChannelId() {
        if (SessionConnection.guardValue() != 0) {
            return this.channelCounter;
        }
        // Wraps before overflow: at Integer.MAX_VALUE the counter resets to 0 and the increment
        // returns 1, so ids stay within 1..Integer.MAX_VALUE and 0 is never handed out.
        if (this.channelCounter == Integer.MAX_VALUE) {
            this.channelCounter = 0;
        }
        return ++this.channelCounter;
    }
    
    private void checkConfirmation(final Message message) throws ConnectionException {
        try {
            // A null message also fails this instanceof test, as does any reply other than a
            // confirmation.
            if (!(message instanceof SshMsgChannelOpenConfirmation)) {
                throw new ConnectionException(SessionConnection.strings[4]);
            }
        }
        catch (ConnectionException ex) {
            throw rethrow(ex);
        }
    }
    
    private void logError(final Throwable throwable) {
        // The isLoggable check skips building the log record when WARNING is disabled.
        if (SessionConnection.guardValue() != 0 || this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, SessionConnection.strings[5], throwable);
        }
    }
    
    private void logDroppedMessage(final Message message) {
        // The check also skips String.format and the address lookups; the format receives the
        // local address, the remote address and the message, in that order.
        if (SessionConnection.guardValue() != 0 || this.logger.isLoggable(Level.WARNING)) {
            this.logger.log(Level.WARNING, String.format(SessionConnection.strings[0], this.localAddress(), this.remoteAddress(), message));
        }
    }
    
    public static void setGuardFlag(final int value) {
        SessionConnection.guardFlag = value;
    }
    
    public static int getGuardFlag() {
        return SessionConnection.guardFlag;
    }
    
    public static int getStringKey() {
        return getGuardFlag();
    }

    // 0 once the flag has been set by the static initializer.
    public static int guardValue() {
        // Returns 104 only while the flag is 0, that is, before the static initializer runs or
        // after setGuardFlag(0).
        if (getGuardFlag() == 0) {
            return 104;
        }
        return 0;
    }
    
    private static ConnectionException rethrow(final ConnectionException ex) {
        return ex;
    }
    
    // Decodes the string table from two encoded parts.
    static {
        // Seven slots, matching indexes 0 to 6 as read elsewhere in this class.
        final String[] value = new String[7];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '&';
        // The flag is set before any entry is built, so guardValue() already returns 0 from here
        // on.
        setGuardFlag(102);
        int position = -1;
        int key = 105;
        boolean secondPart = false;
        while (true) {
            ++position;
            final char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 33;
                        break;
                    }
                    case 1: {
                        mask = 97;
                        break;
                    }
                    case 2: {
                        mask = 125;
                        break;
                    }
                    case 3: {
                        mask = 64;
                        break;
                    }
                    case 4: {
                        mask = 92;
                        break;
                    }
                    case 5: {
                        mask = 80;
                        break;
                    }
                    default: {
                        mask = 11;
                        break;
                    }
                }
                // Each char is XORed with the current key combined with a mask chosen by its
                // position modulo 7.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            value[count++] = new String(chars).intern();
            // After each chunk, the char at the new position gives the next chunk's length; once a
            // part is used up, the second part starts with its own key, and the loop ends after
            // that part.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = '\u0016';
            position = -1;
            key = 122;
            secondPart = true;
        }
        strings = value;
    }
}
