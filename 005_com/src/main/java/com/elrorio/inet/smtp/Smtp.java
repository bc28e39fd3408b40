package com.elrorio.inet.smtp;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.inet.email.EmailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements an SMTP client.
 * <P>Code to use the client:
 * <UL>
 * <LI>Open a connection</LI>
 * <PRE>
 * Smtp smtp = new Smtp();
 * smtp.setHostname("mail.example");
 * smtp.connect();
 * </PRE>
 *
 * <LI>Send email message</LI>
 * <PRE>
 * smtp.send(email);
 * </PRE>
 *
 * <LI>Disconnect</LI>
 * <PRE>
 * smtp.disconnect();
 * </PRE>
 * </UL>
 */
public class Smtp
        implements Serializable {
    protected transient BufferedOutputStream smtpOut = null;
    protected transient BufferedReader smtpIn = null;
    protected transient Socket smtpConn = null;
    protected String hostname = "";
    protected String heloAddress;
    protected transient Vector smtpListeners = new Vector();
    protected boolean debug;
    protected int connectTimeout = 30000;
    protected int port = 25;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    private transient PrintStream debugStream = System.out;
    private String toOverride;
    private String ccOverride;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decode("");
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    private static final String[] STRINGS;

    static {
        // Encoded string table, decoded once when the class is loaded
        String[] encoded = {
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            STRINGS[i] = decode(encoded[i]);
        }
    }

    /**
     * Reverses the XOR encoding of a string table entry.
     *
     * @param encoded the encoded entry
     * @return the decoded, interned string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Deals with const, licensing, etc.
     */
    public Smtp() {
        LicenseChecker licenseChecker = new LicenseChecker();
        if (licenseChecker.isValid() == false) {
            throw new RuntimeException(licenseChecker.getLog());
        }
    }

    /**
     * Constructor which initializes the hostname.
     *
     * @param pHostname The hostname of the smtp server.
     */
    public Smtp(String pHostname) {
        this();
        this.hostname = pHostname;
    }

    /**
     * Set the socket connect timeout in milliseconds.
     *
     * @param pConnectTimeout The socket time out in milliseconds.
     */
    public void setConnectTimeout(int pConnectTimeout) {
        this.connectTimeout = pConnectTimeout;
    }

    /**
     * Get the socket time out.
     *
     * @return The socket connect timeout in milliseconds.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Determine the state of the SMTP socket connection.
     *
     * @return <code>true</code> if connected, <code>false</code> otherwise.
     */
    public boolean isConnected() {
        boolean connected = false;
        if (smtpOut != null) {
            connected = true;
            try {
                // Send a probe command and check the reply
                String response = issueCommand(STRINGS[21]);
                if (response.startsWith(STRINGS[20]) || response.startsWith(STRINGS[22])) {
                    connected = false;
                }
            } catch (SmtpException e) {
                if (e.getMessage().startsWith(STRINGS[19])) {
                    connected = true;
                }
                else {
                    connected = false;
                }
            }
        }

        return connected;
    }

    /**
     * Set the debug mode.
     * Messages are sent to {@link #setDebugStream(PrintStream)}.
     *
     * @param pVal <code>true</code> to turn on debug mode, otherwise <code>false</code>.
     */
    public void setDebug(boolean pVal) {
        this.debug = pVal;
    }

    /**
     * Determine if debug mode is on.
     *
     * @return <code>true</code> if debug mode is on, otherwise <code>false</code>.
     */
    public boolean isDebug() {
        return this.debug;
    }

    /**
     * Set the PrintStream for messages if debugging.
     *
     * @param pVal The PrintStream for debug messages.
     * @see #setDebug(boolean)
     */
    public void setDebugStream(PrintStream pVal) {
        this.debugStream = pVal;
    }

    /**
     * Get the PrintStream for debug messages.
     *
     * @return The PrintStream used for debugging.
     */
    public PrintStream getDebugStream() {
        return this.debugStream;
    }

    /**
     * Sets address the client will try to use when greeting the
     * SMTP server.  If this address is not set, it will try to use the
     * address from InetAddress.getLocalHost().getHostAddress().
     */
    public void setHeloAddress(String heloAddress) {
        this.heloAddress = heloAddress;
    }

    /**
     * Set the hostname of the SMTP server.
     *
     * @param pVal The hostname of the server to connect to.
     */
    public void setHostname(String pVal) {
        synchronized (this) {
            this.hostname = pVal;
        }
    }

    /**
     * Get the hostname/ip address of the Smtp server.
     *
     * @return The hostname of the server being connected to.
     */
    public String getHostname() {
        return hostname;
    }

    /**
     * Set the port to connect to, default 25.
     *
     * @param pPort The port number to connect to.
     */
    public void setPort(int pPort) {
        this.port = pPort;
    }

    /**
     * Get the port on the server being connected to.
     */
    public int getPort() {
        return port;
    }

    /**
     * Set the read timeout on the socket (milliseconds).  Should be > 0.
     *
     * @param pReadTimeout The socket read timeout.
     */
    public void setReadTimeout(int pReadTimeout) {
        this.readTimeout = pReadTimeout;
    }

    /**
     * Get the socket read timeout (milliseconds).
     *
     * @return The socket read timeout.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Set the timeout on the socket (milliseconds), default 30000.
     *
     * @param pTimeout The socket connect and read timeout.
     * @see #setConnectTimeout
     * @see #setReadTimeout
     */
    public void setTimeout(int pTimeout) {
        this.timeout = pTimeout;
        setConnectTimeout(pTimeout);
        setReadTimeout(pTimeout);
    }

    /**
     * Get the socket timeout.
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Set the authentication information for the proxy.
     *
     * @param userName the username to authenticate with
     * @param password the password associated with the user passed in above
     */
    public void setProxyAuthentication(String userName, String password) {
        this.proxyUsername = userName;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy host.
     *
     * @param host the host name of the proxy server
     * @param port the port used by the proxy to accept connections
     */
    public void setProxyHost(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets the proxy type.
     *
     * @param type the new proxy type
     */
    public void setProxyType(String type) {
        this.proxyType = type;
    }

    /**
     * Resets the proxy settings so that the proxy isn't used when connected.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Adds an SmtpListener to receive events from this object.
     *
     * @param pListener The SmtpListener.
     */
    public synchronized void addSmtpListener(SmtpListener pListener) {
        this.smtpListeners.addElement(pListener);
    }

    /**
     * Method used to open a connection on the predefined
     * port (25 by default) to the host.
     *
     * @throws SmtpException if invalid host, I/O error, etc.
     */
    public void connect()
            throws SmtpException {
        synchronized (this) {
            try {
                // Create a socket to port to send the mail
                if (this.proxyHost == null) {
                    smtpConn = TimedSocket.getSocket(hostname, port, connectTimeout);
                }
                else {
                    smtpConn = TimedSocket.getSocket(hostname, port, connectTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                }
                // Set the socket timeout (milliseconds)
                if (this.readTimeout > 0) {
                    smtpConn.setSoTimeout(this.readTimeout);
                }
                smtpIn = new BufferedReader(new InputStreamReader(smtpConn.getInputStream(), STRINGS[5]));
                smtpOut = new BufferedOutputStream(smtpConn.getOutputStream());
                fireSmtpConnected(hostname);
                // read resposne from initial connect
                readResponse();

                // Send the greeting
                String heloAddr = null;
                if (this.heloAddress != null && this.heloAddress.trim().length() > 0) {
                    heloAddr = this.heloAddress;
                }
                else {
                    try {
                        heloAddr = InetAddress.getLocalHost().getHostAddress();
                    } catch (UnknownHostException uhe) {
                        heloAddr = STRINGS[3];
                    }
                }
                try {
                    writeCommand(smtpOut, STRINGS[2] + heloAddr);
                    readResponse();
                }
                catch (Exception e) {
                    // try the alternative greeting
                    writeCommand(smtpOut, STRINGS[4] + heloAddr);
                    readResponse();
                }
            } catch (IOException e) {
                throw new SmtpException(STRINGS[1] + e.getMessage(), e);
            }
        }
    }

    /**
     * Disconnect the connection from the smtp connection.
     * Sends a final command before closing the socket.
     *
     * @see #connect()
     */
    public void disconnect()
            throws SmtpException {
        synchronized (this) {
            try {
                if (smtpOut != null) {
                    writeCommand(smtpOut, STRINGS[26]);
                    readResponse();
                    smtpOut.close();
                    smtpIn.close();
                    smtpConn.close();
                    smtpOut = null;
                    smtpIn = null;
                    smtpConn = null;
                }
            }
            catch (IOException ex) {
                throw new SmtpException(STRINGS[25], ex);
            }
        }
        fireSmtpDisconnected(hostname);
    }

    /**
     * Issue command to smtp server and return the server's reply.
     * The command is not validated against the SMTP RFC
     *
     * @param cmd Command to issue to SMTP server.
     * @return The response from the smtp server as a String.
     * @throws SmtpException
     */
    public String issueCommand(String cmd)
            throws SmtpException {
        synchronized (this) {
            String response = null;
            try {
                writeCommand(smtpOut, cmd);
                response = readResponse();
            } catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            }
            return response;
        }
    }

    /**
     * Send a command to log in the user based on the type of authentication passed in.
     * Current types supported are {@link #AUTH_LOGIN} and {@link #AUTH_CRAM_MD5}
     *
     * @param user         the username to login to the SMTP server as
     * @param password     the password associated with the user
     * @param authMethod   the authentication method to use
     * @throws SmtpException
     */
    public void login(String user, String password, int authMethod)
            throws SmtpException {
        if (authMethod == AUTH_LOGIN) {
            loginLogin(user, password);
        }
        if (authMethod == AUTH_CRAM_MD5) {
            loginCramMd5(user, password);
        }
    }
    /**
     * Send a command to log in the user to the SMTP server configured in this object.
     * Uses {@link #AUTH_LOGIN}.
     *
     * @param user the username to login to the SMTP server as
     * @param password the password associated with the user
     * @throws SmtpException
     */
    public void login(String user, String password)
            throws SmtpException {
        login(user, password, AUTH_LOGIN);
    }

    /**
     * Removes an SmtpListener from the listener list.
     *
     * @param pListener The SmtpListener to remove.
     */
    public synchronized void removeSmtpListener(SmtpListener pListener) {
        this.smtpListeners.removeElement(pListener);
    }

    /**
     * Send an email message.
     *
     * @param from    The from field of the email message
     * @param to      The to field of the email message
     * @param subject The subject of the email message
     * @param body    The body of the email message to send.
     * @throws SmtpException if invalid host, I/O error, etc.
     */
    public void send(String from, String to, String subject, String body)
            throws SmtpException, MimeException {
        EmailMessage msg = new EmailMessage();
        msg.setFrom(from);
        msg.setTo(to);
        msg.setSubject(subject);
        msg.setBody(body);
        send(msg);
    }

    /**
     * Method used to send the specified EmailMessage object.
     *
     * @param msg The EmailMessage to send.
     * @param to  Address list used in place of the message's first header
     * @param cc  Address list used in place of the message's second header
     * @throws SmtpException if invalid host, I/O error, etc.
     */
    public void send(EmailMessage msg, String to, String cc)
            throws SmtpException {
        this.toOverride = to;
        this.ccOverride = cc;
        send(msg);
    }

    /**
     * Method used to send the specified EmailMessage object.
     *
     * @param msg The EmailMessage to send.
     * @throws SmtpException if invalid host, I/O error, etc.
     */
    public void send(EmailMessage msg)
            throws SmtpException {
        synchronized (this) {
            MimeHeader to =
                    msg.getHeader(STRINGS[8]);
            MimeHeader cc =
                    msg.getHeader(STRINGS[9]);
            MimeHeader from =
                    msg.getHeader(STRINGS[6]);
            MimeHeader bcc = msg.getHeader(STRINGS[13]);
            if (to == null) {
                throw new SmtpException(STRINGS[10]);
            }
            if (cc != null) {
                //Do nothing
            }
            else if (from != null) {
                //Do nothing
            }
            else if (bcc != null) {
                //Do nothing
            }
            else {
                throw new SmtpException(STRINGS[11]);
            }

            try {
                EmailAddressList toEmail = null;
                // Use the toOverride field if defined, otherwise
                // use the header that already exists in the message
                if (this.toOverride != null) {
                    toEmail = new EmailAddressList(this.toOverride);
                }
                else {
                    toEmail = new EmailAddressList(to.getValue());
                }
                Enumeration toAddresses = toEmail.getEmailAddresses();
                while (toAddresses.hasMoreElements()) {
                    EmailAddress currToEmail =
                            (EmailAddress) toAddresses.nextElement();
                    writeCommand(smtpOut, STRINGS[15] + currToEmail.getEmail()
                            + "");
                    readResponse();
                }

                EmailAddressList ccEmail = null;
                if (this.ccOverride != null) {
                    ccEmail = new EmailAddressList(this.ccOverride);
                }
                else {
                    if (cc != null) {
                        ccEmail = new EmailAddressList(cc.getValue());
                    }
                    else {
                        ccEmail = new EmailAddressList("");
                    }
                }
                for (Enumeration e = ccEmail.getEmailAddresses();
                     e.hasMoreElements();) {
                    EmailAddress currCcEmail = (EmailAddress) e.nextElement();
                    writeCommand(smtpOut, STRINGS[14] + currCcEmail.getEmail()
                            + "");
                    readResponse();
                }
                if (from != null) {
                    EmailAddressList fromEmail =
                            new EmailAddressList(from.getValue());
                    for (Enumeration e = fromEmail.getEmailAddresses();
                         e.hasMoreElements();) {
                        EmailAddress currFromEmail =
                                (EmailAddress) e.nextElement();
                        writeCommand(smtpOut,
                                STRINGS[14]
                                        + currFromEmail.getEmail()
                                        + "");
                        readResponse();
                    }
                }
                if (bcc != null) {
                    EmailAddressList bccEmail =
                            new EmailAddressList(bcc.getValue());
                    for (Enumeration e = bccEmail.getEmailAddresses();
                         e.hasMoreElements();) {
                        EmailAddress currBccEmail =
                                (EmailAddress) e.nextElement();
                        writeCommand(smtpOut,
                                STRINGS[14]
                                        + currBccEmail.getEmail()
                                        + "");
                        readResponse();
                    }
                }
                writeCommand(smtpOut, STRINGS[7]);
                readResponse();
                // Send the email message
                byte[] message = dotStuff(msg.getMessage());
                writeBytes(smtpOut, message);
                // Send the ending
                writeCommand(smtpOut, STRINGS[12]);
                readResponse();
            }
            catch (Exception ex) {
                throw new SmtpException(ex.getMessage(), ex);
            }
        } // sync
    }

    /**
     * Send the SmtpCommandEvent to the registered listeners.
     *
     * @param cmd The command string to fire
     */
    protected void fireSmtpCommand(String cmd) {
        SmtpCommandEvent event = new SmtpCommandEvent(this, cmd);
        Vector listeners = null;
        synchronized (this) {
            listeners = (Vector) smtpListeners.clone();
        }
        for (int i = 0;
             i < listeners.size();
             i++) {
            ((SmtpListener) listeners.elementAt(i)).commandSent(event);
        }
    }

    /**
     * Send the connected event.
     *
     * @param msg The connected message
     */
    protected void fireSmtpConnected(String msg) {
        SmtpConnectedEvent event = new SmtpConnectedEvent(this, msg);
        Vector listeners = null;
        synchronized (this) {
            listeners = (Vector) smtpListeners.clone();
        }
        for (int i = 0;
             i < listeners.size();
             i++) {
            ((SmtpListener) listeners.elementAt(i)).connected(event);
        }
    }

    /**
     * Send the disconnect event.
     *
     * @param msg The disconnect message
     */
    protected void fireSmtpDisconnected(String msg) {
        SmtpDisconnectedEvent event = new SmtpDisconnectedEvent(this, msg);
        Vector listeners = null;
        synchronized (this) {
            listeners = (Vector) smtpListeners.clone();
        }
        for (int i = 0;
             i < listeners.size();
             i++) {
            ((SmtpListener) listeners.elementAt(i)).disconnected(event);
        }
    }

    /**
     * Send the SmtpResponseEvent to the registered listeners.
     *
     * @param response The SmtpResponseEvent string to fire
     */
    protected void fireSmtpResponse(String response) {
        SmtpResponseEvent event = new SmtpResponseEvent(this, response);
        Vector listeners = null;
        synchronized (this) {
            listeners = (Vector) smtpListeners.clone();
        }
        for (int i = 0;
             i < listeners.size();
             i++) {
            ((SmtpListener) listeners.elementAt(i)).responseReceived(event);
        }
    }

    /**
     * Read the response from server.
     *
     * @return The response as a String.
     * @throws IOException
     * @throws SmtpException
     */
    protected String readResponse()
            throws IOException, SmtpException {
        boolean done = false;
        StringBuffer builder = new StringBuffer();
        while (!done) {
            String line = smtpIn.readLine();
            if (line == null) {
                done = true;
            }
            else {
                logDebug(line);
                builder.append(line);
                builder.append(STRINGS[16]);

                // The reply must start with a digit
                try {
                    Integer.parseInt(line.substring(0, 1));
                } catch (NumberFormatException nfe) {
                    throw new SmtpException(STRINGS[18] + line);
                }

                if (line.startsWith("")) {
                    throw new SmtpException(line);
                }

                else if (line.startsWith(STRINGS[17])) {
                    throw new SmtpException(line);
                }

                else if (line.substring(3, 4).equals("")) {
                    // keep reading lines
                }
                else
                {
                    done = true;
                }
            }
        }
        fireSmtpResponse(builder.toString());
        return builder.toString();
    }

    /**
     * Send bytes to the server.
     *
     * @param pOut
     * @param pBytes
     * @throws IOException
     */
    protected void writeBytes(BufferedOutputStream pOut, byte[] pBytes)
            throws IOException {
        pOut.write(pBytes, 0, pBytes.length);
        pOut.flush();
    }

    /**
     * Send a command to the server.
     *
     * @param pOut
     * @param pCmd
     * @throws IOException
     */
    protected void writeCommand(OutputStream pOut, String pCmd)
            throws IOException {
        logDebug(pCmd);
        pCmd = pCmd + STRINGS[16];
        byte[] bufWrite = pCmd.getBytes();
        pOut.write(bufWrite, 0, bufWrite.length);
        pOut.flush();
        fireSmtpCommand(pCmd);
    }

    private void logDebug(String line) {
        if (!debug) {
            return;
        }
        debugStream.println(line);
    }

    /**
     * Replace any single '.' char on a line at the begining with '..'
     *
     * @param message The email message to dot stuff sans headers.
     * @return The dotstuff results as a byte[]
     */
    private byte[] dotStuff(byte[] message) {
        byte prevChar = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0;
             i < message.length;
             i++) {
            byte currChar = message[i];
            // Replace a single '.' at the begining of a line with '..'
            if (currChar == '.' &&
                    (prevChar == '\r' || prevChar == '\n')) {
                out.write(currChar);
            }
            out.write(currChar);
            prevChar = currChar;
        }
        return out.toByteArray();
    }

    /**
     * Logs in to the SMTP server using the username & password given using CRAM-MD5 authentication.
     *
     * @param userName
     * @param password
     * @throws SmtpException
     */
    private void loginCramMd5(String userName, String password) throws SmtpException {
        String authType = STRINGS[24];
        try {
            writeCommand(smtpOut, authType);
            fireSmtpCommand(authType);
            String response = readResponse();
            StringTokenizer tokens = new StringTokenizer(response);
            tokens.nextToken();
            String nonce = tokens.nextToken();
            Base64 b64 = new Base64();
            char[] chars = nonce.toCharArray();
            byte[] decodedNonce = b64.decode(chars);
            MD5 hashedNonce = new MD5(new String(decodedNonce), password);
            chars = b64.encode((userName + " " + hashedNonce.getHash()).getBytes());
            writeCommand(smtpOut, new String(chars));
            readResponse();
        } catch (IOException e) {
            throw new SmtpException(STRINGS[23], e);
        }
    }

    /**
     * Logs in to the SMTP server using the username & password given using basic login authentication.
     *
     * @param user
     * @param password
     * @throws SmtpException
     */
    private void loginLogin(String user, String password)
            throws SmtpException {
        synchronized (this) {
            try {
                String authLogin = STRINGS[27];
                writeCommand(smtpOut, authLogin);
                readResponse();
                Base64 base64 = new Base64();
                String userBase64 = new String(base64.encode(user.getBytes()));
                writeCommand(smtpOut, userBase64);
                readResponse();
                String userPassBase64 = new String(base64.encode(password.getBytes()));
                writeCommand(smtpOut, userPassBase64);
                readResponse();
            } catch (IOException e) {
                throw new SmtpException(STRINGS[1] + e.getMessage(), e);
            }
        }
    }

    public static void main(String[] args)
            throws Exception {
        Smtp smtp = new Smtp(STRINGS[0]);
        smtp.setDebug(true);
        smtp.connect();
        smtp.disconnect();
    }
}
