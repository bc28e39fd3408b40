/*
 * Runs a client session over a message-based file transfer protocol: a control channel carries
 * command and reply messages, and a separate data session moves file contents. The inherited
 * service start calls actualStart, which connects, checks protocol versions and binds the data
 * session; actualStop sends a quit and tears both channels down. Every public operation goes
 * through exchange, which writes one command and reads exactly one reply, so commands run strictly
 * one at a time. Transfers wrap the caller's stream in buffering, optional line-feed handling and
 * the current protection, start a data transfer and then poll the control channel until the server
 * reports an outcome.
 */
package com.elrorio.inet.session;

import com.elrorio.inet.session.protocol.CommandFactory;
import com.elrorio.inet.session.protocol.DataEndpoint;
import com.elrorio.inet.session.protocol.ProtocolDefaults;
import com.elrorio.inet.codec.MessageProtocol;
import com.elrorio.inet.codec.ProtocolFactory;
import com.elrorio.inet.session.protocol.data.DataChannelFactory;
import com.elrorio.inet.session.protocol.data.DataSession;
import com.elrorio.inet.session.protocol.data.SocketConfig;
import com.elrorio.inet.session.protocol.data.SocketFactoryImpl;
import com.elrorio.inet.session.protocol.data.SocketOptions;
import com.elrorio.inet.session.protocol.data.transfer.TransferOptions;
import com.elrorio.inet.session.protocol.data.transfer.TransferStream;
import com.elrorio.inet.transfer.protocol.message.AbortCommand;
import com.elrorio.inet.transfer.protocol.message.ByteArrayMessage;
import com.elrorio.inet.transfer.protocol.message.BytesValue;
import com.elrorio.inet.transfer.protocol.message.CloseCommand;
import com.elrorio.inet.transfer.protocol.message.DeleteCommand;
import com.elrorio.inet.transfer.protocol.message.DownloadCommand;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage;
import com.elrorio.inet.transfer.protocol.message.ErrorReply;
import com.elrorio.inet.transfer.protocol.message.FileInfo;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.inet.transfer.protocol.message.HelloCommand;
import com.elrorio.inet.transfer.protocol.message.InfoCommand;
import com.elrorio.inet.transfer.protocol.message.InfoReply;
import com.elrorio.inet.transfer.protocol.message.IntValue;
import com.elrorio.inet.transfer.protocol.message.ListCommand;
import com.elrorio.inet.transfer.protocol.message.ListReply;
import com.elrorio.inet.transfer.protocol.message.LoginCommand;
import com.elrorio.inet.transfer.protocol.message.MessageCommand;
import com.elrorio.inet.transfer.protocol.message.OpenDataCommand;
import com.elrorio.inet.transfer.protocol.message.PollCommand;
import com.elrorio.inet.transfer.protocol.message.PortCommand;
import com.elrorio.inet.transfer.protocol.message.QuitCommand;
import com.elrorio.inet.transfer.protocol.message.RenameCommand;
import com.elrorio.inet.transfer.protocol.message.ReplyState;
import com.elrorio.inet.transfer.protocol.message.SecureCommand;
import com.elrorio.inet.transfer.protocol.message.SetFlagCommand;
import com.elrorio.inet.transfer.protocol.message.SetTimeCommand;
import com.elrorio.inet.transfer.protocol.message.StatusReply;
import com.elrorio.inet.transfer.protocol.message.StoreCommand;
import com.elrorio.inet.transfer.protocol.message.StoreReply;
import com.elrorio.inet.transfer.protocol.message.StringReply;
import com.elrorio.inet.transfer.protocol.message.VersionValue;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Duration;
import com.elrorio.util.Time;
import com.elrorio.util.net.channel.Channels;
import com.elrorio.util.net.channel.Connection;
import com.elrorio.util.net.channel.ConnectionSecurity;
import com.elrorio.util.net.channel.Connector;
import com.elrorio.util.net.channel.MessageChannel;
import com.elrorio.util.service.AbstractService;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.DefaultStreamWrapper;
import com.elrorio.util.stream.SecretStreamProtection;
import com.elrorio.util.stream.StreamProtection;
import com.elrorio.util.stream.StreamWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * FtpSession implementation.
 */
public class FtpSessionImpl extends AbstractService<Void> implements FtpSession {

    /**
     * Sent in the hello command; the server's reply must carry the same number or the handshake
     * fails.
     */
    private static final int PROTOCOL_VERSION = 3;
    /**
     * Buffer size in bytes used by both bufferInput and bufferOutput.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Shared by every session, since each MessageChannel built in connect uses this codec to turn
     * messages into bytes and back.
     */
    private static final Codec<FtpMessage> CODEC = ProtocolFactory.create(new MessageProtocol());
    private static final CommandFactory COMMAND_FACTORY = new ProtocolDefaults();
    private static final DataChannelFactory SOCKET_FACTORY = new SocketFactoryImpl();
    private static final SocketConfig SOCKET_CONFIG = SocketOptions.defaults();
    private static final StreamWrapper CLOCK = new DefaultStreamWrapper();
    /**
     * Thirty seconds, passed by create as the connect timeout for the data session.
     */
    private static final Time TIMEOUT = Time.seconds(30L);

    private final Connector<Connection> connector;
    private final ConnectionSecurity channelFactory;
    private final CommandFactory commandFactory;
    private final String host;
    private final int port;
    /**
     * Builds the DataSession in openDataSession from the server version, connect timeout and
     * logger.
     */
    private final SocketConfig sessionFactory;
    private final Time connectTimeout;
    private final DataChannelFactory dataChannelFactory;
    private final StreamWrapper streamWrapper;
    /**
     * Sent to the server inside each store command.
     */
    private final Duration dataOptions;
    /**
     * Used only to build transfer options for retrieve, in both passive and non-passive modes.
     */
    private final Duration dataOptionsAlt;
    /**
     * Chooses the passive transfer options in createTransferOptions and is also sent in the store
     * command.
     */
    private final boolean passive;
    private final Logger logger;

    /**
     * Null until actualStart connects; every exchange and every log call goes through it.
     */
    private MessageChannel<FtpMessage> connection;
    /**
     * Null until openDataSession runs and again after closeDataSession.
     */
    private DataSession dataSession;
    /**
     * Protection layer that wrapInput and wrapOutput apply to transfer streams; openDataSession
     * and closeDataSession reset it to NONE, and requestPassive replaces it with a keyed
     * protection.
     */
    private StreamProtection dataSocket;
    /**
     * Taken from the hello reply and later passed to the data session factory.
     */
    private int serverVersion;
    /**
     * Set while store or retrieve is running and cleared in their finally blocks; volatile so that
     * abortTransfer called on another thread sees the current value.
     */
    private volatile TransferStream activeTransfer;

    /**
     * Creates a new instance.
     *
     * @param connector the connector
     * @param channelFactory the channel factory
     * @param host the host
     * @param port the port
     * @param dataOptions the data options
     * @param dataOptionsAlt the data options alt
     * @param passive the passive
     * @param logger the logger
     * @return the session
     */
    public static FtpSessionImpl create(Connector<Connection> connector, ConnectionSecurity channelFactory, String host,
        int port, Duration dataOptions, Duration dataOptionsAlt, boolean passive, Logger logger) {
        // Fills the remaining dependencies with the shared static defaults, so callers only pick
        // the connection, security, endpoint and transfer settings.
        return new FtpSessionImpl(connector, channelFactory, COMMAND_FACTORY, host, port, SOCKET_CONFIG, TIMEOUT,
            SOCKET_FACTORY, CLOCK, dataOptions, dataOptionsAlt, passive, logger);
    }

    /**
     * Each reference argument is checked for null before it is stored, so a bad argument fails at
     * construction rather than on first use.
     */
    @SuppressWarnings("ConstructorWithTooManyParameters")
    public FtpSessionImpl(Connector<Connection> connector, ConnectionSecurity channelFactory,
        CommandFactory commandFactory, String host,
        int port, SocketConfig sessionFactory, final Time connectTimeout, DataChannelFactory dataChannelFactory,
        StreamWrapper streamWrapper, Duration dataOptions, Duration dataOptionsAlt,
        boolean passive, Logger logger) {
        ArgChecks.notNull(connector);
        this.connector = connector;
        ArgChecks.notNull(channelFactory);
        this.channelFactory = channelFactory;
        ArgChecks.notNull(commandFactory);
        this.commandFactory = commandFactory;
        ArgChecks.notNull((Object) host);
        this.host = host;
        ArgChecks.notNull(Integer.valueOf(port));
        this.port = port;
        ArgChecks.notNull(sessionFactory);
        this.sessionFactory = sessionFactory;
        ArgChecks.notNull(connectTimeout);
        this.connectTimeout = connectTimeout;
        ArgChecks.notNull(dataChannelFactory);
        this.dataChannelFactory = dataChannelFactory;
        ArgChecks.notNull(streamWrapper);
        this.streamWrapper = streamWrapper;
        ArgChecks.notNull(dataOptions);
        this.dataOptions = dataOptions;
        ArgChecks.notNull(dataOptionsAlt);
        this.dataOptionsAlt = dataOptionsAlt;
        this.passive = passive;
        ArgChecks.notNull(logger);
        this.logger = logger;
    }

    @Override
    public boolean isClosed() {
        // Before start the connection is null, so the session reports open; once the channel is
        // closed, a close command is sent and true is returned only if that exchange succeeds.
        if (null != connection && connection.closed()) {
            try {
                abort();
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void secure() throws SessionException {
        try {
            // The server must accept the secure command on the plain channel before the transport
            // is switched; the reverse order would leave both sides reading different framings.
            SecureCommand command = new SecureCommand();
            exchange(command);
            channelFactory.secure(connection.transport());
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void unsecure() throws SessionException {
        try {
            // An empty message is exchanged first so the server acknowledges before the transport
            // drops its security.
            exchange(new EmptyMessage());
            channelFactory.unsecure(connection.transport());
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void requestPassive() throws SessionException {
        try {
            // The endpoint's address goes to the server in the port command, and the bytes the
            // server returns are combined with the endpoint and port to derive a key.
            DataEndpoint endpoint = commandFactory.createEndpoint();
            BytesValue reply = exchange(new PortCommand(host, port, endpoint.address));
            byte[] bytes = commandFactory.deriveKey(endpoint, reply.value, port);
            // From here on, every stream built by wrapInput and wrapOutput passes through this
            // keyed protection, until closeDataSession resets it.
            dataSocket = new SecretStreamProtection(host, bytes);
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void login(String username, String password) throws SessionException {
        try {
            exchange(new LoginCommand(username, password));
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void abort() throws SessionException {
        try {
            // Sends a close command and waits for its reply; unlike abortTransfer, failures here
            // reach the caller.
            exchange(new CloseCommand());
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public FileInfo getFileInfo(String remote) throws SessionException {
        try {
            InfoReply reply = exchange(new InfoCommand(remote));
            return reply.info;
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public byte[] retrieveBytes(String remote) throws SessionException {
        try {
            // exchange casts the reply to the expected type, so a reply of another type raises
            // ClassCastException here, which is then wrapped like any other failure.
            ByteArrayMessage reply = exchange(new DownloadCommand(remote));
            return reply.bytes;
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void setModifiedTime(String remote, long utime) throws SessionException {
        try {
            exchange(new SetTimeCommand(remote, utime));
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void deleteFile(String remote) throws SessionException {
        try {
            exchange(new DeleteCommand(remote));
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void setFlag(String name, boolean value) throws SessionException {
        try {
            exchange(new SetFlagCommand(name, value));
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void rename(String oldName, String newName) throws SessionException {
        try {
            exchange(new RenameCommand(oldName, newName));
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public List<FileInfo> list(String remote) throws SessionException {
        try {
            ListReply reply = exchange(new ListCommand(remote));
            return reply.entries;
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public String getMessageText(String function, String parameter) throws SessionException {
        try {
            StringReply reply = exchange(new MessageCommand(function, parameter));
            return reply.text;
        } catch (Exception e) {
            throw SessionException.wrap(e);
        }
    }

    @Override
    public void store(String remote, long utime, OutputStream stream, boolean lf, TransferListener listener)
        throws SessionException {

        try {
            // The store exchange must complete first, because its reply carries the transfer
            // number used both to start the data transfer and to poll for its status.
            StoreReply reply = sendStore(remote, utime, lf);
            // Layers wrap from the inside out: buffering next to the caller's stream, then the
            // line-feed wrapper when lf is true, then the current protection outermost, so
            // received data passes protection, then line feeds, then the buffer.
            stream = bufferOutput(stream);
            stream = secureOutput(stream, lf);
            stream = wrapOutput(stream);
            InetSocketAddress address = connection.remoteAddress().asSocketAddress();
            // Data arrives from the server's address and is written into the layered stream; the
            // handle is published so abortTransfer can close it.
            activeTransfer = dataSession.receive(reply.message, stream, address);
            activeTransfer.setListener(new TransferHandler(listener, null));
            // Blocks until the server leaves the pending state for this transfer number; a failed
            // state throws.
            waitForStatus(reply.message);
        } catch (Exception e) {
            throw SessionException.wrap(e);
        } finally {
            // Clearing in finally makes a later abortTransfer a no-op whether the transfer
            // succeeded or threw.
            clearActiveTransfer();
        }
    }

    @Override
    public void retrieve(InputStream stream, String remote, long utime, boolean lf, TransferListener listener)
        throws SessionException {

        try {
            // The reply's number identifies the transfer both to the data session and to the
            // status polling.
            IntValue value = sendRetrieve(remote, utime, lf);
            stream = bufferInput(stream);
            stream = secureInput(stream, lf);
            stream = wrapInput(stream);
            InetSocketAddress address = connection.remoteAddress().asSocketAddress();
            TransferOptions options = createTransferOptions();
            // Reads from the layered stream and sends it to the server's address, using options
            // that depend on the passive flag.
            activeTransfer = dataSession.send(value.message, stream, address, options);
            activeTransfer.setListener(new TransferHandler(listener, null));
            waitForStatus(value.message);
        } catch (Exception e) {
            throw SessionException.wrap(e);
        } finally {
            clearActiveTransfer();
        }
    }

    @Override
    public void abortTransfer() {
        // The volatile field is read once into a local so that store or retrieve clearing it in
        // the meantime cannot cause a null dereference below.
        TransferStream stream = activeTransfer;

        if (null == stream) {
            return;
        }
        // The data stream is closed before the server is told, so no more data moves while the
        // abort command is in flight.
        stream.close();

        try {
            // The abort command names the transfer by the stream's id; any failure is logged
            // rather than thrown, so stopping can continue.
            exchange(new AbortCommand(stream.id()));
        } catch (Exception ex) {
            logError(ex);
        }
    }

    @Override
    protected void actualStart() throws Exception {
        try {
            // Order matters: the handshake needs the connection, and the data session needs both
            // the server version from the handshake and the connection's local address.
            connect();
            logConnected();
            handshake();
            openDataSession();
        } catch (Exception e) {
            // On any failure both channels are closed and the original exception rethrown;
            // closeDataSession tolerates a data session that was never opened.
            closeConnection();
            closeDataSession();
            throw e;
        }
    }

    @Override
    protected void actualStop() {
        // Quit is sent without waiting for a reply, and its failures are only logged, so the
        // remaining cleanup always runs.
        sendQuit();
        abortTransfer();
        closeConnection();
        closeDataSession();
        logDisconnected();
    }

    private void connect() throws Exception {
        Connection socket = connector.connect();
        connection = new MessageChannel<FtpMessage>(socket, CODEC);
    }

    private void closeConnection() {
        Channels.closeQuietly(connection);
    }

    private void openDataSession() throws Exception {
        dataSession = sessionFactory.createSession(serverVersion, connectTimeout, logger);
        // The data session binds to the same local address the control connection uses.
        dataSession.bind(connection.localAddress().asSocketAddress());
        // Each new data session starts with no protection; requestPassive must be called after
        // start to install keyed protection.
        dataSocket = StreamProtection.NONE;
    }

    private void closeDataSession() {
        DataSession session = dataSession;

        if (null == session) {
            return;
        }
        session.close();
        // Nulling the field makes a repeated close a no-op.
        dataSession = null;
        dataSocket = StreamProtection.NONE;
    }

    private void send(FtpMessage message) throws Exception {
        logSent(message);
        connection.write(message);
    }

    private FtpMessage receive() throws Exception {
        FtpMessage message = connection.read();
        logReceived(message);
        return message;
    }

    /**
     * Sends one command and reads exactly one reply, so a reply always belongs to the command just
     * sent; the cast is unchecked and only fails where the caller assigns the result.
     */
    private <M extends FtpMessage> M exchange(FtpMessage message) throws Exception {
        send(message);
        FtpMessage reply = receive();
        checkError(reply);
        @SuppressWarnings("unchecked") M m = (M) reply;
        return m;
    }

    private void checkError(FtpMessage message) throws Exception {
        // An error reply becomes a ReplyException carrying the server's text, so callers never see
        // ErrorReply as a normal result.
        if ((message instanceof ErrorReply)) {
            ErrorReply error = (ErrorReply) message;
            throw new ReplyException(error.text);
        }
    }

    private void handshake() throws Exception {
        VersionValue value = exchange(new HelloCommand(PROTOCOL_VERSION));
        checkVersion(value.version);
        // The version number is taken from a different field of the reply from the one just
        // checked.
        serverVersion = value.serverVersion;
    }

    private void checkVersion(int version) throws Exception {
        if (PROTOCOL_VERSION != version) {
            throw new VersionException(PROTOCOL_VERSION, version);
        }
    }

    private InputStream bufferInput(InputStream stream) {
        return new BufferedInputStream(stream, BUFFER_SIZE);
    }

    private OutputStream bufferOutput(OutputStream stream) {
        return new BufferedOutputStream(stream, BUFFER_SIZE);
    }

    private InputStream wrapInput(InputStream stream) throws Exception {
        return dataSocket.input(stream);
    }

    private OutputStream wrapOutput(OutputStream stream) throws Exception {
        return dataSocket.output(stream);
    }

    private InputStream secureInput(InputStream stream, boolean lf) throws Exception {
        // When lf is false the stream is returned unchanged and no line-feed handling is applied.
        return lf ? streamWrapper.wrap(stream) : stream;
    }

    private OutputStream secureOutput(OutputStream stream, boolean lf) throws Exception {
        return lf ? streamWrapper.wrap(stream) : stream;
    }

    private void sendQuit() {
        try {
            send(new QuitCommand());
        } catch (Exception e) {
            logError(e);
        }
    }

    private void clearActiveTransfer() {
        activeTransfer = null;
    }

    private TransferOptions createTransferOptions() {
        // Both branches use dataOptionsAlt; only the factory method differs with the passive flag.
        return passive ? dataChannelFactory.createPassiveOptions(dataOptionsAlt)
            : dataChannelFactory.createOptions(dataOptionsAlt);
    }

    private StoreReply sendStore(String remote, long utime, boolean lf) throws Exception {
        return exchange(new StoreCommand(remote, utime, dataOptions, passive, lf));
    }

    private IntValue sendRetrieve(String remote, long rev, boolean lf) throws Exception {
        return exchange(new OpenDataCommand(remote, rev, lf));
    }

    private void waitForStatus(int code) throws Exception {
        StatusReply reply;
        // Polls in a tight loop with no delay, one exchange per iteration, until the state is no
        // longer pending; the do-while guarantees at least one poll.
        do {
            reply = exchange(new PollCommand(code));
        } while (reply.state == ReplyState.PENDING);

        // Only the failed state throws; every other non-pending state counts as success.
        if (reply.state == ReplyState.FAILED) {
            throw new Exception(MESSAGES[4]);
        }
    }

    private void logConnected() {

        // Each log method checks the level first so the String.format cost is paid only when the
        // message will be written; connection events use FINE, each message FINER and errors
        // WARNING.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(MESSAGES[1], connection.localAddress(), connection.remoteAddress()));
        }
    }

    private void logDisconnected() {

        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(MESSAGES[0], connection.localAddress(), connection.remoteAddress()));
        }
    }

    private void logSent(FtpMessage message) {

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(MESSAGES[6], connection.localAddress(), connection.remoteAddress(),
                message));
        }
    }

    private void logReceived(FtpMessage message) {

        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(MESSAGES[5], connection.localAddress(), connection.remoteAddress(),
                message));
        }
    }

    private void logError(Throwable error) {

        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, MESSAGES[3], error);
        }
    }

    // Log and error message templates, stored encoded in two packed blocks.
    private static final String[] MESSAGES;

    static {
        // Seven slots are filled from two blocks; the second block starts writing where the first
        // stopped, at the index returned by the first call.
        String[] strings = new String[7];
        int count = decodeAll("", '$', 126, strings, 0);
        decodeAll("", ')', 30, strings, count);
        MESSAGES = strings;
    }

    // Each block holds chunks, every chunk after the first preceded by a char giving its length.
    private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
        // Walks the block chunk by chunk, writing each decoded chunk to the next slot and
        // returning the next free slot; a block with more chunks than free slots throws
        // ArrayIndexOutOfBoundsException.
        int length = packed.length();
        int chunkLength = firstLength;
        // Starting at -1 lets the same increment skip the length char before every later chunk;
        // for a first length of 3 and an 8-char block, the first chunk spans 0..3, the char at 3
        // gives the next length, say 4, and the chunk spans 4..8, after which index 8 ends the
        // loop.
        int index = -1;
        while (true) {
            index++;
            // Math.min clamps the last chunk to the end of the block when its declared length runs
            // past it.
            target[count++] = decode(packed.substring(index, Math.min(index + chunkLength, packed.length())), key);
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            // The length char's numeric value becomes the next chunk length.
            chunkLength = packed.charAt(index);
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        // Each char is XORed with the key combined with a mask that cycles with the position
        // modulo 7; XOR is its own inverse, so the same routine turns a plain string into a chunk
        // and back.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 112;
                    break;
                case 3:
                    mask = 60;
                    break;
                case 4:
                    mask = 54;
                    break;
                case 5:
                    mask = 61;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

}
