/*
 * Acts as the client side of a SOCKS version 5 handshake over a RawConnection that is already
 * open. openProxy wraps the connection in input and output streams and offers the NONE and
 * PASSWORD authentication methods. When the server picks PASSWORD, it runs the username/password
 * exchange, then sends a connect request for the target host and checks the reply status. Every
 * message passes through sendMessage or receiveMessage, which share one static MessageCodec and
 * log at FINER level. The steps must keep their order, because each read expects the server's next
 * reply type, and server refusals surface as ServerException.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandStatus;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.Message;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationResponse;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.PasswordAuthenticationStatus;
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

public class Socks5ProxyService implements ProxyService {

    /**
     * Receives the sent and received trace lines; set once in the constructor after
     * ArgChecks.checkNotNull.
     */
    private final Logger logger;
    /**
     * Shared by all instances; assigned at the end of the static initializer, after the string
     * table is filled.
     */
    private static final MessageCodec codec;

    public Socks5ProxyService(Logger logger) {
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public void openProxy(RawConnection socket, TransportAddress host, String proxyLogin, String proxyPass) throws IOException {
        // ProxyDescriptor.flowCounter is read once here, so every branch in this call sees the
        // same value.
        int mode = ProxyDescriptor.flowCounter;
        InputStream input = new RawConnectionInputStream(socket);
        OutputStream output = new RawConnectionOutputStream(socket);
        // Must come first: the method choice has to be read before any credential or connect
        // message is written.
        int methodCode = negotiateAuthMethod(socket, input, output);
        if (mode == 0) {
            // Credentials go out only when the server chose PASSWORD; with NONE the connect
            // request follows the method reply directly.
            if (methodCode == AuthenticationMethodType.PASSWORD.code) {
                authenticatePassword(proxyLogin, proxyPass, input, output, socket);
            }
            sendMessage(new ConnectRequest(host.asInetAddress(), host.getPort()), output, socket);
        }
        // This read runs whether or not the connect request was sent in this call.
        CommandResponse response = receiveMessage(CommandResponse.class, input, socket);
        // Any status other than the SUCCEEDED code aborts with a ServerException whose text ends
        // with the numeric status.
        if (response.status != CommandStatus.SUCCEEDED.code) {
            throw new ServerException(strings[2] + response.status);
        }
        if (mode != 0) {
            com.elrorio.inet.sftp.protocol.messages.Message.switchFlag = !com.elrorio.inet.sftp.protocol.messages.Message.switchFlag;
        }
    }

    /**
     * Returns the server's chosen method code so that openProxy can decide whether to run the
     * password step.
     */
    private int negotiateAuthMethod(RawConnection socket, InputStream input, OutputStream output) throws IOException {
        sendMessage(new AuthenticationMethodRequest(AuthenticationMethodType.NONE, AuthenticationMethodType.PASSWORD), output, socket);
        AuthenticationMethodResponse response = receiveMessage(AuthenticationMethodResponse.class, input, socket);
        // With flowCounter zero, NONE and PASSWORD are both accepted; with a nonzero flowCounter
        // only NONE passes. Any other code raises ServerException, formatted with that code.
        if (response.method != AuthenticationMethodType.NONE.code
                && (ProxyDescriptor.flowCounter != 0 || response.method != AuthenticationMethodType.PASSWORD.code)) {
            throw new ServerException(String.format(strings[3], response.method));
        }

        return response.method;
    }

    /**
     * Any status other than SUCCESS raises ServerException, so openProxy never reaches the connect
     * request after rejected credentials.
     */
    private void authenticatePassword(String proxyLogin, String proxyPass, InputStream input, OutputStream output, RawConnection socket) throws IOException {
        sendMessage(new PasswordAuthenticationRequest(proxyLogin, proxyPass), output, socket);
        PasswordAuthenticationResponse response = receiveMessage(PasswordAuthenticationResponse.class, input, socket);
        if (response.statusCode != PasswordAuthenticationStatus.SUCCESS.code) {
            throw new ServerException(strings[0]);
        }
    }

    /**
     * Logs before writing, so a trace line appears even when the write then fails.
     */
    private void sendMessage(Message message, OutputStream output, Connection source) throws IOException {
        logSent(source, message);
        codec.write(message, output);
    }

    /**
     * The cast to M is unchecked; if codec.read returns another type, the ClassCastException
     * appears at the caller's assignment.
     */
    private <M extends Message> M receiveMessage(Class<M> msgClass, InputStream input, Connection source) throws IOException {
        M message = (M) codec.read(msgClass, input);
        logReceived(source, message);

        return message;
    }

    private void logSent(Connection source, Message message) {
        // Skips the String.format cost unless FINER is enabled or flowCounter is nonzero;
        // logger.log still applies its own level filter.
        if (ProxyDescriptor.flowCounter != 0 || logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[5], source.localAddress(), source.remoteAddress(), message));
        }
    }

    private void logReceived(Connection source, Message message) {
        if (ProxyDescriptor.flowCounter != 0 || logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[1], source.localAddress(), source.remoteAddress(), message));

        }
    }

    /**
     * Text table filled by the static block; index 0 is the password failure text, 2 the command
     * failure prefix, 3 the method format, and 1 and 5 the received and sent log formats.
     */
    private static final String[] strings;

    // Decodes the string table
    static {
        strings = new String[6];
        String[] target = strings;
        int index = 0;
        String s = "";
        byte next = -1;
        // Each pass XORs the characters of s with a five-character repeating key, interns the
        // result and stores it at index. The switch then picks the next slot: states run default,
        // 0, 1, 2, 3, 4, filling indices 0 to 5 in order, and state 4 leaves the loop.
        decode:
        do {
            byte current = next;
            char[] chars = s.toCharArray();
            int length = chars.length;
            char[] buffer = chars;
            int pos = 0;
            while ((length = chars.length) > pos) {
                char[] out = buffer;
                int at = pos;
                char c = buffer[at];
                // The key cycles every five positions; for example, position 7 uses the case 2 key
                // because 7 % 5 is 2.
                char key = switch (pos % 5) {
                    case 0 -> 'Q';
                    case 1 -> '\'';
                    case 2 -> 'g';
                    case 3 -> '\u001f';
                    default -> 'O';
                };
                // Writes back into the same array, so buffer holds the decoded text when the loop
                // ends.
                out[at] = (char)(c ^ key);
                ++pos;
            }
            String decoded = new String(buffer).intern();
            switch (current) {
                case 0: {
                    target[index] = decoded;
                    target = strings;
                    index = 2;
                    s = "";
                    next = 1;
                    break;
                }
                case 1: {
                    target[index] = decoded;
                    target = strings;
                    index = 3;
                    s = "";
                    next = 2;
                    break;
                }
                case 2: {
                    target[index] = decoded;
                    target = strings;
                    index = 4;
                    s = "";
                    next = 3;
                    break;
                }
                case 3: {
                    target[index] = decoded;
                    target = strings;
                    index = 5;
                    s = "";
                    next = 4;
                    break;
                }
                case 4: {
                    target[index] = decoded;
                    break decode;
                }
                default: {
                    target[index] = decoded;
                    target = strings;
                    index = 1;
                    s = "";
                    next = 0;
                }
            }
        } while (true);
        // Comes after the table is built; the value returned by Messages.init is what the static
        // codec field holds.
        codec = Messages.init(new MessageCodec());
    }
}
