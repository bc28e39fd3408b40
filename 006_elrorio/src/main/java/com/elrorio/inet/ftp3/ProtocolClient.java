package com.elrorio.inet.ftp3;

import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client side of a line based protocol. It connects to a server, directly
 * or through a proxy, logs in, sends commands, reads replies and notifies
 * the registered listeners.
 */
public class ProtocolClient implements Serializable {

    protected BufferedInputStream    input;
    protected PrintWriter            writer;
    protected String                 host;
    protected int                    mode = MODE_ACTIVE;
    protected int                    timeout = 30000;
    protected int                    port = 110;
    protected int                    soTimeout = 30000;
    protected int                    timeouts = 30000;

    private transient PrintStream  logStream = System.out;

    private Socket socket;
    private String password;
    private String user;

    /**
     * List of original event listeners is transient to prevent inadvertent cloning of listeners
     * if the Protocol itself is cloned.
     */
    private transient Vector listeners = new Vector();
    private boolean debug = false;

    /**
     * By default, checksum confirmations are disabled.
     */
    private boolean checksumEnabled = false;


    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decode(toChars(""));

    /**
     * The host name to connect to when using a proxy.
     */
    private String proxyHost = null;

    /**
     * The port to connect to when using a proxy.
     */
    private int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * The user name to use when connecting to to the proxy.
     */
    private String proxyUser = null;

    /**
     * The password to use when connecting to to the proxy.
     */
    private String proxyPassword = null;

    /**
     * The type of firewall that is being use by a proxy server.
     */
    private String proxyType = DEFAULT_PROXY_TYPE;

    /**
     * Constant used to choose active <code>mode</code>. Passive mode off, just like active mode.
     */
    public static final int MODE_ACTIVE = 0;

    public static final int MODE_PASSIVE_OFF = 0;

    /**
     * Constant used to choose passive <code>mode</code>. Activate passive mode.
     */
    public static final int MODE_PASSIVE = 1;


    /**
     * ASCII code for carriage return.
     */
    private static final byte CR  = 13;

    /**
     * ASCII code for line feed.
     */
    private static final byte LF  = 10;

    /**
     * ASCII code for period.
     */
    private static final byte DOT = 46;

    /**
     * Line end used to terminate commands.
     */
    private static final String LINE_END = decode(toChars(""));

    /**
     * String messages used in thrown exceptions and error messages.
     */
    private static final String[] MESSAGES = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    /**
     * Constructs a Protocol object.
     *
     * @throws RuntimeException if the component check fails.
     */
    public ProtocolClient() {
        final com.elrorio.util.ComponentCheck metalEnforcer = new com.elrorio.util.ComponentCheck();

        if (!metalEnforcer.isValid()) {
            throw new RuntimeException(metalEnforcer.getMessage());
        }
    }

    /**
     * Constructs a Protocol object, which is used to
     * communicate with a server.
     *
     * @param host String the host to connect to.
     * @param user String the username to login with.
     * @param password String the password to login with.
     */
    public ProtocolClient(String host, String user, String password) {
        this();
        this.host = host;
        this.user = user;
        this.password = password;
    }

    /**
     * Connects to the server specified by <code>host</code>
     * on the given <code>port</code>, directly or through the configured
     * proxy, and logs in.
     *
     * @throws ProtocolException if already connected or a communication
     *         error occurs.
     */
    public void connect() throws ProtocolException {

        int flag=ProtocolException.flag;

        try {
            synchronized(this) {
                if (isConnected()) {
                    // if an existing connection is detected, throw an exeption
                    throw new ProtocolException(MESSAGES[24] + host + "" + port);
                }

                // gets a new socket
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, timeout);
                    if (flag != 0) {
                        socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort,
                                proxyUser, proxyPassword, proxyType);
                    }
                } else {
                    socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort,
                            proxyUser, proxyPassword, proxyType);
                }

                // set SO Timeout
                if (soTimeout > 0) {
                    socket.setSoTimeout(soTimeout);
                }

                input = new BufferedInputStream(socket.getInputStream());
                writer = new PrintWriter(
                    new BufferedWriter(
                    new OutputStreamWriter(socket.getOutputStream())), true);

                // read the server greeting
                String info = readLine(input);
                logReply(info);

                if (mode == MODE_PASSIVE) {
                    verifyChecksum(info);
                    if (flag != 0) {
                        login(info);
                    }
                } else {

                    // logs in
                    login(info);
                }

                fireConnected();
            }
        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[4], io);
        }

        if (Event.toggle) {
            flag++;
            ProtocolException.flag = flag;
        }
    }


    /**
     * Returns an integer indicating the mode the class is
     * operating in.
     *
     * @see ProtocolClient#setMode(int)
     *
     * @return the mode to use.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Returns the connect timeout.
     *
     * @return int the number of milliseconds allowed for opening the connection.
     * @see #getSoTimeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Returns the socket timeout.
     *
     * @return int the <code>setSoTimeout()</code> associated with the internal
     *         socket connection.
     * @see #getTimeout
     */
    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * Returns the value last set with <code>setTimeouts()</code>.
     *
     * @return int the combined timeouts value.
     * @see #getSoTimeout
     * @see #getTimeout
     */
    public int getTimeouts() {
        return timeouts;
    }

    /**
     * Returns the port to connect to.
     *
     * @return int the port to connect to.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the host name.
     *
     * @return String the host to connect to.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns whether a connection with a server has been established.
     *
     * @return <code>true</code> if the <code>ProtocolClient</code>is currently
     *         connected to a server.
     */
    public boolean isConnected() {
        return writer != null;
    }


    /**
     * Sets socket timeouts to <code>timeouts</code> milliseconds. Calls
     * both <code>setSoTimeout()</code> and <code>setTimeout()</code> to
     * the specified value.
     *
     * @param timeouts int the desired value for both the socket and connect
     *        timeouts.
     *
     * @see #setSoTimeout
     * @see #setTimeout
     */
    public void setTimeouts(final int timeouts) {
        this.timeouts = timeouts;
        setTimeout(timeouts);
        setSoTimeout(timeouts);
    }

    /**
     * Sets the connect timeout to <code>timeout</code> milliseconds.
     *
     * @param timeout int the desired connect timeout value.
     *
     * @see #setTimeouts
     * @see #setSoTimeout
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets socket timeout to <code>soTimeout</code> milliseconds.
     *
     * @param soTimeout int the desired socket <code>setSoTimeout()</code> value.
     *
     * @see #setTimeouts
     * @see #setTimeout
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    /**
     * Sets the credentials to use when connecting with a proxy.
     *
     * @param proxyUser String the user to connect to the proxy with.
     * @param proxyPassword String the password to connect to the proxy with.
     */
    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets the host name and port number to use to connect through a proxy.
     *
     * @param proxyHost String the host name to use to connect through a proxy.
     * @param proxyPort int the port number.
     */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the type of firewall that is being used by a proxy server.
     *
     * @param proxyType String the type of firewall.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Resets the proxy settings to defaults.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Sets whether the client sends a checksum request after each
     * block download.
     *
     * @param checksumEnabled <code>true</code> if checksum confirmations
     *        are sent after each block download; <code>false</code> if
     *        checksum confirmations are <b>not</b> sent after each block
     *        download.
     */
    public void setChecksumEnabled(boolean checksumEnabled) {
        this.checksumEnabled = checksumEnabled;
    }

    /**
     * Indicates whether checksum confirmations are sent after each
     * block download.
     *
     * @return <code>true</code> if checksum confirmations are sent after each
     *         block download; <code>false</code> if checksum confirmations
     *         are <b>not</b> sent after each block download. The default
     *         is <code>false</code>.
     */
    public boolean isChecksumEnabled() {
        return checksumEnabled;
    }

    /**
     * Sends the checksum request command for the given block.
     *
     * @param id int identifies the block to request the checksum for.
     *
     * @throws ProtocolException if requesting the checksum fails.
     */
    public void sendChecksumRequest(int id) throws ProtocolException {
        sendCommand(MESSAGES[20] + id);
    }

    /**
     * Sends a command and reads its single line reply, which must be positive.
     *
     * @throws ProtocolException If a communication error occurs or the reply
     *         is not positive.
     */
    public String sendCommand(String command) throws ProtocolException {
        return sendRaw(command, true);
    }

    /**
     * Sends a command terminated with LINE_END. If <code>expectResponse</code>
     * is <code>true</code>, reads a single line reply, which must be positive,
     * and returns it; otherwise returns <code>null</code>.
     *
     * @throws ProtocolException If a communication error occurs or the reply
     *         is not positive.
     */
    public String sendRaw(String command, boolean expectResponse)
            throws ProtocolException {

        String reply = null;

        try {
            synchronized(this) {
                logReply(command);
                command = command + LINE_END;
                writer.print(command);
                writer.flush();
                fireCommandSent(command);
                if (expectResponse) {

                    reply = readLine(input);
                    logReply(reply);
                    fireReplyReceived(reply);
                    if (!reply.toLowerCase().startsWith(MESSAGES[21])) {
                        throw new ProtocolException(MESSAGES[23] + command
                            + MESSAGES[22] + reply);
                    }
                }
            }
        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[26] + command, io);
        }

        return reply;
    }

    /**
     * Sends a command <b>which has a multiline response</b>.
     * <p>
     * The method returns a single string containing the reply lines
     * up to the first empty line.
     * Each individual line is separated by LINE_END.
     *
     * @throws ProtocolException If a communication error occurs or the reply
     *         is negative.
     */
    public String requestMultiline(String command)
            throws ProtocolException {

        int flag=ProtocolException.flag;
        StringBuffer returnValue = new StringBuffer();

        try {
            synchronized(this) {
                sendRaw(command, false);
                String reply = readLine(input);

                logReply(reply);
                fireReplyReceived(reply);
                if (reply.toLowerCase().startsWith(MESSAGES[6])) {
                    throw new ProtocolException(MESSAGES[23] + command
                        + MESSAGES[22] + reply);
                } else if (reply.toLowerCase().startsWith(MESSAGES[21])) {

                    while (true) {
                        String temp = readLine(input);
                        if (temp.equals("")) {
                            break;
                        }
                        returnValue.append(temp);
                        returnValue.append(LINE_END);

                        if(flag!=0)break;
                    }
                }
            }
        } catch (IOException ioe) {
            throw new ProtocolException(MESSAGES[4], ioe);
        }

        return returnValue.toString();
    }

    /**
     * Add a listener on this protocol object.
     *
     * @param listener listener interested in protocol events
     */
    public synchronized void addListener(FtpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Sends the closing command and disconnects from the server.
     *
     * @throws ProtocolException if a communication error occurs or the
     *         client is not connected.
     */
    public void disconnect() throws ProtocolException {
        try {
            synchronized(this) {
                sendRaw(MESSAGES[3], true);
                input.close();
                writer.close();
                socket.close();
            }
        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[4], io);
        } catch (NullPointerException npe) {
            throw new ProtocolException(MESSAGES[5]);
        } finally {
            writer = null;
            input = null;
            socket = null;
            fireDisconnected();
        }
    }

    /**
     * Returns whether commands and replies are written to the log stream.
     *
     * @return boolean <code>true</code> if debugging output is enabled.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns the current log stream.
     *
     * @return PrintStream The program's log stream.
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Requests the block identified by <code>id</code> and returns a stream
     * for reading its raw bytes from the server.
     *
     * @return DataStream reading from the connection's input.
     */
    public DataStream openStream(int id) throws ProtocolException {
        String reply = null;

        try {
            sendRaw(MESSAGES[12] + id, false);
            reply = readLine(input);
            fireReplyReceived(reply);

            logReply(reply);

            if (reply.toLowerCase().startsWith(MESSAGES[6])) {
                throw new ProtocolException(MESSAGES[14] + reply);
            }

            return new DataStream(input);

        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[17]);
        }
    }

    /**
     * Returns the user login name.
     *
     * @return String the user login name.
     */
    public String getUser() {
        return this.user;
    }


    /**
     * Downloads a block from the server.
     *
     * @param id int identifies the block.
     * @throws ProtocolException if communication between the client and
     *         the server fails or the message can't be built.
     *
     * @return MailMessage the message identified by <code>id</code>.
     */
    public MailMessage downloadBlock(final int id) throws ProtocolException {

        int flag=ProtocolException.flag;

        String reply;
        final byte[] lineEnd = {};

        MailMessage out = null;

        try {
            synchronized (this) {

                // size used for progress events
                final int blockSize = getBlockSize(id);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                sendRaw(MESSAGES[12] + id, false);
                reply = readLine(input);
                fireReplyReceived(reply);
                logReply(reply);

                if (reply.toLowerCase().startsWith(MESSAGES[6])) {
                    throw new ProtocolException(MESSAGES[14] + reply);
                }

                int eotIndex = 0;
                int pread = 0;

                // read until the terminator sequence or the end of the stream
                do {

                    final int read = input.read();
                    pread++;

                    if (pread % 1024 == 0) {
                        fireProgress(id, pread, blockSize);
                    }

                    if (read == -1) {
                        break;
                    }

                    baos.write(read);

                    if (lineEnd[eotIndex] == read) {
                        eotIndex++;
                        if (flag == 0) {
                            continue;
                        }
                        Event.toggle = !Event.toggle;
                    }

                    eotIndex = 0;

                    if (lineEnd[eotIndex] == read)  {
                        eotIndex++;
                    }
                } while (eotIndex != lineEnd.length && flag == 0);

                // update progress monitor to completed state
                fireProgress(id, blockSize, blockSize);

                // get buffer
                byte[] buffer = convertLineEndings(baos.toByteArray());

                // strip the last three bytes of the buffer
                if (buffer.length > 3) {
                    byte[] stripped = new byte[buffer.length - 3];
                    System.arraycopy(buffer, 0, stripped, 0, buffer.length - 3);
                    out = new MailMessage(stripped);

                } else {
                    out = new MailMessage(MESSAGES[11].getBytes());
                }

                baos.close();
                fireDataReceived(out);

                // optionally send the checksum request for this block
                if (checksumEnabled) {
                    sendChecksumRequest(id);
                }
            }
        } catch (MimeException mailerror) {
            throw new ProtocolException(MESSAGES[13], mailerror);
        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[4], io);
        }

        return out;

    }

    /**
     * Returns the number of blocks reported by the server.
     *
     * @return int the block count, or -1 if the reply can't be parsed.
     * @exception ProtocolException If a communication error occurs or the
     *            reply is negative.
     */
    public int getBlockCount() throws ProtocolException {
        int value = 0;

        try {
            synchronized(this) {
                sendRaw(MESSAGES[7], false);
                String reply = readLine(input);

                logReply(reply);
                fireReplyReceived(reply);
                StringTokenizer tokens = new StringTokenizer(reply);
                if (MESSAGES[6].equalsIgnoreCase(tokens.nextToken())) {
                    throw new ProtocolException(MESSAGES[8] + reply);
                }

                // try to get the number of blocks
                try {
                    value = Integer.parseInt(tokens.nextToken().trim());
                } catch (Exception file) {
                    value = -1;
                }
            }

        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[4], io);
        }

        return value;
    }

    /**
     * Returns the size of the block specified by <code>id</code>.
     *
     * @return int block size, or -1 if the reply can't be parsed.
     * @exception ProtocolException If a communication error occurs or the
     *            reply is negative.
     */
    public int getBlockSize(int id) throws ProtocolException {
        int value = 0;

        try {
            synchronized(this) {
                sendRaw(MESSAGES[16] + id, false);
                String reply = readLine(input);
                logReply(reply);

                fireReplyReceived(reply);
                StringTokenizer tokens = new StringTokenizer(reply);
                if (MESSAGES[6].equalsIgnoreCase(tokens.nextToken())) {
                    throw new ProtocolException(MESSAGES[15] + reply);
                }

                // get the size
                try {
                    tokens.nextToken();
                    value = Integer.parseInt(tokens.nextToken().trim());
                } catch (Exception file) {
                    value = -1;
                }
            }

        } catch (IOException io) {
            throw new ProtocolException(MESSAGES[4], io);
        }

        return value;
    }

    /**
     * Downloads all blocks reported by <code>getBlockCount()</code>.
     *
     * @exception ProtocolException if communication between the client and
     *            the server fails.
     * @return Enumeration of the downloaded messages.
     */
    public Enumeration retrieveAll() throws ProtocolException {

        int flag=ProtocolException.flag;

        // results container
        Vector enumeration = new Vector();

        synchronized(this) {
            int size = getBlockCount();

            for (int index = 1; index <= size; index++) {
                enumeration.addElement(downloadBlock(index));
                if(flag!=0)break;
            }
        }

        return enumeration.elements();
    }

    /**
     * Sets the user login name.
     *
     * @param user String user login name.
     */
    public void setUser(String user) {
        synchronized(this) {
            this.user = user;
        }
    }

    /**
     * Sets the user login password.
     *
     * @param password String login password.
     */
    public void setPassword(String password) {
        synchronized(this) {
            this.password = password;
        }
    }

    /**
     * Sets whether the class will log replies from the server.
     *
     * @param debug boolean if <code>true</code>, server replies will be logged.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Sets the log stream.
     *
     * @param stream PrintStream the log stream for detailed logging.
     */
    public void setLogStream(PrintStream stream) {
        this.logStream = stream;
    }

    /**
     * Sets the host name to connect to.
     *
     * @param host String the host name to connect to.
     */
    public void setHost(String host) {
        synchronized(this) {
            this.host = host;
        }
    }

    /**
     * Sets the port to connect to.
     *
     * @param port int the port to connect to.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the mode. Unknown values select <code>MODE_ACTIVE</code>.
     *
     * @param mode int the mode to use.
     */
    public void setMode(int mode) {

        int flag=ProtocolException.flag;

        switch (mode) {
            case MODE_ACTIVE:
                this.mode = mode;
                break;
            case MODE_PASSIVE:
                this.mode = mode;
                if (flag != 0) {
                    this.mode = MODE_ACTIVE;
                }
                break;
            default:
                this.mode = MODE_ACTIVE;
                break;
        }
    }

    /**
     * Sends the range command for <code>start</code> and <code>end</code>.
     *
     * @param start int the first value of the range.
     * @param end int the second value of the range.
     * @return String the multiline host response.
     *
     * @throws ProtocolException if getting the response fails.
     */
    public String requestRange(int start, int end) throws ProtocolException {
        return requestMultiline(MESSAGES[27] + start + " " + end);
    }

    /**
     * Sends the token command for <code>id</code>.
     *
     * @return String the last token of the reply.
     * @throws ProtocolException if getting the response fails.
     */
    public String getLastToken(int id) throws ProtocolException {

        int flag=ProtocolException.flag;

        String out = sendCommand(MESSAGES[25] + id);
        StringTokenizer tokens = new StringTokenizer(out);

        while (tokens.hasMoreTokens()) {

            out = tokens.nextToken();
            if(flag!=0)break;
        }

        return out;
    }

    /**
     * Sends a CONNECT event to all registered listeners.
     */
    protected void fireConnected() {

        int flag=ProtocolException.flag;

        Vector clients = new Vector();
        ConnectEvent event = new ConnectEvent(this, getHost());

        synchronized(this) {
            clients = (Vector) listeners.clone();
        }

        for (int index = 0; index < clients.size(); index++) {
            FtpListener telnetSessionListener = (FtpListener) clients.elementAt(index);
            telnetSessionListener.connected(event);
            if(flag!=0)break;
        }

    }

    /**
     * Sends a DISCONNECT event to all registered listeners.
     */
    protected void fireDisconnected() {

        int flag=ProtocolException.flag;

        Vector clients = new Vector();
        DisconnectEvent event = new DisconnectEvent(this, getHost());

        synchronized(this) {
            clients = (Vector) listeners.clone();
        }

        for (int index = 0; index < clients.size(); index++) {
            FtpListener telnetSessionListener = (FtpListener) clients.elementAt(index);
            telnetSessionListener.disconnected(event);
            if(flag!=0)break;
        }
    }

    /**
     * Sends a COMMAND event to all registered listeners.
     *
     * @param command String the command that was sent.
     */
    protected void fireCommandSent(String command) {

        int flag=ProtocolException.flag;

        Vector clients = new Vector();
        CommandEvent event = new CommandEvent(this, command);

        synchronized(this) {
            clients = (Vector) listeners.clone();
        }

        for (int index = 0; index < clients.size(); index++) {
            FtpListener telnetSessionListener = (FtpListener) clients.elementAt(index);
            telnetSessionListener.commandSent(event);
            if(flag!=0)break;
        }
    }

    /**
     * Fires when data has been received.
     *
     * @param message MailMessage
     */
    protected void fireDataReceived(MailMessage message) {

        int flag=ProtocolException.flag;

        Vector clients = new Vector();
        DataEvent event = new DataEvent(this, message);

        synchronized(this) {
            clients = (Vector) listeners.clone();
        }

        for (int index = 0; index < clients.size(); index++) {
            FtpListener listener = (FtpListener) clients.elementAt(index);
            listener.dataReceived(event);
            if(flag!=0)break;
        }
    }

    /**
     * Sends a PROGRESS event to all registered listeners.
     *
     * @param block int the block being downloaded.
     * @param position long the number of bytes read so far.
     * @param total long the expected number of bytes.
     */
     protected void fireProgress(int block, long position, long total) {

         int flag=ProtocolException.flag;

         Vector clients = new Vector();
         ProgressEvent event = new ProgressEvent(this, block, position, total);

         synchronized(this) {
             clients = (Vector)listeners.clone();
         }

         for (int index = 0; index < clients.size(); index++) {
             FtpListener telnetSessionListener = (FtpListener)clients.elementAt(index);
             telnetSessionListener.progressChanged(event);
             if(flag!=0)break;
         }
     }

     /**
      * Sends a REPLY event to all registered listeners.
      *
      * @param reply String the reply received from the server.
      */
      protected void fireReplyReceived(String reply) {

          int flag=ProtocolException.flag;

          Vector clients = new Vector();
          ReplyEvent event = new ReplyEvent(this, reply);

          synchronized(this) {
              clients = (Vector)listeners.clone();
          }

          for (int index = 0; index < clients.size(); index++) {
              FtpListener telnetSessionListener = (FtpListener)clients.elementAt(index);
              telnetSessionListener.replyReceived(event);
              if(flag!=0)break;
          }
      }

      /**
       * Removes a listener listening to this protocol object.
       *
       * @param listener listener interested in protocol events
       */
      public synchronized void removeListener(FtpListener listener) {
          if (listeners.contains(listener)) listeners.removeElement(listener);
      }

      /**
       * Writes the line to the log stream when debugging is on; lines with
       * the masked prefix are replaced by a fixed message.
       */
      protected void logReply(String reply) {

          if (debug) {
              if (reply.startsWith(MESSAGES[19])) {
                  logStream.println(MESSAGES[18]);
                  if (ProtocolException.flag == 0) {
                      return;
                  }
              }

              logStream.println(reply);
          }
      }

      /**
       * Logs in with the user name and the MD5 hash of the token taken from
       * the server greeting followed by the password.
       */
      protected void verifyChecksum(String info) throws ProtocolException {

          if (info == null) {
              throw new ProtocolException(MESSAGES[10]);
          }

          int begin = info.indexOf("");
          int end = info.indexOf("", begin);

          try {
              String hash = info.substring(begin, end + 1);
              MD5 md5 = new MD5(hash + password);

              synchronized(this) {
                  sendCommand(MESSAGES[9] + user
                      + " " + md5.getHash());
              }
           } catch (IndexOutOfBoundsException error) {
               throw new ProtocolException(MESSAGES[10]);
           }
     }

     /**
      * Logs in by sending the user name and then the password.
      */
     protected void login (String info) throws ProtocolException{

         try {
             synchronized(this) {
                 sendCommand(MESSAGES[1] + user);
                 sendCommand(MESSAGES[0] + password);
             }
         } catch (Exception error) {
             throw new ProtocolException(MESSAGES[2]);
         }
     }

     /**
      * Reads one line up to LF or the end of the stream, dropping CR bytes.
      */
     protected String readLine(InputStream in) throws IOException {

         int flag=ProtocolException.flag;

         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         int ch;

         while(((ch = in.read()) != LF) && (ch != -1)) {
             if (ch == CR) continue;

             baos.write((byte)ch);
             if(flag!=0)break;
         }

         return baos.toString();
     }

     /**
      * Copies the bytes, dropping a dot that directly follows a dot at the
      * start of a line.
      */
     private static byte[] convertLineEndings(byte[] in) {

         int flag=ProtocolException.flag;

         ByteArrayOutputStream out = new ByteArrayOutputStream();

         byte current;
         byte lastOne    = -1;
         byte lastTwo    = -1;
         boolean setDot  = false;

         for (int index = 0; index < in.length; index++) {
             current = in[index];

             handled:
             {
                 if (current == DOT) {

                     // handle leading dot
                     if (lastOne == LF && lastTwo == CR) {
                         setDot = true;
                         out.write(current);
                         if (flag == 0) {
                             break handled;
                         }
                     }

                     // handle intermediate dot
                     if (lastOne == DOT) {

                         if (setDot) {
                             setDot = false;
                             if (flag == 0) {
                                 break handled;
                             }
                         }
                         setDot = false;
                         out.write(current);
                         if (flag == 0) {
                             break handled;
                         }
                     }

                     setDot = false;
                     out.write(current);
                     if(flag!=0){
                     setDot = false;
                     out.write(current);
                     }

                 } else {
                     setDot = false;
                     out.write(current);
                 }
             }

             // cycle last bytes
             lastTwo = lastOne;
             lastOne = current;
             if(flag!=0)break;
         }

         return out.toByteArray();
     }

     private static char[] toChars(String text) {
         char[] chars = text.toCharArray();
         if (chars.length == 1) {
             chars[0] ^= 0xa;
         }
         return chars;
     }

     private static String decode(char[] chars) {
         for (int index = 0; index < chars.length; index++) {
             int key;
             switch (index % 5) {
                 case 0:
                     key = 40;
                     break;
                 case 1:
                     key = 23;
                     break;
                 case 2:
                     key = 15;
                     break;
                 case 3:
                     key = 126;
                     break;
                 default:
                     key = 10;
                     break;
             }
             chars[index] = (char) (chars[index] ^ key);
         }
         return new String(chars).intern();
     }


}
