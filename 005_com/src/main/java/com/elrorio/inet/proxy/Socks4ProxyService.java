/*
 * Performs a SOCKS4 connect handshake on a connection already open to the proxy. openProxy builds
 * a ConnectRequest from the target port, its IPv4 address and the username, and writes it through
 * the shared codec. It then reads a CommandResponse and throws ServerException unless the result
 * equals the REQUEST_GRANTED code. send and receive add FINER logging of the connection's local
 * and remote addresses, using formats from a static table that decode fills when the class loads.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResult;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.connection.RawConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Socks4ProxyService implements ProxyService {

    /**
     * Entry 3 prefixes the failure message, entry 2 formats outgoing log lines and entry 1 formats
     * incoming ones.
     */
    private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

    /**
     * Prepared by Messages.init when the class loads and shared by every instance.
     */
    private static final MessageCodec messageCodec = Messages.init(new MessageCodec());

    private final Logger logger;

    public Socks4ProxyService(Logger logger) {
        ArgChecks.checkNotNull(logger);

        this.logger = logger;
    }

    @Override
    public void openProxy(final RawConnection socket, TransportAddress transportAddress, String username, String password) throws IOException {
        RawConnectionInputStream inputStream = new RawConnectionInputStream(socket);
        RawConnectionOutputStream outputStream = new RawConnectionOutputStream(socket);

        // The cast requires asInetAddress to yield an IPv4 address. An IPv6 target fails here with
        // ClassCastException before anything is written. Only the username goes into the request.
        ConnectRequest request = new ConnectRequest(transportAddress.getPort(), (Inet4Address) transportAddress.asInetAddress(), username);
        send(request, outputStream, socket);

        CommandResponse response = receive(CommandResponse.class, inputStream, socket);
        // Compares the response result with the numeric code of REQUEST_GRANTED. Any other value
        // throws, with the raw result number appended to strings[3].
        if (response.result != CommandResult.REQUEST_GRANTED.code) {
            throw new ProxyService.ServerException(strings[3] + response.result);
        }
    }

    private void send(Message request, OutputStream outputStream, Connection connectionInfo) throws IOException {
        logOutgoing(connectionInfo, request);

        messageCodec.write(request, outputStream);
    }

    /**
     * The expected class is passed to messageCodec.read along with the stream. The cast afterwards
     * only restores the generic type, so a mismatch surfaces at the caller's assignment.
     */
    private <M extends Message> M receive(Class<M> clazz, InputStream inputStream, Connection connectionInfo) throws IOException {
        Message message = messageCodec.read(clazz, inputStream);

        logIncoming(connectionInfo, message);

        return (M) message;
    }

    private void logOutgoing(Connection connectionInfo, Message message) {
        // Formatting is skipped only when flowCounter is 0 and FINER is disabled. Otherwise the
        // line is formatted and the logger applies its own level filter.
        if (ProxyDescriptor.flowCounter == 0 && !logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, String.format(strings[2], connectionInfo.localAddress(), connectionInfo.remoteAddress(), message));
    }

    private void logIncoming(Connection connectionInfo, Message message) {
        if (ProxyDescriptor.flowCounter == 0 && !logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, String.format(strings[1], connectionInfo.localAddress(), connectionInfo.remoteAddress(), message));
    }

    // Strings are stored XOR-encoded with a five-character repeating key.
    private static String decode(String encoded) {
        // The key cycles with index modulo 5: index 3 uses 61, and index 5 wraps back to 10. The
        // result is interned before it is stored in the static table.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 108;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
