/*
 * Upgrades a plain control connection to SSL/TLS on request, on top of the session handling
 * inherited from TlsSessionHandler. handle greets a new session while the connection is still
 * plain. visit later replaces the session's connection with an SSL-wrapped one, but only when the
 * argument matches one of two accepted values and the connection is a SocketConnection.
 * registerHandlers and bindSessionTypes add one more codec and one more bound type to the parent's
 * setup, and that type's class is loaded by name once and kept in a static field. All string
 * constants are built in a static initialiser through xorChars and decodeChars.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.MessageVisitor2;
import com.elrorio.inet.NamedParameterMessage;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.Session;
import com.elrorio.inet.TextMessageCodec6;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SocketConnection;

import java.util.logging.Level;

/**
 * Handles SSL/TLS negotiation requested on a plain control connection.
 */
public class TlsAuthHandler extends TlsSessionHandler implements MessageVisitor2, RequestEvent2.Handler {

    protected static final String sslProtocolKey;
    protected static final String clearCommand;
    protected static final String authMechanism;

    protected static final Codec2 clearCommandHandler;

    public TlsAuthHandler(TlsConfig config) {
        super(config);
    }

    /**
     * Unlike the parent's handle, this one does not wrap the connection, so the banner goes out
     * unencrypted. Every failure path sends 421 and closes the session, and the finally block
     * marks the event handled on every path.
     */
    public void handle(RequestEvent2 event) {

        Session session = event.getSession();
        try {
            checkPermission(session);
            session.getConnection().setTimeout(timeoutMillis);
            sendBanner(session);
        } catch (ConfigEventHandler e) {
            reportError(session, 421, getMessage(session, messages2[0]));
            session.close();
        } catch (ConnectionDeniedException e) {
            reportError(session, 421, getMessage(session, messages2[2]));
            session.close();
        } catch (Throwable t) {
            logger.log(Level.INFO, messages2[1], t);
            reportErrorCode(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    public void visit(NamedParameterMessage event) {

        Session session = event.getSession();
        String paramVal = event.getIdentifier();

        Connection connection = session.getConnection();
        // The connection must be a plain SocketConnection because wrapWithSsl casts it to one. An
        // already wrapped connection, or any other argument, gets 534.
        if ((connection instanceof SocketConnection)
                && (messages2[4].equalsIgnoreCase(paramVal)
                || messages2[3].equalsIgnoreCase(paramVal))) {

            // The 234 reply goes out before the handshake starts, over the still-plain connection.
            // If wrapping throws, the session is closed with 421.
            closeAccount(session);
            reportErrorCode(session, 234);
            try {
                // Runs the server side of the handshake, asking for client certificates according
                // to needClientAuth and with the SSL shutdown flag off.
                session.setConnection(wrapWithSsl(session, connection, false, needClientAuth, false));
            } catch (Throwable t) {
                reportErrorCode(session, 421);
                session.close();
            } finally {
                event.setHandled();
            }
        } else {
            reportErrorCode(session, 534);
            event.setHandled();
        }
    }

    protected void registerHandlers(Session session) {
        super.registerHandlers(session);
        addItems(session, new Codec2[]{clearCommandHandler});
    }

    protected void bindSessionTypes(Session session) {
        super.bindSessionTypes(session);
        // The class is loaded on the first call and reused from cachedClassB afterwards. Two
        // threads making the first call at the same time may both load it.
        session.bind(cachedClassB != null ?
                cachedClassB : (cachedClassB = loadMechanismClass(messages2[5]))
                , this);
    }

    /**
     * A ClassNotFoundException is turned into a NoClassDefFoundError that keeps the original as
     * its cause. rethrow then lets any throwable escape without a throws clause.
     */
    static Class loadMechanismClass(String mechanism) {

        try {
            try {
                return Class.forName(mechanism);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Class cachedClassB;
    private static final String[] messages2;
    static {
        // All six slots are filled before the array is published as messages2. Indexes 0 to 5 are
        // read by handle, visit and bindSessionTypes.
        String[] array = new String[6];

        authMechanism = decodeChars(xorChars(""));
        clearCommand = decodeChars(xorChars(""));
        sslProtocolKey = decodeChars(xorChars(""));
        array[0] = decodeChars(xorChars(""));
        array[1] = decodeChars(xorChars(""));
        array[2] = decodeChars(xorChars(""));
        array[3] = decodeChars(xorChars(""));
        array[4] = decodeChars(xorChars(""));
        array[5] = decodeChars(xorChars(""));
        messages2 = array;
    }

    static {
        clearCommandHandler = new TextMessageCodec6();
    }

    /**
     * Only a one-character input gets an extra XOR on that single char. Empty or longer input
     * passes to decodeChars unchanged.
     */
    private static char[] xorChars(String text) {
        char[] textChars = text.toCharArray();
        if (textChars.length == 1) {
            textChars[0] ^= 119;
        }
        return textChars;
    }

    private static String decodeChars(char[] textChars) {
        char[] chars = textChars;
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed with a key chosen by its position modulo 5, so the key pattern
            // repeats every five chars. The result is interned, so equal constants share one
            // instance.
            chars[i] ^= ((i % 5) != 0)
                ? ((i % 5) != 1)
                ? ((i % 5) != 2)
                ? ((i % 5) != 3)
                ? 119
                : 84
                : 122
                : 36
                : 119;
        }
        return new String(chars).intern();
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
