package com.elrorio.inet.ssl;

import com.elrorio.inet.ftp2.CommandSentEvent;
import com.elrorio.inet.ftp2.ReplyReceivedEvent;

import com.elrorio.inet.SessionHandler;
import com.elrorio.inet.ftp.FtpException;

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
 *
 * Manages the control connection to the server and sends commands over it,
 * plus some convenience methods.
 *
 **/

public class FtpConnection {

    /**
     * 21.
     */
    public static final int DEFAULT_PORT = 21;

    /**
     * 0.
     **/
    public static final int NONE = 0;

    /**
     * 'C'
     **/
    public static final char PROT_CLEAR = 'C';

    /**
     * 'S'
     **/
    public static final char PROT_SAFE = 'S';

    /**
     * 'E'
     **/
    public static final char PROT_CONFIDENTIAL = 'E';

    /**
     * 'P'
     **/
    public static final char PROT_PRIVATE = 'P';

    /**
     * Appended to every command written to the server.
     **/
    public static final String LINE_END;

    private FtpSession session = null;

    /**
     * The connection to the server.
     **/
    private Socket controlSocket = null;

    private Socket plainSocket = null;

    private Socket sslSocket;

    /**
     * The SSL context used to establish connections with the server.
     **/
    private SSLContext sslContext = null;

    /**
     * The data transfer channel.
     **/
    private DataChannel dataChannel = null;

    private boolean privateData = false;

 // the extended server mode
    private boolean extendedMode = false;

    /**
     * The address for active mode.
     **/
    private String localAddress = null;

    protected String alternateHost = null;

    protected boolean closeSslSocket = true;

    /**
     * If true send secure streams, else send plain-text streams.
     **/
    private boolean dataSecure = false;

    private String[] cipherSuites;

    private SessionHandler sessionHandler = null;

    private FtpReply lastReply = null;

    private int minPort = -1;

    private int maxPort = -1;

    private String clientAddress = null;
    
    private String proxyHost = null;

    private int proxyPort = 1080;
    
    private String proxyUserId = null;
    
    private String proxyPassword = null;
    
    private String proxyType = messages[33];

    /**
     * The logger instance.
     **/
    private Logger logger = null;

    private static final String[] messages;

    /**
     * Creates a connection whose control socket starts in plain text.
     *
     * @param host the session the connection belongs to
     * @param cp the connection parameters
     * @param context the SSL context to use for the connection
     * @param ciphers the set of cipher suites to use, or null for the defaults
     * @param log the logger to use
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost error occurs
     **/

    public static FtpConnection create(FtpSession host, ConnectionParameters cp, SSLContext context, String[] ciphers,
        Logger log) throws FtpException {
        return new FtpConnection(host, cp, context, ciphers, log, false);
    }

    /**
     * Creates a connection whose control socket is secured right after connecting.
     **/

    public static FtpConnection createImplicitSsl(FtpSession host, ConnectionParameters cp, SSLContext context,
        String[] ciphers, Logger log) throws FtpException {
        return new FtpConnection(host, cp, context, ciphers, log, true);
    }


    protected FtpConnection(FtpSession host, ConnectionParameters cp, SSLContext context, String[] ciphers, Logger log,
        boolean autoSecureControl) throws FtpException {
        Assert.notNull(cp);
        Assert.notNull(context);
        Assert.notNull(log);
        session = host;
        this.logger = log;
        sslContext = context;
        cipherSuites = ciphers;
        hasFourParts(host.getClientAddress());
        try {
            controlSocket = cp.createSocket();
            if (autoSecureControl) {
                controlSocket = startTls(controlSocket, true);
            }
            loadProxySettings(cp);
            if (alternateHost != null) {
                dataChannel = new PassiveDataChannel(this, this, host.getHostname(), cp.getHost(), 0, host.getTimeout(), autoSecureControl, dataSecure);  
            }else{
                dataChannel = new PassiveDataChannel(this, this, cp.getHost(), host.getHostname(), 0, host.getTimeout(), autoSecureControl, dataSecure);
            }
            this.privateData = autoSecureControl;
            configureTimeout(controlSocket);
            readReply();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Disconnect from the server.
     **/

    public void disconnect() {
        closeSocket(controlSocket);
        closeSocket(plainSocket);
        if (dataChannel != null) {
            dataChannel.close();
        }
        controlSocket = null;
        plainSocket = null;
        dataChannel = null;
    }

    private void closeSocket(Socket socket) {
        try {
            socket.close();
        } catch (Exception ignore) {}
    }

    /**
     * Test whether this connection has been closed.
     **/

    public boolean isClosed() {
        return controlSocket == null;
    }

    private void ensureConnected() {
        if (isClosed()) {
            throw new IllegalStateException(messages[14]);
        }
    }

    /**
     * Tests if a string contains four tokens.
     *
     * @param str The string to test.
     **/

    private boolean hasFourParts(String str) {
        return new StringTokenizer(str.substring(0, str.length()), "")
            .countTokens() == 4;
    }

    private void loadProxySettings(ConnectionParameters cp) {
        proxyHost = cp.getProxyHost();
        proxyPort = cp.getProxyPort();
        proxyUserId = cp.getProxyUserId();
        proxyPassword = cp.getProxyPassword();
        proxyType = cp.getProxyType();
    }

    /**
     * Get the address of the local host. Used for active-mode data connections.
     **/

    public String getLocalAddress() {
        return localAddress;
    }

    /**
     * Set the address of the local host. Used for active-mode data connections.
     *
     * @param address The address of the local host, in n.n.n.n notation.
     **/

    public void setLocalAddress(String address) {
        localAddress = address;
    }

    /**
     * Enable/disable secure (SSL) data transfers.
     *
     * @param secure If true use secure data transfers. If false use unsecured
     *        data transfers.
     **/

    public synchronized void setDataSecure(boolean secure) {
        dataSecure = secure;
        if ((dataChannel != null) && (dataChannel instanceof PassiveDataChannel)) {
            ((PassiveDataChannel)dataChannel).setDataSecure(secure);
        }
    }

    /**
     * Set the address to use for passive data connections instead of the one
     * reported by the server.
     *
     * @param address The address to use, in n.n.n.n notation.
     **/

    public void setClientAddress(String address) throws FtpException {
        if (hasFourParts(address)) {
            clientAddress = address;
        } else {
            throw new FtpException(messages[23]);
        }
    }

    /**
     * Determine whether secure data transfers are being used.
     *
     * @return True if secure data transfers are used.
     **/

    public synchronized boolean isDataSecure() {
        return dataSecure;
    }

    /**
     * Send a command to the FTP serverHost and return the response.
     *
     * @param command the command to send
     * @throws com.elrorio.inet.ftp2.FtpException if an IO exception occurs
     **/

    public synchronized FtpReply sendCommand(String command) throws FtpException {
        ensureConnected();
        writeCommand(command);
        return readReply();
    }

    /**
     * Return the last reply.
     **/

    public synchronized FtpReply getLastReply() {
        return lastReply;
    }

    /**
     * Write a single command to the serverHost.
     *
     * @throws com.elrorio.inet.ftp2.FtpException if an IO error occurs
     **/

    public synchronized void writeCommand(String command) throws FtpException {
        Assert.notNull(command);
        try {
            OutputStream out = controlSocket.getOutputStream();
            if (session.getEncoding() != null) {
                out.write((command + LINE_END).getBytes(session.getEncoding()));
            } else {
                out.write((command + LINE_END).getBytes());
            }
            out.flush();
            session.fireEvent(new CommandSentEvent(
                session, command));
            if (command != null && command.startsWith(messages[42])) {
                logger.info(messages[43]);
            } else {
                logger.info(command);
            }
        } catch (Exception e) {
            logger.error(e);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Read one reply from the FTP serverHost.
     *
     * @return The reply from the serverHost.
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost error occurs
     **/

    public synchronized FtpReply readReply() throws FtpException {
        try {
            BufferedReader reader;
            if (session.getEncoding() != null) {
                reader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream(), session.getEncoding()));
            } else {
                reader = new BufferedReader(new InputStreamReader(controlSocket.getInputStream()));
            }
            FtpReply reply = FtpReply.read(reader);
            while (reply.isPreliminary()) {
                logger.info(reply.toString());
                reply = FtpReply.read(reader);
            }
            session.fireEvent(new ReplyReceivedEvent(
                session, reply.toString()));
            logger.info(reply.toString());
            lastReply = reply;
            checkReply(reply);
            return reply;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * If the reply indicates an error, throw an exception.
     *
     * @param reply The reply to check.
     * @throws com.elrorio.inet.ftp2.FtpException if the reply is an error
     **/

    private static void checkReply(FtpReply reply) throws FtpException {
        if (reply.isError()) {
            throw new FtpException(reply.toString());
        }
    }

    public boolean isCloseSslSocket() {
        return closeSslSocket;
    }

    public void setCloseSslSocket(boolean closeSslSocket) {
        this.closeSslSocket = closeSslSocket;
    }

    /**
     * Set the extended server mode.
     *
     * @param extended Whether or not to place the connection in extended serverHost mode.
     **/

    public synchronized void setExtendedMode(boolean extended) {
        extendedMode = extended;
    }

    /**
     * Determine whether extended server mode is enabled.
     *
     * @return True if extended server mode is enabled.
     **/

    public synchronized boolean isExtendedMode() {
        return extendedMode;
    }

    /**
     * Sends a command with the given argument.
     *
     * @param arg The argument. May not be null.
     * @return The serverHost reply.
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost error occurs
     **/

    public FtpReply sendFileCommand(String arg) throws FtpException {
        Assert.notNull(arg);
        return sendCommand(messages[35] + arg);
    }

    /**
     * Sends a command with the given name.
     *
     * @param name the name argument. May not be null.
     * @return The serverHost reply.
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost error occurs
     **/

    public FtpReply sendNameCommand(String name) throws FtpException {
        Assert.notNull(name);
        return sendCommand(messages[49] + name);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost error occurs
     **/

    public void sendRequest(String request) throws FtpException {
        sendCommand(messages[48] + request);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an FTP exception occurs
     **/

    public void sendArgCommand(String dirName) throws FtpException {
        Assert.notNull(dirName);
        sendCommand(messages[47] + dirName);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an FTP exception occurs
     **/

    public void sendFlushCommand() throws FtpException {
        sendCommand(messages[26]);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an FTP exception occurs
     **/

    public void sendOptionCommand(String dirName) throws FtpException {
        Assert.notNull(dirName);
        sendCommand(messages[17] + dirName);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an FTP exception occurs
     **/

    public void sendResetCommand() throws FtpException {
        sendCommand(messages[41]);
    }

    /**
     * Sends a command and ignores any failure.
     **/

    public void sendQuietly() throws FtpException {
        try {
            sendCommand(messages[9]);
        } catch (FtpException ignore) {}
    }

    public synchronized void openActiveDataChannel(int minPort, int maxPort) throws FtpException {
        dataChannel.close();
        dataChannel = new PortDataChannel(this, minPort, maxPort, privateData, sslContext);
        String args = formatPortArgument(((PortDataChannel)dataChannel).getPort());
        sendCommand(messages[13] + args);
    }

    private String formatPortArgument(int port) throws FtpException {
        String address;
        try {
            address = (localAddress == null) ? controlSocket.getLocalAddress().getHostAddress().replace('.', ',') :
                localAddress.replace('.', ',');
            return address + ',' + port / 256 + ',' + port % 256;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Asks the server for a passive data port, takes the address and port
     * from the reply and creates a PassiveDataChannel for the data transfer.
     *
     * @param altHost not used
     * @throws com.elrorio.inet.ftp2.FtpException if a serverHost or socket error occurs
     **/

    public synchronized void negotiateDataChannel(boolean altHost) throws FtpException {
        FtpReply buf;
        if (!extendedMode) {
            buf = sendCommand(messages[32]);
        } else {
            buf = sendCommand(messages[30]);
        }
        String str = buf.getText();
        String address = "";
        int port;
        if (!extendedMode) {
            if (str.indexOf('(') == -1) {
                if (new StringTokenizer(str, "").countTokens() != 6) {
                    throw new FtpException(messages[31]);
                }
            } else {
// strip the text around the parentheses
                str = str.substring(str.indexOf('(') + 1, str.indexOf(')'));
            }

            // use the configured client address instead of the one in the reply
            if (StringTools.isValidString(clientAddress)){
                if (! hasFourParts(clientAddress))
                     throw new FtpException(messages[23]);
                 address = clientAddress;
                    
                // skip the four address fields
                for (int i = 0; i < 4; i++) {
                    str = str.substring(str.indexOf(',') + 1, str.length());
                }
                   
            }else{
            
                for (int i = 0; i < 4; i++) {
                    address += str.substring(0, str.indexOf(','));
                    str = str.substring(str.indexOf(',') + 1, str.length());
                    if (i != 3) {
                        address += "";
                    }
                }
            }
            port = 256 * Integer.parseInt(str.substring(0, str.indexOf(','))) + 
                Integer.parseInt(str.substring(str.indexOf(',') + 1, str.length()));
        } else {
            address = controlSocket.getInetAddress().getHostAddress();
            port = Integer.parseInt(extractFirstToken(str));
        }
        if (alternateHost != null) {
            if (proxyHost == null){
                dataChannel = new PassiveDataChannel(this, this, session.getHostname(), address, port, session.getTimeout(), privateData, dataSecure);
            }else{
                dataChannel = new PassiveDataChannel(this, this, session.getHostname(), address, port, session.getTimeout(), privateData, dataSecure, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType); 
            }
        }else{
            if (proxyHost == null){
                dataChannel = new PassiveDataChannel(this, this, address, session.getHostname(), port, session.getTimeout(), privateData, dataSecure);
            }else{
                dataChannel = new PassiveDataChannel(this, this, address, session.getHostname(), port, session.getTimeout(), privateData, dataSecure, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
                
            }
        }
    }

    /**
     * Sends a command with the given argument, which may not be null.
     **/

    public void sendTargetCommand(String arg) throws FtpException {
        Assert.notNull(arg);
        sendCommand(messages[40] + arg);
    }

    /**
     * Sends a command with the given argument, which may not be null.
     **/

    public void sendLocationCommand(String arg) throws FtpException {
        Assert.notNull(arg);
        sendCommand(messages[5] + arg);
    }

    /**
     * @param mode The desired mode.
     * @throws com.elrorio.inet.ftp2.FtpException if an IO error occurs
     **/

    public void sendModeCommand(char mode) throws FtpException {
        sendCommand(messages[45] + mode);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an IO error occurs
     **/

    public void sendNumericCommand(int cmd) throws FtpException {
        sendCommand(messages[15] + cmd);
    }

    /**
     * @throws com.elrorio.inet.ftp2.FtpException if an IO error occurs
     **/

    public void sendPairCommand(int cmd, int arg) throws FtpException {
        sendCommand(messages[15] + cmd + messages[18] + arg);
    }

    public void sendPathArg(String dir) throws FtpException {
        sendCommand(messages[46] + dir);
    }

    public synchronized Socket openDataStream(String arg) throws FtpException {
        Assert.notNull(arg, messages[21]);
        return dataChannel.openSocket(messages[20] + arg);
    }

    public synchronized Socket openUploadStream(String arg) throws FtpException {
        Assert.notNull(arg, messages[21]);
        return dataChannel.openSocket(messages[29] + arg);
    }

    public synchronized Socket openDownloadStream(String arg) throws FtpException {
        if (arg != null) {
            return dataChannel.openSocket(messages[8] + arg);
        } else {
            return dataChannel.openSocket(messages[7]);
        }
    }

    public synchronized Socket openAppendStream(String arg) throws FtpException {
        return dataChannel.openSocket(messages[3] + arg);
    }

    public synchronized void sendCredentials(String username, String password) throws FtpException {
        Assert.notNull(username);
        Assert.notNull(password);
        sendCommand(messages[12] + username);
        sendCommand(messages[11] + password);
    }

    public void sendEchoCommand() throws FtpException {
        sendCommand(messages[39]);
    }

    public void sendRenameArg(String name) throws FtpException {
        Assert.notNull(name);
        sendCommand(messages[19] + name);
    }

    public void sendSiteArg(String command) throws FtpException {
        Assert.notNull(command);
        sendCommand(messages[38] + command);
    }

    public void sendAllocArg(String command) throws FtpException {
        Assert.notNull(command);
        sendCommand(messages[25]+ command);
    }

    public String getServerType() throws FtpException {
        FtpReply syst = sendCommand(messages[28]);
        String value = syst.getText();
        return value;
    }

    public synchronized Socket openListDataStream(String dir) throws FtpException {
        Assert.notNull(dir);
        String command = messages[36] + ((dir == null) || (dir.length() <= 0) ? "" : " " + dir);
        return dataChannel.openSocket(command);
    }

    public synchronized Socket openNameListStream(String dir) throws FtpException {
        Assert.notNull(dir);
        String command = messages[6] + ((dir.length() <= 0) ? "" : " " + dir);
        return dataChannel.openSocket(command);
    }

    public String getWorkingDirectory() throws FtpException {
        return sendCommand(messages[27]).getText();
    }

    public String getServerStatus() throws FtpException {
        return sendCommand(messages[16]).getText();
    }

    public String sendForText(String directory) throws FtpException {
        return sendCommand(messages[4] + directory).getText();
    }

    public String sendForValue(String directory) throws FtpException {
        return sendCommand(messages[10] + directory).getText();
    }

    public FtpReply getStatusReply() throws FtpException {
        return sendCommand(messages[37]);
    }

    public synchronized void secureControlChannel(String protection) throws FtpException {
        sendCommand(messages[24] + protection);
        plainSocket = controlSocket;
        controlSocket = startTls(controlSocket, false);
    }

    private String extractFirstToken(String str) throws FtpException {
        int start;
        int end;
        if (str.indexOf("") != -1) {
            start = str.indexOf("");
            end = str.indexOf("");
        } else {
            if (str.indexOf("") == -1) {
                throw new FtpException(messages[0]);
            }
            start = str.indexOf("");
            end = str.length();
        }

        str = str.substring(start + 1, end);
        StringTokenizer tok = new StringTokenizer(str.substring(0, str.length()), "");
        str = tok.nextToken();

        return str;
    }

    /**
     * Start running SSL/TLS over an existing socket. Create an SSL socket from
     * the supplied socket factory, then set the socket to TLS client mode.
     *
     * @param sock The socket to start TLS over.
     * @param autoStart Whether closing the SSL socket also closes the given socket.
     * @return The SSL socket layered over the given socket.
     * @throws com.elrorio.inet.ftp2.FtpException if a socket error occurs
     **/

    private Socket startTls(Socket sock, boolean autoStart) throws FtpException {
        SSLSocketFactory factory = sslContext.getSocketFactory();
        String ip = sock.getInetAddress().getHostName();
        int port = sock.getPort();
        try {
            SSLSocket s = (SSLSocket)factory.createSocket(sock, ip, port, autoStart);
            s.setUseClientMode(true);
            if (sessionHandler != null && ! (sessionHandler.hasSession())) {
                sessionHandler.setSession(s.getSession());
            }
// Use the cipher suites set by the user.
            if (cipherSuites != null) {
                s.setEnabledCipherSuites(cipherSuites);
            }
            return s;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void quit() throws FtpException {
        sendCommand(messages[44]);
        closeAndRestore();
    }

    private void closeAndRestore() throws FtpException {
        if (closeSslSocket) {
            if (controlSocket instanceof SSLSocket) {
                try {
                    controlSocket.close();
                } catch (Exception e) {
                    throw new FtpException(e.getMessage());
                }
            }
        }
        if (plainSocket != null) {
            try {
                saveSslSocket();
                controlSocket = plainSocket;
            } catch (Exception e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
    }

    private void saveSslSocket() {
        if (controlSocket instanceof SSLSocket) {
            sslSocket = controlSocket;
        }
    }

    /**
     * Sends a command, ignoring failures whose message starts with a known reply.
     **/

    public void sendOptionalCommand() throws FtpException {
        try {
            sendCommand(messages[2]);
        } catch (FtpException fe) {
            if (!fe.getMessage().startsWith(messages[1])) {
                throw fe;
            }
        }
    }

    public synchronized void setProtectionLevel(char level) throws FtpException {
        sendCommand(messages[34] + level);
        privateData = (level == PROT_PRIVATE);
    }

    private void configureTimeout(Socket socket) throws FtpException {
        try {
            socket.setSoTimeout(session.getTimeout());
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setMinPort(int port) {
        minPort = port;
    }

    public void setMaxPort(int port) {
        maxPort = port;
    }

    public Socket openSubcommandStream(String arg) throws FtpException {
        String command = messages[22] + ((arg.length() <= 0) ? ""
            : " " + arg);
        return dataChannel.openSocket(command);
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    public void setSessionHandler(SessionHandler sessionHandler) {
        this.sessionHandler = sessionHandler;
    }

    static Socket startTlsOn(FtpConnection o, Socket socket, boolean b) throws FtpException {
        return o.startTls(socket, b);
    }

    static void applyTimeout(FtpConnection o, Socket socket) throws FtpException {
        o.configureTimeout(socket);
    }

    static int getMinPort(FtpConnection o) {
        return o.minPort;
    }

    static int getMaxPort(FtpConnection o) {
        return o.maxPort;
    }

    static Logger getLogger(FtpConnection o) {
        return o.logger;
    }

    static FtpSession getHost(FtpConnection o) {
        return o.session;
    }

    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= (char)(i % 5 == 3 ? 0x45 : i % 5 == 1 ? 0x37 : i % 5 == 2 ? 0x9 : i % 5 == 0 ? 0x62 : 0x58);
        }
        return new String(chars).intern();
    }

    static {
        String[] str = new String[50];
        LINE_END = decodeString(decodeChars(""));
        str[0] = decodeString(decodeChars(""));
        str[1] = decodeString(decodeChars(""));
        str[2] = decodeString(decodeChars(""));
        str[3] = decodeString(decodeChars(""));
        str[4] = decodeString(decodeChars(""));
        str[5] = decodeString(decodeChars(""));
        str[6] = decodeString(decodeChars(""));
        str[7] = decodeString(decodeChars(""));
        str[8] = decodeString(decodeChars(""));
        str[9] = decodeString(decodeChars(""));
        str[10] = decodeString(decodeChars(""));
        str[11] = decodeString(decodeChars(""));
        str[12] = decodeString(decodeChars(""));
        str[13] = decodeString(decodeChars(""));
        str[14] = decodeString(decodeChars(""));
        str[15] = decodeString(decodeChars(""));
        str[16] = decodeString(decodeChars(""));
        str[17] = decodeString(decodeChars(""));
        str[18] = decodeString(decodeChars(""));
        str[19] = decodeString(decodeChars(""));
        str[20] = decodeString(decodeChars(""));
        str[21] = decodeString(decodeChars(""));
        str[22] = decodeString(decodeChars(""));
        str[23] = decodeString(decodeChars(""));
        str[24] = decodeString(decodeChars(""));
        str[25] = decodeString(decodeChars(""));
        str[26] = decodeString(decodeChars(""));
        str[27] = decodeString(decodeChars(""));
        str[28] = decodeString(decodeChars(""));
        str[29] = decodeString(decodeChars(""));
        str[30] = decodeString(decodeChars(""));
        str[31] = decodeString(decodeChars(""));
        str[32] = decodeString(decodeChars(""));
        str[33] = decodeString(decodeChars(""));
        str[34] = decodeString(decodeChars(""));
        str[35] = decodeString(decodeChars(""));
        str[36] = decodeString(decodeChars(""));
        str[37] = decodeString(decodeChars(""));
        str[38] = decodeString(decodeChars(""));
        str[39] = decodeString(decodeChars(""));
        str[40] = decodeString(decodeChars(""));
        str[41] = decodeString(decodeChars(""));
        str[42] = decodeString(decodeChars(""));
        str[43] = decodeString(decodeChars(""));
        str[44] = decodeString(decodeChars(""));
        str[45] = decodeString(decodeChars(""));
        str[46] = decodeString(decodeChars(""));
        str[47] = decodeString(decodeChars(""));
        str[48] = decodeString(decodeChars(""));
        str[49] = decodeString(decodeChars(""));
        messages = str;
    }

}
