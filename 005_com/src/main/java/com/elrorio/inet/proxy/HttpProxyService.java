/*
 * Performs an HTTP proxy handshake over a connection that is already open to the proxy. openProxy
 * builds a ConnectRequest from the target host, port and credentials, writes it through the shared
 * client MessageCodec, then reads back one message and throws ServerException unless its status is
 * 200. send and receive wrap the codec calls with FINER logging of the connection's local and
 * remote addresses. The log formats and the failure message come from a static table that decode
 * fills when the class loads.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.http.protocol.marshaling.MessageCodec;
import com.elrorio.inet.proxy.http.protocol.marshaling.Messages;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectRequest;
import com.elrorio.inet.proxy.http.protocol.messages.ConnectResponse;
import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.connection.RawConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HttpProxyService implements ProxyService {

    /**
     * Filled once during class initialisation: entry 2 formats the failure message, entry 3
     * formats outgoing log lines and entry 0 formats incoming ones.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    /**
     * Static, so every HttpProxyService instance writes and reads through this one client codec.
     */
    private static final MessageCodec messageCodec = Messages.client();
    private static final int statusOk = 200;

    private final Logger logger;

    public HttpProxyService(Logger logger) {
        // The logger is checked before it is stored, so the logging methods can call it without a
        // null test.
        ArgChecks.checkNotNull(logger);

        this.logger = logger;
    }

    /**
     * The streams wrap the caller's socket and are never closed here, so the connection stays open
     * for the caller. The response is read only after the request has been written.
     */
    @Override
    public void openProxy(RawConnection socket, TransportAddress transportAddress, String username, String password) throws IOException {
        RawConnectionInputStream inputStream = new RawConnectionInputStream(socket);
        RawConnectionOutputStream outputStream = new RawConnectionOutputStream(socket);

        ConnectRequest request = new ConnectRequest(transportAddress.getHost(), transportAddress.getPort(), username, password);
        send(request, outputStream, socket);

        ConnectResponse response = receive(inputStream, socket);
        // Only an exact 200 counts as success. A 407 or 502 reply, for example, throws with its
        // reason phrase and status code formatted into strings[2].
        if (response.statusCode != statusOk) {
            throw new ServerException(String.format(strings[2], response.reasonPhrase, response.statusCode));
        }
    }

    private void send(Message request, OutputStream outputStream, Connection connectionInfo) throws IOException {
        logOutgoing(connectionInfo, request);

        messageCodec.write(request, outputStream);
    }

    /**
     * The cast to M is unchecked and erased. If the proxy replies with another Message subtype,
     * the ClassCastException appears at the assignment in openProxy, not here.
     */
    private <M extends Message> M receive(InputStream inputStream, Connection connectionInfo) throws IOException {
        Message message = messageCodec.read(inputStream);
        logIncoming(connectionInfo, message);

        return (M) message;
    }

    private void logOutgoing(Connection connectionInfo, Message message) {
        // Formatting is skipped only when flowCounter is 0 and FINER is disabled. With a nonzero
        // flowCounter the line is always formatted, but the logger still applies its own level
        // filter.
        if (ProxyDescriptor.flowCounter == 0 && !logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, String.format(strings[3], connectionInfo.localAddress(), connectionInfo.remoteAddress(), message));
    }

    private void logIncoming(Connection connectionInfo, Message message) {
        if (ProxyDescriptor.flowCounter == 0 && !logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, String.format(strings[0], connectionInfo.localAddress(), connectionInfo.remoteAddress(), message));
    }

    // Strings are stored XOR-encoded with a five-character repeating key.
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its index modulo 5. For example, index 7
        // gives 7 % 5 = 2, so key 33 is used. The result is interned, so equal decoded strings
        // share one instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
