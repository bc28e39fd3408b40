package com.elrorio.inet.pop32;

import com.elrorio.inet.header.HeaderException;
import com.elrorio.util.Validator;

import com.elrorio.inet.serial.ProtocolException;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;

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

/** Class that constitutes basic POP3 protocol support.
 */


public class ProtocolClient
implements Serializable
{
    protected String host;
    protected int mode = 0;
    protected int connectTimeout = 30000;

    private boolean debug = false;
    protected int port = 110;

    protected int socketTimeout = 30000;

    protected int defaultTimeout = 30000;

    private String username;


    private String password;

    private boolean deleteAfterRetrieve = false;

    private static final int DEFAULT_PROXY_PORT = 1080;

    private String proxyHost = null;

    private int proxyPort = DEFAULT_PROXY_PORT;

    private String proxyUser = null;

    private String proxyPassword = null;

    private String proxyType = DEFAULT_PROXY_TYPE;

    private static final String DEFAULT_PROXY_TYPE = fromXorChars(toXorChars(""));

    private transient Vector listeners = new Vector();

    private transient PrintStream debugStream = System.out;
    protected BufferedInputStream responseStream;
    protected PrintWriter writer;
    private Socket socket;

    public static final int MODE_DIRECT = 0;
    public static final int MODE_NONE = 0;
    public static final int MODE_ALTERNATE = 1;

    private static final byte CR = 13;
    private static final byte LF = 10;
    private static final byte DOT = 46;
    private static final String LINE_END = fromXorChars(toXorChars(""));

    private static final String[] RESPONSES = {
        fromXorChars(toXorChars("")), // 0
        fromXorChars(toXorChars("")), // 1
        fromXorChars(toXorChars("")), // 2
        fromXorChars(toXorChars("")), // 3
        fromXorChars(toXorChars("")), // 4
        fromXorChars(toXorChars("")), // 5
        fromXorChars(toXorChars("")), // 6
        fromXorChars(toXorChars("")), // 7
        fromXorChars(toXorChars("")), // 8
        fromXorChars(toXorChars("")), // 9
        fromXorChars(toXorChars("")), // 10
        fromXorChars(toXorChars("")), // 11
        fromXorChars(toXorChars("")), // 12
        fromXorChars(toXorChars("")), // 13
        fromXorChars(toXorChars("")), // 14
        fromXorChars(toXorChars("")), // 15
        fromXorChars(toXorChars("")), // 16
        fromXorChars(toXorChars("")), // 17
        fromXorChars(toXorChars("")), // 18
        fromXorChars(toXorChars("")), // 19
        fromXorChars(toXorChars("")), // 20
        fromXorChars(toXorChars("")), // 21
        fromXorChars(toXorChars("")), // 22
        fromXorChars(toXorChars("")), // 23
        fromXorChars(toXorChars("")), // 24
        fromXorChars(toXorChars("")), // 25
        fromXorChars(toXorChars("")), // 26
        fromXorChars(toXorChars(""))  // 27
    };

    /** Constructs POP3 client with default properties.
     */
    public ProtocolClient() {
        Validator checker = new Validator();
        if (!checker.isValid()) throw new RuntimeException(checker.getMessage());
    }

    /** Constructs POP3 client with specific host, login and password.
     */
    public ProtocolClient(String host, String username, String password) {
        this();

        this.host = host;
        this.username = username;
        this.password = password;
    }

    /** Selects mode for POP3 protocol by using ProtocolClient.MODE_XXX
     *  constants. POP3 may use APOP authentication that is supported by
     *  ProtocolClient.MODE_ALTERNATE mode. The default mode is
     *  ProtocolClient.MODE_DIRECT. Unknown values select MODE_NONE.
     */
    public void setMode(int mode) {
        switch (mode) {
            case MODE_DIRECT:
            case MODE_ALTERNATE:
                this.mode = mode;
                break;
            default:
                this.mode = MODE_NONE;
        }
    }

    /** Gets the connection mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * How long to wait before giving up on a connection that isn't responding
     * @param connectTimeout - specified in milliseconds
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * How long to wait before giving up on a connection that isn't responding (how long to wait until timeout)
     * @return connect timeout - specified in milliseconds
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }
    /** Is the client connected?
     */
    public boolean isConnected() {
        return writer != null;
    }

    /** Sets the debug mode.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Is debug mode set?
     */
    public boolean isDebug() {
        return debug;
    }

    /** Sets the debug stream. The default is the console.
     */
    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    /** Gets the debug log stream.
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }

    /** Sets the 'delete after retrieve' flag. When true,
     *  causes any messages that are retrieved to be removed
     *  from the POP3 host. The default value is false.
     */
    public void setDeleteAfterRetrieve(boolean deleteMail) {
        this.deleteAfterRetrieve = deleteMail;
    }

    /** Gets 'delete after retrieve' flag. When true,
     *  causes any messages that are retrieved to be removed
     *  from the POP3 host. The default value is false.
     */
    public boolean isDeleteAfterRetrieve() {
        return deleteAfterRetrieve;
    }

    /** Sets POP3 host address.
     */
    public synchronized void setHost(String host) {
        this.host = host;
    }

    /** Gets POP3 host address.
     */
    public String getHost() {
        return host;
    }

    /** Retrieves message by number. The first message in mailbox has the
     *  number 1.
     */
    public MailMessage retrieveMessage(int number) throws ProtocolException {
        MailMessage msg;
        ByteArrayOutputStream bout;
        byte[] eos = new byte[] {};
        int eosstate = 0;
        int b, total = 0;
        String line;
        byte[] bdata;
        int size;

        try {
            synchronized(this) {
                size = getMessageSize(number);

                b = 0;
                total = 0;

                bout = new ByteArrayOutputStream();

                sendCommand(RESPONSES[14] + String.valueOf(number), false);

                /* check response */
                line = readLine(responseStream);

                fireResponseReceived(line);
                log(line);

                if (line.toLowerCase().startsWith(RESPONSES[5]))
                    throw new ProtocolException(RESPONSES[15] + line);

                do {

                    b = responseStream.read();
                    total++;

                    if (total % 1024 == 0)
                        fireProgress(number, total, size);

                    if (b == -1) {
                        break;
                    }

                    bout.write(b);

                    if (eos[eosstate] == b) {
                        eosstate++;
                        continue;
                    }
                    if (eosstate != 0)
                        eosstate = 0;
                    if (eos[eosstate] == b)
                        eosstate++;

                } while (eosstate != eos.length) ;

                fireProgress(number, size, size);

                /* unescape dots */
                bdata = unescapeDots(bout.toByteArray());

                /* remove end-of-message string */
                if (bdata.length > 3) {
                    byte[] data = new byte[bdata.length - 3];
                    System.arraycopy(bdata, 0, data, 0, bdata.length - 3);

                    /* create mail message */
                    msg = new MailMessage(data);
                }
                else
                    msg = new MailMessage(RESPONSES[26].getBytes());

                bout.close();

                /* fire event */
                fireMessageReceived(msg);

                if (deleteAfterRetrieve)
                    deleteMessage(number);
            }
        }
        catch (HeaderException e) {
            throw new ProtocolException(RESPONSES[25], e);
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[6], e);
        }

        return msg;
    }

    /** Retrieves the number of messages in mailbox.
     */
    public int getMessageCount() throws ProtocolException {
        int count;

        try {
            synchronized(this) {
                sendCommand(RESPONSES[7], false);

                String line = readLine(responseStream);

                log(line);
                fireResponseReceived(line);

                StringTokenizer tok = new StringTokenizer(line);

                if (RESPONSES[5].equalsIgnoreCase(tok.nextToken()))
                    throw new ProtocolException(RESPONSES[4] + line);

                try {
                    count = Integer.parseInt(tok.nextToken().trim());
                }
                catch (Exception e) {
                    count = -1;
                }
            }
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[6], e);
        }

        return count;
    }

    /** Retrieves message header by message number.
     */
    public MessageHeader retrieveMessageHeader(int number) throws ProtocolException {
        MessageHeader header = null;

        // Retrieve only the msg header

        try {
            sendCommand(RESPONSES[14] + String.valueOf(number), false);

            String line = readLine(responseStream);

            fireResponseReceived(line);
            log(line);

            if (line.toLowerCase().startsWith(RESPONSES[5]))
                throw new ProtocolException(RESPONSES[15] + line);
            else
                header = new MessageHeader(responseStream);

        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[16]);
        }

        return header;
    }

    /** Gets the size of the specified message.
     */
    public int getMessageSize(int number) throws ProtocolException {
        int size = 0;

        try {
            synchronized(this) {
                sendCommand(RESPONSES[20] + String.valueOf(number), false);

                String line = readLine(responseStream);

                log(line);
                fireResponseReceived(line);

                StringTokenizer tok = new StringTokenizer(line);

                if (RESPONSES[5].equalsIgnoreCase(tok.nextToken()))
                    throw new ProtocolException(RESPONSES[21] + line);

                try {
                    tok.nextToken();
                    size = Integer.parseInt(tok.nextToken().trim());
                }
                catch (Exception e) {
                    size = -1;
                }
            }
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[6], e);
        }
        return size;
    }

    /** Retrieves all messages from the POP3 host.  The return value
     *  is an enumeration of MailMessage objects.
     */
    public Enumeration retrieveAllMessages() throws ProtocolException {
        Vector messages = new Vector();
        int count;
        synchronized(this) {
            count = getMessageCount();
            for(int i = 1; i <= count; i++) {
                messages.addElement(retrieveMessage(i));
            }
        }
        return messages.elements();
    }
    /** Sets the password
     */
    public synchronized void setPassword(String password) {
        this.password = password;
    }

    /** Sets the port number (by default 110).
     */
    public void setPort(int port) {
        this.port = port;
    }

    /** Gets port number.
     */
    public int getPort() {
        return port;
    }

    /** Sets the socket inactivity timeout.
     *  Wait this many millis before giving up on an active connection
     *  @param socketTimeout - specified in milliseconds, 0 = wait indefinitely
     */
    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    /** Gets the socket inactivity timeout.
     *  @return socketTimeout - specified in milliseconds, 0 = wait indefinitely
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /** Sets the default timeout value for both timeout values.
     *  changes both connect timeout & socket timeout
     *  @param defaultTimeout - specified in milliseconds
     */
    public void setDefaultTimeout(int defaultTimeout) {
        this.defaultTimeout = defaultTimeout;

        setConnectTimeout(defaultTimeout);
        setSocketTimeout(defaultTimeout);
    }

    /** Gets default timeout.
     *  @return defaultTimeout - specified in milliseconds
     */
    public int getDefaultTimeout() {
        return defaultTimeout;
    }

    /** Returns the header and the specified number of lines of
     *  the message body.
     */
    public String retrieveTop(int msgNumber, int lines)
            throws ProtocolException {
        return readMultiline(RESPONSES[22] + String.valueOf(msgNumber) + " " + String.valueOf(lines));
    }

    /** Retrieves a unique message id.
     */
    public String getUniqueId(int num) throws ProtocolException {
        /* handled only single line response */
        String response = sendChecked(RESPONSES[9] + String.valueOf(num));

        StringTokenizer tok = new StringTokenizer(response);
        while (tok.hasMoreTokens())
            response = tok.nextToken();

        return response;
    }

    /** Sets the username
     */
    public synchronized void setUsername(String username) {
        this.username = username;
    }

    /** Gets the username
     */
    public String getUsername() {
        return username;
    }

    /** Sets proxy credentials.
     */
    public void setProxyCredentials(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }


    /** Sets POP3 proxy host and port.
     */
    public void setProxy(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    /** Sets the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /** Resets custom proxy settings.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /** Adds a protocol listener.
     */
    public synchronized void addListener(Pop3Listener listener) {
        listeners.addElement(listener);
    }

    /** Connnects to POP3 host.
     */
    public void connect() throws ProtocolException {
        try {
            synchronized (this) {
                if (isConnected()) {
                    throw new ProtocolException(RESPONSES[27] + host +
                                                "" + port);
                }

                /* use proxy, if set */
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                }
                else {
                    socket = TimedSocket.getSocket(host, port, connectTimeout,
                                                   proxyHost, proxyPort,
                                                   proxyUser, proxyPassword,
                                                   proxyType);
                }

                if (socketTimeout > 0) {
                    socket.setSoTimeout(socketTimeout);
                }

                responseStream = new BufferedInputStream(socket.
                        getInputStream());
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

                String greeting = readLine(responseStream);

                log(greeting);

                if (mode == 1) {
                    authenticateApop(greeting);
                } else
                    sendLogin(greeting);

                fireConnected();
            }
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[6], e);
        }
    }

    /** removes message from mail box.
     */
    public void deleteMessage(int number) throws ProtocolException {
        sendChecked(RESPONSES[8] + String.valueOf(number));
    }

    /** Disconnnects from POP3 host.
     */
    public void disconnect() throws ProtocolException {
        try {

            synchronized (this) {
                sendCommand(RESPONSES[13], true);

                /* close streams */
                responseStream.close();
                writer.close();

                socket.close();
            }
        }
        catch (IOException ex) {
            throw new ProtocolException (RESPONSES[6], ex);
        }
        catch (NullPointerException e) {
            throw new ProtocolException(RESPONSES[12]);
        }
        finally {
            writer = null;
            responseStream = null;
            socket = null;

            fireDisconnected();
        }
    }

    /** Sends a command to the POP3 host and checks the response;
     *  if no error occurs the response is returned.
     */
    public String sendChecked(String command) throws ProtocolException {
        return sendCommand(command, true);
    }

    /** Sends POP3 command to host. This method throws ProtocolException
     *  if any error occurs while sending the command. If check is set
     *  to true, the response is read and returned, and a
     *  ProtocolException is thrown when the response does not report
     *  success. If check is false, null is returned.
     */
    public String sendCommand(String command, boolean check)
            throws ProtocolException {
        String response = null;

        try {
            synchronized (this) {
                log(command);

                command = command + LINE_END;

                writer.print(command);
                writer.flush();

                fireCommandSent(command);

                if (check) {
                    response = readLine(responseStream);

                    log(response);
                    fireResponseReceived(response);

                    if (! response.toLowerCase().startsWith(RESPONSES[1])) {
                        throw new ProtocolException(RESPONSES[3] + command +
                                RESPONSES[0] +
                                response);
                    }
                }
            }
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[2] +
                    command, e);
        }

        return response;
    }

    /** Sends a command that has a multi-line response and returns
     *  the lines of that response. The command parameter is usually
     *  passed without end-of-line string.
     */
    public String readMultiline(String command) throws ProtocolException {
        String line;
        StringBuffer retValue = new StringBuffer();
        try {
            synchronized(this) {
                sendCommand(command, false);

                line = readLine(responseStream);

                log(line);
                fireResponseReceived(line);

                if (line.toLowerCase().startsWith(RESPONSES[5]))
                    throw new ProtocolException(RESPONSES[3] + command +
                            RESPONSES[0] + line);
                else if (line.toLowerCase().startsWith(RESPONSES[1])) {
                    /* server reported success */
                    do {
                        line = readLine(responseStream);

                        /* is it last line? */
                        if (line.equals(""))
                            break;

                        retValue.append(line).append(LINE_END);
                    } while (true);
                }
            }
        }
        catch (IOException e) {
            throw new ProtocolException(RESPONSES[6], e);
        }
        return retValue.toString();
    }

    /** Removes a protocol listener
     */
    public synchronized void removeListener(Pop3Listener listener) {
        if (listeners.contains(listener))
            listeners.removeElement(listener);
    }

    /*
    / Used in order to write the message to the appropriate log on the
    /  client side.
    */
    protected void log(String msg) {
        if (debug) {
            /* messages starting with a marker are replaced by a fixed text */
            if (msg.startsWith(RESPONSES[11])) {
                debugStream.println(RESPONSES[10]);
                return;
            }
            debugStream.println(msg);
        }
    }

    protected void fireCommandSent(String command) {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        CommandSentEvent cse = new CommandSentEvent(this, command);
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i = 0; i < vCopy.size(); i++) {
            listener = (Pop3Listener) vCopy.elementAt(i);
            listener.commandSent(cse);
        }
    }

    protected void fireConnected() {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        ConnectedEvent ce = new ConnectedEvent(this, getHost());
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i = 0; i < vCopy.size(); i++) {
            listener = (Pop3Listener) vCopy.elementAt(i);
            listener.connected(ce);
        }
    }

    protected void fireDisconnected() {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        DisconnectedEvent de = new DisconnectedEvent(this, getHost());
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i = 0; i < vCopy.size(); i++) {
            listener = (Pop3Listener) vCopy.elementAt(i);
            listener.disconnected(de);
        }
    }

    protected void fireProgress(int n, long i, long j) {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        ProgressEvent pe = new ProgressEvent(this, n, i, j);
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i1 = 0; i1 < vCopy.size(); i1++) {
            listener = (Pop3Listener) vCopy.elementAt(i1);
            listener.progress(pe);
        }
    }

    protected void fireMessageReceived(MailMessage m) {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        MessageReceivedEvent mre = new MessageReceivedEvent(this, m);
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i1 = 0; i1 < vCopy.size(); i1++) {
            listener = (Pop3Listener) vCopy.elementAt(i1);
            listener.messageReceived(mre);
        }
    }

    protected void fireResponseReceived(String response) {
        Vector vCopy;
        Pop3Listener listener;
        new Vector();
        ResponseReceivedEvent rre = new ResponseReceivedEvent(this, response);
        synchronized(this) {
            vCopy = (Vector) listeners.clone();
        }
        for(int i1 = 0; i1 < vCopy.size(); i1++) {
            listener = (Pop3Listener) vCopy.elementAt(i1);
            listener.responseReceived(rre);
        }
    }

    protected void authenticateApop(String serverGreeting)
            throws ProtocolException {
        String md5secret;

        if (serverGreeting == null)
            throw new ProtocolException(RESPONSES[23]);

        int s = serverGreeting.indexOf("");
        int e = serverGreeting.indexOf("", s);

        try {
            // extract the APOP initial
            String apopInitial = serverGreeting.substring(s, e + 1);
            MD5 md5 = new MD5(apopInitial + password);

            synchronized (this) {
                md5secret = md5.getHash();

                sendChecked(RESPONSES[24] + username + " " + md5secret);
            }
        } catch (IndexOutOfBoundsException e1) {
            throw new ProtocolException(RESPONSES[23]);
        }
    }

    protected void sendLogin(String greeting) throws ProtocolException {
        try {
            synchronized (this) {
                sendChecked(RESPONSES[18] +
                            username);
                sendChecked(RESPONSES[17] +
                            password);
            }
        } catch (Exception ex) {
            throw new ProtocolException(RESPONSES[19]);
        }
    }

    protected String readLine(InputStream in) throws IOException {
        int b = 0;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((b = in.read()) != LF && b != -1) {
            if (b == CR)
                continue;
            baos.write((byte) b);
        }
        return baos.toString();
    }

    /** collapses a doubled dot at the start of a line into one dot
     */
    private static byte[] unescapeDots(byte[] message) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte prevprev = -1, prev = -1, b = -1;
        boolean skipFirstDot = false;
        for(int i = 0; i < message.length; i++) {
            b = message[i];

            if (b == DOT) {
                /* found dot */
                if (prev == LF && prevprev == CR) {
                    /* a line starts with a dot */
                    skipFirstDot = true;

                    bout.write(b);
                } else if (prev == DOT) {
                    if (skipFirstDot) {
                        skipFirstDot = false;
                    } else {
                        skipFirstDot = false;
                        bout.write(b);
                    }
                } else {
                    skipFirstDot = false;
                    bout.write(b);
                }

            } else {
                skipFirstDot = false;
                bout.write(b);
            }

            prevprev = prev;
            prev = b;
        }

        return bout.toByteArray();
    }

    private static char[] toXorChars(String in) {
        char[] out = in.toCharArray();
        if (out.length == 1) out[0] ^= 0x42;
        return out;
    }

    private static String fromXorChars(char[] in) {
        char[] out = in;
        for (int i = 0, n = out.length; i < n; i++) {
            switch (i % 5) {
                case 0:
                    out[i] = (char) (in[i]^0x2F);
                    break;
                case 1:
                    out[i] = (char) (in[i]^0x16);
                    break;
                case 2:
                    out[i] = (char) (in[i]^0x3E);
                    break;
                case 3:
                    out[i] = (char) (in[i]^0x35);
                    break;
                case 4:
                    out[i] = (char) (in[i]^0x42);
                    break;
            }
        }
        return new String(out).intern();
    }
}
