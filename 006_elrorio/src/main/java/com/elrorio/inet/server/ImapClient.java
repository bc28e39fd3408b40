package com.elrorio.inet.server;

import com.elrorio.inet.imap.ImapException;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Verifier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * IMAP client. A connection to an IMAP server is established by calling the <i>connect</i> method; the client reads
 * the server greeting and authenticates.
 * <p>
 * When <b>isMarkSeen()</b> is <b>true</b>, each fetched message is marked as read. It is <b>false</b> by default.
 * <p>
 * The <i>findPart</i> method takes the message number and the name of the part requested. If the desired part is
 * <b>not</b> found, a null value is returned.
 * 
 * @see ImapListener
 * @see ImapException
 */
public class ImapClient implements Serializable {

    protected transient BufferedInputStream input;
    protected transient BufferedOutputStream output;
    protected transient Vector listeners = new Vector();

    protected String mailbox = "";
    protected String host = "";
    protected String password = "";
    protected String username = "";
    protected int authType = AUTH_PLAIN;

    protected int connectTimeout = 30000;
    protected int port = 143;
    protected int readTimeout = 30000;
    protected int timeout = 30000;

    private transient PrintStream logStream = System.out;
    private transient Socket socket;
    private boolean debug = false;
    private boolean markSeen;
    private int commandCounter = 0;

    /**
     * The default proxy port.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /**
     * The default proxy type.
     */
    private static final String DEFAULT_PROXY_TYPE;

    /**
     * The proxy host.
     */
    private String proxyHost = null;

    /**
     * The proxy port.
     */
    private int proxyPort = DEFAULT_PROXY_PORT;

    /**
     * The proxy user name.
     */
    private String proxyUser = null;

    /**
     * The proxy user password.
     */
    private String proxyPassword = null;

    /**
     * The proxy type.
     */
    private String proxyType = DEFAULT_PROXY_TYPE;

    private static final byte CR = 0x0d;
    private static final byte LF = 0x0a;

    /**
     * Use plain login authentication, see setAuthType(int).
     */
    public final static int AUTH_PLAIN = 0;

    /**
     * Use CRAM-MD5 authentication, see setAuthType(int).
     */
    public final static int AUTH_CRAM_MD5 = 1;

    /**
     * Replace flags.
     */
    public final static int FLAG_REPLACE = 0;

    /**
     * Add flags.
     */
    public final static int FLAG_ADD = 1;

    /**
     * Remove flags.
     */
    public final static int FLAG_REMOVE = 2;

    private static final String[] FLAG_OPERATIONS;

    public final static int FLAG_ANSWERED = 0;
    public final static int FLAG_FLAGGED = 1;
    public final static int FLAG_DELETED = 2;
    public final static int FLAG_SEEN = 3;
    public final static int FLAG_DRAFT = 4;
    public final static int FLAG_RECENT = 5;

    private static final String[] FLAG_NAMES;

    private static final String LINE_END;

    private static final String[] PROTOCOL_TOKENS;

    /**
     * IMAP client constructor.
     */

    public ImapClient() {
        Verifier checker = new Verifier();
        if (!checker.isValid())
            throw new RuntimeException(checker.getMessage());
    }

    /**
     * IMAP client constructor.
     * 
     * @param host is a string representing the host to which a client IMAP connection is to be opened.
     * @param user indicates the IMAP server user name.
     * @param pass is the IMAP server user password.
     */
    public ImapClient(String host, String user, String pass) {
        this();
        this.host = host;
        username = user;
        setPassword(pass);
    }

    /**
     * Method to identify how the user is authenticated on the IMAP server. <p>Two types of client authentication are
     * available: plain or CRAM MD5.
     * <ul>
     * <li>PLAIN: A user specifies the type of authentication as plain, authentication is carried out "in the clear"
     * using the IMAP server user name (login) and password.
     * <li>CRAM MD5: A hashing value is sent to the server to authenticate the username and password.
     * </ul>
     *
     * By default, authentication is performed as plain.
     * 
     * @param authType indicates the type of IMAP server authentication to execute.
     */
    public void setAuthType(int authType) {
        switch (authType) {
        case AUTH_PLAIN:
        case AUTH_CRAM_MD5:
            this.authType = authType;
            break;
        default:
            this.authType = AUTH_PLAIN;
        }
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * Method to set the connect timeout in milliseconds.
     * <p/>
     * <p>
     * The default is 30 seconds.
     * </p>
     * 
     * @param timeout an integer representing the connect timeout in milliseconds.
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    /**
     * Method to get the connect timeout in milliseconds.
     * <p/>
     * The connect timeout governs the length of time to block before timing out when opening a connection over an
     * Internet Protocol Interface.
     * 
     * @return an int representing timeout in milliseconds.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Method to determine whether the client is connected to an IMAP server.
     * 
     * @return a boolean <b>true</b> if connected, <b>false</b> if not.
     */
    public boolean isConnected() {
        return input != null;
    }

    /**
     * Method to set an IMAP client's debug mode <b>on</b> (<b>true</b>) or <b>off</b> (<b>false</b>). If debug mode is
     * on, executed command strings are written to the output debug stream.
     * 
     * @param debug a boolean representing the IMAP client's debug setting.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Method to determine whether debug mode is set to <b>on</b> (<b>true</b>) or <b>off</b> (<b>false</b>) for an IMAP
     * client's command string.
     * 
     * @return a boolean <b>true</b> if debug mode is on.
     */
    public boolean isDebug() {
        return debug;
    }

    /**
     * Method to set the output stream to which debugging output is sent while an IMAP command string is executed.
     * <p>
     * By default, the PrintStream is set to System.out.
     * </p>
     * 
     * @param stream a <i>print stream</i> used for debugging output.
     */
    public void setLogStream(PrintStream stream) {
        logStream = stream;
    }

    /**
     * Method to obtain the print stream that an IMAP client uses for debugging output.
     * 
     * @return a reference to the IMAP client debug stream.
     */
    public PrintStream getLogStream() {
        return logStream;
    }

    /**
     * Method to set a read message flag to <b>true</b> for a message fetched from a user's mailbox folder.
     * <p>
     * By default the mark seen attribute is set to <b>false</b>.
     * </p>
     * 
     * @param markSeen is a boolean representing the state of reading messages from a user's folders.
     */
    public void setMarkSeen(boolean markSeen) {
        this.markSeen = markSeen;
    }

    /**
     * Method to determine whether the read message flag is set to <b>true</b> for a message fetched from a user's
     * mailbox folder.
     * 
     * @return a boolean <b>true</b> if messages are marked as read.
     */
    public boolean isMarkSeen() {
        return markSeen;
    }

    /**
     * Method to set an IMAP host server from which to fetch messages.
     * 
     * @param host a IMAP host server.
     */
    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public Enumeration listNamespaces() throws ImapException {
        Vector v = new Vector();
        String resp = sendCommand(PROTOCOL_TOKENS[48]);
        StringTokenizer st = new StringTokenizer(resp, LINE_END);
        while (st.hasMoreTokens()) {
            String tok = st.nextToken();
            if (tok != null && tok.length() > 10) {
                v.addElement(tok.substring(10));
            }
        }
        return v.elements();
    }

    public Enumeration listMailboxes() throws ImapException {
        return listMailboxesMatching((String) null, (String) null);
    }

    /**
     * Method to list all mailbox names matching a given pattern and destination.
     * 
     * @param referenceMailbox is a string indicating a destination mail folder.
     * @param pattern is a pattern used to match mailbox names.
     * @return an Enumeration of mailbox names.
     */
    public Enumeration listMailboxesMatching(String referenceMailbox, String pattern) throws ImapException {
        Vector vector = new Vector();
        String resp;

        if (referenceMailbox == null || referenceMailbox.length() == 0)
            referenceMailbox = PROTOCOL_TOKENS[44];
        if (pattern == null || pattern.length() == 0)
            pattern = "";

        String command = PROTOCOL_TOKENS[43] + referenceMailbox + " " + pattern;
        resp = sendCommand(command);

        StringTokenizer st = new StringTokenizer(resp, LINE_END);
        String currentName = null;

        while (st.hasMoreElements()) {
            currentName = st.nextToken();

            if (currentName.endsWith("")) {
                int end = -1;
                char[] chars = currentName.toCharArray();

                for (int i = chars.length - 2; i > 0; i--) {
                    if (chars[i] == '"') {
                        end = i;
                        break;
                    }
                }

                currentName = currentName.substring(end + 1, currentName.length() - 1);
            } else {
                currentName = currentName.substring(currentName.lastIndexOf(" ")).trim();
            }

            if (currentName.startsWith("") && currentName.endsWith("")) {
                currentName = currentName.substring(1, currentName.lastIndexOf(""));
            }

            vector.addElement(currentName);

        }
        return vector.elements();
    }

    /**
     * Method to fetch the messages located in a mailbox folder.
     * 
     * @param messageNumberInt an integer indicating the reference number of the message being fetched.
     * @return a MailMessage read from a user's mailbox folder.
     */
    public MailMessage fetchMessage(int messageNumberInt) throws ImapException {
        MailMessage caughtImapMessage = null;
        synchronized (this) {
            ByteArrayOutputStream byteRead = null;
            String commandNumber = new StringBuffer()
                    .append("")
                    .append(commandCounter++)
                    .toString();
            String sentCommand = new StringBuffer()
                    .append(commandNumber)
                    .append(" ")
                    .append(PROTOCOL_TOKENS[26])
                    .append(messageNumberInt)
                    .append(PROTOCOL_TOKENS[28])
                    .toString();

            try {
                if (!isConnected())
                    throw new ImapException(PROTOCOL_TOKENS[21]);

                output.write((sentCommand + LINE_END).getBytes());
                output.flush();
                fireCommandSent(sentCommand);
                log(PROTOCOL_TOKENS[9] + sentCommand);

                String stringRead = readLine(input);
                log(PROTOCOL_TOKENS[2] + stringRead);

                if (stringRead.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                        || stringRead.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                    throw new ImapException(stringRead);
                }

                while (!stringRead.startsWith(PROTOCOL_TOKENS[29] + messageNumberInt + PROTOCOL_TOKENS[30])) {
                    stringRead = readLine(input);
                    log(PROTOCOL_TOKENS[2] + stringRead);
                }

                int sizeStart = stringRead.indexOf('{');
                String messageSize = stringRead.substring(sizeStart + 1, stringRead.indexOf('}', sizeStart));
                int buffSize = Integer.parseInt(messageSize);
                byteRead = new ByteArrayOutputStream();

                for (int x = 0; x < buffSize; x++) {
                    int scanned = input.read();
                    if (scanned == -1)
                        throw new EOFException();
                    byte byteScanned = (byte) scanned;
                    byteRead.write(byteScanned);
                    if (x != 0 && x % 1024 == 0)
                        fireTransferProgress(messageNumberInt, x, buffSize);
                }
                fireTransferProgress(messageNumberInt, buffSize, buffSize);

                caughtImapMessage = new MailMessage(byteRead.toByteArray());
                fireDataReceived(caughtImapMessage);

                /*
                 * After the message data, read lines until the tagged completion line.
                 */
                do {
                    stringRead = readLine(input);
                } while (!stringRead.startsWith(new StringBuffer().append(commandNumber)
                        .append(PROTOCOL_TOKENS[22])
                        .toString()));
                log(PROTOCOL_TOKENS[2] + stringRead);
                fireResponse(stringRead);

                if (markSeen) {
                    markSeen(messageNumberInt);
                }
            } catch (Exception e) {
                throw new ImapException(e.getMessage(), e);
            }
        }
        return caughtImapMessage;
    }

    public int getMessageCount() throws ImapException {
        int count = -1;
        String command = PROTOCOL_TOKENS[40];
        String argument = new StringBuffer().append(quote(mailbox)).append(PROTOCOL_TOKENS[39]).toString();

        synchronized (this) {
            String response = sendCommand(command + " " + argument);
            String resp = extractParenthesized(command, response);

            if (resp != null) {
                String num = resp.substring(resp.indexOf(' ') + 1);
                count = Integer.parseInt(num);
            }
        }
        return count;
    }

    /**
     * Method to find a part of a message by its name.
     * 
     * @param part an integer indicating the reference number of the message being fetched.
     * @param partName is a string representing the name of the part.
     * @return the matching MimeHeader, or null if none matches.
     */
    public MimeHeader findPart(int part, String partName) throws ImapException {
        if (partName == null) {
            throw new ImapException(PROTOCOL_TOKENS[17] + partName);
        }
        String name = partName.toLowerCase();
        MimeHeader mimePart = null;

        Enumeration enumeration = fetchParts(part);
        while (enumeration.hasMoreElements()) {
            MimeHeader header = (MimeHeader) (enumeration.nextElement());
            if (header.getName().toLowerCase().equals(name)) {
                mimePart = header;
                break;
            }
        }
        // If we didn't find anything, we return null;
        return mimePart;
    }

    /**
     * Method to fetch the parts of a message.
     * 
     * @param part the number of the message.
     * @return an Enumeration of MimeHeader objects.
     */
    public Enumeration fetchParts(int part) throws ImapException {
        synchronized (this) {
            String commandNumber = new StringBuffer().append("").append(commandCounter++).toString();
            String sentCommand = new StringBuffer().append(commandNumber)
                    .append(PROTOCOL_TOKENS[42])
                    .append(part)
                    .append(PROTOCOL_TOKENS[41])
                    .toString();

            ByteArrayOutputStream byteRead = null;
            MailMessage caughtImapMessage;

            try {
                if (!isConnected())
                    throw new ImapException(PROTOCOL_TOKENS[21]);

                output.write((sentCommand + LINE_END).getBytes());
                output.flush();
                fireCommandSent(sentCommand);
                log(PROTOCOL_TOKENS[9] + sentCommand);

                String stringRead = readLine(input);
                log(PROTOCOL_TOKENS[2] + stringRead);

                if (stringRead.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                        || stringRead.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                    throw new ImapException(stringRead);
                }

                while (!stringRead.startsWith(PROTOCOL_TOKENS[29] + part + PROTOCOL_TOKENS[30])) {
                    stringRead = readLine(input);
                    log(PROTOCOL_TOKENS[2] + stringRead);
                }

                int sizeStart = stringRead.indexOf('{');
                String s = stringRead.substring(sizeStart + 1, stringRead.indexOf('}', sizeStart));
                int buffSize = Integer.parseInt(s);
                byteRead = new ByteArrayOutputStream();

                for (int x = 0; x < buffSize; x++) {
                    int scanned = input.read();
                    if (scanned == -1)
                        throw new EOFException();
                    byte byteScanned = (byte) scanned;
                    byteRead.write(byteScanned);
                }

                caughtImapMessage = new MailMessage(byteRead.toByteArray());

                /*
                 * After the message data, read lines until the tagged completion line.
                 */
                do {
                    stringRead = readLine(input);
                } while (!stringRead.startsWith(commandNumber + PROTOCOL_TOKENS[22]));
                log(PROTOCOL_TOKENS[2] + stringRead);
                fireResponse(stringRead);
            } catch (Exception e) {
                throw new ImapException(e.getMessage(), e);
            }

            return caughtImapMessage.getHeaders();
        }
    }

    public int[] search(String params) throws ImapException {
        String sentCommand;
        int[] foundStuff = null;
        Vector foundVector = new Vector();

        synchronized (this) {
            sentCommand = PROTOCOL_TOKENS[18] + params;
            String listed = sendCommand(sentCommand);

            int offSet = listed.indexOf(PROTOCOL_TOKENS[19]);
            int endOffSet = listed.indexOf(LINE_END, offSet);

            StringTokenizer strToks = new StringTokenizer(listed.substring(offSet, endOffSet));
            // Skip the leading token.
            strToks.nextToken();

            while (strToks.hasMoreTokens()) {
                Integer i = new Integer(strToks.nextToken());
                foundVector.add(i);
            }

            if (foundVector.size() != 0) {
                foundStuff = new int[foundVector.size()];
            }

            for (int i = 0; i < foundVector.size(); i++) {
                foundStuff[i] = ((Integer) (foundVector.elementAt(i))).intValue();
            }
        }

        return foundStuff;
    }

    public ServerInfo fetchMessageEntry(int nthMessage) throws ImapException {
        String sentCommand = PROTOCOL_TOKENS[26] + nthMessage + PROTOCOL_TOKENS[27];
        String listed = sendCommand(sentCommand);
        MailMessage msgnow = fetchMessage(nthMessage);
        return new ServerInfo(msgnow, nthMessage, listed);
    }

    public Enumeration fetchMessages(int[] searchResults) throws ImapException {
        Vector v = new Vector();

        synchronized (this) {
            if (searchResults != null) {
                for (int i = 0; i < searchResults.length; i++) {
                    v.add(fetchMessage(searchResults[i]));
                }
            }
        }

        return v.elements();
    }

    public java.util.Enumeration searchMessages(String searchstring) throws ImapException {
        return fetchMessages(search(searchstring));
    }

    public java.util.Enumeration fetchAllMessages() throws ImapException {
        java.util.Vector out = new java.util.Vector();
        synchronized (this) {
            int itotal = getMessageCount();
            for (int i = 1; i <= itotal; i++) {
                out.addElement(fetchMessage(i));
            }
        }
        return out.elements();
    }

    /**
     * Method to fetch the message entries for the given message numbers.
     * 
     * @param searchResults an array of integers used to retrieve messages from a user's mailbox.
     * @return an <i>Enumeration</i> of the fetched message entries.
     */
    public Enumeration fetchMessageEntries(int[] searchResults) throws ImapException {
        Vector foundMessages = new Vector();

        synchronized (this) {
            if (searchResults != null) {
                for (int i = 0; i < searchResults.length; i++) {
                    foundMessages.add(fetchMessageEntry(searchResults[i]));
                }
            }
        }
        return foundMessages.elements();
    }

    public java.util.Enumeration searchMessageEntries(String searchstring) throws ImapException {
        return fetchMessageEntries(search(searchstring));
    }

    public java.util.Enumeration fetchAllMessageEntries() throws ImapException {
        java.util.Vector out = new java.util.Vector();
        synchronized (this) {
            int itotal = getMessageCount();
            for (int i = 1; i <= itotal; i++) {
                out.addElement(fetchMessageEntry(i));
            }
        }
        return out.elements();
    }

    public int[] searchAll() throws ImapException {
        return search(PROTOCOL_TOKENS[38]);
    }

    public java.util.Enumeration getAllMessages() throws ImapException {
        return fetchMessages(searchAll());
    }

    public java.util.Enumeration getAllMessageEntries() throws ImapException {
        return fetchMessageEntries(searchAll());
    }

    public void setPassword(String password) {
        this.password = (password);
    }

    /**
     * Method to set the port of the IMAP server to connect to.
     * 
     * @param port an int indicating the server port.
     */
    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * Method to set the length of time a client blocks on reads before timing out.
     * 
     * @param timeout Time-out length, in milliseconds.
     */
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
        setConnectTimeout(timeout);
        setReadTimeout(timeout);
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Method to obtain the message size of a fetched open message.
     * 
     * @param messageNumber an int indicating the number of the message.
     * @return an int representing the message size in bytes.
     */
    public int getMessageSize(int messageNumber) throws ImapException {
        int size;
        String stuff;
        try {
            String response = sendCommand(PROTOCOL_TOKENS[34] + messageNumber);
            StringTokenizer parse = new StringTokenizer(response);
            parse.nextToken();
            parse.nextToken();
            stuff = parse.nextToken();
            size = Integer.parseInt(stuff);
        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        return size;
    }

    /**
     * Method returns the size of the messages contained in the current mailbox.
     * 
     * @param firstMessageNumber Index where to start getting sizes.
     * @param lastMessageNumber Index to end getting sizes.
     * @return int[] of sizes in bytes relative to order found in current mailbox.
     */
    public int[] getMessageSizes(int firstMessageNumber, int lastMessageNumber) throws ImapException {
        String stuff;
        int sizes[];

        try {
            String response = sendCommand(PROTOCOL_TOKENS[34] + firstMessageNumber + "" + lastMessageNumber);
            StringTokenizer parse = new StringTokenizer(response);
            Vector values = new Vector();
            parse.nextToken();
            parse.nextToken();
            while (parse.hasMoreElements()) {
                stuff = parse.nextToken();
                Integer i = new Integer(stuff);
                values.addElement(i);
            }

            sizes = new int[values.size()];

            for (int i = 0; i < values.size(); i++) {
                sizes[i] = ((Integer) values.elementAt(i)).intValue();
            }

        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
        return sizes;
    }

    /**
     * Method to set the IMAP server user name.
     * 
     * @param user The IMAP server user name.
     */
    public void setUsername(String user) {
        this.username = user;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Method to add a listener to an IMAP client.
     * 
     * @param listener an ImapListener to be added to the IMAP client.
     * @see ImapListener
     */
    public synchronized void addListener(ImapListener listener) {
        listeners.addElement(listener);
    }

    public void setProxyCredentials(String user, String pass) {
        proxyUser = user;
        proxyPassword = pass;
    }

    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
        return;
    }

    /**
     * Overloaded method to append multiple MailMessages to an IMAP server mailbox.
     *
     * @param mailboxName the mailbox to append the messages to.
     * @param msgs is an <b>Enumeration</b> of MailMessages to append to an IMAP server mailbox.
     *
     */
    public void appendMessages(String mailboxName, Enumeration msgs) throws ImapException {
        synchronized (this) {
            while (msgs.hasMoreElements()) {
                MailMessage msg = (MailMessage) (msgs.nextElement());
                appendMessage(mailboxName, msg);
            }
        }
    }

    /**
     * Concatenates an IMAP message defined as a MailMessage to the end of the specified mailbox folder.
     *
     * @param toMailbox a user's mail folder to receive the appended message.
     * @param msg an IMAP Messages to append to an IMAP server mail folder.
     */
    public void appendMessage(String toMailbox, MailMessage msg) throws ImapException {
        byte[] content;
        String commandNumber, sentCommand, listResp;
        commandNumber = new StringBuffer().append("").append(commandCounter++).toString();
        StringBuffer response = new StringBuffer();

        toMailbox = quote(toMailbox);

        try {
            content = msg.toBytes();
            sentCommand = new StringBuffer().append(commandNumber)
                    .append(" ")
                    .append(PROTOCOL_TOKENS[7])
                    .append(toMailbox)
                    .append(PROTOCOL_TOKENS[10])
                    .append(content.length)
                    .append("")
                    .toString();

            output.write((sentCommand + LINE_END).getBytes());
            output.flush();

            log(PROTOCOL_TOKENS[9] + sentCommand);
            fireCommandSent(sentCommand);

            listResp = readLine(input);
            response.append(listResp + LINE_END);

            if (listResp.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                    || listResp.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                throw new ImapException(listResp);
            }

            log(PROTOCOL_TOKENS[2] + listResp);

            output.write(content);
            output.write(LINE_END.getBytes());
            output.flush();

            listResp = readLine(input);
            response.append(listResp + LINE_END);

            if (listResp.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                    || listResp.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                throw new ImapException(listResp);
            }

            log(PROTOCOL_TOKENS[2] + listResp);

            fireResponse(response.toString());

        } catch (Exception e) {
            throw new ImapException(e.getMessage(), e);
        }
    }

    /**
     * Connects to an IMAP server on the specified port and authenticates with the specified authentication type.
     * <p/>
     * An ImapException is thrown for the following reasons:
     * <ul>
     * <li>The client is already connected.
     * <li>The IMAP server is down or inaccessible and a connection can not be established.
     * <li>Authentication fails.
     * </ul>
     * When the connection is opened, a ConnectedEvent is sent to ImapListeners attached to the connection and the
     * greeting from the IMAP server is read.
     */
    public void connect() throws ImapException {
        synchronized (this) {
            if (isConnected()) {
                throw new ImapException(new StringBuffer().append(PROTOCOL_TOKENS[3])
                        .append(host)
                        .append("")
                        .append(port)
                        .toString());
            }

            try {
                if (proxyHost == null)
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                else
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser,
                            proxyPassword, proxyType);

                if (readTimeout > 0)
                    socket.setSoTimeout(readTimeout);

                input = new BufferedInputStream(socket.getInputStream());
                output = new BufferedOutputStream(socket.getOutputStream());

                fireConnected(host);
            } catch (UnknownHostException e) {
                throw new ImapException(PROTOCOL_TOKENS[5] + host, e);
            } catch (IOException e) {
                throw new ImapException(e.toString(), e);
            }

            // Retrieve responses.
            try {
                String welcomeLine = readLine(input);
                log(PROTOCOL_TOKENS[2] + welcomeLine);

                if (authType == AUTH_CRAM_MD5) {
                    authenticate();
                } else {
                    login();
                }

                sendCommand(PROTOCOL_TOKENS[4]);

                mailbox = PROTOCOL_TOKENS[1];
            } catch (IOException e) {
                throw new ImapException(e.getMessage(), e);
            } catch (ImapException typed) {
                try {
                    socket.close();
                } catch (IOException y) {
                }

                input = null;
                output = null;
                socket = null;

                throw typed;
            }
        }
    } // End connect

    /**
     * Method to create an e-mail folder, or mailbox folder, on the server.
     * 
     * @param mboxname the name of the mailbox folder to create.
     */
    public void createMailbox(String mboxname) throws ImapException {
        sendCommand(PROTOCOL_TOKENS[31] + quote(mboxname));
    }

    /**
     * Method to delete an existing mailbox folder from a user's mailbox.
     * 
     * @param mboxname is a string representing the name of the mailbox folder to be deleted from the mailbox.
     */
    public void deleteMailbox(String mboxname) throws ImapException {
        sendCommand(PROTOCOL_TOKENS[35] + quote(mboxname));
    }

    /**
     * Method to set a message's read attribute to <b>true</b>. The message's state is marked as read.
     * 
     * @param seenMessageNumber is an int reference to the message to be marked as read.
     */
    public void markSeen(int seenMessageNumber) throws ImapException {
        storeFlags(seenMessageNumber, FLAG_ADD, FLAG_SEEN);
    }

    public void markSeenRange(int seenMessageNumberFirst, int seenMessageNumberLast) throws ImapException {
        storeFlagRange(seenMessageNumberFirst, seenMessageNumberLast, FLAG_ADD, FLAG_SEEN);
    }

    /**
     * Method to disconnect a user's e-mail server connection.
     */
    public void disconnect() throws ImapException {
        if (!isConnected()) {
            return;
        }

        try {
            sendCommand(PROTOCOL_TOKENS[47]);
            sendCommand(PROTOCOL_TOKENS[46]);

            socket.close();
        } catch (IOException io) { // Do Nothing.
        } finally {
            input = null;
            output = null;
            socket = null;

            fireDisconnected(host);
        }
    }

    public void noop() throws ImapException {
        sendCommand(PROTOCOL_TOKENS[45]);
    }

    /**
     * This is the entry point for sending IMAP commands to the server. Note that this blocks on synchronized(this)
     * <p>
     * Method to send an IMAP command string to an IMAP server.
     * 
     * @param command a string representing the IMAP command string to send to an IMAP server.
     */
    public String sendCommand(String command) throws ImapException {
        String commandNumber = null, sentCommand = null;
        StringBuffer response = new StringBuffer();
        String readRes = null;

        commandNumber = new StringBuffer().append("").append(commandCounter++).toString();
        sentCommand = commandNumber + " " + command;

        synchronized (this) {

            if (!isConnected()) {
                throw new ImapException(PROTOCOL_TOKENS[21]);
            }

            try {
                output.write((sentCommand + LINE_END).getBytes());
                output.flush();
            } catch (IOException e) {
                throw new ImapException(e.getMessage(), e);
            }

            fireCommandSent(sentCommand);
            log(PROTOCOL_TOKENS[9] + sentCommand);

            String listResp = null;

            try {
                listResp = readLine(input);

                if (listResp.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                        || listResp.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                    readRes = listResp;
                }

                response.append(listResp);
                response.append(LINE_END);
                log(PROTOCOL_TOKENS[2] + listResp);
            } catch (IOException e) {
                throw new ImapException(e.getMessage(), e);
            }

            if (readRes != null) {
                throw new ImapException(readRes);
            }

            while (!listResp.startsWith(commandNumber + PROTOCOL_TOKENS[22]) && !listResp.trim().equals("")) {

                try {
                    listResp = readLine(input);
                    log(PROTOCOL_TOKENS[2] + listResp);

                    if (!listResp.startsWith(commandNumber + PROTOCOL_TOKENS[22])) {
                        response.append(listResp);
                        response.append(LINE_END);
                    }
                } catch (IOException io) {
                    throw new ImapException(PROTOCOL_TOKENS[20] + io.toString());
                }
            }

            fireResponse(response.toString());
        }

        return response.toString();
    }

    public synchronized void removeListener(ImapListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Method to rename a mailbox folder from a user's mailbox.
     * 
     * @param fromname the current name of the mailbox folder.
     * @param toname the new name of the mailbox folder.
     */
    public void renameMailbox(String fromname, String toname) throws ImapException {
        sendCommand(PROTOCOL_TOKENS[36] + quote(fromname) + " " + quote(toname));
    }

    /**
     * Method to identify a mail folder as the current working folder to a connection.
     * 
     * @param mboxname is a mailbox folder from which a user's desired message is fetched.
     * @see ImapClient#getMessageCount
     */
    public void selectMailbox(String mboxname) throws ImapException {
        synchronized (this) {
            sendCommand(PROTOCOL_TOKENS[37] + quote(mboxname));
            mailbox = mboxname;
        }
    }

    public void storeFlags(int messageNumber, int op, int flag) throws ImapException {
        storeFlagRange(messageNumber, messageNumber, op, flag);
    }

    /**
     * Changes flags on range of messages. One request/response.
     * 
     * 
     * @param messageNumberSmall
     * @param messageNumberLarge
     * @param op
     * @param flag
     * @throws ImapException
     */
    public void storeFlagRange(int messageNumberSmall, int messageNumberLarge, int op, int flag) throws ImapException {
        StringBuffer cmd = new StringBuffer();

        if (messageNumberSmall > messageNumberLarge)
            throw new ImapException(PROTOCOL_TOKENS[16]);

        if (messageNumberSmall == messageNumberLarge) {
            cmd.append(PROTOCOL_TOKENS[14] + messageNumberSmall);
        } else {
            cmd.append(PROTOCOL_TOKENS[14] + messageNumberSmall + "" + messageNumberLarge);
        }

        try {
            cmd.append(" " + FLAG_OPERATIONS[op]);
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(PROTOCOL_TOKENS[13] + op + PROTOCOL_TOKENS[11]);
        }

        try {
            cmd.append(PROTOCOL_TOKENS[15] + FLAG_NAMES[flag] + "");
        } catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(PROTOCOL_TOKENS[12] + flag + PROTOCOL_TOKENS[11]);
        }

        sendCommand(cmd.toString());
    }

    protected void log(String msg) {
        if (debug) {
            if (msg.indexOf(PROTOCOL_TOKENS[25]) != -1 && msg.startsWith(PROTOCOL_TOKENS[24])) {
                StringTokenizer st = new StringTokenizer(msg);

                if (st.countTokens() == 5) {
                    String foldername = st.nextToken();
                    String flags = st.nextToken();
                    String permFlags = st.nextToken();
                    permFlags += " " + st.nextToken();

                    logStream.println(foldername + " " + flags + " " + permFlags + PROTOCOL_TOKENS[23]);
                } else {
                    logStream.println(msg);
                }
            } else {
                logStream.println(msg);
            }
        }
    }

    protected void fireCommandSent(String command) {
        Vector l;
        CommandSentEvent event = new CommandSentEvent(this, command);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.commandSent(event);
        }
    }

    protected void fireConnected(String host1) {
        Vector l;
        ConnectedEvent e = new ConnectedEvent(this, host1);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.connected(e);
        }
    }

    protected void fireDisconnected(String url) {
        Vector l;
        DisconnectedEvent e = new DisconnectedEvent(this, url);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.disconnected(e);
        }
    }

    protected void fireTransferProgress(int part, long totalRead, long totalToRead) {
        Vector l;
        TransferProgressEvent e = new TransferProgressEvent(this, part, totalRead, totalToRead);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.transferProgress(e);
        }
    }

    protected void fireDataReceived(MailMessage message) {
        Vector l;
        DataReceivedEvent e = new DataReceivedEvent(this, message);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.dataReceived(e);
        }
    }

    protected void fireResponse(String response) {
        Vector l;
        ResponseEvent e = new ResponseEvent(this, response);

        synchronized (this) {
            l = (Vector) listeners.clone();
        }

        for (int i = 0; i < l.size(); i++) {
            ImapListener listener = (ImapListener) l.elementAt(i);
            listener.response(e);
        }
    }

    /**
     * CRAM-MD5 authentication for an IMAP session. The server challenge is decoded, hashed with the <i>password</i>
     * and sent back Base64-encoded together with the user name.
     */
    protected void authenticate() throws ImapException {
        StringBuffer response = new StringBuffer();

        String commandNumber = new StringBuffer().append("").append(commandCounter++).toString();
        String sentCommand = new StringBuffer().append(commandNumber).append(" ").append(PROTOCOL_TOKENS[32]).toString();

        synchronized (this) {
            if (!isConnected())
                throw new ImapException(PROTOCOL_TOKENS[21]);

            try {
                output.write((sentCommand + LINE_END).getBytes());
                output.flush();
            } catch (IOException io) {
                throw new ImapException(io.getMessage(), io);
            }

            fireCommandSent(sentCommand);
            log(PROTOCOL_TOKENS[9] + sentCommand);

            String listResp = null;
            String readRes = null;
            String resp = null;

            try {
                listResp = readLine(input);

                if (listResp.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                        || listResp.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                    readRes = listResp;
                }

                log(PROTOCOL_TOKENS[2] + listResp);

                StringTokenizer toks = new StringTokenizer(listResp);
                toks.nextToken();
                String challengeStr = toks.nextToken();
                Base64 b64 = new Base64();
                byte[] c64 = b64.decode(challengeStr.toCharArray());
                MD5 md5 = new MD5(new String(c64), password);
                String response0 = username + " " + md5.getHash();
                char[] c64out = b64.encode(response0.getBytes());
                String b64out = new String(c64out);

                // Send CRAM-MD5 response b64'ed ...
                log(PROTOCOL_TOKENS[9] + b64out);

                output.write((b64out + LINE_END).getBytes());
                output.flush();

                // Check to see if server let us in.

                resp = readLine(input);
                log(resp);

                if (resp.startsWith(commandNumber + PROTOCOL_TOKENS[6])
                        || resp.startsWith(commandNumber + PROTOCOL_TOKENS[8])) {
                    readRes = resp;
                }

            } catch (IOException io) {
                readRes = PROTOCOL_TOKENS[33];
                throw new ImapException(readRes, io);
            }

            if (readRes != null) {
                throw new ImapException(readRes);
            }

            while (!resp.startsWith(commandNumber + PROTOCOL_TOKENS[22])) {
                try {
                    resp = readLine(input);
                    log(PROTOCOL_TOKENS[2] + resp);
                    response.append(resp);
                    response.append(LINE_END);
                } catch (IOException io) {
                    throw new ImapException(PROTOCOL_TOKENS[20] + io.toString());
                }
            }

            fireResponse(response.toString());

        }
    }

    /**
     * Method to login to a user's mailbox from an IMAP connection with the user name and password.
     */
    protected void login() throws ImapException {
        sendCommand(PROTOCOL_TOKENS[0] + quoteString(username) + " " + quoteString(password));
    }

    /**
     * Reads one line, dropping CR and stopping at LF or at the end of the stream.
     */
    protected static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;

        while ((c = in.read()) != LF && c != -1) {
            if (c == CR) {
                continue;
            }

            b.write((byte) c);
        }

        return b.toString();
    }

    /*
     * Returns the text between the first '(' and the next ')' of line when line contains marker, else null.
     */
    private static String extractParenthesized(String marker, String line) {
        String retString = null;
        if (line.indexOf(marker) != -1) {
            int i1 = line.indexOf('(');
            int i2 = line.indexOf(')', i1 + 1);

            if (i1 != -1 && i2 > i1) {
                retString = line.substring(i1 + 1, i2);
            }
        }

        return retString;
    }

    // Conditionally quote string.
    private static String quote(String str) {
        if (str.indexOf(" ") != -1) {
            return new StringBuffer().append("")
                    .append(str)
                    .append("")
                    .toString();
        } else {
            return str;
        }
    }

    // Quotes str as an IMAP quoted string (RFC 3501); a line break cannot go in one.
    private static String quoteString(String str) throws ImapException {
        if (str.indexOf('\r') != -1 || str.indexOf('\n') != -1) {
            throw new ImapException("User name or password contains a line break");
        }
        return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static {
        LINE_END = fromXorChars(toXorChars(""));
        DEFAULT_PROXY_TYPE = fromXorChars(toXorChars(""));
        PROTOCOL_TOKENS = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")) };
        FLAG_OPERATIONS = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")) };
        FLAG_NAMES = new String[] { fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")), fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
                fromXorChars(toXorChars("")) };
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x57;
        return chars;
    }

    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++)
            chars[i] ^= new char[] { 60, 81, 5, 64, 87 }[i % 5];
        return new String(chars).intern();
    }

}
