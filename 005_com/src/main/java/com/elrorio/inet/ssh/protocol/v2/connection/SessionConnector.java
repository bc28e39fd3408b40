/*
 * Opens an SSH version 2 client session over a raw connection by exchanging identification
 * strings, checking the server's protocol version, running key exchange, requesting the
 * user-authentication service, authenticating for the connection service and returning a
 * SessionConnection. All of these steps run in that fixed order inside connect, on one
 * BufferedMessageConnection that starts with a shared identification codec and is switched to the
 * session's packet codec once both identification strings have passed. A version mismatch sends a
 * disconnect message before failing, while any other failure closes the raw connection without
 * one.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.IdentificationStringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.ServiceType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportMessages;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.connection.BufferedMessageConnection;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.MessageConnection;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.StreamIOException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SessionConnector implements ConnectionFactory<SessionConnection> {

    /**
     * Lookup table filled once by the static block; each use has a fixed index, for example 9 and
     * 11 label the constructor's range checks and 8 and 0 format the version-mismatch texts.
     */
    private static final String[] strings;
    /**
     * One codec instance is shared by every connection this factory creates; it is handed to each
     * new BufferedMessageConnection before the identification exchange.
     */
    private static final StreamCodec<Message> identificationCodec;

    private final ConnectionFactory<RawConnection> transport;
    private final IdentificationString identification;
    private final PublicKeyAlgorithm[] hostKeyAlgorithms;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerificationService;
    private final ClientAuthentication clientAuthentication;
    /**
     * The window and packet limits play no part in the handshake; they are only passed on to the
     * SessionConnection at the end of connect.
     */
    private final int windowSize;
    private final int maxPacketSize;
    private final Logger logger;

    static {
        String[] decoded = new String[12];
        // The first call fills slots from 0 and returns the next free slot, so the second call
        // appends after it instead of overwriting.
        int count = decode("", 40, 18, decoded, 0);
        decode("", 35, 74, decoded, count);
        strings = decoded;
        identificationCodec = new IdentificationStringCodec();
    }

    // Decodes length-prefixed, XOR-masked chunks of data into the target table.
    private static int decode(String data, int length, int key, String[] target, int count) {
        // The first chunk's length comes from the length parameter; each later chunk is preceded
        // by one char whose code value is its length, read at the bottom of the loop.
        int position = 0;
        while (true) {
            char[] chars = data.substring(position, Math.min(position + length, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 43;
                        break;
                    case 3:
                        mask = 54;
                        break;
                    case 4:
                        mask = 126;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                // The mask cycles with period seven and restarts for every chunk, because index
                // counts from zero within each chunk.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += length;
            // A chunk that runs past the end is cut short by the Math.min above, and the loop
            // stops once position reaches or passes the data length.
            if (position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Every reference argument must be non-null and both size limits are checked against a minimum
     * of 0 before being stored; the array and services are kept as given.
     */
    public SessionConnector(ConnectionFactory<RawConnection> transport, IdentificationString identification, PublicKeyAlgorithm[] hostKeyAlgorithms, ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory, MacFactory macFactory, CompressionFactory compressionFactory, HostKeyVerificationService hostKeyVerificationService, ClientAuthentication clientAuthentication, int windowSize, int maxPacketSize, Logger logger) {
        ArgChecks.checkNotNull(transport);
        this.transport = transport;
        ArgChecks.checkNotNull(identification);
        this.identification = identification;
        ArgChecks.checkNotNull(hostKeyAlgorithms);
        this.hostKeyAlgorithms = hostKeyAlgorithms;
        ArgChecks.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        ArgChecks.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        ArgChecks.checkNotNull(macFactory);
        this.macFactory = macFactory;
        ArgChecks.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        ArgChecks.checkNotNull(hostKeyVerificationService);
        this.hostKeyVerificationService = hostKeyVerificationService;
        ArgChecks.checkNotNull(clientAuthentication);
        this.clientAuthentication = clientAuthentication;
        ArgChecks.checkMinimum(windowSize, 0L, strings[9]);
        this.windowSize = windowSize;
        ArgChecks.checkMinimum(maxPacketSize, 0L, strings[11]);
        this.maxPacketSize = maxPacketSize;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
    }

    /**
     * Each call opens a fresh raw connection and runs the whole handshake on it.
     */
    @Override
    public SessionConnection connect() throws StreamIOException {
        RawConnection raw = transport.connect();
        BufferedMessageConnection<Message> messages = new BufferedMessageConnection<Message>(raw, identificationCodec);

        // Logged before the try, so a connection that fails during the handshake still has its
        // endpoints recorded.
        logConnected(messages);

        try {
            ClientSession session = negotiate(messages);
            TransportConnection connection = new TransportConnection(messages, session, hostKeyAlgorithms, keyExchangeFactory, encryptionFactory, macFactory, compressionFactory, hostKeyVerificationService, logger);
            // Keys must be exchanged first, because the service request below is written through
            // this transport connection.
            connection.exchangeKeys();
            // The user-authentication service is requested and its reply read before
            // authentication runs for the connection service.
            requestUserAuth(connection);
            clientAuthentication.applyTo(connection, ServiceType.CONNECTION.name);
            SessionConnectionMessages.init(session.messageCodec);
            return new SessionConnection(connection, windowSize, maxPacketSize);
        } catch (UnsupportedServerException e) {
            disconnect(DisconnectReason.PROTOCOL_VERSION_NOT_SUPPORTED,
                       String.format(strings[8], e.getMessage()),
                       messages);
            throw new StreamIOException(String.format(strings[0], e.getMessage()));
        } catch (Exception e) {
            raw.close();
            throw new StreamIOException(e);
        }
    }

    /**
     * The client's identification is written before the server's is read, and the session is built
     * from both strings plus a message codec prepared by TransportMessages.init.
     */
    private ClientSession negotiate(BufferedMessageConnection<Message> messages) throws Exception{
        writeMessage(identification, messages);
        IdentificationString serverIdString = readMessage(messages);
        ClientSession session = new ClientSession(TransportMessages.init(new MessageCodec()), identification, serverIdString);
        // The codec is switched before the version check, so the switch is already made when
        // connect writes a disconnect after a mismatch.
        messages.setQueue(session.packetCodec);
        checkProtocolVersion(serverIdString);
        return session;
    }

    private void checkProtocolVersion(IdentificationString serverIdString) throws UnsupportedServerException {
        // A server version equal to strings[7] is treated as strings[1]; any other version is
        // compared as sent, and the server is accepted only when the result equals the client's
        // own protocol version.
        String compatible =
            strings[7].equals(serverIdString.protocolVersion) ?
            strings[1] :
            serverIdString.protocolVersion;

        // The exception keeps the server's original version, not the mapped value, for the
        // messages built in connect.
        if (!identification.protocolVersion.equals(compatible)) throw new UnsupportedServerException(serverIdString.protocolVersion);
    }

    private void requestUserAuth(TransportConnection connection) throws Exception {
        connection.write(new SshMsgServiceRequest(ServiceType.USERAUTH));
        // The reply is read and discarded; its content is not inspected.
        connection.read();
    }

    /**
     * Writing the disconnect is best effort: a failure is logged at WARNING and swallowed, and the
     * channel is closed either way so the caller can still throw its own exception.
     */
    private void disconnect(DisconnectReason reason, String description, MessageConnection<Message> messages) {
        try {
            writeMessage(new SshMsgDisconnect(reason, description, strings[3]), messages);
        }
        catch (Exception e) {
            logError(e);
        } finally {
            closeChannel(messages);
        }
    }

    private void writeMessage(Message message, MessageConnection<Message> messages) throws Exception {
        logSent(messages, message);
        messages.write(message);
    }

    @SuppressWarnings("unchecked")
    private <M extends Message> M readMessage(BufferedMessageConnection<Message> messages) throws Exception {
        Message read = messages.read();
        logReceived(messages, read);
        return (M) read;
    }

    private void closeChannel(MessageConnection<Message> messages) {
        // Checks closed first, so an already closed channel is not closed again.
        if (!messages.closed()) messages.close();
    }

    private void logConnected(Connection connection) {
        // Each log method checks the level before formatting, so String.format and the address
        // lookups run only when the message will be logged; connection events use FINE and
        // per-message traffic uses FINER.
        if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, String.format(strings[4], connection.localAddress(), connection.remoteAddress()));
    }

    private void logSent(Connection connection, Message message) {
        if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER, String.format(strings[2], connection.localAddress(), connection.remoteAddress(), message));
    }

    private void logReceived(Connection connection, Message message) {
        if (logger.isLoggable(Level.FINER)) logger.log(Level.FINER, String.format(strings[10], connection.localAddress(), connection.remoteAddress(), message));
    }

    private void logError(Throwable t) {
        if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, strings[5], t);
    }

    /**
     * Signals a server whose protocol version does not match; its message is the server's unmapped
     * version string.
     */
    @Marker
    private static class UnsupportedServerException extends Exception {
        private UnsupportedServerException(String serverProtocolVersion) {
            super(serverProtocolVersion);
        }
    }
}
