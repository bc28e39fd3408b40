/*
 * Holds the connection settings (timeouts, log level and stream, debug settings, transport mode,
 * preferred version) and turns them into sessions. openSession picks a secure or plain transport,
 * opens a connection through a SocketConnector, and builds the session class registered for a
 * protocol version through Session.create. With no preferred version set, it first tries the
 * version held in retryPolicy. If that attempt throws ByteRange, it reconnects once and builds the
 * session for the version the ByteRange carries. Sessions built by Session's constructors obtain
 * their logger from createLogger.
 */
package com.elrorio.inet.session;

import com.elrorio.util.Logger;

import com.elrorio.inet.ProtocolException;
import com.elrorio.inet.UnsignedInt;
import com.elrorio.inet.fs.SecurityProvider;
import com.elrorio.inet.fs.SecurityProviders;
import com.elrorio.inet.keys.AbstractService;
import com.elrorio.inet.serial.DebugSettings;
import com.elrorio.inet.serial.PlainTransport;
import com.elrorio.inet.serial.SecureTransport;
import com.elrorio.inet.serial.SocketConnector;
import com.elrorio.inet.serial.Transport;
import com.elrorio.inet.serial.TransportWrapper;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.Connector;
import com.elrorio.util.Assert;

import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens connections and creates sessions, using the session class registered
 * for the protocol version.
 */
public class SessionFactory {
    /**
     * Initial values for both timeouts; setReadTimeout and setWriteTimeout override them for later
     * openSession calls.
     */
    private static final int DEFAULT_READ_TIMEOUT = 32368;
    private static final int DEFAULT_WRITE_TIMEOUT = 32368;
    /**
     * Sentinel for preferredVersion meaning no fixed version, so openSession starts from
     * retryPolicy and may retry.
     */
    public static final int NO_VERSION = -1;
    /**
     * Version that openSession tries first when no preferred version is set; the static block sets
     * it.
     */
    private static final UnsignedInt retryPolicy;
    private DebugSettings debugSettings;
    private Logger.Level logLevel;
    private PrintStream logStream;
    private String host;
    private SecurityProvider securityProvider;
    private Map extraOptions;
    private int readTimeout;
    private int writeTimeout;
    /**
     * Maps UnsignedInt version keys to session classes. registerHandlerClass is not synchronized,
     * so the map's own lock guards it against concurrent lookups from openSession.
     */
    private final Map handlerClasses;
    private int preferredVersion;
    private boolean secure;

    public SessionFactory() {
        debugSettings = new DebugSettings();
        logLevel = Logger.Level.OFF;
        logStream = System.out;
        host = "";
        securityProvider = SecurityProviders.getDefault();
        extraOptions = new HashMap();
        readTimeout = DEFAULT_READ_TIMEOUT;
        writeTimeout = DEFAULT_WRITE_TIMEOUT;
        handlerClasses = Collections.synchronizedMap(new HashMap());
        preferredVersion = NO_VERSION;
        secure = true;

        // Versions 0 to 4 each get a default session class, loaded by name when its static cache
        // field is null and then stored there.
        registerHandlerClass(0, version0SessionClass == null ? (version0SessionClass = loadClass(STRINGS[2])) : version0SessionClass);
        registerHandlerClass(1, version1SessionClass == null ? (version1SessionClass = loadClass(STRINGS[4])) : version1SessionClass);
        registerHandlerClass(2, version2SessionClass == null ? (version2SessionClass = loadClass(STRINGS[3])) : version2SessionClass);
        registerHandlerClass(3, version3SessionClass == null ? (version3SessionClass = loadClass(STRINGS[1])) : version3SessionClass);
        registerHandlerClass(4, version4SessionClass == null ? (version4SessionClass = loadClass(STRINGS[5])) : version4SessionClass);
    }

    public Logger.Level getLogLevel() {
        return logLevel;
    }

    /**
     * Updates both the debug settings and the field that createLogger reads, so connector and
     * session logging use the same level.
     */
    public void setLogLevel(Logger.Level level) {
        debugSettings.setLogLevel(level);
        logLevel = level;
    }

    public PrintStream getLogStream() {
        return logStream;
    }

    public void setLogStream(PrintStream stream) {
        debugSettings.setLogStream(stream);
        logStream = stream;
    }

    public SessionLogger createLogger() {
        return new SessionLogger(logLevel, logStream);
    }

    public DebugSettings getDebugSettings() {
        return debugSettings;
    }

    public void setDebugSettings(DebugSettings debugSettings) {
        Assert.notNull(debugSettings);
        this.debugSettings = debugSettings;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Assert.notNull(host);
        this.host = host;
    }

    public SecurityProvider getSecurityProvider() {
        return securityProvider;
    }

    public void setSecurityProvider(SecurityProvider securityProvider) {
        this.securityProvider = securityProvider;
    }

    public Map getExtraOptions() {
        // Returns a copy, so callers cannot change the stored options; setExtraOptions also stores
        // a copy.
        return new HashMap(extraOptions);
    }

    public void setExtraOptions(Map options) {
        Assert.notNull(options);
        extraOptions = new HashMap(options);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public void registerHandlerClass(int type, Class handlerClass) {
        Assert.notNull(handlerClass);
        // Versions are stored as UnsignedInt keys; hasHandlerClass, unregisterHandlerClass and
        // createSession wrap the int the same way.
        handlerClasses.put(new UnsignedInt(type), handlerClass);
    }

    public void unregisterHandlerClass(int type) {
        handlerClasses.remove(new UnsignedInt(type));
    }

    public boolean hasHandlerClass(int type) {
        return handlerClasses.containsKey(new UnsignedInt(type));
    }

    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public synchronized Session openSession(ConnectionParameters parameters, AbstractService service)
            throws ErrorBase {
        Connection connection = null;

        // When secure is set, SecureTransport is used, otherwise PlainTransport; both are built
        // with the current timeouts.
        Transport transport = secure ?
                (Transport) new SecureTransport(readTimeout, writeTimeout)
                : (Transport) new PlainTransport(readTimeout, writeTimeout);

        Connector connector = new SocketConnector(debugSettings, parameters, service, new TransportWrapper(transport, STRINGS[0]));

        try {
            connection = connector.openConnection();

            // A preferred version is used as it is, with no retry, so a version mismatch fails the
            // whole call.
            if (preferredVersion != NO_VERSION) {
                return createSession(preferredVersion, connection);
            } else try {
                // Example: the first attempt uses 3 from retryPolicy; if checkVersion rejects it,
                // a ByteRange is thrown and the retry runs createSession with byteRange.getEnd().
                return createSession(retryPolicy.intValue(), connection);
            } catch (ByteRange byteRange) {
                connection.close();
                // A fresh connection is needed because the failed attempt has already closed the
                // first one.
                connection = connector.openConnection();
                return createSession(byteRange.getEnd(), connection);
            }
        } catch (ProtocolException auth) {
            // A ProtocolException becomes a NameValuePair built from the host and the service
            // port; the connection is closed first if it was opened.
            if (connection != null) connection.close();
            throw new NameValuePair(parameters.getHost(), service.getPort());

        } catch (Exception exception) {
            if (connection != null) connection.close();
            // Same unwrapping as in Session.create: an ErrorBase contributes its original
            // exception as the cause. A ByteRange reaching this point is wrapped as well.
            Exception original = exception instanceof ErrorBase ? ((ErrorBase) exception).getOriginal() : exception;
            throw new ErrorBase(exception.getMessage(), original);
        }
    }

    private Session createSession(int version, Connection connection)
            throws ErrorBase {
        // A version with no registered class gives null here, and Session.create then fails and
        // closes the connection.
        final Class clazz = (Class) handlerClasses.get(new UnsignedInt(version));
        return Session.create(clazz, connection, this);
    }

    public int getPreferredVersion() {
        return preferredVersion;
    }

    public void setPreferredVersion(int preferredVersion) {
        // Only registered versions or NO_VERSION are accepted; the assertion message is STRINGS[6]
        // followed by the version number.
        if (preferredVersion != NO_VERSION)
            Assert.isTrue(hasHandlerClass(preferredVersion), (new StringBuffer()).append(STRINGS[6]).append(preferredVersion).toString());
        this.preferredVersion = preferredVersion;
    }

    static Class version0SessionClass;
    static Class version1SessionClass;
    static Class version2SessionClass;
    static Class version3SessionClass;
    static Class version4SessionClass;
    private static final String[] STRINGS;

    /**
     * Rethrows ClassNotFoundException as an unchecked NoClassDefFoundError with the original as
     * the cause, so it can run during construction without a throws clause.
     */
    static Class loadClass(String s) {
        Class loaded;
        try {
            loaded = Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return loaded;
    }

    // decoding of the obfuscated string constants

    private static char[] toScrambledChars(String s) {
        // A single-character input is XORed with 98 first; inputs of other lengths pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 98;
        }
        return chars;
    }

    private static String unscramble(char[] array) {
        for (int x = 0, n = array.length; x < n; ++x) {
            // The key depends on the index modulo 5, cycling over five values along the string.
            array[x] ^= (char) (x % 5 == 0 ? 18 : x % 5 == 1 ? 5 : x % 5 == 2 ? 69 : x % 5 == 3 ? 13 :
                    98);
        }
        return new String(array).intern();
    }

    static {
        // Sets 3 as the version that openSession tries first when no preferred version is set.
        retryPolicy = new UnsignedInt(3L);
        STRINGS = new String[7];
        STRINGS[0] = unscramble(toScrambledChars(""));
        STRINGS[1] = unscramble(toScrambledChars(""));
        STRINGS[2] = unscramble(toScrambledChars(""));
        STRINGS[3] = unscramble(toScrambledChars(""));
        STRINGS[4] = unscramble(toScrambledChars(""));
        STRINGS[5] = unscramble(toScrambledChars(""));
        STRINGS[6] = unscramble(toScrambledChars(""));
    }
}
