package com.elrorio.inet.messages;

import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.client.Message;
import com.elrorio.inet.mft.audit.logging.TransferQuotaListener;
import com.elrorio.inet.mft.common.ServiceFailure;

import com.elrorio.inet.ChannelRequestSender;
import com.elrorio.inet.ConnectionManager;
import com.elrorio.inet.TerminalDimension;
import com.elrorio.inet.connection.ClientParameters;
import com.elrorio.inet.connection.ConnectionBinding;
import com.elrorio.inet.connection.FirewallInfo;
import com.elrorio.inet.connection.ProxyBinding;
import com.elrorio.inet.connection.ProxyParameters;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.Validation;
import com.elrorio.util.event.Event;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Represents a client-side interface to a secure server.
 *
 * <p><b>Event Handling -</b> To receive notification events (<b>DisconnectedEvent</b> or <b>RequestEvent</b>) from
 * <b>SecureClient</b>s, you create an object that implements the <b>SecureClientListener</b> interface. Call one of
 * the following methods to register <b>SecureClientListener</b> to receive events.</h5>
 *
 * <ul>
 * <li><b>void addListener(SecureClientListener l)</b> </li>
 * </ul>
 *
 * You can remove the listener from its list with one of the following methods.</h5>
 *
 * <ul>
 * <li><b>void removeListener(SecureClientListener l)</b> </li>
 * </ul>
 *
 * Events are delivered to listeners through one of the following callback methods in these interfaces.</h5>
 *
 * <ul>
 * <li><b>void connected(ConnectedEvent e)</b> </li>
 * <li><b>void disconnected(DisconnectedEvent e)</b> Called when a client's connection is severed.</li>
 * <li><b>void message(RequestEvent e)</b> Called when a message is sent to notify a client of some change in state.</li>
 * </ul>
 *
 * @see RequestEvent
 * @see SecureClientListener
 */
public class SecureClient {
    private static final int DEFAULT_PORT = 22;

    private static final int CONNECT_TIMEOUT = 30000;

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

    public static final String TEXT_56 = xorDecode(toKeyChars(""));

    public static final String TEXT_16 = xorDecode(toKeyChars(""));

    public static final String TEXT_4 = xorDecode(toKeyChars(""));

    public static final String TEXT_19 = xorDecode(toKeyChars(""));

    public static final String TEXT_9 = xorDecode(toKeyChars(""));

    public static final String TEXT_34 = xorDecode(toKeyChars(""));

    public static final String TEXT_35 = xorDecode(toKeyChars(""));

    public static final String TEXT_18 = xorDecode(toKeyChars(""));

    public static final String TEXT_36 = xorDecode(toKeyChars(""));

    public static final String TEXT_17 = xorDecode(toKeyChars(""));

    public static final String TEXT_45 = xorDecode(toKeyChars(""));

    public static final String TEXT_33 = xorDecode(toKeyChars(""));

    public static final String TEXT_41 = xorDecode(toKeyChars(""));

    public static final String TEXT_14 = xorDecode(toKeyChars(""));

    public static final String TEXT_26 = xorDecode(toKeyChars(""));

    public static final String TEXT_25 = xorDecode(toKeyChars(""));

    public static final String TEXT_1 = xorDecode(toKeyChars(""));

    public static final String TEXT_8 = xorDecode(toKeyChars(""));

    public static final String TEXT_21 = xorDecode(toKeyChars(""));

    public static final String TEXT_13 = xorDecode(toKeyChars(""));

    public static final String TEXT_29 = xorDecode(toKeyChars(""));

    public static final String TEXT_57 = xorDecode(toKeyChars(""));

    public static final String TEXT_39 = xorDecode(toKeyChars(""));

    public static final String TEXT_50 = xorDecode(toKeyChars(""));

    public static final String TEXT_30 = xorDecode(toKeyChars(""));

    public static final String TEXT_31 = xorDecode(toKeyChars(""));

    public static final String TEXT_6 = xorDecode(toKeyChars(""));

    public static final String TEXT_10 = xorDecode(toKeyChars(""));

    public static final String TEXT_23 = xorDecode(toKeyChars(""));

    public static final String TEXT_5 = xorDecode(toKeyChars(""));

    public static final String TEXT_15 = xorDecode(toKeyChars(""));

    public static final String TEXT_12 = xorDecode(toKeyChars(""));

    public static final String TEXT_27 = xorDecode(toKeyChars(""));

    public static final String TEXT_24 = xorDecode(toKeyChars(""));

    public static final String TEXT_44 = xorDecode(toKeyChars(""));

    public static final String TEXT_32 = xorDecode(toKeyChars(""));

    public static final String TEXT_40 = xorDecode(toKeyChars(""));

    public static final String TEXT_49 = xorDecode(toKeyChars(""));

    public static final String TEXT_2 = xorDecode(toKeyChars(""));

    public static final String TEXT_54 = xorDecode(toKeyChars(""));

    public static final String TEXT_52 = xorDecode(toKeyChars(""));

    public static final String TEXT_20 = xorDecode(toKeyChars(""));

    public static final String TEXT_51 = xorDecode(toKeyChars(""));

    public static final String TEXT_55 = xorDecode(toKeyChars(""));

    public static final String TEXT_47 = xorDecode(toKeyChars(""));

    public static final String TEXT_11 = xorDecode(toKeyChars(""));

    public static final String TEXT_7 = xorDecode(toKeyChars(""));

    public static final String TEXT_3 = xorDecode(toKeyChars(""));

    public static final String TEXT_48 = xorDecode(toKeyChars(""));

    public static final String TEXT_42 = xorDecode(toKeyChars(""));

    public static final String TEXT_28 = xorDecode(toKeyChars(""));

    public static final String TEXT_43 = xorDecode(toKeyChars(""));

    public static final String TEXT_37 = xorDecode(toKeyChars(""));

    public static final String TEXT_53 = xorDecode(toKeyChars(""));

    public static final String TEXT_46 = xorDecode(toKeyChars(""));

    public static final String TEXT_38 = xorDecode(toKeyChars(""));

    public static final String TEXT_22 = xorDecode(toKeyChars(""));

    public static final int CODE_60 = 60;

    private static final int DEFAULT_PTY_COLUMNS = 80;

    private static final int DEFAULT_PTY_ROWS = 24;

    private static final int DEFAULT_PTY_WIDTH = 640;

    private static final int DEFAULT_PTY_HEIGHT = 480;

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

    public static final int TYPE_1 = 1;

    public static final int TYPE_2 = 2;

    private static final int MAX_WINDOW_SIZE = 0xffff;

    public static final String DEFAULT_TERMINAL_TYPE = xorDecode(toKeyChars(""));

    private static final int DEFAULT_PACKET_SIZE = 0x8000;

    public static final int TYPE_3 = 3;

    public static final int TYPE_4 = 4;

    public static final int TYPE_5 = 5;

    public static final int TYPE_6 = 6;

    public static final int TYPE_7 = 7;

    public static final int TYPE_8 = 8;

    public static final int TYPE_9 = 9;

    public static final int TYPE_10 = 10;

    public static final int TYPE_11 = 11;

    public static final int TYPE_12 = 12;

    public static final int TYPE_13 = 13;

    public static final int TYPE_14 = 14;

    public static final int TYPE_15 = 15;

    private final Vector listeners = new Vector();

    private Logger logger = new Logger(Logger.Level.OFF, System.out);

    private ClientParameters connectionParameters = null;

    private TransferQuotaListener factory = null;

    private ConnectionManager connection = null;

    private ChannelRequestSender session = null;

    private int windowSize = MAX_WINDOW_SIZE;

    private int packetSize = DEFAULT_PACKET_SIZE;

    private String terminalType = DEFAULT_TERMINAL_TYPE;

    private int terminalColumns = DEFAULT_PTY_COLUMNS;

    private int terminalRows = DEFAULT_PTY_ROWS;

    private int pixelWidth = DEFAULT_PTY_WIDTH;

    private int pixelHeight = DEFAULT_PTY_HEIGHT;

    private boolean autoRead = true;

    private boolean compression = false;

    private String remoteUser = null;

    /**
     * Creates a client.
     *
     * @param params Parameters used when connecting to a server.
     * @param listener Factory used to establish connections.
     */
    public SecureClient(ClientParameters params, TransferQuotaListener listener) {
        int counter = ControlState.counter;
        Assert.notNull(params);
        Assert.notNull(listener);

        Validation validation = new Validation();

        if (!validation.isValid()) {
            throw new RuntimeException(validation.getMessage());
        }

        connectionParameters = new ClientParameters(params);
        factory = listener;

        if (Event.active) {
            counter++;
            ControlState.counter = counter;
        }
    }

    /**
     * Creates a client.
     *
     * @param params Parameters used when connecting to a server.
     */
    public SecureClient(ClientParameters params) {
        this(params, new TransferQuotaListener());
        factory.getSettings().setBinding(params.getBinding());
    }

    /**
     * Creates a client with the default connection factory.
     *
     * @param host Host name or IP address of the server to connect to.
     * @param port Port number the server is listening on.
     * @param user The name the authentication key is associated with.
     * @param passphrase The user's key.
     * @param listener Factory used to establish connections.
     */
    public SecureClient(String host, int port, String user, String passphrase, TransferQuotaListener listener) {
        this(new ClientParameters(host, port, user, passphrase), listener);
        connectionParameters.setSocketTimeout(CONNECT_TIMEOUT);
    }

    /**
     * Creates a client with the default connection factory.
     *
     * @param host Host name or IP address of the server to connect to.
     * @param port Port number the server is listening on.
     * @param user The name the authentication key is associated with.
     * @param passphrase The user's key.
     */
    public SecureClient(String host, int port, String user, String passphrase) {
        this(host, port, user, passphrase, new TransferQuotaListener());
    }

    /**
     * Creates a client with the default connection factory.
     *
     * @param host Host name or IP address of the server to connect to.
     * @param port Port number the server is listening on.
     * @param user The name the authentication key is associated with.
     */
    public SecureClient(String host, int port, String user) {
        this(host, port, user, "");
    }

    /**
     * Creates a client with the default connection factory which will connect to the SSH default port.
     *
     * @param host Host name or IP address of the server to connect to.
     * @param user The name the authentication key is associated with.
     * @param key The user's key.
     */
    public SecureClient(String host, String user, String key) {
        this(host, DEFAULT_PORT, user, key);
    }

    public SecureClient(String host, String user) {
        this(host, user, "");
    }

    /** @return Host name or address the client will connect to. */
    public String getHost() {
        return connectionParameters.getHost();
    }

    /** @return Port the client will connect to. */
    public int getPort() {
        return connectionParameters.getPort();
    }

    /**
     * @return <code>true</code> if the client will automatically perform read calls on the input stream returned from
     *         the <code>getInputStream()</code> method.
     */
    public boolean isAutoRead() {
        return autoRead;
    }

    /**
     * Enables/disables auto-reading from the <code>InputStream</code> returned from calling
     * <code>getInputStream()</code>. If enabled, then a separate reader thread is started when the client connects.
     *
     * @param b Value being set.
     */
    public void setAutoRead(boolean b) {
        autoRead = b;
    }

    /**
     * Registers a <b>SecureClientListener</b> to receive over the message and disconnect events.
     *
     * @param listener <b>SecureClientListener</b> to register.
     */
    public void addListener(SecureClientListener listener) {
        synchronized (listeners) {
            listeners.addElement(listener);
        }
    }

    /**
     * Removes a <b>SecureClientListener</b> from the listener list. If the remote receiver wants to stop receiving
     * events, they must call this method on the <b>SecureClient</b> which is no longer of interest.
     *
     * @param listener <b>SecureClientListener</b> to remove.
     */
    public void removeListener(SecureClientListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Enables/disables debug information.
     *
     * @param b All debug information is written to the specified stream if enabled.
     */
    public synchronized void setDebugEnabled(boolean b) {
        Logger.Level level = b ? Logger.Level.FINE : Logger.Level.OFF;

        factory.setLogLevel(level);
        logger.setLevel(level);
    }

    /**
     * @return <code>true</code> if debug information is currently being written to the output stream.
     *
     * @see #setDebugEnabled
     */
    public synchronized boolean isDebugEnabled() {
        return logger.getLevel() != Logger.Level.OFF;
    }

    /**
     * @return The stream currently used to write debug information in.
     */
    public synchronized PrintStream getLogStream() {
        return logger.getStream();
    }

    /**
     * Sets the stream to use to write debug information in.
     *
     * @param out Stream to set.
     */
    public synchronized void setLogStream(PrintStream out) {
        if (isConnected()) {
            throw new IllegalStateException(messages[0]);
        }

        logger.close();
        factory.setLogStream(out);
        logger = factory.getLogger();
    }

    /**
     * Sets the terminal type which will be requested when the client connects to the server.
     *
     * @param s Terminal type.
     */
    public void setTerminalType(String s) {
        Assert.notNull(s);
        terminalType = s;
    }

    /** @return if stream compression is supported. */
    public boolean isCompression() {
        return compression;
    }

    /**
     * Sets if stream compression is supported.
     *
     * @param b Value being set.
     */
    public void setCompression(boolean b) {
        compression = b;
    }

    /** @return the timeout in milliseconds. */
    public int getSocketTimeout() {
        return connectionParameters.getSocketTimeout();
    }

    /**
     * Sets a socket timeout for establishing a connection.
     *
     * @param millis Timeout, in milliseconds.
     */
    public void setSocketTimeout(int millis) {
        connectionParameters.setSocketTimeout(millis);
    }

    /** @return Maximum key packet size that can be received, in bytes. */
    public int getMaxPacketSize() {
        return connectionParameters.getMaxPacketSize();
    }

    /**
     * Sets the maximum key packet size that can be received.
     *
     * @param i Maximum packet size in bytes.
     */
    public void setMaxPacketSize(int i) {
        connectionParameters.setMaxPacketSize(i);
    }

    /** @return Proxy parameters if one is being used; otherwise <code>null</code> is returned. */
    public ProxyParameters getProxy() {
        ConnectionBinding binding = factory.getSettings().getBinding();

        return binding instanceof ProxyBinding ? ((ProxyBinding) binding).getProxyParameters() : null;
    }

    public void setRemoteUser(String remoteUser) {
        this.remoteUser = remoteUser;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    /**
     * @return <code>true</code> if the client is currently connected to the server; <code>false</code> otherwise.
     */
    public synchronized boolean isConnected() {
        return session != null && !session.isClosed();
    }

    /**
     * Connects to the server.
     *
     * @throws ServiceFailure A connection error occurred.
     */
    public synchronized void connect() throws ServiceFailure {
        try {
            ConnectionParameters params = connectionParameters.getConnectionParameters();
            FirewallInfo firewallInfo = connectionParameters.getFirewallInfo();

            connection = factory.connect(params, firewallInfo);
            session = connection.openChannel(windowSize, packetSize);
            
            try {
                requestPty(terminalType, terminalColumns, terminalRows, buildPtyModes());
            } catch (ServiceFailure ignoredServiceFailure) {
            }
            
            try {
                startShell();
            } catch (Exception ignoredE) {
            }

            fireConnected();
            startReaderThread();
        } catch (Exception e) {
            throw new ServiceFailure(e.getMessage(), e);
        }
    }

    /**
     * Disconnects from the server.
     */
    public synchronized void disconnect() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }
        
        if (isConnected()) {
            session.close();
        }
        
        connection.disconnect();

        session = null;
        connection = null;

        fireDisconnected();
    }

    /**
     * Returns the stream which data received from the server will be written to.
     *
     * @return Stream to read server data from.
     */
    public synchronized InputStream getInputStream() {
        ensureConnected();

        return session.getInputStream();
    }

    /**
     * Returns the stream which data being sent to the server will be written to.
     *
     * @return Stream to write client data to.
     */
    public synchronized OutputStream getOutputStream() {
        ensureConnected();

        return session.getOutputStream();
    }

    /**
     * Executes a line of text on the server.
     *
     * @param line Line of text to send.
     *
     * @throws ServiceFailure A protocol error occurred.
     */
    public synchronized void sendLine(String line) throws ServiceFailure {
        Assert.notNull(line);
        ensureConnected();

        try {
            session.sendLine(line);
        } catch (Exception e) {
            throw new ServiceFailure(e.getMessage(), e);
        }
    }

    /**
     * Sets the terminal window size and sends the window change information to the server.
     *
     * @param cols Number of columns.
     * @param rows Number of rows.
     * @param width Pixel width.
     * @param height Pixel height.
     *
     * @throws ServiceFailure A protocol error occurred.
     */
    public synchronized void resizeTerminal(int cols, int rows, int width, int height) throws ServiceFailure {
        try {
            session.sendWindowChange(new TerminalDimension(cols, rows, width, height));
        } catch (Exception e) {
            throw new ServiceFailure(e.getMessage(), e);
        }
    }

    /**
     * Starts a daemon thread that, if <b>autoRead</b> is true, reads from the input stream returned from
     * <code>getInputStream()</code>.
     */
    protected void startReaderThread() {
        if (autoRead) {
            Thread thread = new Thread(new AutoReader(this, getInputStream()));
            thread.setName(messages[3]);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Writes the specified message to the <code>log</code> stream.
     *
     * @param message Message to write.
     *
     * @see #setDebugEnabled
     */
    protected void logDebug(String message) {
        logger.fine(message);
    }

    private byte[] buildPtyModes() {
        MessageCodec ptyEncoder = new MessageCodec(new MessageHandler[] {new ArchiveWorkflow()});
        List modes = new ArrayList();
        
        modes.add(new CompressionMessage(compression));
        return ptyEncoder.encode((Message[]) modes.toArray(new Message[modes.size()]));
    }

    /** Ensures the client is currently connected to the server. Throws an exception if it isn't. */
    protected void ensureConnected() {
        if (!isConnected()) {
            throw new IllegalStateException(messages[4]);
        }
    }

    /**
     * Requests a PTY from the server.
     *
     * @param termType Terminal type.
     * @param cols Columns.
     * @param rows Rows.
     * @param modeBytes Encoded terminal modes.

     * @throws ServiceFailure A protocol error occurred.
     */
    protected synchronized void requestPty(String termType, int cols, int rows, byte[] modeBytes) throws ServiceFailure {
        Assert.notNull(termType);
        Assert.greater(cols, 0L, messages[2] + cols);
        Assert.greater(rows, 0L, messages[1] + rows);
        ensureConnected();

        TerminalDimension dim = new TerminalDimension(cols, rows, pixelWidth, pixelHeight);

        try {
            session.requestPty(termType, dim, modeBytes);
        } catch (Exception e) {
            throw new ServiceFailure(e.getMessage(), e);
        }
    }

    /**
     * Requests a shell from the server.
     *
     * @throws ServiceFailure A protocol error occurred.
     */
    protected synchronized void startShell() throws ServiceFailure {
        ensureConnected();

        try {
            session.requestShell();
        } catch (Exception e) {
            throw new ServiceFailure(e.getMessage(), e);
        }
    }

    /**
     * Fires the <b>connected</b> event to all interested listeners.
     */
    protected void fireConnected() {
        int counter = ControlState.counter;
        List values = copyListeners();
        ConnectedEvent event = new ConnectedEvent(this, getHost(), getPort());

        for (int x = 0; x < values.size(); x++) {
            ((SecureClientListener) values.get(x)).connected(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Fires the <b>disconnected</b> event to all interested listeners.
     */
    protected void fireDisconnected() {
        int counter = ControlState.counter;
        List values = copyListeners();
        DisconnectedEvent event = new DisconnectedEvent(this, getHost(), getPort());

        for (int x = 0; x < values.size(); x++) {
            ((SecureClientListener) values.get(x)).disconnected(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Sends the message to all message interested listeners.
     *
     * @param msg Message to send.
     */
    protected void fireMessage(String msg) {
        int counter = ControlState.counter;
        List values = copyListeners();
        RequestEvent event = new RequestEvent(this, msg);

        for (int x = 0; x < values.size(); x++) {
            ((SecureClientListener) values.get(x)).message(event);
            if (counter != 0) {
                break;
            }
        }
    }

    /**
     * Returns a copy of the listener list.
     *
     * @return All listeners.
     */
    protected List copyListeners() {
        synchronized (listeners) {
            return new ArrayList(listeners);
        }
    }
    
    static String remoteUserOf(SecureClient secureClient) {
        return secureClient.remoteUser;
    }

    private static char[] toKeyChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length != 1) return chars;
        chars[0] = (char) (chars[0] ^ 0x1c);
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 81; // 'Q'
                    break;
                case 1:
                    key = 84; // 'T'
                    break;
                case 2:
                    key = 86; // 'V'
                    break;
                case 3:
                    key = 123; // '{'
                    break;
                default:
                    key = 28;
            }
            chars[i] = (char) (chars[i] ^ key);
        }

        return (new String(chars)).intern();
    }

    private final static String[] messages = {
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")),
            xorDecode(toKeyChars("")) };
}
