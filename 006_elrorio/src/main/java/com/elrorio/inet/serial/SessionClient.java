/*
 * Builds a client that connects with stored settings, sets up the remote end and streams data over
 * one channel. Constructors chain down to one that checks its arguments, runs a license check and
 * stores a settings object and a session factory. connect opens the connection, opens a channel,
 * sends a terminal request carrying an encoded header, flushes, tells listeners and, if auto-read
 * is on, starts a daemon reader thread. The channel field is the shared connection state:
 * isConnected reads it, and the stream, command, send and flush methods require it through
 * ensureConnected.
 */
package com.elrorio.inet.serial;

import com.elrorio.inet.TerminalSize;
import com.elrorio.inet.keys.HttpProxyConfig;
import com.elrorio.inet.keys.KeyConnectionSettings;
import com.elrorio.inet.keys.ProxyConfig;
import com.elrorio.inet.keys.ProxySettings;
import com.elrorio.util.LicenseCheck;

import com.elrorio.inet.session.SessionFactory;

import com.elrorio.inet.ChannelSession;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.keys.SftpConnectionSettings;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SessionClient {
    /**
     * Public integer codes, each equal to the number in its name.
     */
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_20 = 20;
    public static final int CODE_21 = 21;
    public static final int CODE_30 = 30;
    public static final int CODE_31 = 31;
    public static final int CODE_50 = 50;
    public static final int CODE_51 = 51;
    public static final int CODE_52 = 52;
    public static final int CODE_53 = 53;
    public static final int CODE_60 = 60;
    public static final int CODE_80 = 80;
    public static final int CODE_81 = 81;
    public static final int CODE_82 = 82;
    public static final int CODE_90 = 90;
    public static final int CODE_91 = 91;
    public static final int CODE_92 = 92;
    public static final int CODE_93 = 93;
    public static final int CODE_94 = 94;
    public static final int CODE_95 = 95;
    public static final int CODE_96 = 96;
    public static final int CODE_97 = 97;
    public static final int CODE_98 = 98;
    public static final int CODE_99 = 99;
    public static final int CODE_100 = 100;
    /**
     * Public levels 1 through 15, each equal to the number in its name.
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;
    public static final int LEVEL_8 = 8;
    public static final int LEVEL_9 = 9;
    public static final int LEVEL_10 = 10;
    public static final int LEVEL_11 = 11;
    public static final int LEVEL_12 = 12;
    public static final int LEVEL_13 = 13;
    public static final int LEVEL_14 = 14;
    public static final int LEVEL_15 = 15;

    /**
     * Each string constant is built at class load by passing its literal through toXorChars and
     * then fromXorChars; the result is interned, so equal results share one instance.
     */
    public static final String TEXT_5 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_19 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_42 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_33 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_14 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_4 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_10 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_49 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_46 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_41 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_34 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_36 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_43 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_21 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_20 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_52 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_8 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_27 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_15 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_51 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_2 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_12 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_40 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_18 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_47 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_38 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_56 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_54 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_6 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_16 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_7 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_13 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_30 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_44 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_1 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_22 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_32 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_26 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_37 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_29 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_57 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_55 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_45 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_25 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_31 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_3 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_9 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_50 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_24 = fromXorChars(toXorChars("" +
            ""));

    /**
     * Port filled in by the host, username and password constructor, and so by the two-argument
     * one that chains through it.
     */
    private static final int DEFAULT_PORT = 22;
    /**
     * Timeout forced onto the settings by the constructor taking host, port, credentials and a
     * factory, and so by every host-based constructor; the settings-object constructors keep
     * whatever timeout the settings carry.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * connect hands these to openChannel as the receive window then the send window, so 65535 goes
     * first and 32768 second.
     */
    private static final int WINDOW_MAX = 65535;
    private static final int WINDOW_DEFAULT = 32768;
    /**
     * Start value of remoteDirectory, which connect passes as the first argument of sendData.
     */
    public static final String DEFAULT_DIRECTORY = fromXorChars(toXorChars("" +
            ""));
    /**
     * Start value of defaultPort; connect passes it as the baud-rate argument of sendData, where
     * it must be above zero, and 80 passes.
     */
    private static final int DEFAULT_HTTP_PORT = 80;
    /**
     * Start value of columns, which connect passes as the flow-control argument of sendData, where
     * it must also be above zero.
     */
    private static final int DEFAULT_COLUMNS = 24;
    /**
     * Width and height go into every TerminalSize that sendData builds, giving 640 by 480.
     */
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    public static final String TEXT_11 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_48 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_35 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_53 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_23 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_39 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_28 = fromXorChars(toXorChars("" +
            ""));
    public static final String TEXT_17 = fromXorChars(toXorChars("" +
            ""));
    /**
     * Five messages picked by index: 0 and 1 prefix the failing value in sendData's checks, 2 is
     * the not-connected error, 3 names the reader thread and 4 is the error for changing the debug
     * stream while connected.
     */
    private static final String[] messages = new String[]{
            fromXorChars(toXorChars("" +
                    "")),
            fromXorChars(toXorChars("" +
                    "")),
            fromXorChars(toXorChars("" +
                    "")),
            fromXorChars(toXorChars("" +
                    "")),
            fromXorChars(toXorChars("" +
                    "")),
    };    private final Vector listeners;
    /**
     * Starts as a logger that is off and writes to standard output; setDebugStream replaces it
     * with the factory's logger.
     */
    private Logger logger;
    private SftpConnectionSettings connection;
    private SessionFactory factory;
    private ConnectionManager session;
    /**
     * A non-null channel that is not closed means connected; disconnect sets it back to null.
     */
    private ChannelSession channel;
    private int receiveWindow;
    private int sendWindow;
    private String remoteDirectory;
    private int defaultPort;
    private int columns;
    private int width;
    private int height;
    /**
     * autoRead decides in startReader whether a reader thread starts; binaryMode is read only when
     * buildHeader runs inside connect, so it must be set before connecting to take effect.
     */
    private boolean autoRead;
    private boolean binaryMode;

    /**
     * Free text held for callers, read through getComment or the package-level commentOf.
     */
    private String comment;

    /**
     * Every field gets its default before the checks run, so the settings and factory are assigned
     * only after both argument checks and the license check have passed.
     */
    public SessionClient(SftpConnectionSettings connection, SessionFactory factory) {
        this.listeners = new Vector();
        this.logger = new Logger(Logger.Level.OFF, System.out);
        this.connection = null;
        this.factory = null;
        this.session = null;
        this.channel = null;
        this.receiveWindow = WINDOW_MAX;
        this.sendWindow = WINDOW_DEFAULT;
        this.remoteDirectory = DEFAULT_DIRECTORY;
        this.defaultPort = DEFAULT_HTTP_PORT;
        this.columns = DEFAULT_COLUMNS;
        this.width = DEFAULT_WIDTH;
        this.height = DEFAULT_HEIGHT;
        this.autoRead = true;
        this.binaryMode = false;
        this.comment = null;

        Assert.notNull(connection);
        Assert.notNull(factory);

        // refuse to create the client when the check fails
        LicenseCheck licenseCheck = new LicenseCheck();
        if (!licenseCheck.isValid()) {
            throw new RuntimeException(licenseCheck.getMessage());
        }

        // Stores a new settings object built from the argument rather than the caller's instance,
        // and the timeout and buffer-size setters act on that object.
        this.connection = new SftpConnectionSettings(connection);
        this.factory = factory;
    }

    /**
     * Uses a fresh factory, then moves the proxy configuration from the settings into that
     * factory's configuration, which is where getProxySettings reads it.
     */
    public SessionClient(SftpConnectionSettings connection) {
        this(connection, new SessionFactory());
        this.factory.getConfiguration().setProxyConfig(connection.getProxyConfig());
    }

    /**
     * After the main constructor builds settings from the four values, the timeout is set to 30000
     * ms on them.
     */
    public SessionClient(String host, int port, String username, String password, SessionFactory sessionFactory) {
        this(new SftpConnectionSettings(host, port, username, password), sessionFactory);
        this.connection.setTimeout(TIMEOUT_MS);
    }

    public SessionClient(String host, int port, String username, String password) {
        this(host, port, username, password, new SessionFactory());
    }

    public SessionClient(String host, int port, String username) {
        this(host, port, username, "");
    }

    /**
     * Example: new SessionClient(h, u) goes to (h, u, ""), then (h, 22, u, ""), then adds a fresh
     * factory and finally sets the 30000 ms timeout.
     */
    public SessionClient(String host, String username, String password) {
        this(host, DEFAULT_PORT, username, password);
    }

    public SessionClient(String host, String username) {
        this(host, username, "");
    }

    public String getHost() {
        return this.connection.getHost();
    }

    public int getPort() {
        return this.connection.getPort();
    }

    public boolean isAutoRead() {
        return this.autoRead;
    }

    public void setAutoRead(boolean autoRead) {
        this.autoRead = autoRead;
    }

    /**
     * Add and remove lock the vector so they cannot interleave with copyListeners; adding the same
     * listener twice keeps both entries, and remove takes out the first one.
     */
    public void addListener(SessionListener listener) {
        synchronized (this.listeners) {
            this.listeners.addElement(listener);
        }
    }

    public void removeListener(SessionListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Sets one level on both the factory and this client's logger: FINE when on, OFF when off.
     */
    public synchronized void setDebug(boolean debug) {
        Logger.Level level = debug ? Logger.Level.FINE : Logger.Level.OFF;
        this.factory.setLogLevel(level);
        this.logger.setLevel(level);
    }

    /**
     * Reads only this client's logger, so any level other than OFF counts as debugging.
     */
    public synchronized boolean isDebug() {
        return this.logger.getLevel() != Logger.Level.OFF;
    }

    public synchronized PrintStream getDebugStream() {
        return this.logger.getStream();
    }

    /**
     * Refused while connected; otherwise the current logger is closed, the factory is given the
     * new stream and the factory's logger becomes this client's.
     */
    public synchronized void setDebugStream(PrintStream debugStream) {
        if (isConnected()) {
            throw new IllegalStateException(messages[4]);
        }
        this.logger.close();
        this.factory.setLogStream(debugStream);
        this.logger = this.factory.getLogger();
    }

    public void setRemoteDirectory(String remoteDirectory) {
        Assert.notNull(remoteDirectory);
        this.remoteDirectory = remoteDirectory;
    }

    public boolean isBinaryMode() {
        return this.binaryMode;
    }

    public void setBinaryMode(boolean binaryMode) {
        this.binaryMode = binaryMode;
    }

    public int getTimeout() {
        return this.connection.getTimeout();
    }

    public void setTimeout(int timeout) {
        this.connection.setTimeout(timeout);
    }

    public int getBufferSize() {
        return this.connection.getBufferSize();
    }

    public void setBufferSize(int bufferSize) {
        this.connection.setBufferSize(bufferSize);
    }

    /**
     * Returns settings only when the factory's proxy configuration is an HTTP one; any other kind,
     * or none, gives null.
     */
    public ProxySettings getProxySettings() {
        ProxyConfig config = factory.getConfiguration().getProxyConfig();
        return (config instanceof HttpProxyConfig) ? ((HttpProxyConfig) config).getProxySettings() : null;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    /**
     * False before connect and after disconnect, since the channel is null then, and false while a
     * channel reports itself closed.
     */
    public synchronized boolean isConnected() {
        return this.channel != null && !this.channel.isClosed();
    }

    /**
     * Steps run in this order because each needs the one before: the connection supplies the
     * channel, and sendData, flush and startReader all require the open channel. A CodecException
     * from the terminal request and any flush exception are dropped, so connect still fires
     * connected and starts the reader when they fail. Any other exception, including a failure to
     * open the connection or channel, comes out as a CodecException with the original as its
     * cause.
     */
    public synchronized void connect() throws CodecException {
        try {
            ConnectionParameters params = this.connection.getConnectionParameters();
            KeyConnectionSettings keySettings = this.connection.getKeyConnectionSettings();
            this.session = this.factory.openConnection(params, keySettings);
            this.channel = this.session.openChannel(this.receiveWindow, this.sendWindow);
            try {
                // The terminal request gets remoteDirectory, then 80 as baud rate and 24 as flow
                // control, plus the encoded header bytes.
                this.sendData(this.remoteDirectory, this.defaultPort, this.columns, this.buildHeader());
            } catch (CodecException e) {
            }

            try {
                this.flush();
            } catch (Exception e) {
            }
            this.fireConnected();
            this.startReader();
        } catch (Exception e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    /**
     * Waits one second before closing, closes the channel only if still open, closes the
     * connection, then clears both fields so isConnected turns false before listeners hear of it.
     */
    public synchronized void disconnect() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        if (this.isConnected()) {
            this.channel.close();
        }

        this.session.close();
        this.channel = null;
        this.session = null;
        this.fireDisconnected();
    }

    /**
     * Both stream getters throw IllegalStateException with messages[2] when not connected rather
     * than returning null.
     */
    public synchronized InputStream getInputStream() {
        this.ensureConnected();
        return this.channel.getInputStream();
    }

    public synchronized OutputStream getOutputStream() {
        this.ensureConnected();
        return this.channel.getOutputStream();
    }

    /**
     * The command must be non-null and the client connected; channel failures come back as
     * CodecException with the same message.
     */
    public synchronized void sendCommand(String command) throws CodecException {
        Assert.notNull(command);
        this.ensureConnected();

        try {
            this.channel.executeCommand(command);
        } catch (Exception e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    /**
     * Packs the four values into a TerminalSize in the given order, the same positions that
     * sendData fills with baud rate, flow control, width and height; any exception comes back as
     * CodecException.
     */
    public synchronized void configureWindow(int sendWindow, int receiveWindow, int packetSize, int maxSize) throws CodecException {
        try {
            this.channel.resize(new TerminalSize(sendWindow, receiveWindow, packetSize, maxSize));
        } catch (Exception e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    /**
     * Runs inside connect after the channel is open, since getInputStream throws otherwise. The
     * thread is a daemon, so it does not keep the JVM running once other threads end; with
     * autoRead off the caller must read the input stream itself.
     */
    protected void startReader() {
        if (this.autoRead) {
            Thread thread = new Thread(new InputReader(this, this.getInputStream()));
            thread.setName(messages[3]);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Lets subclasses log through the current logger, whose level setDebug controls.
     */
    protected void logFine(String message) {
        this.logger.fine(message);
    }

    /**
     * Encodes a single binary-mode field from the current binaryMode with an encoder holding one
     * default field writer; the bytes become the configuration argument of the terminal request in
     * connect. The local list shadows the messages array.
     */
    private byte[] buildHeader() {
        FieldWriter versionExchange = new DefaultFieldWriter();
        HeaderEncoder codec = new HeaderEncoder(new FieldWriter[]{versionExchange});
        List messages = new ArrayList();
        messages.add(new BinaryModeField(this.binaryMode));
        return codec.encode((HeaderField[]) ((HeaderField[]) messages.toArray(new HeaderField[messages
                .size()])));
    }

    /**
     * Shared guard for the methods that need the open channel; it throws IllegalStateException
     * instead of returning, so those methods do not reach a null channel.
     */
    protected void ensureConnected() {
        if (!this.isConnected()) {
            throw new IllegalStateException(messages[2]);
        }
    }

    /**
     * The argument checks come before the connection guard: a null port name, or a baud rate or
     * flow control of zero or less, fails first with the value appended to messages[1] or
     * messages[0]. Example: baud rate 0 fails with messages[1] followed by 0. From connect the
     * terminal size becomes 80, 24, 640, 480.
     */
    protected synchronized void sendData(String serialPort, int baudRate,
                                         int flowControl, byte[] configuration)
            throws CodecException {
        Assert.notNull(serialPort);
        Assert.greater(baudRate, 0L, messages[1] + baudRate);
        Assert.greater(flowControl, 0L, messages[0] + flowControl);
        this.ensureConnected();
        TerminalSize terminalSize = new TerminalSize(baudRate,
                flowControl, this.width, this.height);

        try {
            this.channel.requestTerminal(serialPort, terminalSize, configuration);
        } catch (Exception e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    /**
     * Flushes the channel and returns any failure as CodecException, which connect ignores.
     */
    protected synchronized void flush() throws CodecException {
        this.ensureConnected();

        try {
            this.channel.flush();
        } catch (Exception e) {
            throw new CodecException(e.getMessage(), e);
        }
    }

    /**
     * Each fire method copies the listener list under its lock and calls listeners outside it, so
     * a listener may add or remove listeners during a callback without changing the current round.
     * A listener that throws ends the loop, and the listeners after it are not called.
     */
    protected void fireConnected() {
        List localListeners = this.copyListeners();
        SessionListener listener;
        StatusEvent2 event = new StatusEvent2(this,
                this.getHost(), this.getPort());
        for (int i = 0; i < localListeners.size(); ++i) {
            listener = (SessionListener) localListeners.get(i);
            listener.connected(event);
        }
    }

    /**
     * Builds its event from getHost and getPort, which read the settings and still work after
     * disconnect has cleared the channel and connection.
     */
    protected void fireDisconnected() {
        List localListeners = this.copyListeners();
        SessionListener listener;
        ProgressEvent event = new ProgressEvent(this,
                this.getHost(), this.getPort());
        for (int i = 0; i < localListeners.size(); ++i) {
            listener = (SessionListener) localListeners.get(i);
            listener.disconnected(event);
        }
    }

    /**
     * Wraps one text message in an event and hands it to each listener in registration order.
     */
    protected void fireMessage(String message) {
        List localListeners = this.copyListeners();
        SessionListener listener;
        MessageEvent event = new MessageEvent(this, message);
        for (int i = 0; i < localListeners.size(); ++i) {
            listener = (SessionListener) localListeners.get(i);
            listener.messageReceived(event);
        }
    }

    /**
     * Returns a new list, so callers iterate a snapshot that later add or remove calls do not
     * touch.
     */
    protected List copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList(this.listeners);
        }
    }

    /**
     * Reads the comment of any client without its getter; visible only inside this package.
     */
    static String commentOf(SessionClient sc) {
        return sc.comment;
    }

    // first step of decoding the stored string constants
    private static char[] toXorChars(String signature) {
        // Only a one-char input is changed here, by xor with 0x5c; other inputs keep their chars.
        // The array comes from toCharArray, so the second step may change it in place.
        char[] chars = signature.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    // second step: xor each char with a key that repeats every five positions
    private static String fromXorChars(char[] chars) {
        // Example: positions 0, 5 and 10 share the first value and position 7 uses the third; a
        // one-char input ends xored with both 0x5c and 0x64.
        int i = 0;
        for (int length = chars.length; i < length; i++) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 0x64;
                    break;
                case 1:
                    c ^= 0x42;
                    break;
                case 2:
                    c ^= 0xe;
                    break;
                case 3:
                    c ^= 0x37;
                    break;
                default:
                    c ^= 0x5c;
            }
            chars[i] = c;
        }
        return new String(chars).intern();
    }
}
