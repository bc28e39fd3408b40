/*
 * Runs an FTP session whose control connection is secured with TLS as soon as it opens, and whose
 * data connections can also be secured. The constructor copies the key, certificate chain, cipher
 * suites and shutdown and client-auth flags from the context once. handleConnectionOpened does the
 * server-mode handshake through wrapSslConnection, which gets a fresh socket factory from
 * createSslSocketFactory and narrows the cipher suites with configureCipherSuites. The command
 * handlers bound in bindEventClasses record per-session options. openDataConnection later reads
 * those options to decide whether to wrap a data socket in TLS, and in which mode.
 */
package com.elrorio.inet.ftp;


import com.elrorio.inet.SimpleCommandHandler;
import com.elrorio.inet.StreamCopierProvider;
import com.elrorio.inet.TrustedCertificateProvider;
import com.elrorio.inet.protocol.StreamCopier;

import com.elrorio.util.events.EventListener2;

import com.elrorio.inet.BufferSizeListener;
import com.elrorio.inet.ClearControlListener;
import com.elrorio.inet.ConnectionOpenedEvent;
import com.elrorio.inet.DataChannelOptionCommand;
import com.elrorio.inet.DataConnectionRequest;
import com.elrorio.inet.DataConnectorProvider;
import com.elrorio.inet.DataProtectionListener;
import com.elrorio.inet.DataTransferConnection;
import com.elrorio.inet.EventSerializer;
import com.elrorio.inet.HostAccessPolicy;
import com.elrorio.inet.IntParameterCommand;
import com.elrorio.inet.IntTypeHandler;
import com.elrorio.inet.InvalidCredentialsException;
import com.elrorio.inet.NamedPathRequest;
import com.elrorio.inet.OptionalTextPacketCodec;
import com.elrorio.inet.PortBoundConnector;
import com.elrorio.inet.Session;
import com.elrorio.inet.SessionExpiredException;
import com.elrorio.inet.SimpleCommand;
import com.elrorio.inet.StringCodec2;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.Assert;
import com.elrorio.util.collections.Intersection;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SslSessionHandler extends FtpSessionHandler implements SimpleCommandHandler {

    /**
     * Session option keys. handleBufferSize sets the buffer-size key. For the protection key, what
     * handleProtection and openDataConnection test is whether it is present, not its value.
     */
    protected static final String bufferSizeOption;
    protected static final String dataProtectionOption;
    /**
     * Codec instances shared by every session; configureSession adds the same objects to each one.
     */
    protected static final Codec2[] handlers;

    /**
     * The server key and certificate chain are checked for null in the constructor and reused for
     * every SSL context that createSslSocketFactory builds.
     */
    protected final PrivateKey privateKey;
    protected final Certificate[] certificates;
    /**
     * shutdownOnClear is applied when a session drops back to plain text, and shutdownOnData to
     * protected data channels. needClientAuth governs the control handshake and
     * needClientAuthOnData the data handshakes.
     */
    protected final boolean shutdownOnClear;
    protected final boolean shutdownOnData;
    protected final boolean needClientAuth;
    protected final boolean needClientAuthOnData;
    /**
     * The constructor requires at least one configured suite; configureCipherSuites narrows the
     * list for each socket.
     */
    protected final String[] cipherSuites;

    /**
     * Fails fast through Assert when the key, the certificates or the cipher suites are missing,
     * so later handshakes need not check them again.
     */
    public SslSessionHandler(SessionContext context) {
        super(context);
        privateKey = context.getPrivateKey();
        Assert.notNull(privateKey);
        certificates = context.getCertificates();
        Assert.notNull(certificates);
        shutdownOnClear = context.isShutdownOnClear();
        shutdownOnData = context.isShutdownOnData();
        needClientAuth = context.isNeedClientAuth();
        needClientAuthOnData = context.isNeedClientAuthOnData();
        cipherSuites = context.getCipherSuites();
        Assert.greaterOrEqual(cipherSuites.length, 1L, decodedStrings[14]);
    }

    /**
     * Permissions are checked first, then the handshake runs in server mode. The timeout is set
     * and the welcome sent only after the handshake completes, so the welcome travels encrypted.
     * Each failure ends with a 421 reply and a disconnect, and the event is marked handled in
     * every case.
     */
    public void handleConnectionOpened(ConnectionOpenedEvent event) {
        Session session = event.getSession();
        try {
            checkPermissions(session);
            session.setConnection(wrapSslConnection(session, session.getConnection(), false, needClientAuth, false));
            session.getConnection().setTimeout(timeout);
            sendWelcome(session);
        } catch (InvalidCredentialsException ex) {
            sendEvent(session, 421, getMessage((EventContext)session, decodedStrings[4]));
            session.disconnect();
        } catch (SessionExpiredException ex) {
            sendEvent(session, 421, getMessage((EventContext)session, decodedStrings[6]));
            session.disconnect();
        } catch (Throwable ex) {
            // Unexpected failures, handshake errors included, are logged at INFO and answered with
            // the generic 421 text.
            logger.log(Level.INFO, decodedStrings[5], ex);
            sendMessage(session, 421);
            session.disconnect();
        } finally {
            event.setHandled();
        }
    }

    /**
     * The 200 reply goes out over TLS first. Then the session switches to the plain socket view
     * before the SSL wrapper is closed, so later replies use the unencrypted stream. A session
     * that is not on SSL gets 534 and stays as it is.
     */
    public void handle(SimpleCommand command) {
        Session session = command.getSession();
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            sendMessage(session, 200);
            SSLSocketConnection sslConnection = (SSLSocketConnection) connection;
            sslConnection.setShutdownSSL(shutdownOnClear);
            session.setConnection(sslConnection.toSocketConnection());
            sslConnection.close();
        } else {
            sendMessage(session, 534);
        }
        command.setHandled();
    }

    /**
     * Only an index of zero is stored, as a Long under bufferSizeOption, with the standard 200
     * reply. Any other value leaves the option unchanged and is answered 200 with a different
     * text.
     */
    public void handleBufferSize(IntParameterCommand command) {
        Session session = command.getSession();
        int index = command.getIndex();
        if (index == 0) {
            session.setOption(bufferSizeOption, new Long(index));
            sendMessage(session, 200);
        } else {
            sendEvent(session, 200, decodedStrings[11]);
        }
        command.setHandled();
    }

    /**
     * openDataConnection reads whether the flag under decodedStrings[12] is present, together with
     * request.isPassive(), to run data handshakes in client mode. A value matching neither branch
     * gets 536 and changes nothing.
     */
    public void handleDataChannelOption(DataChannelOptionCommand option) {
        Session session = option.getSession();
        String value = option.getValue();
        if ("".equalsIgnoreCase(value)) {
            session.setOption(decodedStrings[12], Boolean.TRUE);
            sendMessage(session, 200);
        } else if ("".equalsIgnoreCase(value)) {
            session.removeOption(decodedStrings[12]);
            sendMessage(session, 200);
        } else {
            sendMessage(session, 536);
        }
        option.setHandled();
    }

    /**
     * Turns data-channel protection on or off by matching the path, case-insensitively, against
     * two constants. Any other value changes nothing and gets 200 with the message for the current
     * state, so the reply always reports whether protection is on.
     */
    public void handleProtection(NamedPathRequest request) {
        Session session = request.getSession();
        String path = request.getPath();
        if (decodedStrings[3].equalsIgnoreCase(path)) {
            session.setOption(dataProtectionOption, Boolean.TRUE);
            sendEvent(session, 200, decodedStrings[1]);
        } else
        if (decodedStrings[0].equalsIgnoreCase(path)) {
            session.removeOption(dataProtectionOption);
            sendEvent(session, 200, decodedStrings[2]);
        } else {
            sendEvent(session, 200, (session.getOption(dataProtectionOption) != null) ? decodedStrings[1] : decodedStrings[2]);
        }
        request.setHandled();
    }

    protected void configureSession(Session session) {
        super.configureSession(session);
        addListeners(session, handlers);
    }

    protected void bindEventClasses(Session session) {
        super.bindEventClasses(session);
        // Each class is loaded by name on first use and cached in a static field, so later
        // sessions skip Class.forName. A missing class surfaces as NoClassDefFoundError.
        session.bind(boundClassA == null ? (boundClassA = classForName(decodedStrings[9])) : boundClassA, this);
        session.bind(boundClassB == null ? (boundClassB = classForName(decodedStrings[7])) : boundClassB, this);
        session.bind(boundClassC == null ? (boundClassC = classForName(decodedStrings[10])) : boundClassC, this);
        session.bind(boundClassD == null ? (boundClassD = classForName(decodedStrings[8])) : boundClassD, this);
    }

    /**
     * The cast means the incoming connection must be a SocketConnection. Client mode and client
     * auth are set before startHandshake because JSSE does not allow changing the mode once
     * handshaking has begun. The explicit handshake makes a certificate or suite mismatch fail
     * here, inside the caller's try block, rather than on the first read.
     */
    protected Connection wrapSslConnection(Session session, Connection connection, boolean clientMode, boolean clientAuth, boolean shutdownSsl)
                throws IOException, HandleException {
        SSLSocketConnection sslConnection = new SSLSocketConnection((SocketConnection)connection, createSslSocketFactory(session));
        sslConnection.setOwner(true);
        sslConnection.getSocket().setUseClientMode(clientMode);
        sslConnection.getSocket().setNeedClientAuth(clientAuth);
        configureCipherSuites(sslConnection.getSocket());
        sslConnection.setShutdownSSL(shutdownSsl);
        sslConnection.getSocket().startHandshake();
        return sslConnection;
    }

    protected void configureCipherSuites(SSLSocket socket) {
        // Enabled suites come from Intersection.find over the socket's supported list and the
        // configured list. For example, supported {A, B, C} with configured {B, D} leaves B
        // enabled if find returns the common elements.
        String[] supportedCipherSuites = socket.getSupportedCipherSuites();
        List list = new Intersection(new EventListener2(this)).find(supportedCipherSuites, cipherSuites);
        socket.setEnabledCipherSuites((String[]) list.toArray(new String[list.size()]));
    }

    /**
     * The 150 reply is sent before the connection is opened, and carries the port when the
     * connector is passive. After validateConnection, the socket is wrapped in TLS only if
     * protection is on. The result is also stored as a session option. Any failure closes whatever
     * was opened, replies 425 and returns null, so callers must check for null.
     */
    protected DataTransferConnection openDataConnection(DataConnectionRequest request) {
        Session context = (Session) request.getContext();
        Connection connection = null;
        try {
            PortBoundConnector connector = new DataConnectorProvider(context).getFactory().create();
            if (connector.isPassive()) {
                sendEvent(context, 150, Integer.toString(connector.getPort()));
            } else {
                sendMessage(context, 150);
            }
            connection = connector.openConnection();
            validateConnection(context, connection, connector.isPassive());
            // The data channel is only secured when protection was requested for this session.
            if (context.getOption(dataProtectionOption) != null) {
                // Client mode is used only when the data-channel flag is set and the request is
                // not passive; otherwise this side does the server-mode handshake.
                connection = wrapSslConnection(context, connection, context.getOption(decodedStrings[12]) != null && !request.isPassive(),
                        needClientAuthOnData, shutdownOnData);
            }
            StreamCopier copier = new StreamCopierProvider(context).getFactory().create();
            DataTransferConnection dataConnection = new DataTransferConnection(context, connection, copier);
            context.setOption(decodedStrings[13], dataConnection);
            return dataConnection;
        } catch (Throwable e) {
            if (connection != null) {
                connection.close();
            }
            sendMessage(context, 425);
            return null;
        }
    }

    /**
     * An SSL control connection is closed as owner with SSL shutdown turned off before the
     * superclass closes the session.
     */
    protected void closeSession(Session session) {
        Connection connection = session.getConnection();
        if (connection instanceof SSLSocketConnection) {
            ((SSLSocketConnection) connection).setOwner(true);
            ((SSLSocketConnection) connection).setShutdownSSL(false);
        }
        super.closeSession(session);
    }

    /**
     * Builds a new factory on every call from this handler's key and chain plus the session's
     * current trusted certificates, so a change to the trust store applies to the next handshake.
     * Any failure is rethrown as an unchecked RuntimeException.
     */
    protected SSLSocketFactory createSslSocketFactory(Session session) throws HandleException {
        Certificate[] trustedCertificates = new TrustedCertificateProvider(session).getStore().getCertificates();
        try {
            return SSLContextTools.create(
                    decodedStrings[16],
                    privateKey,
                    certificates,
                    trustedCertificates,
                    ""
            ).getSocketFactory();
        } catch (Throwable e) {
            throw new RuntimeException(decodedStrings[15]);
        }
    }

    static {
        // This block runs before the block that fills decodedStrings, so nothing here may read
        // decodedStrings.
        bufferSizeOption = xorDecode(toKeyChars(""));
        dataProtectionOption = xorDecode(toKeyChars(""));

        handlers = new Codec2[]{
                new EventSerializer(),
                new IntTypeHandler(),
                new StringCodec2(),
                new OptionalTextPacketCodec()
        };
    }
    /**
     * All seventeen entries, indexes 0 to 16, are used by the methods above, and the array is only
     * complete once class initialization finishes.
     */
    private static final String[] decodedStrings;

    static {
        String[] strings = new String[17];

        strings[0] = xorDecode(toKeyChars(""));
        strings[1] = xorDecode(toKeyChars(""));
        strings[2] = xorDecode(toKeyChars(""));
        strings[3] = xorDecode(toKeyChars(""));
        strings[4] = xorDecode(toKeyChars(""));
        strings[5] = xorDecode(toKeyChars(""));
        strings[6] = xorDecode(toKeyChars(""));
        strings[7] = xorDecode(toKeyChars(""));
        strings[8] = xorDecode(toKeyChars(""));
        strings[9] = xorDecode(toKeyChars(""));
        strings[10] = xorDecode(toKeyChars(""));
        strings[11] = xorDecode(toKeyChars(""));
        strings[12] = xorDecode(toKeyChars(""));
        strings[13] = xorDecode(toKeyChars(""));
        strings[14] = xorDecode(toKeyChars(""));
        strings[15] = xorDecode(toKeyChars(""));
        strings[16] = xorDecode(toKeyChars(""));
        decodedStrings = strings;
    }

    /**
     * Lazily filled caches for bindEventClasses.
     */
    static Class boundClassA;
    static Class boundClassB;
    static Class boundClassC;
    static Class boundClassD;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError with the original as its
     * cause, so callers such as bindEventClasses need no throws clause.
     */
    static Class classForName(String string0) {
        try {
            return Class.forName(string0);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    // Single-character constants get an extra XOR before the main decoding.
    private static char[] toKeyChars(String dummy) {
        char[] dummyChars = dummy.toCharArray();
        // A one-character constant is XORed with 0x05 here and with 0x04 at index 0 in xorDecode,
        // a net 0x01. Longer constants pass through unchanged.
        if (dummyChars.length == 1) {
            dummyChars[0] ^= 0x05;
        }
        return dummyChars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String xorDecode(char[] encoded) {
        // Works in place on the new array that toCharArray returned, then interns the result so
        // equal constants share one String.
        char[] decoded = encoded;
        int length = encoded.length;
        for (int i = 0; i < length; ++i) {
            int key;
            // The key has period five: indexes 0 and 5 both use 0x04, and indexes 4 and 9 both use
            // 0x05.
            switch (i % 5) {
                case 0:
                    key = 0x04;
                    break;
                case 1:
                    key = 0x60;
                    break;
                case 2:
                    key = 0x0E;
                    break;
                case 3:
                    key = 0x69;
                    break;
                default:
                    key = 0x05;
                    break;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
