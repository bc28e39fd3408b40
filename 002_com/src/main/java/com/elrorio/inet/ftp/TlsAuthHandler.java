/*
 * Switches the handler to explicit TLS: the control connection opens in plain text and is upgraded
 * only when the command handled by handleAuthTls arrives. handleConnectionOpened keeps the
 * parent's checks and replies but skips the handshake. handleAuthTls is bound through
 * bindEventClasses. It validates the parameter, clears account options, sends 234 over the plain
 * stream and then runs the server-mode handshake with the inherited wrapSslConnection.
 * configureSession adds one more shared codec.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.AuthTlsListener;
import com.elrorio.inet.ConnectionOpenedEvent;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.NamedParameterCommand;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.TextPayloadSerializer;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;

public class TlsAuthHandler extends SslSessionHandler implements AuthTlsListener {

    protected static final String clearOption;
    protected static final String protectedOption;
    protected static final String pbszOption;
    /**
     * One codec instance, shared by every session through configureSession.
     */
    protected static final Codec2 tlsHandler;

    public TlsAuthHandler(SessionContext context) {
        super(context);
    }

    /**
     * Like the parent's handler but without wrapping, so the timeout is set on the plain
     * connection and the welcome is sent in clear. Failures still end in 421 and a disconnect.
     */
    public void handleConnectionOpened(ConnectionOpenedEvent event) {
        Session session = event.getSession();
        try {
            checkPermissions(session);
            session.getConnection().setTimeout(timeout);
            sendWelcome(session);
        } catch (InvalidCredentialsException ex) {
            sendEvent(session, 421, getMessage((EventContext)session, decodedStrings2[2]));
            session.disconnect();
        } catch (SessionExpiredException ex) {
            sendEvent(session, 421, getMessage((EventContext)session, decodedStrings2[1]));
            session.disconnect();
        } catch (Throwable ex) {
            logger.log(Level.INFO, decodedStrings2[3], ex);
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            event.setHandled();
        }
    }

    /**
     * A parameter that matches neither accepted constant (compared case-insensitively), or a
     * connection that is not a SocketConnection, gets 534 and causes no change. Otherwise 234 must
     * go out on the plain stream before wrapping, since the client starts its handshake only after
     * reading that reply. A handshake failure sends 421 and disconnects.
     */
    public void handleAuthTls(NamedParameterCommand command) {
        Session session = command.getSession();
        String parameter = command.getParameter();
        Connection connection = session.getConnection();
        if (!(connection instanceof SocketConnection) ||
                (!decodedStrings2[4].equalsIgnoreCase(parameter) &&
                !decodedStrings2[5].equalsIgnoreCase(parameter))) {
            sendMessage(session, 534);
            command.setHandled();
        } else {
            clearAccountOptions(session);
            sendMessage(session, 234);
            try {
                session.setConnection(wrapSslConnection(session, connection, false, needClientAuth, false));
            } catch (Throwable e) {
                sendMessage(session, 421);
                session.disconnect();
            } finally {
                command.setHandled();
            }
        }
    }

    protected void configureSession(Session session) {
        super.configureSession(session);
        addListeners(session, new Codec2[]{tlsHandler});
    }

    protected void bindEventClasses(Session session) {
        super.bindEventClasses(session);
        // Loaded once by name and cached in cachedClass, so later sessions reuse it.
        session.bind(cachedClass == null ? (cachedClass = classForName2(decodedStrings2[0])) : cachedClass, this);
    }

    static {
        // These calls use this class's own private toKeyChars and xorDecode, not the parent's,
        // because private static methods are not inherited. The keys differ, so a constant can
        // only be decoded by the class that holds it.
        clearOption = xorDecode(toKeyChars(""));
        pbszOption = xorDecode(toKeyChars(""));
        protectedOption = xorDecode(toKeyChars(""));
        tlsHandler = new TextPayloadSerializer();
    }
    private static final String[] decodedStrings2;

    static {
        String[] strings = new String[6];

        strings[0] = xorDecode(toKeyChars(""));
        strings[1] = xorDecode(toKeyChars(""));
        strings[2] = xorDecode(toKeyChars(""));
        strings[3] = xorDecode(toKeyChars(""));
        strings[4] = xorDecode(toKeyChars(""));
        strings[5] = xorDecode(toKeyChars(""));
        decodedStrings2 = strings;
    }

    static Class cachedClass;

    /**
     * Same conversion as the parent's classForName: NoClassDefFoundError with the cause attached.
     */
    static Class classForName2(String string0) {
        try {
            return Class.forName(string0);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Single-character constants get an extra XOR before the main decoding.
    private static char[] toKeyChars(String dummy) {
        char[] dummyChars = dummy.toCharArray();
        if (dummyChars.length == 1) {
            // A one-character constant gets 0x4B here and 0x51 at index 0 in xorDecode, a net XOR
            // of 0x1A.
            dummyChars[0] ^= 0x4B;
        }
        return dummyChars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] encoded) {
        // Works in place on the new array from toCharArray; the result is interned.
        char[] decoded = encoded;
        int length = encoded.length;
        for (int i = 0; i < length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 0x51;
                    break;
                case 1:
                    key = 0x27;
                    break;
                case 2:
                    key = 0x6D;
                    break;
                case 3:
                    key = 0x3E;
                    break;
                default:
                    key = 0x4B;
                    break;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
