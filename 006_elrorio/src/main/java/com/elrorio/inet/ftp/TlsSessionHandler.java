/*
 * Runs FTP sessions whose control connection is SSL/TLS from the first byte, and answers the
 * commands that change protection afterwards. The constructor takes the key, certificate chain,
 * cipher suites and client-auth flags from TlsConfig. handle wraps each new control connection
 * through wrapWithSsl, which gets its factory from createSocketFactory and narrows suites with
 * configureCipherSuites. Other handlers drop SSL from the control channel, record a buffer-size
 * option, and set or clear session options that openDataConnection reads later to decide whether
 * and how to wrap a data connection. registerHandlers and bindSessionTypes add codecs and four
 * name-loaded, statically cached types to each session.
 */
package com.elrorio.inet.ftp;


import com.elrorio.inet.ParameterlessEventHandler;
import com.elrorio.inet.DataConnectionEvent;
import com.elrorio.inet.DataSink;
import com.elrorio.inet.LookupEvent;
import com.elrorio.inet.TrustedCertificatesEvent;
import com.elrorio.inet.ConnectorRequest;
import com.elrorio.inet.DataConnectionEvent;
import com.elrorio.inet.ManagedConnector;
import com.elrorio.util.collections.ObjectEqualityCriterion;
import com.elrorio.inet.TransferStrategy;
import com.elrorio.util.a.Intersection;


import com.elrorio.inet.CommandVisitor4;
import com.elrorio.inet.ConfigEventHandler;
import com.elrorio.inet.ConnectionDeniedException;
import com.elrorio.inet.EmptyMessageCodec5;
import com.elrorio.inet.ExecRequest;
import com.elrorio.inet.HostnameFormat;
import com.elrorio.inet.IndexedCommand;
import com.elrorio.inet.IntMessageSerializer;
import com.elrorio.inet.LicenseCheck;
import com.elrorio.inet.ParameterlessEvent;
import com.elrorio.inet.RequestEvent2;
import com.elrorio.inet.Session;
import com.elrorio.inet.StringParameter;
import com.elrorio.inet.TypeCodecB;
import com.elrorio.inet.command.Codec2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.inet.util.connection.SocketConnection;
import com.elrorio.inet.util.ssl.SSLContextTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.List;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Handles SSL/TLS secured FTP sessions and their security commands.
 */
public class TlsSessionHandler extends FtpCommandHandler implements CommandVisitor4, LicenseCheck, RequestEvent2.Handler, ParameterlessEventHandler, ExecRequest.Handler {

    protected static final String protBufSizeKey;
    protected static final String dataProtectionKey;
    protected static final Codec2[] securityBindings;

    /**
     * The key and chain are asserted non-null in the constructor. They are then passed unchanged
     * to SSLContextTools.create for every connection this handler wraps.
     */
    protected final PrivateKey privateKey;
    protected final Certificate[] certificates;
    protected final boolean shutdownSslOnClose;
    protected final boolean shutdownSslOnConnect;
    protected final boolean needClientAuth;
    protected final boolean requireClientAuth;
    protected final String[] enabledCipherSuites;

    public TlsSessionHandler(TlsConfig config) {
        super(config);

        privateKey = config.getPrivateKey();
        Assert.notNull(privateKey);

        certificates = config.getCertificates();
        Assert.notNull(certificates);

        shutdownSslOnClose = config.isShutdownSslOnClose();
        shutdownSslOnConnect = config.isShutdownSslOnConnect();

        needClientAuth = config.isNeedClientAuth();
        requireClientAuth = config.isRequireClientAuth();

        enabledCipherSuites = config.getEnabledCipherSuites();
        // At least one configured suite is required, because configureCipherSuites enables only
        // the overlap with what the socket supports. messages[4] is the assertion's message.
        Assert.greaterOrEqual(enabledCipherSuites.length, 1L, messages[4]);
    }

    /**
     * The connection is wrapped before the timeout and banner, so the banner is the first data
     * sent over the encrypted channel. A failed handshake falls into the Throwable branch, where
     * it is logged at INFO, answered with 421, and the session is closed.
     */
    public void handle(RequestEvent2 event) {

        Session session = event.getSession();
        try {
            checkPermission(session);

            session.setConnection(wrapWithSsl(session, session.getConnection(), false, needClientAuth, false));
            session.getConnection().setTimeout(timeoutMillis);

            sendBanner(session);
        } catch (ConfigEventHandler e) {
            reportError(session, 421, getMessage(session, messages[8]));
            session.close();
        } catch (ConnectionDeniedException e) {
            reportError(session, 421, getMessage(session, messages[7]));
            session.close();
        } catch (Throwable t) {
            logger.log(Level.INFO, messages[6], t);
            reportErrorCode(session, 421);
            session.close();
        } finally {
            event.setHandled();
        }
    }

    public void handle(ParameterlessEvent event) {

        Session session = event.getSession();
        Connection connection = session.getConnection();
        // Only an SSL control connection can be downgraded; a plain one gets 534.
        if (connection instanceof SSLSocketConnection) {
            // The 200 reply is written while the connection is still SSL. Only then does the
            // session switch to the plain connection from toSocketConnection. The SSL wrapper is
            // closed after the switch, with its shutdown flag taken from shutdownSslOnClose.
            reportErrorCode(session, 200);
            // continue the control connection without SSL
            SSLSocketConnection sslSocketConnection = (SSLSocketConnection) connection;
            sslSocketConnection.setShutdownSSL(shutdownSslOnClose);
            session.setConnection(sslSocketConnection.toSocketConnection());
            sslSocketConnection.close();
        } else {
            reportErrorCode(session, 534);
        }
        event.setHandled();
    }

    public void visit(IndexedCommand event) {

        Session session = event.getSession();
        int value = event.getIndex();
        // only a buffer size of 0 is stored
        if (value == 0) {
            session.setOption(protBufSizeKey, new Long(value));
            reportErrorCode(session, 200);
        } else {
            // A nonzero size is not stored, yet is still answered with 200, using messages[10] as
            // the text.
            reportError(session, 200, messages[10]);
        }
        event.setHandled();
    }

    /**
     * Sets or removes the messages[5] option, which openDataConnection checks before wrapping a
     * data connection in SSL. An argument matching neither branch gets 536.
     */
    public void onExecRequest(ExecRequest event) {

        Session session = event.getSession();
        String paramVal = event.getArgument();
        if ("".equalsIgnoreCase(paramVal)) {
            session.setOption(messages[5], Boolean.TRUE);
            reportErrorCode(session, 200);
        } else if ("".equalsIgnoreCase(paramVal)) {
            session.removeOption(messages[5]);
            reportErrorCode(session, 200);
        } else {
            reportErrorCode(session, 536);
        }
        event.setHandled();
    }

    /**
     * messages[2] sets the dataProtectionKey option and messages[3] removes it. Any other value
     * leaves it unchanged and only reports the current state: messages[1] when the option is
     * present, messages[0] otherwise. Every branch replies 200.
     */
    public void handle(StringParameter event) {

        Session session = event.getSession();
        String paramValue = event.getValue();

        if (messages[2].equalsIgnoreCase(paramValue)) {
            session.setOption(dataProtectionKey, Boolean.TRUE);
            reportError(session, 200, messages[1]);

        } else if (messages[3].equalsIgnoreCase(paramValue)) {
            session.removeOption(dataProtectionKey);
            reportError(session, 200, messages[0]);

        } else {
            reportError(session, 200
                    , (session.getOption(dataProtectionKey) != null) ? messages[1] : messages[0]);
        }
        event.setHandled();
    }

    protected void registerHandlers(Session session) {
        super.registerHandlers(session);
        addItems(session, securityBindings);
    }

    protected void bindSessionTypes(Session session) {
        super.bindSessionTypes(session);
        // Each of the four classes is loaded on first use and cached in its own static field, and
        // every binding maps its type to this handler.
        session.bind(cachedClassOne != null ?
                cachedClassOne : (cachedClassOne = loadClassByName(messages[14]))
                , this);
        session.bind(cachedClassTwo != null ? 
                cachedClassTwo : (cachedClassTwo = loadClassByName(messages[16]))
                , this);
        session.bind(cachedClassThree != null ?
                cachedClassThree : (cachedClassThree = loadClassByName(messages[13]))
                , this);
        session.bind(cachedClassFour != null ?
                cachedClassFour : (cachedClassFour = loadClassByName(messages[15]))
                , this);
    }

    /**
     * The caller must pass a SocketConnection, or the cast throws ClassCastException. clientMode
     * picks the side of the handshake. startHandshake runs before returning, so a failed
     * negotiation throws here instead of on the first read.
     */
    protected Connection wrapWithSsl(Session session, Connection connection, boolean clientMode, 
                                     boolean needAuth, boolean shutdownOnClose) throws IOException, HandleException {

        SocketConnection socketConnection = (SocketConnection) connection;
        SSLSocketConnection sslSocket = new SSLSocketConnection(socketConnection, createSocketFactory(session));
        sslSocket.setOwner(true);
        sslSocket.getSocket().setUseClientMode(clientMode);
        sslSocket.getSocket().setNeedClientAuth(needAuth);
        configureCipherSuites(sslSocket.getSocket());
        sslSocket.setShutdownSSL(shutdownOnClose);
        sslSocket.getSocket().startHandshake();
        return sslSocket;
    }

    /**
     * Enables only suites that are both supported by the socket and listed in the configuration.
     * For example, supported {A, B, C} and configured {B, D} enables just {B}.
     */
    protected void configureCipherSuites(SSLSocket socket) {

        String[] availableSuites = socket.getSupportedCipherSuites();
        List suitesList = new Intersection(new ObjectEqualityCriterion())
                .intersection(availableSuites, enabledCipherSuites);
        socket.setEnabledCipherSuites((String[]) suitesList.toArray(new String[suitesList.size()]));
    }

    /**
     * Dispatches a ConnectorRequest for a connector and sends 150, adding the port when the
     * connector is passive. It then opens and permission-checks the connection, optionally wraps
     * it, dispatches a LookupEvent for the transfer strategy, and stores the resulting DataSink
     * under messages[9]. Any throwable closes the opened connection and replies 425, and the
     * method then returns null, so callers must handle null.
     */
    protected DataSink openDataConnection(DataConnectionEvent event) {

        Session session = (Session) event.getContext();
        Connection dataConnection = null;
        try {
            ManagedConnector dataRequest = new ConnectorRequest(session).dispatch().getConnector();
            if (dataRequest.isPassive()) {
                reportError(session, 150, Integer.toString(dataRequest.getPort()));
            } else {
                reportErrorCode(session, 150);
            }
            dataConnection = dataRequest.openConnection();
            checkConnectionPermission(session, dataConnection, dataRequest.isPassive());
            if (session.getOption(messages[5]) != null) {
                // Client mode is used only when the dataProtectionKey option is set and the event
                // is not in server mode. Data connections take requireClientAuth and
                // shutdownSslOnConnect, unlike the control connection, which uses needClientAuth.
                dataConnection = wrapWithSsl(session, dataConnection,
                        (session.getOption(dataProtectionKey) != null) && !event.isServerMode(),
                        requireClientAuth, shutdownSslOnConnect);
            }
            TransferStrategy strategy = new LookupEvent(session).dispatch().getStrategy();
            DataSink sink = new DataSink(session, dataConnection, strategy);
            session.setOption(messages[9], sink);
            return sink;
        } catch (Throwable e) {
            if (dataConnection != null) {
                dataConnection.close();
            }
            reportErrorCode(session, 425);
        }
        return null;
    }

    /**
     * Before the parent closes the session, an SSL control connection is marked as owner and has
     * its SSL-shutdown flag cleared, whatever it was set to before.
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
     * The trusted certificates come from a TrustedCertificatesEvent dispatched on each call, so
     * every wrapped connection gets a new context built from them together with this handler's key
     * and chain. Any failure while building it becomes a RuntimeException whose message is
     * messages[11].
     */
    protected SSLSocketFactory createSocketFactory(Session session) throws HandleException {

        Certificate[] trustedCerts = new TrustedCertificatesEvent(session).dispatch().getCertificates();
        try {
            SSLContext context = SSLContextTools.create(messages[12]
                    , privateKey, certificates, trustedCerts, "");
            return context.getSocketFactory();
        } catch (Throwable t) {
            throw new RuntimeException(messages[11]);
        }
    }

    /**
     * A ClassNotFoundException becomes a NoClassDefFoundError that keeps the original as its
     * cause. rethrow lets any throwable escape undeclared.
     */
    static Class loadClassByName(String className) {

        try {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError().initCause(cnfe);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    static Class cachedClassOne;
    static Class cachedClassTwo;
    static Class cachedClassThree;
    static Class cachedClassFour;
    private static final String[] messages;
    static {
        // All 17 slots are filled before the array is published as messages. The indexes used
        // elsewhere in this class all fall within 0 to 16.
        String[] array = new String[17];

        dataProtectionKey = decodeChars(xorChars(""));
        protBufSizeKey = decodeChars(xorChars(""));
        array[0] = decodeChars(xorChars(""));
        array[1] = decodeChars(xorChars(""));
        array[2] = decodeChars(xorChars(""));
        array[3] = decodeChars(xorChars(""));
        array[4] = decodeChars(xorChars(""));
        array[5] = decodeChars(xorChars(""));
        array[6] = decodeChars(xorChars(""));
        array[7] = decodeChars(xorChars(""));
        array[8] = decodeChars(xorChars(""));
        array[9] = decodeChars(xorChars(""));
        array[10] = decodeChars(xorChars(""));
        array[11] = decodeChars(xorChars(""));
        array[12] = decodeChars(xorChars(""));
        array[13] = decodeChars(xorChars(""));
        array[14] = decodeChars(xorChars(""));
        array[15] = decodeChars(xorChars(""));
        array[16] = decodeChars(xorChars(""));
        messages = array;
    }

    static {
        // registerHandlers passes this same shared array of codec instances to every session.
        securityBindings = new Codec2[] {
            new EmptyMessageCodec5()
            , new IntMessageSerializer()
            , new HostnameFormat()
            , new TypeCodecB()};
    }

    /**
     * Only a one-character input gets an extra XOR on that single char; other inputs pass through
     * unchanged.
     */
    private static char[] xorChars(String text) {
        char[] textChars = text.toCharArray();
        if (textChars.length == 1) {
            textChars[0] ^= 70;
        }
        return textChars;
    }

    private static String decodeChars(char[] textChars) {
        char[] chars = textChars;
        for (int i = 0, length = chars.length; i < length; i++) {
            // Each char is XORed with a key chosen by its position modulo 5, a different key set
            // from TlsAuthHandler's. The result is interned.
            chars[i] ^= ((i % 5) != 0)
                ? ((i % 5) != 1)
                ? ((i % 5) != 2)
                ? ((i % 5) != 3)
                ? 70
                : 57
                : 24
                : 95
                : 62;
        }
        return new String(chars).intern();
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
