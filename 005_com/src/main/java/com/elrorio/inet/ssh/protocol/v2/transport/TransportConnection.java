package com.elrorio.inet.ssh.protocol.v2.transport;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Algorithms;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Compression;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Encryption;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.Mac;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDebug;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.KeyExchangeResult;
import com.elrorio.util.Clock;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.MessageConnection;
import com.elrorio.util.connection.ReadableMessageConnection;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class TransportConnection implements ReadableMessageConnection<Message>,
        SshMsgDisconnect.Handler,
        SshMsgIgnore.Handler,
        SshMsgDebug.Handler,
        SshMsgKexInit.Handler {

    private static final String identifier;
    private static final List<String> languageTags;
    private static int state;
    private static final String[] messages;

    // Decodes the string table.
    static {
        String[] decoded = new String[12];
        int index = 0;
        setState(0);
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0002';
        int position = -1;
        outer:
        while (true) {
            int key = 123;
            position++;
            String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 25;
                            break;
                        case 1:
                            mask = 106;
                            break;
                        case 2:
                            mask = 112;
                            break;
                        case 3:
                            mask = 85;
                            break;
                        case 4:
                            mask = 25;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 73;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[index++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        messages = decoded;
                        identifier = messages[6];
                        languageTags = Collections.emptyList();
                        break outer;
                    default:
                        decoded[index++] = value;
                        if ((position += chunkLength) < dataLength) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        data = "";
                        dataLength = ""
                                .length();
                        chunkLength = '\u001b';
                        position = -1;
                        break;
                }
                key = 86;
                position++;
                chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
                pass = 0;
            }
        }
    }

    private final ReadableMessageConnection<Message> transport;
    private final ClientSession session;
    private final PublicKeyAlgorithm[] hostKeyAlgorithms;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerificationService;
    private final Lock sendLock;
    private final Lock kexLock;
    private final AtomicBoolean closedFlag;
    private final Logger logger;
    private boolean kexPending;
    private boolean awaitingNewKeys;
    private Long keyExchangeTime;
    private Exception failure;

    public TransportConnection(ReadableMessageConnection<Message> transport,
                               ClientSession session,
                               PublicKeyAlgorithm[] hostKeyAlgorithms,
                               ClientKeyExchangeFactory keyExchangeFactory,
                               EncryptionFactory encryptionFactory,
                               MacFactory macFactory,
                               CompressionFactory compressionFactory,
                               HostKeyVerificationService hostKeyVerificationService,
                               Logger logger) {
        ArgChecks.checkNotNull(transport);
        this.transport = transport;

        ArgChecks.checkNotNull(session);
        this.session = session;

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

        sendLock = new ReentrantLock();
        kexLock = new ReentrantLock();
        closedFlag = new AtomicBoolean(false);

        ArgChecks.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public long creationTime() {
        return transport.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return transport.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return transport.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return transport.attributes();
    }

    @Override
    public boolean closed() {
        return closedFlag.get();
    }

    @Override
    public void close() {
        if (closedFlag.getAndSet(true)) {
            return;
        }
        transport.close();
    }

    @Override
    public Message read() throws Connection.ConnectionException {
        Message message;

        // Transport-level messages handled internally yield null; keep reading until an application message arrives.
        while (true) {
            message = receiveMessage();

            if (message != null) {
                return message;
            }
        }
    }

    @Override
    public void write(Message message) throws Connection.ConnectionException {
        kexLock.lock();
        try {
            sendMessage(message);
        } finally {
            kexLock.unlock();
        }
    }

    @Override
    public void handle(SshMsgDisconnect msgDisconnect, MessageConnection<Message> connection) {
        close();
    }

    @Override
    public void handle(SshMsgIgnore msgIgnore, MessageConnection<Message> connection) {
    }

    @Override
    public void handle(SshMsgDebug msgDebug, MessageConnection<Message> connection) {
    }

    @Override
    public void handle(SshMsgKexInit serverKexInitMessage, MessageConnection<Message> connection) {
        kexLock.lock();
        try {
            checkKexAllowed();

            session.serverKexInitMessage = serverKexInitMessage;

            if (!kexPending) {
                sendClientKexInit();
            }

            kexPending = false;
            awaitingNewKeys = true;
            session.initAlgorithms();
            if (logger.isLoggable(Level.FINER)) {
                logger.log(Level.FINER, String.format(messages[11], transport.localAddress(), transport.remoteAddress(), session.algorithms));
            }

            KeyExchangeResult result = keyExchangeFactory.keyExchangeFor(session.algorithms.keyExchange)
                    .exchangeKeys(this, session, hostKeyVerificationService);

            sendMessage(new SshMsgNewKeys());
            session.hostKey = result.hostKey;
            session.initSessionId(result.exchangeHash);
            startWriting(result);

            // The server must answer with NEWKEYS before the reading side switches algorithms.
            SshMsgNewKeys newKeys = (SshMsgNewKeys) read();
            startReading(result);
            awaitingNewKeys = false;
            keyExchangeTime = Clock.now();
        } catch (ProtocolException error) {
            failure = error;
            disconnect(DisconnectReason.PROTOCOL_ERROR, messages[5]);
        } catch (Algorithms.CommonAlgorithmsNotFoundException error) {
            logError(error);
            failure = error;
            disconnect(DisconnectReason.KEY_EXCHANGE_FAILED, messages[10]);
        } catch (Exception error) {
            logError(error);
            failure = error;
            disconnect(DisconnectReason.BY_APPLICATION, messages[8]);
        } finally {
            kexLock.unlock();
        }
    }

    public ReadableMessageConnection<Message> base() {
        return transport;
    }

    public void exchangeKeys() throws Connection.ConnectionException {
        kexLock.lock();
        try {
            sendClientKexInit();
            kexPending = true;
            do {
                receiveMessage();
            } while (kexPending || awaitingNewKeys);
        } finally {
            kexLock.unlock();
        }
    }

    public void debug(boolean alwaysDisplay, String message, String language) throws Connection.ConnectionException {
        sendMessage(new SshMsgDebug(alwaysDisplay, message, language));
    }

    public void ignore(byte[] message) throws Connection.ConnectionException {
        sendMessage(new SshMsgIgnore(message));
    }

    public void disconnect(DisconnectReason reason, String message) {
        try {
            sendMessage(new SshMsgDisconnect(reason, message, messages[0]));
        } catch (Connection.ConnectionException error) {
            logConnectionError(error);
        } finally {
            close();
        }
    }

    public ClientSession session() {
        return session;
    }

    public long readBytes() {
        return session.packetCodec.readBytes();
    }

    public long writtenBytes() {
        return session.packetCodec.writtenBytes();
    }

    public long readMessages() {
        return session.packetCodec.readMessages();
    }

    public long writtenMessages() {
        return session.packetCodec.writtenMessages();
    }

    public Long lastKeyExchangeDate() {
        return keyExchangeTime;
    }

    @Override
    public String toString() {
        return transport.toString();
    }

    private void sendMessage(Message message) throws Connection.ConnectionException {
        sendLock.lock();
        try {
            logSent(message);
            transport.write(message);
        } finally {
            sendLock.unlock();
        }
    }

    private Message receiveMessage() throws Connection.ConnectionException {
        Message message = transport.read();
        logReceived(message);
        if (!handlesMessage(message)) {
            return message;
        }
        dispatchMessage(message);
        if (!closed()) {
            return null;
        }
        if (failure == null) {
            return null;
        }
        throw Connection.ConnectionException.wrap(failure);
    }

    private void sendClientKexInit() throws Connection.ConnectionException {
        List<String> keyExchanges = keyExchangeFactory.keyExchanges();
        List<String> ciphers = encryptionFactory.encryptions();
        List<String> macAlgorithms = macFactory.macs();
        List<String> compressionAlgorithms = compressionFactory.compressions();

        session.clientKexInitMessage = SshMsgKexInit.messageFor(keyExchanges,
                Arrays.stream(hostKeyAlgorithms).map(algorithm -> algorithm.identifier).collect(Collectors.toList()),
                ciphers, ciphers,
                macAlgorithms, macAlgorithms,
                compressionAlgorithms, compressionAlgorithms,
                languageTags, languageTags);

        sendMessage(session.clientKexInitMessage);
    }

    private boolean handlesMessage(Message message) {
        return message.handlerClass().isAssignableFrom(getClass());
    }

    private void dispatchMessage(Message message) throws Connection.ConnectionException {
        try {
            message.accept(this, transport);
        } catch (Exception error) {
            logDispatchError(message);
            throw new Connection.ConnectionException(messages[1], error);
        }
    }

    private void startReading(KeyExchangeResult result) throws Exception {
        KeyFactory keyFactory = result.asKeyFactory(session.sessionId);
        Encryption encryption = encryptionFactory.serverToClientEncryptionFor(session.algorithms.encryptionServerToClient,
                keyFactory, EncryptionFactory.Mode.DECRYPTION);
        Mac mac = macFactory.serverToClientMacFor(session.algorithms.macServerToClient, keyFactory);
        Compression compression = compressionFactory.serverToClientCompressionFor(session.algorithms.compressionServerToClient,
                CompressionFactory.Mode.DECOMPRESSION);
        session.readingAlgorithms(encryption, mac, compression);
    }

    private void startWriting(KeyExchangeResult result) throws Exception {
        KeyFactory keyFactory = result.asKeyFactory(session.sessionId);
        Encryption encryption = encryptionFactory.clientToServerEncryptionFor(session.algorithms.encryptionClientToServer,
                keyFactory, EncryptionFactory.Mode.ENCRYPTION);
        Mac mac = macFactory.clientToServerMacFor(session.algorithms.macClientToServer, keyFactory);
        Compression compression = compressionFactory.clientToServerCompressionFor(session.algorithms.compressionClientToServer,
                CompressionFactory.Mode.COMPRESSION);
        session.writingAlgorithms(encryption, mac, compression);
    }

    private void checkKexAllowed() throws ProtocolException {
        if (awaitingNewKeys) {
            throw new ProtocolException();
        }
    }

    private void logReceived(Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(messages[4], localAddress(), remoteAddress(), message));
        }
    }

    private void logDispatchError(Message message) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, String.format(messages[7], localAddress(), remoteAddress(), message));
        }
    }

    private void logSent(Message message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(messages[9], localAddress(), remoteAddress(), message));
        }
    }

    private void logConnectionError(Throwable error) {
        if (logger.isLoggable(Level.WARNING) && !transport.closed()) {
            logger.log(Level.WARNING, messages[2], error);
        }
    }

    private void logError(Throwable error) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, messages[3], error);
        }
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }

    public static int debugFlag() {
        if (getState() == 0) {
            return 58;
        }
        return 0;
    }

    @Marker
    private static class ProtocolException extends Exception {
    }
}
