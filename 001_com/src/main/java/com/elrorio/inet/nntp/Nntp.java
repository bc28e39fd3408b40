/*
 * Implements a blocking NNTP client over one socket: connect opens the connection, directly or
 * through a proxy, reads the greeting, optionally authenticates and sends MODE. After that every
 * request goes through send, which writes one command line and reads one status line. Any
 * multi-line body after that status line is read from the same reader by readArticleBytes,
 * readLineArray or inline loops, so a reply must be fully consumed before the next command goes
 * out. Selecting a group sets currentNewsgroup and resets a cursor flag that the next/previous
 * methods use to choose between re-reading the current article and moving with NEXT or LAST. Most
 * operations lock on the instance, split the status with code and message, treat 400 or higher as
 * failure, and report results to registered listeners.
 */
package com.elrorio.inet.nntp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.License;
import com.elrorio.util.ArgChecks;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An instance holds the settings connect reads (host, port, timeout, credentials, proxy) and the
 * live socket, reader and writer that every request method shares; the listener list and debug
 * stream are transient and so are not part of the serialized form.
 */
public class Nntp implements Serializable {

    // Server commands
    public static final int CMD_AUTHUSER = 0;
    /**
     * Command constants are indexes into commandStrings, so their values must stay 0 to 18 and in
     * step with that array's order.
     */
    public static final int CMD_AUTHPASS = 1;
    public static final int CMD_LIST = 2;
    public static final int CMD_NEWGROUPS = 3;
    public static final int CMD_NEWNEWS = 4;
    public static final int CMD_GROUP = 5;
    public static final int CMD_HEAD = 6;
    public static final int CMD_BODY = 7;
    public static final int CMD_ARTICLE = 8;
    public static final int CMD_STAT = 9;
    public static final int CMD_NEXT = 10;
    public static final int CMD_LAST = 11;
    public static final int CMD_POST = 12;
    public static final int CMD_QUIT = 13;
    public static final int CMD_HELP = 14;
    public static final int SCMD_IHAVE = 15;
    public static final int SCMD_SLAVE = 16;
    public static final int MODE = 17;
    public static final int XOVER = 18;
    /**
     * CR, LF and '.' form the four-byte sequence LF . CR LF that readArticleBytes watches for to
     * find the end of a multi-line reply.
     */
    private static final byte CR_BYTE = (byte) 0x0d;
    private static final byte LF_BYTE = (byte) 0x0a;
    private static final byte DOT_BYTE = (byte) 0x2e;
    /**
     * Filled once by the static initializer. send looks up the command word by constant, so an int
     * outside 0 to 18 throws ArrayIndexOutOfBoundsException before anything is written.
     */
    private static final String[] commandStrings;
    /**
     * Appended after every request built by send and issueCommand; it is set from
     * decodedStrings[7].
     */
    private static final String lineEnding;

    // Server response codes
    public static final int RESPONSE_HELP = 100;
    /**
     * Reply codes are compared mostly by threshold, not equality: most methods treat
     * RESPONSE_SERVICE_DISCONTINUED (400) or higher as failure. authenticate uses 300 as a
     * cut-off, and postArticle tests four authentication codes one by one.
     */
    public static final int RESPONSE_DEBUG = 199;
    public static final int RESPONSE_OK_POSTING_ALLOWED = 200;
    public static final int RESPONSE_OK_POSTING_NOT_ALLOWED = 201;
    public static final int RESPONSE_SLAVE_NOTED = 202;
    public static final int RESPONSE_CLOSING_CONNECTION = 205;
    public static final int RESPONSE_GROUP_SELECTED = 211;
    public static final int RESPONSE_ARTICLE_RETRIEVED_HEAD_AND_BODY_FOLLOW = 220;
    public static final int RESPONSE_ARTICLE_RETRIEVED_HEAD_FOLLOWS = 221;
    public static final int RESPONSE_ARTICLE_RETRIEVED_BODY_FOLLOWS = 222;
    public static final int RESPONSE_ARTICLE_RETRIEVED_REQUEST_TEXT_SEPARATELY = 223;
    public static final int RESPONSE_ARTICLE_LIST_BY_MESSAGE_ID_FOLLOWS = 230;
    public static final int RESPONSE_NEW_NEWSGROUP_LIST_FOLLOWS = 231;
    public static final int RESPONSE_ARTICLE_TRANSFERRED_OK = 235;
    public static final int RESPONSE_ARTICLE_POSTED_OK = 240;
    public static final int RESPONSE_AUTH_OK = 250;
    public static final int RESPONSE_AUTH_OK_OLD = 281;
    public static final int RESPONSE_SEND_ARTICLE_TO_TRANSFER = 335;
    public static final int RESPONSE_SEND_ARTICLE_TO_POST = 340;
    public static final int RESPONSE_CONTINUE_AUTH = 350;
    public static final int RESPONSE_AUTH_FAILED_OLD = 381;
    public static final int RESPONSE_SERVICE_DISCONTINUED = 400;
    public static final int RESPONSE_NO_SUCH_NEWSGROUP = 411;
    public static final int RESPONSE_NO_NEWSGROUP_SELECTED = 412;
    public static final int RESPONSE_NO_CURRENT_ARTICLE_SELECTED = 420;
    public static final int RESPONSE_NO_NEXT_ARTICLE = 421;
    public static final int RESPONSE_NO_PREVIOUS_ARTICLE = 422;
    public static final int RESPONSE_NO_SUCH_ARTICLE_NUMBER = 423;
    public static final int RESPONSE_NO_SUCH_ARTICLE_FOUND = 430;
    public static final int RESPONSE_ARTICLE_NOT_WANTED = 435;
    public static final int RESPONSE_TRANSFER_FAILED = 436;
    public static final int RESPONSE_ARTICLE_REJECTED = 437;
    public static final int RESPONSE_POSTING_NOT_ALLOWED = 440;
    public static final int RESPONSE_POSTING_FAILED = 441;
    public static final int RESPONSE_AUTH_FAILED = 450;
    public static final int RESPONSE_POSTING_REJECTED = 452;
    public static final int RESPONSE_AUTH_FAILED_OLD2 = 480;
    public static final int RESPONSE_POSTING_REJECTED_OLD = 482;
    public static final int RESPONSE_COMMAND_NOT_RECOGNIZED = 500;
    public static final int RESPONSE_COMMAND_SYNTAX_ERROR = 501;
    public static final int RESPONSE_PERMISSION_DENIED = 502;
    public static final int RESPONSE_PROGRAM_FAULT = 503;
    /**
     * False right after a group is selected, so the first next/previous call reads the current
     * article in place. That call sets it true, so later calls first move with NEXT or LAST.
     * Header and article navigation share this one flag: mixing getNextHeader and getNextArticle
     * moves a single cursor.
     */
    private boolean articleCursorAdvanced = false;
    private boolean debugEnabled = false;
    protected BufferedReader reader;
    protected BufferedOutputStream writer;
    /**
     * NNTP's standard port. connect reads it, so a change affects only later connections.
     */
    protected int port = 119;
    /**
     * Passed unchanged to TimedSocket.getSocket by connect; changing it does not touch an open
     * socket.
     */
    protected int timeout = 30000;
    /**
     * Set by setNewsgroup from the GROUP reply. The group-dependent methods throw
     * decodedStrings[1] while it is null.
     */
    private NntpNewsgroup currentNewsgroup;
    private Socket socket;
    protected String hostname;
    protected String username;
    protected String password;
    /**
     * Name given to setNewsgroup. It is kept apart from currentNewsgroup because
     * getArticleHeaders(Date) puts this exact name into its NEWNEWS request.
     */
    private String newsgroupName;
    /**
     * Holds NntpListener instances in insertion order. Each fire method iterates a clone of it
     * rather than the vector itself.
     */
    private transient Vector listeners = new Vector();
    /**
     * History of the status lines read by send and issueCommand, newest last. It grows for the
     * life of the connection and only disconnect empties it. The greeting and the final post reply
     * are read directly, so they are not recorded here.
     */
    protected Vector serverResponse = new Vector();
    /**
     * Receives debug output when debugging is on; it starts as System.out and can be replaced with
     * setDebugStream.
     */
    private transient PrintStream debugStream = System.out;
    private final static int DEFAULT_PROXY_PORT = 1080;
    private final static String DEFAULT_PROXY_TYPE;
    /**
     * With a null host, connect opens a plain socket. A non-null host makes connect pass the proxy
     * port, credentials and type to TimedSocket as well.
     */
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;
    /**
     * Fixed texts used by index: [0] wraps I/O failures, [1] reports no selected group, [2] is the
     * MODE argument, [3] reports an unknown host, [4] is written after a posted article, [5]
     * prefixes an unparsable reply, [6] is the date pattern and [7] is the line ending.
     */
    private static String[] decodedStrings;

    static {
        // Runs once, before any instance exists, and builds the proxy-type default, the
        // eight-entry decodedStrings table and the command table with the same toXorChars and
        // decodeChars pair.
        DEFAULT_PROXY_TYPE = decodeChars(toXorChars(""));
        String[] arr = new String[8];
        arr[0] = decodeChars(toXorChars(""));
        arr[1] = decodeChars(toXorChars(""));
        arr[2] = decodeChars(toXorChars(""));
        arr[3] = decodeChars(toXorChars(""));
        arr[4] = decodeChars(toXorChars(""));
        arr[5] = decodeChars(toXorChars(""));
        arr[6] = decodeChars(toXorChars(""));
        arr[7] = decodeChars(toXorChars(""));
        // The static field is assigned only after all eight entries are set, so the table is
        // complete when the command table and lineEnding are built from it.
        decodedStrings = arr;

        // indexed by the command constants above
        commandStrings = new String[]{decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars(""))
        };

        // new String gives lineEnding its own String object with the same characters as
        // decodedStrings[7], instead of sharing the interned one.
        lineEnding = new String(decodedStrings[7]);

    }

    /**
     * Every constructor chains here, so an instance is created only when License reports a valid
     * license. Otherwise a RuntimeException carrying the license log stops construction.
     */
    public Nntp() {
        License license = new License();
        if (!license.isLicenseValid()) {
            throw new RuntimeException(license.getLog());
        }
    }

    /**
     * Stores the credentials only; nothing happens on the network until connect, which
     * authenticates because username is now non-null.
     */
    public Nntp(String hostname, String username, String password) {
        this();
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Leaves username null, so connect skips authentication unless setUsername is called first.
     */
    public Nntp(String hostname) {
        this();
        this.hostname = hostname;
    }

    /**
     * Returns the most recent recorded status line, or null when there is none, for example before
     * the first command or right after disconnect.
     */
    public String getResponseString() {
        synchronized (this) {
            Object response = serverResponse;
            if (!NntpException.checksDisabled) {
                if (((Vector) response).size() <= 0) {
                    return null;
                }
                response = serverResponse.lastElement();
            }
            return (String) response;
        }
    }

    /**
     * Enumerates the recorded status lines oldest first, in the order they were read.
     */
    public Enumeration getResponseStrings() {
        return serverResponse.elements();
    }

    public void connect() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        synchronized (this) {
            try {
                // The branch picks between TimedSocket's direct and proxy overloads. Proxy
                // credentials and type are passed through exactly as set, nulls included.
                if (!ignoringChecks && proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, timeout);
                } else {
                    socket = TimedSocket.getSocket(hostname, port, timeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                }
                // The reader and writer wrap the socket streams and are reused by every later
                // call, so they must exist before the greeting is read.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                writer = new BufferedOutputStream(socket.getOutputStream());
                // The greeting is read straight from the reader, so it is printed for debugging
                // but not added to serverResponse.
                String greeting = reader.readLine();
                debug(greeting);
                if (!ignoringChecks) {
                    // A greeting of 400 or higher, for example "502 access denied", throws an
                    // NntpException carrying only the text after the code.
                    if (code(greeting) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(greeting));
                    }
                    // Authenticates only when a username was set beforehand, so credentials have
                    // to be configured before calling connect.
                    if (username != null) {
                        authenticate(username, password);
                    }
                    // A MODE failure is printed and swallowed, so a server that rejects it still
                    // leaves a usable, connected client.
                    try {
                        send(MODE, decodedStrings[2]);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                // Listeners hear of the connection only after the greeting, authentication and
                // MODE steps have finished.
                fireNntpConnected();
            } catch (UnknownHostException unknownHostException) {
                throw new NntpException(decodedStrings[3], unknownHostException);
            } catch (IOException ioException) {
                throw new NntpException(decodedStrings[0], ioException);
            }
        }
    }

    /**
     * Each close has its own try, so a failure or a null field in one step does not stop the rest.
     * This also lets disconnect run on an instance that never connected without throwing.
     */
    public void disconnect() {
        synchronized (this) {
            try {
                reader.close();
            } catch (Exception exception) {
            }
            try {
                writer.close();
            } catch (Exception exception) {
            }
            try {
                socket.close();
            } catch (Exception exception) {
            }
            // After the history is cleared, getResponseString returns null until the next command
            // is sent.
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
    }

    /**
     * Takes effect at the next connect; an open connection keeps its host.
     */
    public void setHostname(String hostname) {
        synchronized (this) {
            this.hostname = hostname;
        }
    }

    public String getHostname() {
        return hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /**
     * Sends LIST and builds one NntpNewsgroup per listing line. Before each group is added, a
     * progress event reports the count collected so far, so a three-line listing reports 0, 1 and
     * 2.
     */
    public Enumeration getNewsgroups() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        Enumeration enumeration;
        synchronized (this) {
            try {
                String response = send(CMD_LIST);
                // Only the status line is checked here; the listing lines that follow are read
                // straight from the reader.
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                Vector vector = new Vector();
                String line = reader.readLine();
                while (!line.equals("")) {
                    NntpNewsgroup newsgroup = new NntpNewsgroup(line);
                    fireNntpProgress(vector.size());
                    if (ignoringChecks) {
                        break;
                    }
                    vector.addElement(newsgroup);
                    line = reader.readLine();
                }
                enumeration = vector.elements();
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return enumeration;
    }

    /**
     * Same flow as getNewsgroups(), but it sends NEWGROUPS with the date formatted by formatDate,
     * so the listing holds only the groups the server reports as new since that date.
     */
    public Enumeration getNewsgroups(Date date) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        Enumeration enumeration;
        synchronized (this) {
            try {
                String response = send(CMD_NEWGROUPS, formatDate(date));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                Vector vector = new Vector();
                String line = reader.readLine();
                while (!line.equals("")) {
                    NntpNewsgroup newsgroup = new NntpNewsgroup(line);
                    fireNntpProgress(vector.size());
                    if (ignoringChecks) {
                        break;
                    }
                    vector.addElement(newsgroup);
                    line = reader.readLine();
                }
                enumeration = vector.elements();
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return enumeration;
    }

    /**
     * Null until setNewsgroup has succeeded at least once.
     */
    public NntpNewsgroup getCurrentNewsgroup() {
        return currentNewsgroup;
    }

    /**
     * Sends GROUP, which also changes the server's selected group, but leaves currentNewsgroup and
     * the cursor alone; setNewsgroup is the method that updates the client's state.
     */
    public NntpNewsgroup getNewsgroup(String name) throws NntpException {
        NntpNewsgroup newsgroup;
        synchronized (this) {
            try {
                String response = send(CMD_GROUP, name);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                // The text after the code is handed to NntpNewsgroup with a true flag; for "211
                // 3000 1 3000 misc.test" that text is "3000 1 3000 misc.test".
                newsgroup = new NntpNewsgroup(message(response), true);
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return newsgroup;
    }

    /**
     * Selects by the group's name, so the server's latest counts for it replace the values in the
     * passed object's state.
     */
    public void setNewsgroup(NntpNewsgroup newsgroup) throws NntpException {
        synchronized (this) {
            setNewsgroup(newsgroup.getName());
        }
    }

    /**
     * The name is recorded before GROUP is sent. If GROUP fails, newsgroupName has already changed
     * while currentNewsgroup and the cursor keep their previous values.
     */
    public void setNewsgroup(String name) throws NntpException {
        synchronized (this) {
            newsgroupName = new String(name);
            currentNewsgroup = getNewsgroup(name);
            // Reset so the next navigation call starts on the article that GROUP made current,
            // instead of skipping it.
            articleCursorAdvanced = false;
        }
    }

    /**
     * Returns the header of the current article on the first call after a group is selected, and
     * of the following one on later calls. It returns null when NEXT reports the end of the group.
     */
    public NntpArticleHeader getNextHeader() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        synchronized (this) {
            try {
                // the first call reads the current article, later calls move on with NEXT
                if (!ignoringChecks) {
                    if (articleCursorAdvanced) {
                        // A NEXT reply of 400 or more, such as 421 at the last article, ends
                        // iteration by returning null instead of throwing.
                        String response = send(CMD_NEXT);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            return null;
                        }
                    }
                    articleCursorAdvanced = true;
                }
                String response = send(CMD_HEAD);
                // The header block after the HEAD status line is read up to its terminator before
                // anything else is sent, so the reader is positioned for the next command.
                NntpArticleHeader header = new NntpArticleHeader(readArticleBytes());
                // The ID is the first word of the reply text: "221 3000 <id>" gives the message
                // "3000 <id>", and code turns that into 3000.
                header.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(header);
                return header;
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
    }

    /**
     * Sends XOVER for the range and builds a header from each tab-separated overview line, reading
     * until the stream ends or the listing ends. The XOVER status line itself is not checked.
     */
    public Enumeration getArticleHeaders(int first, int last) throws NntpException {
        Vector vector = new Vector();
        try {
            StringBuffer range = new StringBuffer();
            range.append(first);
            range.append("");
            range.append(last);
            send(XOVER, range.toString());
            do {
                String line;
                if ((line = reader.readLine()) == null || line.equals("")) {
                    break;
                }
                // Only the first four fields are used: article number, subject, sender and date. A
                // line with fewer tokens throws NoSuchElementException, which the generic catch
                // rewraps.
                StringTokenizer tokenizer = new StringTokenizer(line, "\t");
                // A non-numeric first field makes parseInt throw NumberFormatException, which ends
                // the listing with the headers read so far discarded.
                int articleNumber = Integer.parseInt(tokenizer.nextToken());
                String subject = tokenizer.nextToken();
                String from = tokenizer.nextToken();
                String date = tokenizer.nextToken();
                NntpArticleHeader header = new NntpArticleHeader();
                header.setSubject(subject);
                header.setFrom(from);
                header.setDate(date);
                header.setID(articleNumber);
                vector.add(header);
            } while (!NntpException.checksDisabled);
        } catch (IOException e) {
            throw new NntpException(e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NntpException(e.getMessage(), e);
        }
        return vector.elements();
    }

    /**
     * Requires a selected group and lists from the first to the last article number held by the
     * current NntpNewsgroup object.
     */
    public Enumeration getArticleHeaders() throws NntpException {
        if (!NntpException.checksDisabled && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        Enumeration enumeration;
        synchronized (this) {
            NntpNewsgroup newsgroup = getCurrentNewsgroup();
            enumeration = getArticleHeaders(newsgroup.getFirst(), newsgroup.getLast());
        }
        return enumeration;
    }

    /**
     * Selects the group, which also resets the navigation cursor, then lists its headers. A
     * failure in either step is rewrapped with its message only.
     */
    public Enumeration getArticleHeaders(String name) throws NntpException {
        Enumeration enumeration;
        synchronized (this) {
            try {
                setNewsgroup(name);
                enumeration = getArticleHeaders();
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return enumeration;
    }

    /**
     * STAT with the number makes that article current on the server without transferring it. HEAD
     * then fetches its header, and the HEAD reply supplies the ID.
     */
    public NntpArticleHeader getArticleHeader(int articleNumber) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        NntpArticleHeader header;
        synchronized (this) {
            try {
                String response = send(CMD_STAT, Integer.toString(articleNumber));
                if (!ignoringChecks) {
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                    response = send(CMD_HEAD);
                }
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                header = new NntpArticleHeader(readArticleBytes());
                header.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(header);
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return header;
    }

    // Reads a multi-line reply up to its terminator and drops the last three bytes.
    private byte[] readArticleBytes() throws IOException {
        boolean ignoringChecks = NntpException.checksDisabled;
        // The terminator includes the LF that ends the previous line, so "." counts as the end
        // only when it starts a line.
        byte[] terminator = new byte[]{LF_BYTE, DOT_BYTE, CR_BYTE, LF_BYTE};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // matched counts how many bytes of the terminator have been seen in a row; the loop ends
        // when it reaches four.
        int matched = 0;
        do {
            // The reader returns chars, and ByteArrayOutputStream.write keeps only the low eight
            // bits of each one.
            int read = reader.read();
            // At end of stream the loop stops and keeps whatever has been collected.
            if (read == -1) {
                break;
            }
            stream.write(read);
            if (ignoringChecks) {
                if (terminator[matched] == read) {
                    break;
                }
                continue;
            }
            if (terminator[matched] == read) {
                matched++;
            } else {
                if (matched != 0) {
                    matched = 0;
                }
                if (terminator[matched] == read) {
                    matched++;
                }
            }
        } while (matched != terminator.length);
        // Dropping three bytes removes ". CR LF" but keeps the LF that ended the last content
        // line, so "Hi\r\n.\r\n" yields "Hi\r\n".
        byte[] content = stream.toByteArray();
        byte[] result = new byte[content.length - 3];
        System.arraycopy(content, 0, result, 0, content.length - 3);
        stream.close();
        return result;
    }

    /**
     * Asks NEWNEWS for message-ids posted to the current group since the date. It reads the whole
     * id list first, then runs STAT and HEAD for each id, because the list must be consumed before
     * per-article commands can be sent.
     */
    public Enumeration getArticleHeaders(Date date) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        Enumeration enumeration;
        synchronized (this) {
            try {
                // Uses the name stored by setNewsgroup, followed by a space and the date from
                // formatDate.
                String response = send(CMD_NEWNEWS, (new StringBuffer()).append(newsgroupName).append(" ").append(formatDate(date)).toString());
                if (!ignoringChecks && code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                String[] messageIds = readLineArray();
                Vector vector = new Vector();
                for (int i = 0; i < messageIds.length; i++) {
                    // STAT by message-id checks that the article exists. A reply of 400 or more
                    // aborts the whole listing with an exception, not just that one article.
                    String articleResponse = send(CMD_STAT, messageIds[i]);
                    if (!ignoringChecks) {
                        if (code(articleResponse) >= RESPONSE_SERVICE_DISCONTINUED) {
                            throw new NntpException(message(articleResponse));
                        }
                        articleResponse = send(CMD_HEAD);
                    }
                    if (code(articleResponse) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(articleResponse));
                    }
                    NntpArticleHeader header = new NntpArticleHeader(readArticleBytes());
                    // As in getNextHeader, the ID comes from the first word after the HEAD reply's
                    // code.
                    header.setID(code(message(articleResponse)));
                    fireNntpArticleHeaderRetrieved(header);
                    vector.addElement(header);
                    if (ignoringChecks) {
                        break;
                    }
                }
                enumeration = vector.elements();
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return enumeration;
    }

    /**
     * Joins the given names into one NEWNEWS argument, so no group has to be selected first. Each
     * header is then fetched directly with HEAD and its message-id.
     */
    public Enumeration getArticleHeaders(String[] newsgroups, Date date) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        Enumeration enumeration;
        synchronized (this) {
            try {
                StringBuffer groupList = new StringBuffer();
                // The separator is appended only between names, never after the last one.
                for (int i = 0; i < newsgroups.length; i++) {
                    groupList.append(newsgroups[i]);
                    if (ignoringChecks) {
                        break;
                    }
                    if (i < newsgroups.length - 1) {
                        groupList.append("");
                    }
                }

                String response = send(CMD_NEWNEWS, (new StringBuffer()).append(groupList.toString()).append(" ").append(formatDate(date)).toString());
                if (!ignoringChecks && code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                String[] messageIds = readLineArray();
                Vector vector = new Vector();
                for (int j = 0; j < messageIds.length; j++) {
                    // Unlike getArticleHeaders(Date), this loop skips STAT and sends HEAD with the
                    // message-id as its argument.
                    String articleResponse = send(CMD_HEAD, messageIds[j]);
                    if (code(articleResponse) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(articleResponse));
                    }
                    NntpArticleHeader header = new NntpArticleHeader(readArticleBytes());
                    header.setID(code(message(articleResponse)));
                    fireNntpArticleHeaderRetrieved(header);
                    vector.addElement(header);
                    if (ignoringChecks) {
                        break;
                    }
                }
                enumeration = vector.elements();
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        if (ArgChecks.enabled) {
            NntpException.checksDisabled = !ignoringChecks;
        }
        return enumeration;
    }

    /**
     * Fetches a whole article by number within the current group and passes its bytes, without the
     * terminator, to NntpArticle.
     */
    public NntpArticle getArticle(int articleNumber) throws NntpException {
        if (!NntpException.checksDisabled && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        NntpArticle article;
        synchronized (this) {
            try {
                String response = send(CMD_ARTICLE, Integer.toString(articleNumber));
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                article = new NntpArticle(readArticleBytes());
                fireNntpArticleRetrieved(article);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return article;
    }

    /**
     * Fetches a whole article by message-id; the client still insists that a group be selected
     * first.
     */
    public NntpArticle getArticle(String messageId) throws NntpException {
        if (!NntpException.checksDisabled && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        NntpArticle article;
        synchronized (this) {
            try {
                String response = send(CMD_ARTICLE, messageId);
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
                article = new NntpArticle(readArticleBytes());
                fireNntpArticleRetrieved(article);
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        return article;
    }

    /**
     * Uses the same cursor rule as getNextHeader but fetches the whole article with ARTICLE. It
     * returns null when NEXT reports 400 or more.
     */
    public NntpArticle getNextArticle() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        synchronized (this) {
            try {
                if (!ignoringChecks) {
                    if (articleCursorAdvanced) {
                        String response = send(CMD_NEXT);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            return null;
                        }
                    }
                    articleCursorAdvanced = true;
                }
                send(CMD_ARTICLE);
                NntpArticle article = new NntpArticle(readArticleBytes());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
    }

    /**
     * Moves backwards with LAST. The first call after selecting a group reads the current article
     * without moving; at the start of a group, the next call gets 422 from LAST and returns null.
     */
    public NntpArticle getPreviousArticle() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        synchronized (this) {
            try {
                if (!ignoringChecks) {
                    if (articleCursorAdvanced) {
                        String response = send(CMD_LAST);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            return null;
                        }
                    }
                    articleCursorAdvanced = true;
                }
                send(CMD_ARTICLE);
                NntpArticle article = new NntpArticle(readArticleBytes());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
    }

    /**
     * The header counterpart of getPreviousArticle: same cursor rule, fetching with HEAD and
     * taking the ID from its reply.
     */
    public NntpArticleHeader getPreviousHeader() throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        if (!ignoringChecks && currentNewsgroup == null) {
            throw new NntpException(decodedStrings[1]);
        }
        synchronized (this) {
            try {
                if (!ignoringChecks) {
                    if (articleCursorAdvanced) {
                        String response = send(CMD_LAST);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            return null;
                        }
                    }
                    articleCursorAdvanced = true;
                }
                String response = send(CMD_HEAD);
                NntpArticleHeader header = new NntpArticleHeader(readArticleBytes());
                header.setID(code(message(response)));
                fireNntpArticleHeaderRetrieved(header);
                return header;
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
    }

    /**
     * Re-sends the stored credentials; postArticle uses this when the server asks for
     * authentication.
     */
    protected void authenticate() throws NntpException {
        authenticate(username, password);
    }

    protected void authenticate(String user, String pass) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        synchronized (this) {
            // The credentials are stored before anything is sent, so authenticate() and the
            // reposting path reuse them even if this attempt fails.
            setUsername(user);
            setPassword(pass);
            try {
                String response = send(CMD_AUTHUSER, user);
                if (!ignoringChecks) {
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                    // a reply up to 300 needs no password
                    if (code(response) <= 300) {
                        return;
                    }
                    // A reply above 300, such as 381 asking for more, leads here. send masks the
                    // password in the debug output.
                    response = send(CMD_AUTHPASS, pass);
                }
                // Only the final reply decides the outcome: for example 281 returns normally and
                // 502 throws.
                if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                    throw new NntpException(message(response));
                }
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
    }

    /**
     * Posts an article. If the server answers POST with one of the four authentication codes, the
     * method logs in with the stored credentials and retries POST once before sending the article.
     */
    public void postArticle(NntpArticle article) throws NntpException {
        boolean ignoringChecks = NntpException.checksDisabled;
        synchronized (this) {
            try {
                String response = send(CMD_POST);
                int responseCode = code(response);
                // Only codes of 500 and above fail immediately here, so the 4xx authentication
                // replies can be handled below.
                if (responseCode >= RESPONSE_COMMAND_NOT_RECOGNIZED) {
                    throw new NntpException(message(response));
                }
                if (!ignoringChecks) {
                    // The four codes 350, 381, 450 and 480 trigger authentication and a single
                    // retry of POST. A second reply of 400 or more ends the post.
                    if (responseCode == RESPONSE_CONTINUE_AUTH || responseCode == RESPONSE_AUTH_FAILED_OLD || responseCode == RESPONSE_AUTH_FAILED || responseCode == RESPONSE_AUTH_FAILED_OLD2) {
                        authenticate();
                        response = send(CMD_POST);
                        if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                            throw new NntpException(message(response));
                        }
                    }
                    // The article bytes go out as the answer to the POST prompt, followed by the
                    // bytes of decodedStrings[4], and are flushed before the reply is read.
                    writer.write(article.getMessage());
                    writer.write(decodedStrings[4].getBytes());
                    writer.flush();
                    // The final reply is read straight from the reader, so it is not added to
                    // serverResponse.
                    response = reader.readLine();
                    debug(response);
                    if (code(response) >= RESPONSE_SERVICE_DISCONTINUED) {
                        throw new NntpException(message(response));
                    }
                }
                // Listeners are told only after the server's final reply has passed the check
                // above.
                fireNntpArticlePosted(article);
            } catch (IOException ioException) {
                disconnect();
                throw new NntpException(decodedStrings[0], ioException);
            } catch (Exception exception) {
                throw new NntpException(exception.getMessage());
            }
        }
        if (ignoringChecks) {
            ArgChecks.enabled = !ArgChecks.enabled;
        }
    }

    /**
     * connect and authenticate() read this value, so it must be set before connecting for
     * automatic login.
     */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Sets host and port together. A null host switches the next connect back to a direct socket.
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Restores the defaults: no proxy credentials, no proxy host (so connections are direct), port
     * 1080 and the default proxy type.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Duplicates are allowed; a listener added twice is notified twice for each event.
     */
    public synchronized void addNntpListener(NntpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes one occurrence of the listener; a listener that was never added is ignored.
     */
    public synchronized void removeNntpListener(NntpListener listener) {
        boolean contains = listeners.contains(listener);
        if (!NntpException.checksDisabled && contains) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Snapshots the listener list under the lock and iterates the copy, so listeners added or
     * removed from a callback only take effect at the next event. A listener that throws stops
     * delivery to the rest, and the exception reaches the caller.
     */
    protected void fireNntpConnected() {
        Vector vector = new Vector();
        NntpConnectedEvent event = new NntpConnectedEvent(this, getHostname());
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            ((NntpListener) vector.elementAt(i)).connected(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * Sent after the streams are closed and the history is cleared, carrying the host name as it
     * was at that moment.
     */
    protected void fireNntpDisconnected() {
        Vector vector = new Vector();
        NntpDisconnectedEvent event = new NntpDisconnectedEvent(this, getHostname());
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            ((NntpListener) vector.elementAt(i)).disconnected(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * Called only from postArticle, after the article has been written and its reply checked.
     */
    protected void fireNntpArticlePosted(NntpArticle article) {
        Vector vector = new Vector();
        NntpArticlePostedEvent event = new NntpArticlePostedEvent(this, article);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            ((NntpListener) vector.elementAt(i)).articlePosted(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * Shares the article object the caller returns, so a listener that changes it changes what the
     * caller receives.
     */
    protected void fireNntpArticleRetrieved(NntpArticle article) {
        Vector vector = new Vector();
        NntpArticleEvent event = new NntpArticleEvent(this, article);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            ((NntpListener) vector.elementAt(i)).articleRetrieved(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * Called once per header by the navigation and listing methods, before the header is returned
     * or collected.
     */
    protected void fireNntpArticleHeaderRetrieved(NntpArticleHeader header) {
        Vector vector = new Vector();
        NntpArticleHeaderEvent event = new NntpArticleHeaderEvent(this, header);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int i = 0; i < vector.size(); i++) {
            ((NntpListener) vector.elementAt(i)).articleHeaderRetrieved(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * The count is the number of items collected so far: getNewsgroups reports it before adding
     * the current item, and readLineArray after adding it.
     */
    protected void fireNntpProgress(int count) {
        Vector vector = new Vector();
        NntpProgressEvent event = new NntpProgressEvent(this, count);
        synchronized (this) {
            vector = (Vector) listeners.clone();
        }
        for (int j = 0; j < vector.size(); j++) {
            ((NntpListener) vector.elementAt(j)).progress(event);
            if (NntpException.checksDisabled) {
                break;
            }
        }
    }

    /**
     * Parses the digits before the first space: "211 3000 1 3000 misc.test" gives 211, and the
     * message text "3000 <id>" gives 3000.
     */
    protected int code(String s) throws NntpException {
        int responseCode = RESPONSE_PROGRAM_FAULT;
        try {
            int spaceIndex = s.indexOf(" ");
            responseCode = Integer.parseInt(s.substring(0, spaceIndex));
        } catch (Exception exception) {
            // A null line, a line without a space, or a non-numeric prefix all end here, with the
            // offending line appended to decodedStrings[5].
            throw new NntpException((new StringBuffer()).append(decodedStrings[5]).append(s).toString());
        }
        return responseCode;
    }

    /**
     * Returns everything after the first space. With no space, indexOf gives -1 and substring(0)
     * returns the whole line; a null line throws NullPointerException.
     */
    protected String message(String s) {
        int spaceIndex = s.indexOf(" ");
        s = s.substring(spaceIndex + 1);
        return s;
    }

    /**
     * Creates a new SimpleDateFormat on each call, using the pattern in decodedStrings[6] with the
     * JVM's default time zone and locale.
     */
    private String formatDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(decodedStrings[6]);
        return dateFormat.format(date);
    }

    /**
     * Collects the lines of a multi-line reply, such as the message-ids after NEWNEWS, into an
     * array. A listing that ends at once gives a zero-length array.
     */
    private String[] readLineArray() throws IOException {
        boolean ignoringChecks = NntpException.checksDisabled;
        Vector vector = new Vector();
        String line = reader.readLine();
        while (!line.equals("")) {
            if (ignoringChecks) {
                break;
            }
            vector.addElement(line);
            line = reader.readLine();
            // Fires after each line is stored, so listeners see counts 1, 2, 3 and so on.
            fireNntpProgress(vector.size());
        }
        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        return lines;
    }

    /**
     * Applies to the next connect only.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Sends the command with an empty argument, so the request still has a space after the command
     * word.
     */
    public String send(int command) throws Exception {
        String response;
        synchronized (this) {
            response = send(command, new String());
        }
        return response;
    }

    public String send(int command, String argument) throws Exception {
        // The request is built outside the lock, and the argument is inserted unchanged between
        // the command word and the line ending.
        String request = (new StringBuffer()).append(commandStrings[command]).append(" ").append(argument).append(lineEnding).toString();
        String response;
        synchronized (this) {
            // the password is kept out of the debug output
            if (command == CMD_AUTHPASS) {
                // The debug copy replaces the password with asterisks; the real request is still
                // the one written below.
                debug((new StringBuffer()).append(commandStrings[command]).append(" ").append("****").append(lineEnding).toString());
            } else {
                debug(request);
            }
            // getBytes uses the platform default charset.
            writer.write(request.getBytes());
            writer.flush();
            // Only the first reply line is read; any multi-line body stays in the reader for the
            // caller to consume.
            response = reader.readLine();
            debug(response);
            serverResponse.addElement(response);
        }
        return response;
    }

    /**
     * Sends a line the caller built, unchanged apart from the line ending, without the command
     * table or the instance lock. Only the status line is returned; any following lines stay in
     * the protected reader.
     */
    public String issueCommand(String command) throws NntpException {
        String response = null;
        try {
            String request = (new StringBuffer()).append(command).append(lineEnding).toString();
            debug(request);
            writer.write(request.getBytes());
            writer.flush();
            response = reader.readLine();
            debug(response);
            serverResponse.addElement(response);
        } catch (Exception exception) {
            throw new NntpException(exception.getMessage(), exception);
        }
        return response;
    }

    public void setDebug(boolean enabled) {
        debugEnabled = enabled;
    }

    public boolean getDebug() {
        return debugEnabled;
    }

    /**
     * Prints only when setDebug(true) has been called; otherwise the line is dropped.
     */
    protected void debug(String s) {
        if (!NntpException.checksDisabled && !debugEnabled) {
            return;
        }
        debugStream.println(s);
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream stream) {
        debugStream = stream;
    }

    /**
     * Copies the string into a new char array. Only for a one-character string does it XOR that
     * character with 's' first; decodeChars then applies its own pass.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 's';
        }
        return chars;
    }

    /**
     * XORs each char in place with a key char chosen by its position modulo 5 ('$', 'D', '.', '7',
     * 's' in turn), so position 7 uses '.'. The result is interned, so equal table entries share
     * one instance.
     */
    private static String decodeChars(char[] chars) {
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '$';
                    break;
                case 1:
                    chars[i] ^= 'D';
                    break;
                case 2:
                    chars[i] ^= '.';
                    break;
                case 3:
                    chars[i] ^= '7';
                    break;
                default:
                    chars[i] ^= 's';
                    break;
            }
        }

        return (new String(chars)).intern();
    }

}
