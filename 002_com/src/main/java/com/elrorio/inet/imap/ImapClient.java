package com.elrorio.inet.imap;

import com.elrorio.inet.ftp2.CommandSentEvent;
import com.elrorio.inet.ftp2.ConnectedEvent;
import com.elrorio.inet.ftp2.DisconnectedEvent;
import com.elrorio.inet.transfer.TransferProgressEvent;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.header.MimeHeader;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.MD5;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.Validator;
import com.elrorio.util.event.Event;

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
 * The ImapClient class is an IMAP client implementation. With ImapClient an
 * application can access messages in IMAP folders.
 */
public class ImapClient implements Serializable {
    protected transient BufferedInputStream input;
    protected transient BufferedOutputStream output;
    protected transient Vector listeners = new Vector();
    protected String selectedFolder = "";
    protected String host = "";
    protected String password = "";
    protected String username = "";
    protected int authMethod;
    protected int connectTimeout;
    protected int port;
    protected int soTimeout;
    protected int defaultTimeout;
    private transient PrintStream logStream = System.out;
    private transient Socket socket;
    private boolean debug;
    private boolean autoDelete;
    private int commandCounter = 0;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;

    static {
        DEFAULT_PROXY_TYPE = xorToString(toCharArrayPadded(""));
        LINE_TERMINATOR = xorToString(toCharArrayPadded(""));
        MESSAGES = new String[]{
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded(""))};
        FLAG_MODE_PREFIXES = new String[]{xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded(""))};
        FLAG_NAMES = new String[]{xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")),
                xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded("")), xorToString(toCharArrayPadded(""))};
    }

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    private static final byte CARRIAGE_RETURN = '\r';
    private static final byte LINE_FEED = '\n';
    public static final int AUTH_LOGIN = 0;
    public static final int AUTH_CRAM_MD5 = 1;
    public static final int FLAG_REPLACE = 0;
    public static final int FLAG_ADD = 1;
    public static final int FLAG_REMOVE = 2;
    private static final String[] FLAG_MODE_PREFIXES;
    public static final int FLAG_INDEX_0 = 0;
    public static final int FLAG_INDEX_1 = 1;
    public static final int FLAG_INDEX_2 = 2;
    public static final int FLAG_DELETED = 3;
    public static final int FLAG_INDEX_4 = 4;
    public static final int FLAG_INDEX_5 = 5;
    private static final String[] FLAG_NAMES;
    private static final String LINE_TERMINATOR;
    private static final String[] MESSAGES;

    /**
     * Creates a new ImapClient instance.
     *
     * @throws RuntimeException if the validation check fails
     */
    public ImapClient() {
        this.authMethod = AUTH_LOGIN;
        this.connectTimeout = 30000;
        this.port = 143;
        this.soTimeout = 30000;
        this.defaultTimeout = 30000;
        this.debug = false;
        Validator validator = new Validator();
        if (!validator.isValid()) {
            throw new RuntimeException(validator.getMessage());
        }
    }// End default ImapClient() Constructor

    /**
     * Creates a new ImapClient instance, setting the server host address,
     * username and password.
     *
     * @param newHost String
     * @param newUserName String
     * @param newPassword String
     */
    public ImapClient(String newHost, String newUserName, String newPassword) {
        this();
        this.host = newHost;
        this.username = newUserName;
        setPassword(newPassword);
    }// End ImapClient(String newHost, String newUserName, String newPassword)
     // Constructor

    /**
     * Sets the username and password authentication method. Possible values
     * are AUTH_LOGIN and AUTH_CRAM_MD5. Any other value selects AUTH_LOGIN.
     *
     * @param newAuthMethod int
     */
    public void setAuthMethod(int newAuthMethod) {
        int i = ImapException.flag;
        switch (newAuthMethod) {
            case AUTH_LOGIN: // Fall Thru
            case AUTH_CRAM_MD5:
                this.authMethod = newAuthMethod;
                break;
            default:
                this.authMethod = AUTH_LOGIN;
        }// End switch(newAuthMethod)
        if (i != 0) {
            this.authMethod = AUTH_LOGIN;
        }
    }// End setAuthMethod(int newAuthMethod)

    /**
     * Returns the current authentication method.
     *
     * @return int
     */
    public int getAuthMethod() {
        return authMethod;
    }// End getAuthMethod()

    /**
     * Sets the connection attempts time limit in milliseconds.
     *
     * @param newConnectTimeout int
     */
    public void setConnectTimeout(int newConnectTimeout) {
        connectTimeout = newConnectTimeout;
    }// End setConnectTimeout(int newConnectTimeout)

    /**
     * Returns the connection attempts time limit in milliseconds. By default
     * this is set at 30000 millis or 30 seconds.
     *
     * @return int
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }// End getConnectTimeout()

    /**
     * Returns <code>true</code> if this instance is connected to a remote IMAP
     * server. This just checks that the input stream is not null.
     *
     * @return boolean
     */
    public boolean isConnected() {
        return (input != null);
    }// End isConnected()

    /**
     * Sets whether or not this instance is in debug mode.  If set to true,
     * then client commands and server responses are written out to the log
     * stream. If set false, then no debug information is written out.
     *
     * @param newDebug boolean
     */
    public void setDebug(boolean newDebug) {
        debug = newDebug;
    }// End setDebug(boolean newDebug)

    /**
     * Returns <code>true</code> if this instance is in debug mode.
     *
     * @return boolean
     */
    public boolean isDebug() {
        return debug;
    }// End isDebug()

    /**
     * Sets the PrintStream that is to be used if the ImapClient is in debug
     * mode.
     *
     * @param newLogWriter PrintStream
     */
    public void setLogStream(PrintStream newLogWriter) {
        logStream = newLogWriter;
    }// End setLogStream(PrintStream newLogWriter)

    /**
     * Returns the PrintStream that will be used if the ImapClient is in debug
     * mode.
     *
     * @return PrintStream
     */
    public PrintStream getLogStream() {
        return logStream;
    }// End getLogStream()

    /**
     * When set to true, each message fetched with fetchBody() is marked for
     * deletion on the server. Default value is false.
     *
     * @param newAutoDelete boolean
     */
    public void setAutoDelete(boolean newAutoDelete) {
        autoDelete = newAutoDelete;
    }// End setAutoDelete(boolean newAutoDelete)

    /**
     * Returns true if messages fetched with fetchBody() are marked for
     * deletion on the server. Default value is false.
     *
     * @return boolean
     */
    public boolean isAutoDelete() {
        return autoDelete;
    }// End isAutoDelete()

    /**
     * Sets the IMAP server hostname that the ImapClient will connect to.
     *
     * @param newHost String
     */
    public void setHost(String newHost) {
        host = newHost;
    }// End setHost(String newHost)

    /**
     * Returns the IMAP server hostname that the ImapClient is currently set
     * to connect to.
     *
     * @return String
     */
    public String getHost() {
        return host;
    }// End getHost()

    /**
     * Returns an Enumeration object containing the names of all folders that
     * have been subscribed. Each response line longer than 10 characters
     * contributes its text from the eleventh character on, in the order the
     * server returned them.
     *
     * @return Enumeration
     * @throws ImapException
     */
    public Enumeration listSubscribedFolders() throws ImapException {
        int i = ImapException.flag;
        Vector subscribedFolders = new Vector();
        String response = this.sendCommand(MESSAGES[35]);

        StringTokenizer st = new StringTokenizer(response, LINE_TERMINATOR);

        while (st.hasMoreTokens()) {
            String curToken = st.nextToken();

            if (curToken != null) {
                if (curToken.length() > 10) {
                    curToken = curToken.substring(10);
                    subscribedFolders.addElement(curToken);
                }// End if(curToken.length()>10)
            }// End if(curToken!=null)

            if (i != 0) {
                break;
            }
        }// End while(st.hasMoreTokens())
        return subscribedFolders.elements();
    }// End listSubscribedFolders()

    /**
     * Returns an Enumeration object containing the names of all folders on the
     * remote IMAP server, using the default reference name and mailbox name
     * pattern.
     *
     * @return Enumeration
     * @throws ImapException
     */
    public Enumeration listFolders() throws ImapException {
        return listFolders(null, null);
    }// listFolders()

    /**
     * Returns an Enumeration object containing the names of all folders that
     * match a given reference and mailbox name pattern. If either value is
     * null or an empty string, then a default value will be used instead. The
     * matching is done server-side by the remote IMAP server. The returned
     * Enumeration is of Strings in the order the server returned them.
     *
     * @param newRef String
     * @param newPattern String
     * @return Enumeration
     * @throws ImapException
     */
    public Enumeration listFolders(String newRef, String newPattern)
            throws ImapException {
        int i = ImapException.flag;
        Vector folders = new Vector();

        // if user didn't set the reference name, then use default ref name
        if ((newRef == null) || (newRef.length() == 0)) {
            newRef = MESSAGES[34];
        }// end if ((newRef==null)||(newRef.length()==0))

        // if user didn't set the mailbox name pattern, then use the default
        if ((newPattern == null) || (newPattern.length() == 0)) {
            newPattern = "";
        }// End if((newPattern==null)||(newPattern.length()==0))

        String response = this.sendCommand(MESSAGES[33] + newRef + " " +
                newPattern);

        StringTokenizer st = new StringTokenizer(response, LINE_TERMINATOR);
        while (st.hasMoreElements()) {
            String curToken = st.nextToken();

            if (curToken.endsWith("")) {
                // Search backwards for the last double quote before the final
                // character; the folder name starts after it.
                char[] couldBeFolder = curToken.toCharArray();

                int startFolderIndex = -1;
                for (int i1 = couldBeFolder.length - 2; i1 > 0; i1--) {
                    if (couldBeFolder[i1] == 34) {
                        startFolderIndex = i1;
                        if (i == 0) {
                            break;
                        }
                    }// End if(couldBeFolder[i1]==34)

                    if (i != 0) {
                        break;
                    }
                }// End for(int i1=couldBeFolder.length-2; i1>0; i1--)

                curToken = curToken.substring(startFolderIndex + 1,
                        curToken.length() - 1);
            }// End if(curToken.endsWith(""))
            if (i != 0 || !curToken.endsWith("")) {
                curToken = curToken.substring(curToken.lastIndexOf(
                        " ")).trim();
            }

            if (curToken.startsWith("") && curToken.endsWith("")) {
                curToken = curToken.substring(1, curToken.lastIndexOf(""));
            }// End if(curToken.startsWith("")&&curToken.endsWith(""))

            folders.addElement(curToken);

            if (i != 0) {
                break;
            }
        }// End While

        return folders.elements();
    }// End listFolders(String newRef, String newPattern)

    /**
     * Fetches the message with the given sequence number in the currently
     * selected folder. Transfer progress, data received and response events
     * are fired to the registered listeners. If auto delete is set, the
     * message is marked for deletion afterwards. Any failure is re-thrown as
     * an ImapException.
     *
     * @param messageId int
     * @return MailMessage
     * @throws ImapException
     */
    public MailMessage fetchBody(int messageId)
            throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            MailMessage curMsg = null;
            String response = null;

            String commandCount = "" + commandCounter++;
            String command = commandCount + " " + MESSAGES[3] +
                    messageId + MESSAGES[10];

            try {
                if (!isConnected()) {
                    throw new ImapException(MESSAGES[4]);
                }// end if (!isConnected())

                output.write((command + LINE_TERMINATOR).getBytes());
                output.flush();
                fireCommandSent(command);

                this.logLine(MESSAGES[9] + command);
                response = readLine(input);

                this.logLine(MESSAGES[8] + response);

                if (response.startsWith(commandCount + MESSAGES[6]) ||
                        response.startsWith(commandCount + MESSAGES[7])) {
                    throw new ImapException(response);
                }

                // skip lines until the one announcing the literal size
                while (!response.startsWith(MESSAGES[11] + messageId +
                        MESSAGES[12])) {
                    response = readLine(input);

                    this.logLine(MESSAGES[8] + response);

                    if (i != 0) {
                        break;
                    }
                }

                int startIndex = response.indexOf('{');
                int endIndex = response.indexOf('}', startIndex);

                int totalBytes = Integer.parseInt(response.substring(startIndex +
                        1,
                        endIndex));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                for (int i1 = 0; i1 < totalBytes; i1++) {
                    bytes.write(readLiteralByte(input));

                    if ((i1 != 0) && ((i1 % 1024) == 0)) {
                        this.fireTransferProgress(messageId, i1 + 0l,
                                totalBytes + 0l);
                    }// End if ((i1!=0)&&((i1%1024)==0))

                    if (i != 0) {
                        break;
                    }
                }// End for(int i1=0; i1<totalBytes; i1++)

                // fire one more event for the completed transfer, since the
                // size need not be a multiple of 1024.
                fireTransferProgress(messageId, totalBytes + 0l,
                        totalBytes + 0l);

                curMsg = new MailMessage(bytes.toByteArray());

                this.fireDataReceived(curMsg);

                do {
                    response = readLine(input);
                } while (!response.startsWith(commandCount + MESSAGES[5]));

                this.logLine(MESSAGES[8] + response);

                this.fireResponse(response);

                // perform an auto delete if the autoDelete property is set true.
                if (this.autoDelete) {
                    this.deleteMessage(messageId);
                }// End if(this.autoDelete)
            }// end try
            catch (Exception npe) {
                throw new ImapException(npe.getMessage(), npe);
            }// end catch (Exception npe)

            if (Event.flag) {
                i++;
                ImapException.flag = i;
            }// End if(Event.flag)

            return curMsg;
        }// end synchronized(this);
    }// end fetchBody(int messageId)

    /**
     * Returns an int equal to the number of messages in the currently selected
     * folder. If the count cannot be found in the response, then -1 is
     * returned.
     *
     * @return int
     * @throws ImapException
     */
    public int getMessageCount() throws ImapException {
        int returnValue = -1;
        String message = MESSAGES[47];
        String extras = quoteIfNeeded(selectedFolder) + MESSAGES[46];
        String part;
        synchronized (this) {
            String fullCommand = message + " " + extras;
            part = sendCommand(fullCommand);
            part = extractParenthesized(message, part);
            if (part != null) {
                returnValue = Integer.parseInt(part.substring(part.indexOf(
                        ' ')
                        + 1));
            }
        }
        return returnValue;
    }

    public MimeHeader findPartByName(int newMessageNumber, String newName)
            throws ImapException {
        MimeHeader returnValue = null;
        if (newName == null) {
            throw new ImapException(MESSAGES[45] + newName);
        }// end if (newName == null)
        newName = newName.toLowerCase();
        Enumeration parts = fetchParts(newMessageNumber);
        while (parts.hasMoreElements()) {
            MimeHeader part = (MimeHeader) parts.nextElement();
            if (part.getName().toLowerCase().equals(newName)) {
                returnValue = part;
                break;
            }// end if (part.getName().toLowerCase().equals(newName))
        }// end while (parts.hasMoreElements())
        return returnValue;
    }// end findPartByName(int newMessageNumber, String newName)

    public Enumeration fetchParts(int messageId) throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            MailMessage curMsg = null;
            String response = null;

            String commandCount = "" + commandCounter++;
            String command = commandCount + MESSAGES[26] +
                    messageId +
                    MESSAGES[27];

            try {
                if (!isConnected()) {
                    throw new ImapException(MESSAGES[4]);
                }// end if (!isConnected())

                output.write((command + LINE_TERMINATOR).getBytes());
                output.flush();
                fireCommandSent(command);

                this.logLine(MESSAGES[9] + command);
                response = readLine(input);

                this.logLine(MESSAGES[8] + response);

                if (response.startsWith(commandCount + MESSAGES[6]) ||
                        response.startsWith(commandCount + MESSAGES[7])) {
                    throw new ImapException(response);
                }

                // skip lines until the one announcing the literal size
                while (!response.startsWith(MESSAGES[11] + messageId +
                        MESSAGES[12])) {
                    response = readLine(input);

                    this.logLine(MESSAGES[8] + response);

                    if (i != 0) {
                        break;
                    }
                }

                int startIndex = response.indexOf('{');
                int endIndex = response.indexOf('}', startIndex);

                int totalBytes = Integer.parseInt(response.substring(startIndex +
                        1,
                        endIndex));

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                for (int i1 = 0; i1 < totalBytes; i1++) {
                    bytes.write(readLiteralByte(input));

                    if (i != 0) {
                        break;
                    }
                }// End for(int i1=0; i1<totalBytes; i1++)

                curMsg = new MailMessage(bytes.toByteArray());

                do {
                    response = readLine(input);
                } while (!response.startsWith(commandCount + MESSAGES[5]));

                this.logLine(MESSAGES[8] + response);

                this.fireResponse(response);
            }// end try
            catch (Exception npe) {
                throw new ImapException(npe.getMessage(), npe);
            }// end catch (Exception npe)

            return curMsg.getParts();
        }// end synchronized(this);
    }// end fetchParts(int messageId)

    /**
     * Searches for messages that conform to a set of search criteria in the IMAP
     * server and returns a reference number for each selected message. If it
     * finds no messages, it returns null. If the server reports an error, it
     * throws an ImapException with the response from the IMAP server.
     *
     * @param newCriteria Search criteria.
     * @return Reference numbers for selected messages.
     * @throws ImapException if the IMAP server reports an error.
     */
    public int[] search(String newCriteria) throws ImapException {
        int i = ImapException.flag;
        int[] uids = null;
        Vector selected = new Vector();

        synchronized (this) {
            String fullPrefix = MESSAGES[25];
            String response = sendCommand(fullPrefix + newCriteria);
            int firstIndex = response.indexOf(MESSAGES[24]);
            int secondIndex = response.indexOf(LINE_TERMINATOR, firstIndex);
            StringTokenizer t = new StringTokenizer(response.substring(
                    firstIndex,
                    secondIndex));
            t.nextToken();
            while (t.hasMoreTokens()) {
                selected.add(new Integer(t.nextToken()));

                if (i != 0) {
                    break;
                }
            }// End while(t.hasMoreTokens())

            if (selected.size() != 0) {
                uids = new int[selected.size()];
            }// End if(selected.size()!=0)

            for (int i1 = 0; i1 < selected.size(); i1++) {
                uids[i1] = ((Integer) selected.elementAt(i1)).intValue();

                if (i != 0) {
                    break;
                }
            }// End for(int i1=0; i1<selected.size(); i1++)

            return uids;
        }// end synchronized (this)
    }// end search (String newCriteria)

    /**
     * Fetches the message with the given sequence number in the currently
     * selected folder and returns it as an ImapMessage, together with its
     * number and the response of an additional info command.
     *
     * @param newMsgNum int
     * @throws ImapException
     * @return ImapMessage
     */
    public ImapMessage fetchMessageInfo(int newMsgNum)
            throws ImapException {
        String command = MESSAGES[3] + newMsgNum + MESSAGES[2];
        String key = sendCommand(command);

        MailMessage curMsg = fetchBody(newMsgNum);

        return new ImapMessage(curMsg, newMsgNum, key);
    }// end fetchMessageInfo(int newMsgNum)

    public Enumeration fetchMessages(int[] uids) throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            Vector v = new Vector();

            if (uids != null) {
                for (int i1 = 0; i1 < uids.length; i1++) {
                    v.add(fetchBody(uids[i1]));

                    if (i != 0) {
                        break;
                    }
                }// end for (int i1=0; i1<uids.length; i1++)
            }// end if (uids!=null)

            return v.elements();
        }// end synchronized(this)
    }// end fetchMessages(int[] uids)

    public Enumeration fetchMatching(String newCriteria)
            throws ImapException {
        return fetchMessages(search(newCriteria));
    }// end fetchMatching(String newCriteria)

    public Enumeration fetchAllMessages() throws ImapException {
        int i = ImapException.flag;
        Vector returnValue = new Vector();
        synchronized (this) {
            int msgNum = getMessageCount();
            for (int i1 = 1; i1 <= msgNum; i1++) {
                returnValue.addElement(fetchBody(i1));

                if (i != 0) {
                    break;
                }
            }// end for (int i1=1; i1<=msgNum; i1++)
            return returnValue.elements();
        }// end synchronized (this)
    }// end fetchAllMessages()

    /**
     * Fetches messages selected through a search as ImapMessage objects.
     *
     * @param uids Reference numbers of messages to fetch.
     * @return An Enumeration of the ImapMessage objects selected.
     * @see ImapMessage
     * @throws ImapException
     */
    public Enumeration fetchMessageInfos(int[] uids)
            throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            Vector v = new Vector();
            if (uids != null) {
                for (int i1 = 0; i1 < uids.length; i1++) {
                    v.add(fetchMessageInfo(uids[i1]));

                    if (i != 0) {
                        break;
                    }
                }// end for (int i1=0; i1<uids.length; i1++)
            }// end if (uids != null)
            return v.elements();
        }// end synchronized(this)
    }// end fetchMessageInfos(int[] uids)

    /**
     * Fetches all messages matching the search criteria as ImapMessage
     * objects.
     *
     * @param newCriteria Search criteria.
     * @return An Enumeration of the ImapMessage objects selected.
     * @see ImapMessage
     * @throws ImapException
     */
    public Enumeration fetchMatchingInfos(String newCriteria)
            throws ImapException {
        return fetchMessageInfos(search(newCriteria));
    }// end fetchMatchingInfos(String newCriteria)

    /**
     * Fetches all messages in the currently selected folder as ImapMessage
     * objects.
     *
     * @return An Enumeration of the ImapMessage objects.
     * @see ImapMessage
     * @throws ImapException
     */
    public Enumeration fetchAllMessageInfos() throws ImapException {
        int i = ImapException.flag;
        Vector returnValue = new Vector();
        synchronized (this) {
            int msgNum = getMessageCount();
            for (int i1 = 1; i1 <= msgNum; i1++) {
                returnValue.addElement(fetchMessageInfo(i1));

                if (i != 0) {
                    break;
                }
            }

            return returnValue.elements();
        }// end synchronized (this)
    }// end fetchAllMessageInfos()

    /**
     * Runs a search with the default criteria and returns the numbers of the
     * selected messages.
     *
     * @return int[]
     * @throws ImapException
     */
    public int[] searchAll() throws ImapException {
        return search(MESSAGES[1]);
    }// end searchAll()

    public Enumeration fetchSearchBodies() throws ImapException {
        return fetchMessages(searchAll());
    }// end fetchSearchBodies()

    public Enumeration fetchSearchInfos() throws ImapException {
        return fetchMessageInfos(searchAll());
    }// end fetchSearchInfos()

    public void setPassword(String newPassword) {
        this.password = newPassword;
    }// end setPassword(String newPassword)

    public void setPort(int newPort) {
        this.port = newPort;
    }// end setPort(int newPort)

    public int getPort() {
        return port;
    }// end getPort()

    /**
     * Sets the socket read timeout in milliseconds. It is applied when the
     * socket is opened; a value of 0 or less leaves the socket default.
     *
     * @param newSoTimeout int
     */
    public void setSoTimeout(int newSoTimeout) {
        soTimeout = newSoTimeout;
    }// End setSoTimeout(int newSoTimeout)

    /**
     * Returns the current socket read timeout. By default this is set at
     * 30000 millis or 30 seconds.
     *
     * @return int
     */
    public int getSoTimeout() {
        return soTimeout;
    }// End getSoTimeout()

    /**
     * Sets the default timeout, and with it both the connection attempts time
     * limit and the socket read timeout.
     *
     * @param newTimeout int
     */
    public void setDefaultTimeout(int newTimeout) {
        defaultTimeout = newTimeout;

        setConnectTimeout(newTimeout);
        setSoTimeout(newTimeout);
    }// End setDefaultTimeout(int newTimeout)

    /**
     * Returns the default timeout. The default is 30000 millis or 30 seconds.
     *
     * @return int
     */
    public int getDefaultTimeout() {
        return defaultTimeout;
    }// End getDefaultTimeout()

    /**
     * Returns the size of a message in bytes. Any failure is re-thrown as an
     * ImapException.
     *
     * @param msgNum int
     * @return int
     * @throws ImapException
     */
    public int getMessageSize(int msgNum)
            throws ImapException {
        try {
            String command = MESSAGES[13] + msgNum;
            String response = sendCommand(command);
            StringTokenizer st = new StringTokenizer(response);
            st.nextToken(); // skip the first two tokens
            st.nextToken();
            return Integer.parseInt(st.nextToken());
        }// end try
        catch (Exception npe) {
            throw new ImapException(npe.getMessage(), npe);
        }// end catch (Exception npe)
    }// end getMessageSize(int msgNum)

    /**
     * Returns the sizes (in bytes) of messages in the given range as an int
     * array. Any failure is re-thrown as an ImapException.
     *
     * @param startMsgNum int
     * @param endMsgNum int
     * @return int[]
     * @throws ImapException
     */
    public int[] getMessageSizes(int startMsgNum, int endMsgNum)
            throws ImapException {
        int i = ImapException.flag;
        try {
            String command = MESSAGES[13] + startMsgNum +
                    "" +
                    endMsgNum;
            String response = sendCommand(command);

            StringTokenizer st = new StringTokenizer(response);
            Vector v = new Vector();

            st.nextToken(); // skip the first two tokens
            st.nextToken();

            while (st.hasMoreElements()) {
                v.addElement(new Integer(st.nextToken()));

                if (i != 0) {
                    break;
                }
            }// end while (st.hasMoreElements())

            int[] returnValue = new int[v.size()];

            for (int i1 = 0; i1 < v.size(); i1++) {
                returnValue[i1] = ((Integer) v.elementAt(i1)).intValue();

                if (i != 0) {
                    break;
                }
            }// end for (int i1=0; i1<v.size(); i1++)
            return returnValue;
        }// end try
        catch (Exception npe) {
            throw new ImapException(npe.getMessage(), npe);
        }// end catch (Exception npe)
    }// end getMessageSizes(int startMsgNum, int endMsgNum)

    public void setUsername(String newUsername) {
        this.username = newUsername;
    }// end setUsername(String newUsername)

    public String getUsername() {
        return this.username;
    }// end getUsername()


    /**
     * This method adds an ImapListener to the Vector of ImapListeners kept by
     * this Object. ImapListeners receive the events generated by this
     * ImapClient instance.
     *
     * @param listener ImapListener
     */
    public synchronized void addListener(ImapListener listener) {
        listeners.addElement(listener);
    }// End addListener(ImapListener listener)

    /**
     * Sets the proxy username and password used when connecting.
     *
     * @param newProxyUserName String
     * @param newProxyPassword String
     */
    public void setProxyCredentials(String newProxyUserName,
                                    String newProxyPassword) {
        proxyUser = newProxyUserName;
        proxyPassword = newProxyPassword;
    }// end setProxyCredentials(String newProxyUserName, String
     // newProxyPassword)

    /**
     * Sets the proxy host and port used when connecting. While the proxy host
     * is null, a direct connection is made.
     *
     * @param newProxyHost String
     * @param newProxyPort int
     */
    public void setProxy(String newProxyHost, int newProxyPort) {
        proxyHost = newProxyHost;
        proxyPort = newProxyPort;
    }// end setProxy(String newProxyHost, int newProxyPort)

    /**
     * Sets the proxy type used when connecting through a proxy.
     *
     * @param newProxyType String
     */
    public void setProxyType(String newProxyType) {
        proxyType = newProxyType;
    }// end setProxyType(String newProxyType)

    /**
     * Resets the proxy credentials and host to null, the proxy port to 1080
     * and the proxy type to its default.
     */
    public void resetProxy() {
        setProxyCredentials(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }// end resetProxy()

    /**
     * Appends each MailMessage of the Enumeration to the given folder. Any
     * failure is thrown as an ImapException.
     *
     * @param newFolderName String
     * @param newMessages Enumeration
     * @throws ImapException
     */
    public void appendMessages(String newFolderName, Enumeration newMessages)
            throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            while (newMessages.hasMoreElements()) {
                MailMessage curNewMessage = (MailMessage) newMessages.nextElement();
                appendMessage(newFolderName, curNewMessage);

                if (i != 0) {
                    break;
                }
            }// End while(newMessages.hasMoreElements())
        }// end synchronized(this)
    }// end appendMessages(String newFolderName, Enumeration newMessages)

    /**
     * Appends a MailMessage object to the given folder. Any failure is
     * re-thrown as an ImapException.
     *
     * @param newFolderName String
     * @param newMessage MailMessage
     * @throws ImapException
     */
    public void appendMessage(String newFolderName, MailMessage newMessage)
            throws ImapException {
        String commandCount = "" + commandCounter++;
        StringBuffer response = new StringBuffer();
        newFolderName = quoteIfNeeded(newFolderName);
        try {
            byte[] msgBody = newMessage.getBody();
            String command = commandCount + " " + MESSAGES[28] +
                    newFolderName +
                    MESSAGES[29] + msgBody.length +
                    "";

            output.write((command + LINE_TERMINATOR).getBytes());
            output.flush();
            this.logLine(MESSAGES[9] + command);
            fireCommandSent(command);

            // the server answers before the message body is sent
            String serverResponse = readLine(input);
            response.append(serverResponse + LINE_TERMINATOR);
            if (serverResponse.startsWith(commandCount +
                    MESSAGES[6]) ||
                    serverResponse.startsWith(commandCount +
                                              MESSAGES[7])) {
                throw new ImapException(serverResponse);
            }
            this.logLine(MESSAGES[8] + serverResponse);

            output.write(msgBody);
            output.write(LINE_TERMINATOR.getBytes());
            output.flush();

            serverResponse = readLine(input);
            response.append(serverResponse + LINE_TERMINATOR);
            if (serverResponse.startsWith(commandCount +
                    MESSAGES[6]) ||
                    serverResponse.startsWith(commandCount +
                                              MESSAGES[7])) {
                throw new ImapException(serverResponse);
            }
            this.logLine(MESSAGES[8] + serverResponse);

            this.fireResponse(response.toString());
        }// End try
        catch (Exception npe) {
            throw new ImapException(npe.getMessage(), npe);
        }// End catch (Exception npe)
    }// end appendMessage(String newFolderName, MailMessage newMessage)

    /**
     * Connects to the remote IMAP server as specified by the host and port
     * attributes, directly or through the configured proxy, and authenticates
     * with the current username and password using the selected
     * authentication method. Afterwards the default folder becomes the
     * selected folder. An ImapException is thrown if already connected, if the
     * connection fails or if authentication fails.
     *
     * @throws ImapException
     */
    public void connect() throws ImapException {
        int i = ImapException.flag;

        synchronized (this) {
            String response = null; // The response from the server

            if (isConnected()) {
                throw new ImapException(MESSAGES[43] +
                        host +
                        "" + port);
            }// end if (isConnected())

            try {
                if (this.proxyHost == null) // no proxy host, connect directly
                {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if (i != 0) {
                        socket = TimedSocket.getSocket(host, port,
                                connectTimeout, proxyHost, proxyPort,
                                proxyUser,
                                proxyPassword, proxyType);
                    }// End if(i!=0)
                }// End if(this.proxyHost==null)
                else // Or connect with the stored proxy server

                    socket = TimedSocket.getSocket(host, port, connectTimeout,
                            proxyHost, proxyPort,
                            proxyUser,
                            proxyPassword, proxyType);

                if (soTimeout > 0) {
                    socket.setSoTimeout(soTimeout);
                }// End if(soTimeout>0)

                input = new BufferedInputStream(socket.getInputStream());
                output = new BufferedOutputStream(socket.getOutputStream());

                this.fireConnected(this.host);
            }// End try
            catch (UnknownHostException uhe) {
                throw new ImapException(MESSAGES[42] + host,
                                        uhe);
            }// End catch (UnknownHostException uhe)
            catch (IOException ie) {
                throw new ImapException(ie.toString(), ie);
            }// End catch (IOException ie)

            try {
                // Read in the response for connecting:
                response = readLine(input);
                this.logLine(MESSAGES[8] + response);

                if (this.authMethod == ImapClient.AUTH_CRAM_MD5) {
                    authenticateCramMd5();
                    if (i != 0) {
                        login();
                    }
                }// End if(this.authMethod==ImapClient.AUTH_CRAM_MD5)
                else {
                    login();
                }// End else

                sendCommand(MESSAGES[40]);

                // set the default selected folder
                selectedFolder = MESSAGES[41];

            }// End try
            catch (IOException ie) {
                throw new ImapException(ie.getMessage(), ie);
            }// End catch (IOException ie)
            catch (ImapException FE) {
                try {
                    socket.close();
                }// End try
                catch (IOException IOE) {
                }// End catch (IOException IOE)

                // Null the streams and socket
                input = null;
                output = null;
                socket = null;

                throw FE;
            }// End catch (ImapException FE)
        }// End synchronized(this))
    }// End connect()

    /**
     * Causes this instance to disconnect from the remote IMAP server. If already
     * disconnected, then this method just silently returns.
     *
     * @throws ImapException
     */
    public void disconnect() throws ImapException {
        if (!isConnected()) {
            return;
        }// End if(!isConnected())

        // An IOException while closing is ignored; the connection state is
        // cleared in any case.
        try {
            sendCommand(MESSAGES[39]);
            sendCommand(MESSAGES[38]);
            socket.close();
        }// End try
        catch (IOException ie) {
            ;
        }// End catch (IOException ie)
        finally {
            // Destroy all traces of ever having made a connection
            input = null;
            output = null;
            socket = null;

            this.fireDisconnected(this.host);
        }// End finally
    }// End disconnect()

    /**
     * Removes the messages marked for deletion from the currently selected
     * folder.
     *
     * @throws ImapException
     */
    public void expunge() throws ImapException {
        sendCommand(MESSAGES[17]);
    }// End expunge()

    /**
     * Sends <code>newCommand</code>, prefixed with a numeric tag, to the remote
     * IMAP server and returns the response. If the first response line
     * reports an error, an ImapException with that line is thrown. Lines are
     * read until the tagged completion line or an empty line is found.
     *
     * @param newCommand String
     * @return String
     * @throws ImapException
     */
    public synchronized String sendCommand(String newCommand)
            throws ImapException
    {
        StringBuffer serverResponse = new StringBuffer();
        String line = null;
        String errorLine = null; // Will be set with the line with the error
        // message (if any, or else this object is still null)
        String commandCount = commandCounter++ + "";
        String taggedCommand = commandCount + " " + newCommand;
        if (!isConnected()) {
            throw new ImapException(MESSAGES[4]);
        }// End if(!isConnected())
        try {
            output.write((taggedCommand + LINE_TERMINATOR).getBytes());
            output.flush();
        }// End try
        catch (IOException ie) {
            throw new ImapException(ie.getMessage(), ie);
        }// End catch (IOException ie)

        fireCommandSent(taggedCommand);

        this.logLine(MESSAGES[9] + taggedCommand);

        try {
            line = readLine(input);

            if (line.startsWith(commandCount + MESSAGES[6]) ||
                    line.startsWith(commandCount + MESSAGES[7])) {
                errorLine = line;
            }

            serverResponse.append(line).append(LINE_TERMINATOR);

            this.logLine(MESSAGES[8] + line);
        }// End try
        catch (IOException ie) {
            throw new ImapException(ie.getMessage(), ie);
        }// End catch (IOException ie)

        if (errorLine != null) {
            throw new ImapException(errorLine);
        }// End if(errorLine!=null)

        while (!line.startsWith(commandCount + MESSAGES[5]) &&
               !line.trim().equals("")) {
            try {
                line = readLine(input);
                this.logLine(MESSAGES[8] + line);

                if (!line.startsWith(commandCount + MESSAGES[5])) {
                    serverResponse.append(line).append(LINE_TERMINATOR);
                }
            }// End try
            catch (IOException npe) {
                throw new ImapException(MESSAGES[16] +
                        npe.toString());
            }// End catch (IOException npe)
        }// End while
        fireResponse(serverResponse.toString());
        return serverResponse.toString();
    }// End sendCommand(String newCommand)

    /**
     * This method removes an ImapListener from the Vector of ImapListeners kept
     * by this Object.
     *
     * @param listener ImapListener
     */
    public synchronized void removeListener(ImapListener listener) {
        listeners.removeElement(listener);
    }// End removeListener(ImapListener listener)

    /**
     * Renames the folder <code>curFolderName</code> to
     * <code>newFolderName</code>. Any failure is thrown back to the caller as
     * an ImapException.
     *
     * @param curFolderName String
     * @param newFolderName String
     * @throws ImapException
     */
    public void renameFolder(String curFolderName, String newFolderName)
            throws ImapException {
        sendCommand(MESSAGES[37] + quoteIfNeeded(curFolderName) +
                " " +
                quoteIfNeeded(newFolderName));
    }// End renameFolder(String curFolderName, String newFolderName)

    /**
     * Selects the folder specified by the newFolderName on the remote IMAP
     * server. If the folder cannot be selected for any reason, then this
     * method throws an ImapException.
     *
     * @param newFolderName String
     * @throws ImapException
     */
    public void selectFolder(String newFolderName) throws ImapException {
        synchronized (this) {
            sendCommand(MESSAGES[0] + quoteIfNeeded(newFolderName));
            selectedFolder = newFolderName;
        }// End synchronized(this)
    }// End selectFolder(String newFolderName)

    /**
     * Updates a flag of the message with the given sequence number.
     *
     * @param sequence Sequence number of the message in the current folder.
     * @param mode FLAG_REPLACE, FLAG_ADD or FLAG_REMOVE.
     * @param flag Index of the flag, FLAG_INDEX_0 to FLAG_INDEX_5.
     * @throws ImapException if the server reports an error or mode or flag is
     * out of range.
     */
    public void updateFlags(int sequence, int mode, int flag)
            throws ImapException {
        updateFlagsRange(sequence, sequence, mode, flag);
    }// End updateFlags(int sequence, int mode, int flag)

    /**
     * Updates a flag of the messages from <code>start</code> to
     * <code>end</code>. If <code>start</code> is greater than <code>end</code>,
     * an ImapException is thrown.
     *
     * @param start int
     * @param end int
     * @param flags FLAG_REPLACE, FLAG_ADD or FLAG_REMOVE
     * @param mode index of the flag, FLAG_INDEX_0 to FLAG_INDEX_5
     * @throws ImapException
     */
    public void updateFlagsRange(int start, int end, int flags,
                                 int mode)
            throws ImapException {
        StringBuffer command = new StringBuffer();

        if (start > end) {
            throw new ImapException(MESSAGES[18]);
        }// end if (start > end)

        if (start == end) {
            command.append(MESSAGES[19] + start);
        }// end if (start == end)
        if (start != end || ImapException.flag != 0) {
            command.append(MESSAGES[19] +
                    start + "" +
                    end);
        }// end if (start != end)

        // first set the update type... (replace, add, or remove)
        try {
            command.append(" " + FLAG_MODE_PREFIXES[flags]);
        } // end try
        catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(MESSAGES[23] + flags +
                                    MESSAGES[20]);
        }// end catch (ArrayIndexOutOfBoundsException aioobe)

        // then the flag itself
        try {
            command.append(MESSAGES[21] + FLAG_NAMES[mode]);
        }// end try
        catch (ArrayIndexOutOfBoundsException aioobe) {
            throw new ImapException(MESSAGES[22] + mode +
                                    MESSAGES[20]);
        }// end catch (ArrayIndexOutOfBoundsException aioobe)

        sendCommand(command.toString());
    }// end updateFlagsRange(int start, int end, int flags, int mode)

    /**
     * Marks a message for deletion in the server by adding the FLAG_DELETED
     * flag. The server removes it once the folder is expunged.
     *
     * @param uid int
     * @throws ImapException
     */
    public void deleteMessage(int uid)
            throws ImapException {
        updateFlags(uid, ImapClient.FLAG_ADD, ImapClient.FLAG_DELETED);
    }// end deleteMessage(int uid)

    /**
     * Marks the messages from <code>start</code> to <code>end</code>,
     * inclusive, for deletion.
     *
     * @param start int
     * @param end int
     * @throws ImapException
     */
    public void deleteMessageRange(int start, int end) throws ImapException {
        updateFlagsRange(start, end, ImapClient.FLAG_ADD,
                         ImapClient.FLAG_DELETED);
    }// end deleteMessageRange(int start, int end)

    /**
     * Logs a single line of text to the log stream if debug mode is true.
     * Matching lines of exactly five tokens are shortened to their first four
     * tokens followed by a suffix.
     *
     * @param newLine String
     */
    protected void logLine(String newLine) {
        int ic = ImapException.flag;
        if (debug) {
            if ((newLine.indexOf(MESSAGES[32]) != -1) &&
                    (newLine.startsWith(MESSAGES[31]))) {
                StringTokenizer st = new StringTokenizer(newLine);
                if (st.countTokens() == 5) {
                    String token1 = st.nextToken();
                    String token2 = st.nextToken();
                    String token3 = st.nextToken();
                    String token4 = st.nextToken();

                    logStream.println(token1 + " " + token2 + " " + token3 +
                                      " " +
                                      token4 + MESSAGES[30]);

                    if (ic != 0) {
                        logStream.println(newLine);
                    }
                }// End if(st.countTokens()==5)
                else {
                    logStream.println(newLine);
                }
                if (ic == 0) {
                    return;
                }
            }
            logStream.println(newLine);
        }// end if (debug)
    }// end logLine(String newLine)

    /**
     * Fires a new CommandSentEvent to all ImapListeners that added themselves
     * via the addListener() method to this ImapClient instance.
     *
     * @param newCommand String
     */
    protected void fireCommandSent(String newCommand) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        CommandSentEvent c = new CommandSentEvent(this, newCommand);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized(this)

        for (int i1 = 0; i1 < clones.size(); i1++) {
            ((ImapListener) clones.elementAt(i1)).commandSent(c);

            if (i != 0) {
                break;
            }
        }// End for(int i1=0; i1<clones.size(); i1++)
    }// End fireCommandSent(String newCommand)

    /**
     * Fires a new ConnectedEvent to all ImapListeners that added themselves
     * via the addListener() method to this ImapClient instance.
     *
     * @param host String
     */
    protected void fireConnected(String host) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        ConnectedEvent c = new ConnectedEvent(this, host);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized (this)

        for (int i1 = 0; i1 < clones.size(); i1++) {
            ((ImapListener) clones.elementAt(i1)).connected(c);

            if (i != 0) {
                break;
            }
        }// End for(int i1=0; i1<clones.size(); i1++)
    }// End fireConnected(String host)

    /**
     * Fires a new DisconnectedEvent to all ImapListeners that added themselves
     * via the addListener() method to this ImapClient instance.
     *
     * @param host String
     */
    protected void fireDisconnected(String host) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        DisconnectedEvent d = new DisconnectedEvent(this, host);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized (this)

        for (int i1 = 0; i1 < clones.size(); i1++) {
            ((ImapListener) clones.elementAt(i1)).disconnected(d);

            if (i != 0) {
                break;
            }
        }// End for(int i1=0; i1<clones.size(); i1++)
    }// End fireDisconnected(String host)

    /**
     * Fires a new TransferProgressEvent to all ImapListeners that added
     * themselves via the addListener() method to this ImapClient instance.
     * While a message body is read, the event is fired every 1024 bytes and
     * once more when the transfer is complete.
     *
     * @param messageID int
     * @param newBytesTransferred long
     * @param newTotalBytes long
     */
    protected void fireTransferProgress(int messageID, long newBytesTransferred,
                                        long newTotalBytes) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        TransferProgressEvent t = new TransferProgressEvent(this, messageID,
                newBytesTransferred,
                newTotalBytes);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized (this)

        for (int i2 = 0; i2 < clones.size(); i2++) {
            ((ImapListener) clones.elementAt(i2)).transferProgress(t);

            if (i != 0) {
                break;
            }
        }// End for(int i2=0; i2<clones.size(); i2++)
    }// End fireTransferProgress(int messageID, long newBytesTransferred,
     // long newTotalBytes)

    /**
     * Fires a new DataReceivedEvent to all ImapListeners that added themselves
     * via the addListener() method to this ImapClient when a message has been
     * fetched.
     *
     * @param newMessage MailMessage
     */
    protected void fireDataReceived(MailMessage newMessage) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        DataReceivedEvent d = new DataReceivedEvent(this, newMessage);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized (this)

        for (int i2 = 0; i2 < clones.size(); i2++) {
            ((ImapListener) clones.elementAt(i2)).dataReceived(d);

            if (i != 0) {
                break;
            }
        }// end for loop
    }// end fireDataReceived(MailMessage newMessage)

    /**
     * Fires a new ResponseEvent to all ImapListeners that added themselves via
     * the addListener() method to this ImapClient instance, after a server
     * response has been read.
     *
     * @param newResponse String
     */
    protected void fireResponse(String newResponse) {
        int i = ImapException.flag;
        Vector clones = new Vector();
        ResponseEvent r = new ResponseEvent(this, newResponse);
        synchronized (this) {
            clones = (Vector) listeners.clone();
        }// End synchronized (this)

        for (int i1 = 0; i1 < clones.size(); i1++) {
            ((ImapListener) clones.elementAt(i1)).response(r);

            if (i != 0) {
                break;
            }
        }// End for(int i1=0; i1<clones.size(); i1++)
    }// End fireResponse(String newResponse)


    /**
     * Authenticates with the IMAP server using CRAM-MD5: the server challenge
     * is Base64 decoded, hashed with the password and answered with the
     * Base64 encoded username and hash.
     *
     * @throws ImapException
     */
    protected void authenticateCramMd5() throws ImapException {
        int i = ImapException.flag;
        synchronized (this) {
            StringBuffer clientResponse = new StringBuffer();
            String response = null;

            String commandCount = "" + commandCounter++;
            String command = commandCount + " " + MESSAGES[14];

            if (!isConnected()) {
                throw new ImapException(MESSAGES[4]);
            }// end if (!isConnected())

            try {
                output.write((command + LINE_TERMINATOR).getBytes());
                output.flush();
            }// end try
            catch (IOException ie) {
                throw new ImapException(ie.getMessage(), ie);
            }// end catch (IOException ie)

            fireCommandSent(command);
            this.logLine(MESSAGES[9] + command);

            try {
                response = readLine(input);

                this.logLine(MESSAGES[8] + response);

                if (response.startsWith(commandCount + MESSAGES[6]) ||
                    response.startsWith(commandCount + MESSAGES[7])) {
                    throw new ImapException(response);
                }

                // now we start reading the challenge:
                StringTokenizer st = new StringTokenizer(response);
                String extraResponse = null;

                st.nextToken(); // skip the first token
                extraResponse = st.nextToken(); // The challenge, decode and
                                                // then hash it.

                Base64 base = new Base64();

                byte[] repson = base.decode(extraResponse.toCharArray());

                MD5 md = new MD5(new String(repson), password);
                char[] passHashBytes = null;

                passHashBytes = base.encode(
                        new StringBuffer().append(username).append(" ").append(
                        md.getHash()).toString().getBytes());

                String hash2 = new String(passHashBytes);

                // send the username and hash back to the IMAP server
                logLine(MESSAGES[9] + hash2);
                output.write((hash2 + LINE_TERMINATOR).getBytes());
                output.flush();

                // read the server's answer to the authentication
                response = readLine(input);
                logLine(response);

                if (response.startsWith(commandCount + MESSAGES[6]) ||
                    response.startsWith(commandCount + MESSAGES[7])) {
                    throw new ImapException(response);
                }

            }// end try
            catch (IOException ie) {
                throw new ImapException(MESSAGES[15], ie);
            }// end catch (IOException ie)

            while (!response.startsWith(commandCount + MESSAGES[5])) {
                try {
                    response = readLine(input);
                    logLine(MESSAGES[8] + response);

                    clientResponse.append(response);
                    clientResponse.append(LINE_TERMINATOR);
                }// End try
                catch (IOException ie) {
                    throw new ImapException(
                            MESSAGES[16] + ie.toString());
                }// End catch (IOException ie)
            }// end while

            this.fireResponse(clientResponse.toString());
            if (i != 0) {
                Event.flag = !Event.flag;
            }// End if(i!=0)
        }// end synchronized(this)
    }// end authenticateCramMd5()

    /**
     * Authenticates with the IMAP server by sending the username and password.
     * If the server reports an error, an ImapException is thrown.
     *
     * @throws ImapException
     */
    protected void login() throws ImapException {
        String command = MESSAGES[36] + quoteString(username) + " " +
                quoteString(password);
        sendCommand(command);
    }// End login()


    /**
     * Reads a line from the given stream, up to a '\n' or the end of the
     * stream. Carriage returns are dropped and the line feed is not included.
     *
     * @param stream InputStream
     * @return String
     * @throws IOException
     */
    protected static String readLine(InputStream stream) throws IOException {
        int i = ImapException.flag;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i1;
        while (((i1 = stream.read()) != LINE_FEED) && (i1 != -1)) {
            // -1 marks the end of the stream.
            if (i1 == CARRIAGE_RETURN)
            {
                continue; // JUST swallow up the '\r'
            }// End if(i1==CARRIAGE_RETURN)
            bytes.write((byte) i1);
            if (i != 0) {
                break;
            }
        }// End while
        return bytes.toString();
    }// End readLine(InputStream stream)


    private static int readLiteralByte(InputStream stream) throws IOException {
        int b = stream.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    private static String extractParenthesized(String s1, String s2) {
        String result = null;
        if (s2.indexOf(s1) != -1) {
            int s1Point = s2.indexOf('(');
            int s3Point = s2.indexOf(')', s1Point + 1);
            if ((s1Point != -1) && (s3Point > s1Point)) {
                result = s2.substring(s1Point + 1, s3Point);
            }// end if ((s1Point != -1) && (s3Point > s1Point))
        }// end if (s2.indexOf(s1) != -1)
        return result;
    }// end extractParenthesized(String s1, String s2)


    private static String quoteIfNeeded(String newFolderName) {
        if (newFolderName.indexOf(" ") != -1) {
            newFolderName = new StringBuffer().append(
                    "").append(newFolderName).append("").toString();
        }// end if (newFolderName.indexOf(" ") != -1)
        return newFolderName;
    }// end quoteIfNeeded(String newFolderName)

    // Quotes str as an IMAP quoted string (RFC 3501); a line break cannot go in one.
    private static String quoteString(String str) throws ImapException {
        if (str.indexOf('\r') != -1 || str.indexOf('\n') != -1) {
            throw new ImapException("User name or password contains a line break");
        }
        return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }// end quoteString(String str)

    private static char[] toCharArrayPadded(String s1) {
        char[] s1chars = s1.toCharArray();
        if (s1chars.length == 1) {
            s1chars[0] ^= 0x70;
        }// end if (s1chars.length < 2)
        return s1chars;
    }// end toCharArrayPadded (String s1)

    private static String xorToString(char[] encChars) {
        for (int a = 0, len = encChars.length; (a < len); ++a) {
            encChars[a] ^= (a % 5) == 0 ? 0x79 : (a % 5) == 1 ?
                    0x20 : (a % 5) == 2 ? 0x3a : (a % 5) == 3 ? 0x69 : 0x70;
        }// end for (int a=0, len=encChars.length; (a<len); ++a)
        return new String(encChars).intern();
    }// end xorToString(char[] encChars)

}// End class
