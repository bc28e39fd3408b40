package com.elrorio.inet.ftp2;

import com.elrorio.inet.format.ActionEventHandler;
import com.elrorio.inet.format.CommandEvent;
import com.elrorio.inet.ftp.FtpException;

import com.elrorio.inet.ftp.SslSessionHandler;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Assert;
import com.elrorio.util.Logger;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * FTP Client protocol implementation.
 */
public class FtpClient {

    public static final int NO_LIMIT = 0;

    public static final char PROT_CLEAR = (char) 0x43;
    public static final char PROT_SAFE = (char) 0x53;
    public static final char PROT_CONFIDENTIAL = (char) 0x45;
    public static final char PROT_PRIVATE = (char) 0x50;
    public static final String LINE_TERMINATOR = buildString(prepareChars(""));

    /**
     * Default FTP control connection port.
     */
    public static final int CONTROL_PORT = 21;

    private Logger logger = null;
    private SSLContext sslContext = null;
    private Socket socket = null; // implicit or plain
    private Socket plainSocket = null;
    // data channel protection option
    private boolean privateDataChannel = false;
    private DataConnection dataConnection = null;
    private FtpReply lastReply = null;
    // external network host sent to the server instead of the local address
    private String externalHost = null;
    private FtpContext context = null;
    private boolean passiveMode = false;
    protected String bindAddress = null;
    protected boolean closeSslSocket = true;
    private String[] cipherSuites;
    private String hostOverride = null;
    private boolean extendedPassive = false;
    private SslSessionHandler sslSessionHandler = null;

    private String proxyHost = null;
    private int proxyPort = 1080;
    private String proxyUserId = null;
    private String proxyPassword = null;
    private String proxyType = messages[14];

    private int minDataPort = -1;
    private int maxDataPort = -1;

    /**
     * Connect to the server
     *
     * @param context    - a client config.
     * @param logger     - Logger instance
     * @throws FtpException   - an I/O error occurs.
     */
    public static FtpClient connect(FtpContext context, ConnectionParameters params,
                                    SSLContext sslContext, String[] cipherSuites,
                                    Logger logger) throws FtpException {
        return new FtpClient(context, params, sslContext, cipherSuites, logger, false);
    }

    /**
     * Connect to the server using implicit port connection.
     *
     * @param context    - a client config.
     * @param logger     - Logger instance
     * @throws FtpException   - if an I/O error occurs.
     */
    public static FtpClient connectImplicitTls(FtpContext context, ConnectionParameters params,
                                               SSLContext sslContext, String[] cipherSuites,
                                               Logger logger) throws FtpException {
        return new FtpClient(context, params, sslContext, cipherSuites, logger, true);

    }

    /**
     * Creates a new FtpClient.
     *
     * @param context    Ftp client context.
     * @param sslContext to wrap sockets.
     * @param cipherSuites cipher suites available for SSL session
     * @param logger     Logger instance.
     * @param implicitTls - true to use implicit connection. Otherwise to use explicit.
     */
    protected FtpClient(FtpContext context, ConnectionParameters params,
                        SSLContext sslContext, String[] cipherSuites,
                        Logger logger, boolean implicitTls) throws FtpException {
        Assert.notNull(params);
        Assert.notNull(sslContext);
        Assert.notNull(logger);
        this.context = context;
        this.logger = logger;
        this.sslContext = sslContext;
        this.cipherSuites = cipherSuites;
        applyProxySettings(context.getConnectionParameters());
        try {
            socket = params.createSocket();
            if (implicitTls) {
                socket = wrapSocketInTls(socket, true);
            }
            applyProxySettings(params);
            if (bindAddress != null) {
                dataConnection = new PassiveConnection(this, this, context.getLocalAddress(),
                        params.getHost(), NO_LIMIT, context.getTimeout(), implicitTls, passiveMode);
            } else {
                dataConnection = new PassiveConnection(this, this, params.getHost(),
                        context.getLocalAddress(), NO_LIMIT, context.getTimeout(), implicitTls, passiveMode);
            }
            privateDataChannel = implicitTls;
            applyTimeout(socket);
            readReply();
        } catch (Exception exp) {
            throw new FtpException(exp.getMessage(), exp);
        }
    }

    /**
     * Closes connection to the server
     */
    public void disconnect() {
        closeQuietly(socket);
        closeQuietly(plainSocket);
        if (dataConnection != null) {
            dataConnection.close();
        }
        socket = null;
        plainSocket = null;
        dataConnection = null;
    }

    private void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (Exception e) {
        }
    }

    public boolean isDisconnected() {
        return socket == null;
    }

    private void ensureConnected() {
        if (isDisconnected()) {
            throw new IllegalStateException(messages[7]);
        }
    }

    /**
     * Determines whether the given string is a valid IP address.
     *
     * @param ip ip address.
     * @return <code>true</code> if the string splits into four tokens.
     *         Otherwise return <code>false</code>
     */
    private boolean isValidAddress(String ip) {
        StringTokenizer st;
        boolean valid = false;
        st = new StringTokenizer(ip.substring(0, ip.length()), ""); // $NON-NLS-1$
        if (st.countTokens() == 4) {
            valid = true;
        }
        return valid;
    }

    private void applyProxySettings(ConnectionParameters params) {
        proxyHost = params.getProxyHost();
        proxyPort = params.getProxyPort();
        proxyUserId = params.getProxyUserId();
        proxyPassword = params.getProxyPassword();
        proxyType = params.getProxyType();
    }

    /**
     * Get external network host sent to the server for data channel negotiation.
     *
     * @return an external network host for data channel negotiation.
     */
    public String getExternalHost() {
        return externalHost;
    }

    /**
     * Set external network host sent to the server for data channel negotiation.
     *
     * @param externalHost an external network host for data channel negotiation.
     */
    public void setExternalHost(String externalHost) {
        this.externalHost = externalHost;
    }

    /**
     * Enables/disables passive FTP mode.
     *
     * @param passiveMode <code>true</code> to use passive FTP mode.
     *                    Otherwise, <code>false</code> is the default behavior.
     */
    public synchronized void setPassiveMode(boolean passiveMode) {
        this.passiveMode = passiveMode;
        if (dataConnection != null && dataConnection instanceof PassiveConnection) {
            ((PassiveConnection) dataConnection).setPassiveMode(passiveMode);
        }
    }

    /**
     * Sets the address used instead of the one returned by the server
     * during passive mode negotiation.
     *
     * @param ip ip address.
     * @throws FtpException if the string is not a valid IP address.
     */
    public void setHostOverride(String ip) throws FtpException {
        if (isValidAddress(ip)) {
            this.hostOverride = ip;
        } else {
            throw new FtpException(messages[9]);
        }
    }

    /**
     * Answers whether the client in passive data stream negotiation mode.
     *
     * @return <code>true</code> if the client is in passive data stream
     *         negotiation mode. Otherwise, return <code>false</code>
     */
    public synchronized boolean isPassiveMode() {
        return passiveMode;
    }

    /**
     * Executes given command.
     *
     * @param command command name and optional parameters separated by space
     * @return server reply
     * @throws FtpException if command processing error occurs.
     */
    public synchronized FtpReply execute(String command) throws FtpException {
        ensureConnected();
        send(command);
        return readReply();
    }

    /**
     * Returns last reply from server.
     *
     * @return last reply from server.
     */
    public synchronized FtpReply getLastReply() {
        return lastReply;
    }

    /**
     * Send a FTP command.
     *
     * @param command a command name.
     */
    public synchronized void send(String command) throws FtpException {
        Assert.notNull(command);
        try {
            OutputStream os = socket.getOutputStream();
            if (context.getEncoding() != null) {
                os.write((command + LINE_TERMINATOR).getBytes(context.getEncoding()));
            } else {
                os.write((command + LINE_TERMINATOR).getBytes());
            }
            os.flush();
            context.fireEvent(new CommandEvent(context, command));
            // commands with this prefix are logged as a fixed message
            if (command != null && command.startsWith(messages[44])) {
                logger.info(messages[45]);
            } else {
                logger.info(command);
            }
        } catch (IOException e) {
            logger.error(e);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Receives the server reply
     *
     * @return server reply.
     * @throws FtpException if command processing error occurs.
     */
    public synchronized FtpReply readReply() throws FtpException {
        try {
            BufferedReader in = null;
            if (context.getEncoding() != null) {
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), context.getEncoding()));
            } else {
                in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            }
            FtpReply reply = FtpReply.read(in);
            while (reply.isMultiLine()) {
                // multi-line reply
                logger.info(reply.toString());
                reply = FtpReply.read(in);
            }
            // publish ActionEvent
            context.fireEvent(new ActionEventHandler(context, reply.toString()));
            logger.info(reply.toString());
            lastReply = reply;
            checkReply(reply);
            return reply;
        } catch (IOException exp) {
            throw new FtpException(exp.getMessage(), exp);
        }
    }

    /**
     * Checks the server reply and throws an exception if the reply is an error.
     * Otherwise does nothing.
     *
     * @param reply the server reply
     * @throws FtpException if the reply is an FTP error
     */
    private static void checkReply(FtpReply reply) throws FtpException {
        if (!reply.isError()) {
            return;
        }
        throw new FtpException(reply.toString());
    }

    /**
     * Answer whether the SSL socket will be closed on QUIT command.
     *
     * @return <code>true</code> if the SSL socket will be closed on QUIT
     *         command (default). Otherwise, return <code>false</code>.
     */
    public boolean isClosingSslSocket() {
        return closeSslSocket;
    }

    /**
     * Sets whether the SSL socket will be closed on QUIT command.
     *
     * @param closeSslSocket <code>true</code> if the SSL socket will be closed
     *                       on QUIT command (default). Otherwise, use <code>false</code>.
     */
    public void setClosingSslSocket(boolean closeSslSocket) {
        this.closeSslSocket = closeSslSocket;
    }

    /**
     * Sets the extended passive mode.
     *
     * @param mode extended passive mode.
     */
    public synchronized void setExtendedPassive(boolean mode) {
        extendedPassive = mode;
    }

    /**
     * Answers if the extended passive mode is set.
     *
     * @return <code>true</code> extended passive mode is set.
     */
    public synchronized boolean isExtendedPassive() {
        return extendedPassive;
    }

    /**
     * Sends a command to the server.
     *
     * @param cmd a command name.
     * @return the server reply to the command
     * @throws FtpException if the command fails
     */
    public FtpReply sendCommand(String cmd) throws FtpException {
        Assert.notNull(cmd);
        return execute(new StringBuffer().append(messages[1]).append(cmd).toString());
    }

    /**
     * This method is similar to sendCommand() but uses another command prefix.
     *
     * @param cmd a command name.
     * @return the server reply to the command
     * @throws FtpException if the command fails
     */
    public FtpReply sendCommandForReply(String cmd) throws FtpException {
        Assert.notNull(cmd);
        return execute(new StringBuffer().append(messages[18]).append(cmd).toString());
    }

    /**
     * Sends a command along with the specified parameter.
     *
     * @param param parameter
     */
    public void sendTextCommand(String param) throws FtpException {
        execute(new StringBuffer().append(messages[20]).append(param).toString());
    }

    /**
     * Sends a command along with the specified parameter.
     *
     * @param dirname directory name
     */
    public void sendCommandWithArg(String dirname) throws FtpException {
        Assert.notNull(dirname);
        execute(new StringBuffer().append(messages[42]).append(dirname).toString());
    }

    /**
     * Sends a command without arguments.
     */
    public void sendNoArgCommand() throws FtpException {
        execute(messages[48]);
    }

    /**
     * Sends a command along with the specified parameter.
     *
     * @param param file name or/and path
     */
    public void sendNamedCommand(String param) throws FtpException {
        Assert.notNull(param);
        execute(new StringBuffer().append(messages[49]).append(param).toString());
    }

    /**
     * Executes a given command without any arguments.
     */
    public void sendBareCommand() throws FtpException {
        execute(messages[26]);
    }

    /**
     * Sends a command and ignores any error reply.
     */
    public void sendIgnoringErrors() throws FtpException {
        try {
            execute(messages[37]);
        } catch (FtpException e) {
        }
    }

    /**
     * Opens an active data connection and sends its address and port
     * number to the server.
     *
     * @param minDataPort - minimum port number for data stream sockets.
     * @param maxDataPort - maximum port number for data stream sockets.
     * @throws FtpException if the command fails.
     */
    public synchronized void sendPortCommand(int minDataPort, int maxDataPort) throws FtpException {
        // break any previous data connection
        dataConnection.close();
        dataConnection = new ActiveConnection(this, minDataPort, maxDataPort,
                privateDataChannel, sslContext);
        String address = formatHostPort(((ActiveConnection) dataConnection).getPort());
        execute(new StringBuffer().append(messages[41]).append(address).toString());
    }


    /**
     * Formats the data socket host and port as comma separated numbers.
     *
     * @throws FtpException if the local address cannot be determined
     */
    private String formatHostPort(int port) throws FtpException {
        String retVal = null;
        try {
            String host = null;
            if (externalHost == null) {
                host = socket.getLocalAddress().getHostAddress().replace(
                        '.', ',');
            } else {
                host = externalHost.replace('.', ',');
            }
            retVal = new StringBuffer().append(host).append(',')
                    .append(port / 256).append(',').append(
                            port % 256).toString();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
        return retVal;
    }

    public synchronized void negotiatePassiveAddress(boolean skipNegReply) throws FtpException {
        FtpReply reply;
        if (!extendedPassive) {
            reply = execute(messages[25]);
        } else {
            reply = execute(messages[24]);
        }
        String newstr = reply.getText();
        int index = 0;
        String ip = ""; // $NON-NLS-1$
        StringTokenizer st;
        if (!extendedPassive) {
            if (newstr.indexOf('(') == -1) {
                st = new StringTokenizer(newstr
                        .substring(0, newstr.length()), ""); // $NON-NLS-1$
                if (st.countTokens() != 6) {
                    throw new FtpException(messages[23]);
                }
            } else {
                newstr = newstr.substring(newstr.indexOf('(') + 1,
                        newstr.indexOf(')'));
            }
            // check for the ip address provided for override
            if (StringTools.isValidString(hostOverride)) {
                if (isValidAddress(hostOverride)) {
                    ip = hostOverride;
                    for (index = 0; index < 4; index++) {
                        newstr = newstr.substring(newstr.indexOf(',') + 1,
                                newstr.length());
                    }
                } else {
                    throw new FtpException(messages[9]);
                }
            } else {
                for (index = 0; index < 4; index++) {
                    ip = ip
                            + newstr.substring(0, newstr.indexOf(','));
                    newstr = newstr.substring(newstr.indexOf(',') + 1,
                            newstr.length());
                    if (index != 3) {
                        ip = ip + ""; // $NON-NLS-1$
                    }
                }
            }
            index = Integer.parseInt(newstr.substring(0, newstr.indexOf(',')));
            index = index * 256
                    + Integer.parseInt(newstr.substring(newstr.indexOf(',')
                    + 1, newstr.length()));
        } else {
            ip = socket.getInetAddress().getHostAddress();
            index = Integer.parseInt(parseReplyAddress(newstr));
        }
        if (bindAddress != null) {
            if (proxyHost == null) {
                dataConnection = new PassiveConnection(this,
                        this, context.getLocalAddress(), ip, index,
                        context.getTimeout(), privateDataChannel, passiveMode);
            } else {
                dataConnection = new PassiveConnection(this,
                        this, context.getLocalAddress(), ip, index,
                        context.getTimeout(), privateDataChannel, passiveMode,
                        proxyHost, proxyPort, proxyUserId,
                        proxyPassword, proxyType);
            }
        } else {
            if (proxyHost == null) {
                dataConnection = new PassiveConnection(this, this,
                        ip, context.getLocalAddress(), index,
                        context.getTimeout(), privateDataChannel, passiveMode);
            } else {
                dataConnection = new PassiveConnection(this, this,
                        ip, context.getLocalAddress(), index,
                        context.getTimeout(), privateDataChannel, passiveMode,
                        proxyHost, proxyPort, proxyUserId,
                        proxyPassword, proxyType);
            }
        }
    }

    /**
     * Sends a command along with the specified new path.
     *
     * @param newPath new path
     */
    public void sendPathCommand(String newPath) throws FtpException {
        Assert.notNull(newPath);
        execute(new StringBuffer().append(messages[5]).append(newPath).toString());
    }

    /**
     * Sends a command along with the specified path.
     *
     * @param path path
     */
    public void sendLabeledCommand(String path) throws FtpException {
        Assert.notNull(path);
        execute(new StringBuffer().append(messages[11]).append(path).toString());
    }

    /**
     * Sends a command along with the specified type.
     *
     * @param type type designator
     */
    public void setTransferType(char type) throws FtpException {
        execute(new StringBuffer().append(messages[19]).append(type).toString());
    }

    public void sendNumericCommand(int numeric) throws FtpException {
        execute(new StringBuffer().append(messages[15]).append(numeric).toString());
    }

    public void sendNumericPairCommand(int cmd, int numeric) throws FtpException {
        execute(new StringBuffer().append(messages[15]).append(cmd).append(messages[16]).append(numeric).toString());
    }

    public void sendTextArgCommand(String argument) throws FtpException {
        execute(new StringBuffer().append(messages[32]).append(argument).toString());
    }

    public synchronized Socket openDataStream(String cmd) throws FtpException {
        Assert.notNull(cmd, messages[12]);
        return dataConnection.open(new StringBuffer().append(messages[47]).append(cmd).toString());
    }

    public synchronized Socket openTransferStream(String cmd) throws FtpException {
        Assert.notNull(cmd, messages[12]);
        return dataConnection.open(new StringBuffer().append(messages[13]).append(cmd).toString());
    }

    public synchronized Socket openListStream(final String path) throws FtpException {
        if (path != null) {
            return dataConnection.open(new StringBuffer().append(messages[39]).append(path).toString());
        } else {
            return dataConnection.open(messages[40]);
        }
    }

    public synchronized Socket openRetrieveStream(String path) throws FtpException {
        return dataConnection.open(new StringBuffer().append(messages[46]).append(path).toString());
    }

    /**
     * Logs in using the specified username and password.
     */
    public synchronized void login(String userid, String password)
            throws FtpException {
        Assert.notNull(userid);
        Assert.notNull(password);
        execute(new StringBuffer().append(messages[35]).append(userid).toString());
        execute(new StringBuffer().append(messages[36]).append(password).toString());
    }

    public void sendSimpleCommand() throws FtpException {
        execute(messages[28]);
    }

    public void sendCommandWithValue(String arg) throws FtpException {
        Assert.notNull(arg);
        execute(new StringBuffer().append(messages[8]).append(arg).toString());
    }

    public void sendOptionCommand(String name) throws FtpException {
        Assert.notNull(name);
        execute(new StringBuffer().append(messages[10]).append(name).toString());
    }

    public void sendAuthCommand(String encType) throws FtpException {
        Assert.notNull(encType);
        execute(new StringBuffer().append(messages[3]).append(encType).toString());
    }

    public String getSystemInfo() throws FtpException {
        return execute(messages[34]).getText();
    }

    public synchronized Socket openNamedDataStream(String cmd) throws FtpException {
        Assert.notNull(cmd);
        String command = new StringBuffer().append(messages[33])
                .append(((cmd != null) && (cmd.length() > 0)) ? (new StringBuffer().append(" ").append(cmd).toString()) : "").toString();
        return dataConnection.open(command);
    }

    public synchronized Socket openUploadStream(String cmd) throws FtpException {
        Assert.notNull(cmd);
        String command = new StringBuffer().append(messages[2])
                .append(((cmd.length() > 0) ? new StringBuffer().append(" ").append(cmd).toString() : "")).toString();
        return dataConnection.open(command);
    }

    public String getCurrentDirectory() throws FtpException {
        return execute(messages[17]).getText();
    }

    public String getFeatures() throws FtpException {
        return execute(messages[31]).getText();
    }

    public String getOptionValue(String cmd) throws FtpException {
        return execute(new StringBuffer().append(messages[27]).append(cmd).toString()).getText();
    }

    public String getQueryResponse(String arg) throws FtpException {
        return execute(new StringBuffer().append(messages[6]).append(arg).toString()).getText();
    }

    public FtpReply sendSystemCommand() throws FtpException {
        return execute(messages[38]);
    }

    /**
     * Sends the given command, keeps the current socket as the plain socket
     * and wraps it into a TLS socket.
     *
     * @param command command argument
     */
    public synchronized void switchToPlainSocket(String command) throws FtpException {
        execute(new StringBuffer().append(messages[21]).append(command).toString());
        plainSocket = socket;
        socket = wrapSocketInTls(socket, false);
    }

    /**
     * Get the port from the reply.
     *
     * @param reply the reply text.
     * @return the port of the server for data connection.
     */
    private String parseReplyAddress(String reply) throws FtpException {
        String newstr = ""; // $NON-NLS-1$
        int nsize1 = 0;
        int nsize = 0;
        if (reply.indexOf("") == -1) { // $NON-NLS-1$
            if (reply.indexOf("") == -1) { // $NON-NLS-1$
                throw new FtpException(messages[43]);
            } else {
                nsize1 = reply.indexOf(""); // $NON-NLS-1$
                nsize = reply.length();
            }
        } else {
            nsize1 = reply.indexOf(""); // $NON-NLS-1$
            nsize = reply.indexOf(""); // $NON-NLS-1$
        }
        newstr = reply.substring(nsize1 + 1, nsize);
        StringTokenizer st = new StringTokenizer(newstr.substring(0, newstr
                .length()), ""); // $NON-NLS-1$
        return st.nextToken();
    }

    /**
     * Wraps plain socket into tls socket.
     */
    private Socket wrapSocketInTls(Socket socket, boolean useClientMode) throws FtpException {
        final SSLSocketFactory ssf = sslContext.getSocketFactory();
        final String host = socket.getInetAddress().getHostName();
        final int port = socket.getPort();
        try {
            final SSLSocket sslsocket = (SSLSocket) ssf.createSocket(socket, host, port, useClientMode);
            sslsocket.setUseClientMode(true);
            if (sslSessionHandler != null && !sslSessionHandler.hasSession()) {
                sslSessionHandler.setSession(sslsocket.getSession());
            }
            if (cipherSuites != null) {
                sslsocket.setEnabledCipherSuites(cipherSuites);
            }
            return sslsocket;
        } catch (IOException exp) {
            throw new FtpException(exp.getMessage(), exp);
        }
    }

    /**
     * Sends the quit command to the server. If enabled, the SSL socket
     * will be closed, and the connection will switch to the plain socket.
     *
     * @throws FtpException if a I/O Error occurs.
     */
    public void quit() throws FtpException {
        execute(messages[4]);
        closeSecureChannel();
    }

    /**
     * If connection is over SSL, closes protected socket and switch to
     * plain socket connection.
     *
     * @throws FtpException if closing the SSL socket fails.
     */
    private void closeSecureChannel() throws FtpException {
        if (closeSslSocket && socket instanceof SSLSocket) {
            try {
                socket.close();
            } catch (Exception e) {
                throw new FtpException(e.getMessage());
            }
        }
        if (plainSocket != null) {
            try {
                socket = plainSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Sends a command to the server and ignores an error whose message
     * starts with a specific prefix.
     */
    public void sendIgnoringMissing() throws FtpException {
        try {
            execute(messages[30]);
        } catch (FtpException x) {
            String code = x.getMessage();
            if (code.startsWith(messages[29])) {
                return;
            }
            throw x;
        }
    }

    /**
     * Sets the protection for the data channel.
     *
     * @param code prot parameter
     * @throws FtpException if the command fails
     */
    public synchronized void setDataChannelProtection(char code)
            throws FtpException {
        execute(new StringBuffer().append(messages[0]).append(code).toString());
        privateDataChannel = (code == 'P');
    }

    private void applyTimeout(Socket socket) throws FtpException {
        try {
            socket.setSoTimeout(context.getTimeout());
        } catch (Exception exp) {
            throw new FtpException(exp.getMessage(), exp);
        }
    }

    /**
     * Minimum port number for data transfer sockets.
     */
    public void setMinDataPort(int minDataPort) {
        this.minDataPort = minDataPort;
    }

    /**
     * Maximum port number for data transfer sockets.
     */
    public void setMaxDataPort(int maxDataPort) {
        this.maxDataPort = maxDataPort;
    }

    /**
     * Opens an upload stream to the server.
     *
     * @param name - name of the file that needs to be added to end of existing file copy
     * @return the socket created for the stream
     * @throws FtpException if the stream cannot be opened
     */
    public Socket openAppendStream(String name) throws FtpException {
        String command = new StringBuffer().append(messages[22])
                .append(((name.length() > 0) ? new StringBuffer().append(" ").append(name).toString() : "")).toString();
        return dataConnection.open(command);
    }

    public SslSessionHandler getSslSessionHandler() {
        return sslSessionHandler;
    }

    public void setSslSessionHandler(SslSessionHandler sslSessionHandler) {
        this.sslSessionHandler = sslSessionHandler;
    }

    // package

    static Socket wrapSocket(FtpClient client, Socket socket, boolean
            useClientMode) throws FtpException {
        return client.wrapSocketInTls(socket, useClientMode);
    }

    static void applyTimeoutTo(FtpClient client, Socket socket) throws FtpException {
        client.applyTimeout(socket);
    }

    static int getMinDataPort(FtpClient ftpClient) {
        return ftpClient.minDataPort;
    }

    static int getMaxDataPort(FtpClient ftpClient) {
        return ftpClient.maxDataPort;
    }

    static Logger getLogger(FtpClient client) {
        return client.logger;
    }

    static FtpContext getContext(FtpClient ftpClient) {
        return ftpClient.context;
    }

    // string decoding helpers
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String buildString(char[] s) {
        int length = s.length;
        for (int i = 0; length > i; i++) {
            char c = s[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 46;
                    break;
            }
            s[i] = (char) (c ^ key);
        }
        return new String(s).intern();
    }

    private static final String[] messages;

    static {
        String[] strings = new String[50];
        strings[0] = buildString(prepareChars(""));
        strings[1] = buildString(prepareChars(""));
        strings[2] = buildString(prepareChars(""));
        strings[3] = buildString(prepareChars(""));
        strings[4] = buildString(prepareChars(""));
        strings[5] = buildString(prepareChars(""));
        strings[6] = buildString(prepareChars(""));
        strings[7] = buildString(prepareChars(""));
        strings[8] = buildString(prepareChars(""));
        strings[9] = buildString(prepareChars(""));
        strings[10] = buildString(prepareChars(""));
        strings[11] = buildString(prepareChars(""));
        strings[12] = buildString(prepareChars(""));
        strings[13] = buildString(prepareChars(""));
        strings[14] = buildString(prepareChars(""));
        strings[15] = buildString(prepareChars(""));
        strings[16] = buildString(prepareChars(""));
        strings[17] = buildString(prepareChars(""));
        strings[18] = buildString(prepareChars(""));
        strings[19] = buildString(prepareChars(""));
        strings[20] = buildString(prepareChars(""));
        strings[21] = buildString(prepareChars(""));
        strings[22] = buildString(prepareChars(""));
        strings[23] = buildString(prepareChars(""));
        strings[24] = buildString(prepareChars(""));
        strings[25] = buildString(prepareChars(""));
        strings[26] = buildString(prepareChars(""));
        strings[27] = buildString(prepareChars(""));
        strings[28] = buildString(prepareChars(""));
        strings[29] = buildString(prepareChars(""));
        strings[30] = buildString(prepareChars(""));
        strings[31] = buildString(prepareChars(""));
        strings[32] = buildString(prepareChars(""));
        strings[33] = buildString(prepareChars(""));
        strings[34] = buildString(prepareChars(""));
        strings[35] = buildString(prepareChars(""));
        strings[36] = buildString(prepareChars(""));
        strings[37] = buildString(prepareChars(""));
        strings[38] = buildString(prepareChars(""));
        strings[39] = buildString(prepareChars(""));
        strings[40] = buildString(prepareChars(""));
        strings[41] = buildString(prepareChars(""));
        strings[42] = buildString(prepareChars(""));
        strings[43] = buildString(prepareChars(""));
        strings[44] = buildString(prepareChars(""));
        strings[45] = buildString(prepareChars(""));
        strings[46] = buildString(prepareChars(""));
        strings[47] = buildString(prepareChars(""));
        strings[48] = buildString(prepareChars(""));
        strings[49] = buildString(prepareChars(""));
        messages = strings;
    }
}
