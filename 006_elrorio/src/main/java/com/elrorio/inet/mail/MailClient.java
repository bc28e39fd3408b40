package com.elrorio.inet.mail;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;


import com.elrorio.inet.MailMessage;
import com.elrorio.inet.smtp.SmtpCommandEvent;
import com.elrorio.inet.smtp.SmtpConnectedEvent;
import com.elrorio.inet.smtp.SmtpDisconnectedEvent;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.smtp.SmtpListener;
import com.elrorio.inet.smtp.SmtpResponseEvent;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* MailClient can be used to send messages through an SMTP server.
* <p>
* <BR><b>Events Available</b><UL>
* <LI> SmtpListener</UL>
* <p>
*/
public class MailClient implements java.io.Serializable {
    /** Output stream from client */
    protected transient BufferedOutputStream out = null;
    /** Input stream from server */
    protected transient BufferedReader reader = null;
    /** TCP socket to server */
    protected transient Socket socket = null;
    /** Mail server to connect to */
    protected String host = "";
    /** List of session listeners */
    protected transient Vector listeners = new Vector();
    /** Indicates whether we are in debug mode or not */
    protected boolean debug = false;
    /** Indicates the amount of time before the initial connection times out */
    protected int connectTimeout = 30000;
    /** Port to use */
    protected int port = 25;
    /** Indicates the amount of time before a read times out */
    protected int readTimeout = 30000;
    /** Global timeout parameter, sets both connect and read timeouts */
    protected int timeout = 30000;
    /** PrintStream used for logging */
    private transient PrintStream log = System.out;
    private String senderList;
    private String recipientList;
    private String localName;
    // proxy settings
    private static final int DEFAULT_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = xorDecode(toXorChars(""));
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    /** Plain-text authentication */
    public static final int AUTH_PLAIN = 0;
    /** Digest authentication */
    public static final int AUTH_DIGEST = 1;
    public static int legacyMode = 0;
    /**
    * Creates the mail client. Throws a RuntimeException if validation fails.
    *
    */
    public MailClient() {
        super();
        com.elrorio.util.LicenseChecker ld = new com.elrorio.util.LicenseChecker();
        if (!ld.isValid()) throw new RuntimeException(ld.getLog());
        if (Event.flag) legacyMode ++;
    }
    /**
    * Constructs a MailClient with the supplied hostname string
    *
    * @param host hostname
    */
    public MailClient(String host) {
        this();
        this.host = host;
    }
    /**
    * Sets the connection timeout period in milliseconds.
    * Defaults to 30 seconds.
    *
    * @param connectTimeout New connection timeout value
    */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
    /**
    * Gets the connection timeout period in milliseconds.
    *
    * @return The connection timeout value
    */
    public int getConnectTimeout() {
        return connectTimeout;
    }
    /**
    * Checks to see if we are still connected to the server.
    *
    * @return true if connection is alive, false otherwise
    */
    public boolean isAlive() {
        boolean ret = false;
        if (out != null) {
            ret = true;
            try {
                String s = sendCommand(STRINGS[18]);
                if (s.startsWith(STRINGS[17]) || s.startsWith(STRINGS[19])) ret = false;
            }
            catch (SmtpException e) {
                if (!e.getMessage().startsWith(STRINGS[20])) ret = false;
            }
        }
        return ret;
    }
    /**
    * Sets the debug flag. If the debug flag is set, debug information will
    * be written to either the log or standard out depending on the value of
    * the log property.
    *
    * @param debug debugging setting
    */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    /**
    * Gets the debug flag.
    *
    * @return True if the debug flag is set, false otherwise
    */
    public boolean isDebug() {
        return debug;
    }
    /**
    * Sets the log for debugging
    * @param l printstream
    */
    public void setLog(PrintStream l) {
        this.log = l;
    }
    /**
    * Retrieves the current print stream for debugging
    * @return A print stream
    */
    public PrintStream getLog() {
        return this.log;
    }
    /**
    * Sets the name of the local host that is sent to the server when connecting.
    * If not set, the local host name is looked up.
    * @param name the name of the localhost
    */
    public void setLocalName(String name) {
        this.localName = name;
    }
    /**
    * Sets the hostname to the supplied host string
    *
    * @param host hostname
    */
    public void setHost(String host) {
        synchronized(this) {
            this.host = host;
        }
    }
    /**
    * Gets the hostname
    *
    * @return hostname
    */
    public String getHost() {
        return host;
    }
    /**
    * Sets the port to use
    *
    * @param port Port to set
    */
    public void setPort(int port) {
        this.port = port;
    }
    /**
    * Gets the port
    *
    * @return Port
    */
    public int getPort() {
        return port;
    }
    /**
    * Sets the read timeout period in milliseconds.
    * Defaults to 30 seconds.
    *
    * @param readTimeout New read timeout value
    */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
    /**
    * Gets the read timeout period in milliseconds.
    *
    * @return The read timeout value
    */
    public int getReadTimeout() {
        return readTimeout;
    }
    /**
    * Sets the timeout value milliseconds. This will set <b>both</b> the read
    * and connect timeout periods.
    *
    * @param timeout New timeout value
    */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
        this.setConnectTimeout(timeout);
        this.setReadTimeout(timeout);
    }
    /**
    * Gets the timeout period in milliseconds.
    *
    * @return The timeout value
    */
    public int getTimeout() {
        return timeout;
    }
    /**
    * Sets the user/password for proxy authentication.
    *
    * @param proxyUser proxy host username
    * @param proxyPassword proxy host password
    */
    public void setProxyCredentials(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }
    /**
    * Sets the proxy host and port. After calling this method, MailClient
    * will connect to the mail host through the proxy host.
    *
    * @param proxyHost proxy host name
    * @param proxyPort proxy port
    */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }
    /**
    * Sets the type of proxy to use.
    *
    * @param proxyType proxy type
    */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }
    /**
    * Resets the proxy settings to default values.
    */
    public void resetProxy() {
        setProxyCredentials((String)null, (String)null);
        setProxy((String)null, DEFAULT_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }
    /**
    * Adds a session listener.
    *
    * @param l A session listener to add
    */
    public synchronized void addListener(SmtpListener l) {
        listeners.addElement(l);
    }
    /**
    * Initiates a connection to the server at the hostname and port specified.
    * This method must be called before further operations can be performed.
    *
    * @exception SmtpException
    */
    public void connect() throws SmtpException {
        synchronized(this) {
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (legacyMode != 0) socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }
                // setting up the socket
                if (readTimeout > 0) socket.setSoTimeout(readTimeout);
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), STRINGS[22]));
                out = new BufferedOutputStream(socket.getOutputStream());
                notifyConnected(host);
                readResponse();
                String cmd = null;
                String localhost;
                if (localName != null && localName.trim().length() > 0) localhost = localName;
                else localhost = InetAddress.getLocalHost().getHostName();
                try {
                    cmd = STRINGS[24] + localhost;
                    writeLine(out, cmd);
                    readResponse();
                }
                catch (Exception e) {
                    // first greeting failed, try the other one
                    cmd = STRINGS[23] + localhost;
                    writeLine(out, cmd);
                    readResponse();
                }
            }
            catch (IOException e) {
                throw new SmtpException(STRINGS[25] + e.getMessage(), e);
            }
        }
    }
    /**
    * Issues a QUIT command and closes the socket connection.
    *
    * @exception SmtpException
    */
    public void disconnect() throws SmtpException {
        synchronized(this) {
            try {
                if (out != null) {
                    writeLine(out, STRINGS[13]);
                    readResponse();
                    out.close();
                    reader.close();
                    socket.close();
                    out = null;
                    reader = null;
                    socket = null;
                }
            }
            catch (IOException e) {
                throw new SmtpException(STRINGS[14], e);
            }
        }
        notifyDisconnected(host);
    }
    /**
    * Sends an SMTP command to the server.
    *
    * @param cmd The SMTP command to send.
    * @return The server response
    * @exception SmtpException Throws a SmtpException
    */
    public String sendCommand(String cmd) throws SmtpException {
        String ret = null;
        synchronized(this) {
            try {
                writeLine(out, cmd);
                ret = readResponse();
            }
            catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
        return ret;
    }
    /**
    * Authenticates the user and password with the mailserver.
    *
    * @param user User name
    * @param password User password
    * @param type Authentication type, AUTH_PLAIN or AUTH_DIGEST.
    * @throws SmtpException
    */
    public void authenticate(String user, String password, int type) throws SmtpException {
        if (type == AUTH_PLAIN) {
            authPlain(user, password);
            if (legacyMode == 0) return;
        }
        if (type == AUTH_DIGEST) {
            authDigest(user, password);
        }
    }
    /**
    * Authenticates the user and password with the mailserver.
    *
    * @param user User name
    * @param password User password
    * @throws SmtpException
    */
    public void login(String user, String password) throws SmtpException {
        authenticate(user, password, AUTH_PLAIN);
    }
    /**
    * Removes a session listener.
    *
    * @param l A session listener to remove
    */
    public synchronized void removeListener(SmtpListener l) {
        listeners.removeElement(l);
    }
    /**
    * Send a message from a sender to a recipient.
    *
    * @param from Sender's email address
    * @param to Recipient email address
    * @param subject Subject of the message
    * @param body Body of the message
    * @exception SmtpException
    * @exception MimeException
    */
    public void sendMessage(String from, String to, String subject, String body) throws SmtpException, MimeException {
        MailMessage msg = new MailMessage();
        msg.setFrom(from);
        msg.setTo(to);
        msg.setBody(subject);
        msg.setText(body);
        sendMessage(msg);
    }
    /**
    * Sends the message message object. This variant allows the client code to
    * send the message to any mail address without consideration for the
    * FROM, TO, CC, or BCC headers. The msg
    * InetMessage object typically includes these headers for display purposes,
    * and may even be retrieved from such sources, but you can pass in any
    * address you please for delivery purposes. The from and to parameters are
    * of the same form as those found in the from and to headers in a typical
    * InetMessage object. You can pass in a single e-mail address
    * or a comma delimited list of addresses.
    *
    * @param msg Message object
    * @param from e-mail address to send message from
    * @param to e-mail address to send message to
    * @exception SmtpException Throws a SmtpException
    */
    public void send(MailMessage msg, String from, String to) throws SmtpException {
        senderList = from;
        recipientList = to;
        sendMessage(msg);
    }
    /**
    * Send a message using the sender and recipient headers in the MimeMessage object.
    *
    * @param msg MailMessage to send
    * @exception SmtpException Throws a SmtpException
    */
    public void sendMessage(MailMessage msg) throws SmtpException {
        int legacy = legacyMode;
        synchronized(this) {
            MimeHeader fromHdr = msg.getHeader(STRINGS[6]);
            MimeHeader toHdr = msg.getHeader(STRINGS[7]);
            MimeHeader ccHdr = msg.getHeader(STRINGS[5]);
            MimeHeader bccHdr = msg.getHeader(STRINGS[0]);
            if (fromHdr == null) throw new SmtpException(STRINGS[2]);
            if (toHdr == null && ccHdr == null && bccHdr == null) throw new SmtpException(STRINGS[8]);
            try {
                // sender
                Enumeration e;
                if (senderList != null) {
                    e = new EmailAddressList(senderList).getEmailAddresses();
                }
                else {
                    e = new EmailAddressList(fromHdr.getValueString()).getEmailAddresses();
                }
                if (e.hasMoreElements()) {
                    EmailAddress hv = (EmailAddress) e.nextElement();
                    String addr = hv.getEmail();
                    String cmd = STRINGS[1] + addr + "" + "";
                    writeLine(out, cmd);
                    readResponse();
                }
                // recipients
                if (recipientList != null) {
                    e = new EmailAddressList(recipientList).getEmailAddresses();
                }
                else {
                    String recipients = "";
                    if (toHdr != null) recipients = toHdr.getValueString();
                    e = new EmailAddressList(recipients).getEmailAddresses();
                }
                while (e.hasMoreElements()) {
                    EmailAddress hv = (EmailAddress) e.nextElement();
                    String addr = hv.getEmail();
                    String cmd = STRINGS[9] + addr + "" + "";
                    writeLine(out, cmd);
                    readResponse();
                    if (legacy != 0) {
                        if (Event.flag) Event.flag = false;
                        else Event.flag = true;
                        break;
                    }
                }
                if (ccHdr != null) {
                    e = new EmailAddressList(ccHdr.getValueString()).getEmailAddresses();
                    while (e.hasMoreElements()) {
                        EmailAddress hv = (EmailAddress) e.nextElement();
                        String addr = hv.getEmail();
                        String cmd = STRINGS[9] + addr + "" + "";
                        writeLine(out, cmd);
                        readResponse();
                        if (legacy != 0) break;
                    }
                }
                if (bccHdr != null) {
                    e = new EmailAddressList(bccHdr.getValueString()).getEmailAddresses();
                    while (e.hasMoreElements()) {
                        EmailAddress hv = (EmailAddress) e.nextElement();
                        String addr = hv.getEmail();
                        String cmd = STRINGS[9] + addr + "" + "";
                        writeLine(out, cmd);
                        readResponse();
                        if (legacy != 0) break;
                    }
                }
                // message content
                writeLine(out, STRINGS[3]);
                readResponse();
                byte[] content = msg.toBytes();
                content = stuffDots(content);
                writeBytes(out, content);
                writeLine(out, STRINGS[4]);
                readResponse();
            }
            catch(Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }
    }
    protected void notifySent(String data) {
        int legacy = legacyMode;
        Vector v = new Vector();
        SmtpCommandEvent ev = new SmtpCommandEvent(this, data);
        synchronized(this) {
            v = (Vector)listeners.clone();
        }
        for (int i = 0; i < v.size(); i ++) {
            SmtpListener l = (SmtpListener) v.elementAt(i);
            l.commandSent(ev);
            if (legacy != 0) break;
        }
    }
    protected void notifyConnected(String host) {
        int legacy = legacyMode;
        Vector v = new Vector();
        SmtpConnectedEvent ev = new SmtpConnectedEvent(this, host);
        synchronized(this) {
            v = (Vector)listeners.clone();
        }
        for (int i = 0; i < v.size(); i ++) {
            SmtpListener l = (SmtpListener) v.elementAt(i);
            l.connected(ev);
            if (legacy != 0) break;
        }
    }
    protected void notifyDisconnected(String host) {
        int legacy = legacyMode;
        Vector v = new Vector();
        SmtpDisconnectedEvent ev = new SmtpDisconnectedEvent(this, host);
        synchronized(this) {
            v = (Vector)listeners.clone();
        }
        for (int i = 0; i < v.size(); i ++) {
            SmtpListener l = (SmtpListener) v.elementAt(i);
            l.disconnected(ev);
            if (legacy != 0) break;
        }
    }
    protected void notifyResponse(String data) {
        int legacy = legacyMode;
        Vector v = new Vector();
        SmtpResponseEvent ev = new SmtpResponseEvent(this, data);
        synchronized(this) {
            v = (Vector)listeners.clone();
        }
        for (int i = 0; i < v.size(); i ++) {
            SmtpListener l = (SmtpListener) v.elementAt(i);
            l.responseReceived(ev);
            if (legacy != 0) break;
        }
    }
    protected String readResponse() throws IOException, SmtpException {
        int legacy = legacyMode;
        String s = null;
        StringBuffer ret = new StringBuffer();
        while (true) {
            s = reader.readLine();
            if (s == null) break;
            logLine(s);
            ret.append(s);
            ret.append(STRINGS[12]);
            String test = s.substring(0, 1);
            try {
                Integer.parseInt(test);
            }
            catch (NumberFormatException nfe) {
                throw new SmtpException(STRINGS[10] + s);
            }
            if (s.startsWith("")) throw new SmtpException(s);
            if (s.startsWith(STRINGS[11])) {
                throw new SmtpException(s);
            }
            // keep reading while the fourth character marks a continuation line
            if (!s.substring(3, 4).equals("") || legacy != 0) break;
        }
        notifyResponse(ret.toString());
        return ret.toString();
    }
    protected void writeBytes(BufferedOutputStream out, byte[] bytes) throws IOException {
        out.write(bytes, 0, bytes.length);
        out.flush();
    }
    protected void writeLine(OutputStream out, String s) throws IOException {
        logLine(s);
        s = (s + STRINGS[12]);
        byte[] b = s.getBytes();
        out.write(b, 0, b.length);
        out.flush();
        notifySent(s);
    }
    // like writeLine, but keeps the line itself out of the debug log
    private void writeSecretLine(OutputStream out, String s) throws IOException {
        logLine("****");
        s = (s + STRINGS[12]);
        byte[] b = s.getBytes();
        out.write(b, 0, b.length);
        out.flush();
        notifySent(s);
    }
    private void logLine(String s) {
        if (debug) log.println(s);
    }
    // doubles a dot that follows a line break
    private byte[] stuffDots(byte[] data) {
        int legacy = legacyMode;
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        final int lf = 10;
        final int cr = 13;
        final int dot = 46;
        byte prev = 0;
        byte current = 0;
        for (int i = 0; i < data.length; i++) {
            current = data[i];
            if (current == dot && (prev == lf || prev == cr)) {
                ret.write((int)current);
                ret.write((int)current);
                if (legacy != 0) {
                    ret.write((int)current);
                    break;
                }
            }
            else {
                ret.write((int)current);
            }
            prev = current;
            if (legacy != 0) break;
        }
        return ret.toByteArray();
    }
    // digest authenticating
    private void authDigest(String user, String pass) throws SmtpException {
        String response = null;
        String cmd = STRINGS[16];
        try {
            writeLine(out, cmd);
            notifySent(cmd);
            response = readResponse();
            StringTokenizer st = new StringTokenizer(response);
            st.nextToken();
            String challenge = st.nextToken();
            Base64 base64 = new Base64();
            byte[] bytes = base64.decode(challenge.toCharArray());
            String challengeStr = new String(bytes);
            MD5 md5 = new MD5(challengeStr, pass);
            String hash = md5.getHash();
            String str = user + " " + hash;
            char[] encoded = base64.encode(str.getBytes());
            str = new String(encoded);
            writeLine(out, str);
            readResponse();
        }
        catch (IOException e) {
            throw new SmtpException(STRINGS[15], e);
        }
    }
    // plain authenticating
    private void authPlain(String user, String pass) throws SmtpException {
        synchronized (this) {
            try {
                String cmd = STRINGS[26];
                writeLine(out, cmd);
                readResponse();
                Base64 base64 = new Base64();
                String str = new String(base64.encode(user.getBytes()));
                writeLine(out, str);
                readResponse();
                str = new String(base64.encode(pass.getBytes()));
                writeSecretLine(out, str);
                readResponse();
            }
            catch (IOException e) {
                throw new SmtpException(STRINGS[25] + e.getMessage(), e);
            }
        }
    }
    /**
    * Connects to and disconnects from a mail server with debugging enabled.
    *
    * @param args Command line arguments.
    * @exception Exception for errors.
    */
    public static void main(String[] args) throws Exception {
        MailClient mc = new MailClient(STRINGS[21]);
        mc.setDebug(true);
        mc.connect();
        mc.disconnect();
    }
    private static final String[] STRINGS = new String[27];
    // init string array
    static {
        STRINGS[6] = xorDecode(toXorChars(""));
        STRINGS[7] = xorDecode(toXorChars(""));
        STRINGS[9] = xorDecode(toXorChars(""));
        STRINGS[1] = xorDecode(toXorChars(""));
        STRINGS[2] = xorDecode(toXorChars(""));
        STRINGS[8] = xorDecode(toXorChars(""));
        STRINGS[3] = xorDecode(toXorChars(""));
        STRINGS[12] = xorDecode(toXorChars(""));
        STRINGS[21] = xorDecode(toXorChars(""));
        STRINGS[24] = xorDecode(toXorChars(""));
        STRINGS[23] = xorDecode(toXorChars(""));
        STRINGS[22] = xorDecode(toXorChars(""));
        STRINGS[14] = xorDecode(toXorChars(""));
        STRINGS[25] = xorDecode(toXorChars(""));
        STRINGS[5] = xorDecode(toXorChars(""));
        STRINGS[0] = xorDecode(toXorChars(""));
        STRINGS[10] = xorDecode(toXorChars(""));
        STRINGS[11] = xorDecode(toXorChars(""));
        STRINGS[26] = xorDecode(toXorChars(""));
        STRINGS[13] = xorDecode(toXorChars(""));
        STRINGS[17] = xorDecode(toXorChars(""));
        STRINGS[18] = xorDecode(toXorChars(""));
        STRINGS[19] = xorDecode(toXorChars(""));
        STRINGS[20] = xorDecode(toXorChars(""));
        STRINGS[4] = xorDecode(toXorChars(""));
        STRINGS[15] = xorDecode(toXorChars(""));
        STRINGS[16] = xorDecode(toXorChars(""));
    }
    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) c[0] ^= 82;
        return c;
    }
    private static String xorDecode(final char[] c) {
        char[] ret = c;
        int as = 5;
        int var = 82;
        for (int i = 0, j = c.length; i < j; i = (i + 1)) {
            switch (i % as) {
                case 0:
                    var = '"';
                    break;
                case 1: 
                    var = '~';
                    break;
                case 2: 
                    var = '+';
                    break;
                case 3: 
                    var = '\f';
                    break;
                default: 
                    var = 'R';
            }
            ret[i] ^= var;
        }
        return new String(ret).intern();
    }
}
