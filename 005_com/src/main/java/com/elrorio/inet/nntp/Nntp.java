package com.elrorio.inet.nntp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.LicenseChecker;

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
 * <p>Nntp is the key class for accessing Usenet newsgroup services.
 * It provides methods which allow a client to fetch and post news, and to fetch
 * a list of the newsgroups available from a news server.</p>
 * <p/>
 * <p>Before any news can be posted or fetched, a connection to the news server
 * must be established. This is done by calling the <i>connect()</i> method of
 * this class.
 * However, before this method can be called, it is necessary to identify which
 * news server the connection must be made to, and any remote authentication
 * information that may be necessary.
 * This is done by calling various setter methods (such as <i>setHostname()</i>,
 * <i>setUsername()</i> etc).</p>
 *
 * @see NntpArticle
 * @see NntpArticleHeader
 * @see NntpNewsgroup
 * @see NntpException
 */
public class Nntp implements Serializable {

    public static final int CMD_AUTHUSER = 0;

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

    private static final byte CR = (byte) '\r';
    private static final byte LF = (byte) '\n';
    private static final byte DOT = (byte) '.';

    private static final String[] commandNames =
            new String[MODE + 2];

    private static final String lineTerminator;

    public static final int RESPONSE_HELP = 100;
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


    private boolean articleSelected = false;

    private boolean debugEnabled = false;

    protected BufferedReader reader;

    protected BufferedOutputStream writer;

    protected int port = 119;

    protected int timeout = 30 * 1000;

    private NntpNewsgroup currentNewsgroup;

    private Socket socket;

    protected String hostname;

    protected String username;

    protected String password;

    private String currentGroupName;

    private transient Vector listeners = new Vector();

    protected Vector serverResponse = new Vector();

    private transient PrintStream debugStream = System.out;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = strings[2];

    private static final String[] strings;

    static {
        String[] decoded = new String[31];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = 60;
        int position = -1;
        int key = 76;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + segmentLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 98;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += segmentLength) < packedLength) {
                // the next segment length is stored in front of the segment
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining strings come from a second block with another key
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = 7;
            position = -1;
            key = 8;
        }
        strings = decoded;
        DEFAULT_PROXY_TYPE = strings[5];
        commandNames[CMD_AUTHUSER] = strings[9];
        commandNames[CMD_AUTHPASS] = strings[3];
        commandNames[CMD_LIST] = strings[18];
        commandNames[CMD_NEWGROUPS] = strings[26];
        commandNames[CMD_NEWNEWS] = strings[17];
        commandNames[CMD_GROUP] = strings[8];
        commandNames[CMD_HEAD] = strings[1];
        commandNames[CMD_BODY] = strings[21];
        commandNames[CMD_ARTICLE] = strings[29];
        commandNames[CMD_STAT] = strings[14];
        commandNames[CMD_NEXT] = strings[12];
        commandNames[CMD_LAST] = strings[23];
        commandNames[CMD_POST] = strings[27];
        commandNames[CMD_QUIT] = strings[24];
        commandNames[CMD_HELP] = strings[15];
        commandNames[SCMD_IHAVE] = strings[10];
        commandNames[SCMD_SLAVE] = strings[7];
        commandNames[MODE] = strings[13];
        commandNames[XOVER] = strings[20];
        lineTerminator = new String(strings[16]);
    }

    public Nntp() {
        {
            LicenseChecker licenseChecker = new LicenseChecker();
            if (!licenseChecker.checkLicense()) {
                throw new RuntimeException(licenseChecker.getLog());
            }
        }
    }


    /**
     * Constructor if the user eventually needs to log-in.
     *
     * @param hostname
     * @param username
     * @param password
     */
    public Nntp(String hostname, String username, String password) {
        this();

        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }


    /**
     * Constructor if only a hostname is specified. Defaults to no authentication.
     *
     * @param hostname
     */
    public Nntp(String hostname) {
        this();
        this.hostname = hostname;
    }


    /**
     * <p>Gets the last response from the NNTP server.</p>
     *
     * @return the last response from the NNTP server.
     */
    public String getResponseString() {
        synchronized (this) {
            return (serverResponse.size() > 0)
                    ? (String) serverResponse.lastElement() : null;
        }
    }


    /**
     * <p>Gets a list of all the NNTP server's responses, previously logged by this
     * Nntp object.</p>
     *
     * @return an enumeration of String objects representing the NNTP server's responses.
     */
    public Enumeration getResponseStrings() {
        return serverResponse.elements();
    }


    /**
     * <p>Establishes a connection to a news server at the specified
     * address and port.
     * The <i>hostname</i> must be set prior to calling this method.
     * The <i>port</i>, <i>username</i> and <i>password</i> are optional variables.
     * Following successful execution of this method, news client commands may
     * be issued to the server.</p>
     *
     * @throws NntpException thrown if no response is received from the specified server, or
     *                       if the connection to the news server could not be
     *                       authenticated.
     */
    public void connect() throws NntpException {
        synchronized (this) {
            try {
                if (proxyHost == null) {
                    socket = TimedSocket.getSocket(hostname, port, timeout);
                } else {
                    socket = TimedSocket.getSocket(hostname, port, timeout,
                                                   proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
                }

                reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                writer = new BufferedOutputStream(socket.getOutputStream());
                String s = reader.readLine();
                debug(s);
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                if (username != null) {
                    authenticate(username, password);
                }

                try {
                    issueCommand(commandNames[MODE] + strings[4]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                fireNntpConnected();
            } catch (UnknownHostException e) {
                throw new NntpException(strings[25], e);
            } catch (IOException e) {
                throw new NntpException(strings[22], e);
            }
        }
    }


    /**
     * <p>Closes the connection to the news server.</p>
     *
     * @see #connect
     */
    public void disconnect() {
        synchronized (this) {
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                writer.close();
            } catch (Exception e) {
            }
            try {
                socket.close();
            } catch (Exception e) {
            }
            serverResponse.removeAllElements();
            fireNntpDisconnected();
        }
    }


    /**
     * <p>Sets the hostname to which this news object should connect.</p>
     *
     * @param hostname a String representing the hostname to which
     *                 the connection must be made.
     */
    public void setHostname(String hostname) {
        synchronized (this) {
            this.hostname = hostname;
        }
    }


    /**
     * <p>Gets the name of the host to which this object is connected
     * (or will connect to if the connect() method is called).</p>
     *
     * @return the host to which connections are being made.
     */
    public String getHostname() {
        return hostname;
    }


    /**
     * <p>Sets the port to which connections will be made.
     * By default, the port is set to 119, the standard NNTP port.</p>
     *
     * @param port an integer port number.
     */
    public void setPort(int port) {
        this.port = port;
    }


    /**
     * <p>Gets the port to which this object is connected
     * (or will connect to if the connect() method is called).</p>
     *
     * @return the port to which connections are being made.
     */
    public int getPort() {
        return port;
    }


    /**
     * <p>Gets a list of all of the newsgroups held on the server.</p>
     *
     * @return an enumeration of NntpNewsgroup objects.
     */
    public Enumeration getNewsgroups() throws NntpException {
        synchronized (this) {
            String s;
            Vector v;
            try {
                s = issueCommand(commandNames[CMD_LIST]);
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                v = new Vector();
                for (String s1 = reader.readLine(); !s1.equals(""); s1 = reader.readLine()) {
                    NntpNewsgroup ng = new NntpNewsgroup(s1);
                    fireNntpProgress(v.size());
                    v.addElement(ng);
                }
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
            return v.elements();
        }
    }


    /**
     * <p>Gets a list of all of the newsgroups created after the given date.</p>
     *
     * @return an enumeration of NntpNewsgroup objects.
     */
    public Enumeration getNewsgroups(Date date) throws NntpException {
        synchronized (this) {
            String s;
            Vector v;
            try {
                s = issueCommand(commandNames[CMD_NEWGROUPS] + " " + formatDate(date));
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                v = new Vector();
                for (String s1 = reader.readLine(); !s1.equals(""); s1 = reader.readLine()) {
                    NntpNewsgroup ng = new NntpNewsgroup(s1);
                    fireNntpProgress(v.size());
                    v.addElement(ng);
                }
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
            return v.elements();
        }
    }


    /**
     * <p>Gets the newsgroup which is currently being accessed.</p>
     *
     * @return the Newsgroup object representing the newsgroup
     * most recently selected via a call to <i>setNewsgroup()</i>
     * @see #getNewsgroup
     */
    public NntpNewsgroup getCurrentNewsgroup() {
        return currentNewsgroup;
    }


    /**
     * <p>Selects the requested newsgroup on the server and returns it.</p>
     *
     * @param name the name of the newsgroup to be fetched.
     * @return the Newsgroup object representing the newsgroup requested.
     * @see #setNewsgroup
     * @see #getCurrentNewsgroup
     */
    public NntpNewsgroup getNewsgroup(String name) throws NntpException {
        synchronized (this) {
            String s;
            try {
                s = issueCommand(commandNames[CMD_GROUP] + " " + name);
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
            return new NntpNewsgroup(message(s), true);
        }
    }


    /**
     * <p>Sets the newsgroup on the server with which this
     * news object must interact.</p>
     *
     * @param newsgroup the NntpNewsgroup object representing the
     *                  newsgroup to be accessed.
     */
    public void setNewsgroup(NntpNewsgroup newsgroup) throws NntpException {
        synchronized (this) {
            setNewsgroup(newsgroup.getName());
        }
    }


    /**
     * <p>Sets the newsgroup on the server with which this
     * news object must interact.</p>
     *
     * @param group the name of the newsgroup to be accessed.
     */
    public void setNewsgroup(String group) throws NntpException {
        synchronized (this) {
            currentGroupName = new String(group);
            currentNewsgroup = getNewsgroup(group);
            articleSelected = false;
        }
    }


    /**
     * <p>Gets the next header in the currently selected newsgroup.
     * The newsgroup must first be selected before calling this method.
     * Each consecutive call to this method simply returns the next header
     * in the newsgroup.</p>
     *
     * @return an ArticleHeader object containing the headers
     * for the next article (or <i>null</i> if no more
     * articles exist in this newsgroup).
     */
    public NntpArticleHeader getNextHeader() throws NntpException {
        synchronized (this) {
            try {
                if (currentNewsgroup == null)
                    throw new NntpException(strings[19]);

                String s;
                if (!articleSelected) {
                    articleSelected = true;
                    s = issueCommand(commandNames[CMD_HEAD]);
                } else {
                    s = issueCommand(commandNames[CMD_NEXT]);
                    if (code(s) >= 400)
                        return null;
                    s = issueCommand(commandNames[CMD_HEAD]);
                }

                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }
                NntpArticleHeader header = new NntpArticleHeader(readArticleData());
                header.setID(code(message(s)));
                fireNntpArticleHeaderRetrieved(header);
                return header;
            } catch (NntpException e) {
                throw e;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets all of the headers in a given range in the currently selected newsgroup.</p>
     *
     * @return an enumeration of NntpArticleHeader objects
     */
    public Enumeration getArticleHeaders(int low, int high) throws NntpException {
        Vector headers = new Vector();
        String s1;
        try {
            issueCommand(commandNames[XOVER] + " " + low + "" + high);
            while ((s1 = reader.readLine()) != null) {
                if (s1.equals("")) break;

                StringTokenizer tokenizer =
                        new StringTokenizer(s1, "\t");
                int number = Integer.parseInt(tokenizer.nextToken());
                String subject = tokenizer.nextToken();
                String from = tokenizer.nextToken();
                String dateSent = tokenizer.nextToken();


                NntpArticleHeader header = new NntpArticleHeader();
                header.setSubject(subject);
                header.setFrom(from);
                header.setDate(dateSent);
                header.setID(number);
                headers.add(header);
            }
        } catch (IOException e) {
            throw new NntpException(e.getMessage(), e);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new NntpException(ex.getMessage(), ex);
        }
        return headers.elements();
    }


    /**
     * <p>Gets the headers for all articles in the currently selected newsgroup.</p>
     *
     * @return an enumeration of NntpArticleHeader objects
     */
    public Enumeration getArticleHeaders() throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);
            return getArticleHeaders(getCurrentNewsgroup().getFirst(), getCurrentNewsgroup().getLast());
        }
    }


    /**
     * <p>Gets the headers for all articles in the specified newsgroup.</p>
     *
     * @return an enumeration of NntpArticleHeader objects
     */
    public Enumeration getArticleHeaders(String group) throws NntpException {
        synchronized (this) {
            try {
                setNewsgroup(group);
                return getArticleHeaders();
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Fetches the header for the article with the given number.</p>
     *
     * @return an NntpArticleHeader object
     */
    public NntpArticleHeader getArticleHeader(int messageID) throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);

            try {
                String s = issueCommand(commandNames[CMD_STAT] + " " + Integer.toString(messageID));
                if (code(s) >= 400)
                    throw new NntpException(message(s));
                s = issueCommand(commandNames[CMD_HEAD]);
                if (code(s) >= 400)
                    throw new NntpException(message(s));
                NntpArticleHeader header = new NntpArticleHeader(readArticleData());
                header.setID(code(message(s)));
                fireNntpArticleHeaderRetrieved(header);
                return header;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * Reads the server's data up to and including the terminating sequence
     * and returns it without its last three bytes.
     */
    private byte[] readArticleData()
            throws IOException {
        byte[] data = new byte[0];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int index = 0;
        int b;
        while ((b = reader.read()) != -1) {
            baos.write(b);
            if (data[index] == b) {
                index++;
            } else {
                // restart matching, the current byte may begin the sequence
                index = 0;
                if (data[index] == b) {
                    index++;
                }
            }
            if (index == data.length)
                break;
        }
        byte[] articleData = baos.toByteArray();
        byte[] th = new byte[articleData.length - 3];
        System.arraycopy(articleData, 0, th, 0, articleData.length - 3);
        baos.close();
        return th;
    }


    /**
     * <p>Gets headers for all articles posted after the given date.
     * <i>setNewsgroup()</i> must be called before this to operate successfully.</p>
     *
     * @return an enumeration of NntpArticleHeader objects
     */
    public Enumeration getArticleHeaders(Date after) throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);

            try {
                String s = issueCommand(commandNames[CMD_NEWNEWS] + " " + currentGroupName + " " + formatDate(after));
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                // Read the article identifiers listed by the server.
                String[] numbers = readListLines();
                Vector articles = new Vector();

                for (int i = 0; i < numbers.length; i++) {
                    s = issueCommand(commandNames[CMD_STAT] + " " + numbers[i]);
                    if (code(s) >= 400) {
                        throw new NntpException(message(s));
                    }
                    s = issueCommand(commandNames[CMD_HEAD]);
                    if (code(s) >= 400) {
                        throw new NntpException(message(s));
                    }
                    NntpArticleHeader header = new NntpArticleHeader(readArticleData());
                    header.setID(code(message(s)));
                    fireNntpArticleHeaderRetrieved(header);
                    articles.addElement(header);
                }
                return articles.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets headers for all articles posted after the given date with the
     * given list of newsgroup names.</p>
     *
     * @return an enumeration of NntpArticleHeader objects
     */
    public Enumeration getArticleHeaders(String[] groups, Date after) throws NntpException {
        synchronized (this) {
            try {
                // Join the group names into one command argument.
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < groups.length; i++) {
                    buf.append(groups[i]);
                    if (i < groups.length - 1)
                        buf.append("");
                }

                String s = issueCommand(commandNames[CMD_NEWNEWS] + " " + buf.toString() + " " + formatDate(after));
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                // Read the article identifiers listed by the server.
                String[] numbers = readListLines();
                Vector articles = new Vector();

                for (int i = 0; i < numbers.length; i++) {
                    s = issueCommand(commandNames[CMD_HEAD] + " " + numbers[i]);
                    if (code(s) >= 400) {
                        throw new NntpException(message(s));
                    }
                    NntpArticleHeader header = new NntpArticleHeader(readArticleData());
                    header.setID(code(message(s)));
                    fireNntpArticleHeaderRetrieved(header);
                    articles.addElement(header);
                }
                return articles.elements();
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets the requested article from within the currently selected newsgroup.</p>
     *
     * @param messageID the ID number of the article to be fetched.
     * @return an Article object.
     */
    public NntpArticle getArticle(int messageID) throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);
            try {
                String s = issueCommand(commandNames[CMD_ARTICLE] + " " + Integer.toString(messageID));

                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                NntpArticle article = new NntpArticle(readArticleData());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets the requested article by its message ID.
     * A newsgroup must be selected first.</p>
     *
     * @param articleID the ID message of the article to be fetched.
     * @return an Article object.
     */
    public NntpArticle getArticle(String articleID) throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);
            try {
                String s = issueCommand(commandNames[CMD_ARTICLE] + " " + articleID);

                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }

                NntpArticle article = new NntpArticle(readArticleData());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets the next article from the currently selected newsgroup.
     * If this is the first time that an article has been retrieved from
     * this newsgroup, it will return the first article in the group.
     * <i>setNewsgroup()</i> must be called before this method will work
     * correctly.</p>
     *
     * @return an Article object.
     */
    public NntpArticle getNextArticle() throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[30]);

            try {
                String s;
                if (!articleSelected) {
                    articleSelected = true;
                    s = issueCommand(commandNames[CMD_ARTICLE]);
                } else {
                    s = issueCommand(commandNames[CMD_NEXT]);
                    if (code(s) >= 400)
                        return null;
                    s = issueCommand(commandNames[CMD_ARTICLE]);
                }

                NntpArticle article = new NntpArticle(readArticleData());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[11], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets the previous article from the currently selected newsgroup.
     * If this is the first time that an article has been retrieved from
     * this newsgroup, the current article is returned.
     * Returns <i>null</i> if there is no previous article.
     * <i>setNewsgroup()</i> must be called before this method will work
     * correctly.</p>
     *
     * @return an Article object.
     */
    public NntpArticle getPreviousArticle() throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);

            try {
                String s;
                if (articleSelected) {
                    s = issueCommand(commandNames[CMD_LAST]);
                    if (code(s) >= 400)
                        return null;
                }
                articleSelected = true;
                s = issueCommand(commandNames[CMD_ARTICLE]);
                NntpArticle article = new NntpArticle(readArticleData());
                fireNntpArticleRetrieved(article);
                return article;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Gets the previous article header from the currently selected newsgroup.
     * If this is the first time that a header has been retrieved from
     * this newsgroup, the current header is returned.
     * Returns <i>null</i> if there is no previous article.
     * <i>setNewsgroup()</i> must be called before this method will work
     * correctly.</p>
     *
     * @return an ArticleHeader object.
     */
    public NntpArticleHeader getPreviousHeader() throws NntpException {
        synchronized (this) {
            if (currentNewsgroup == null)
                throw new NntpException(strings[19]);

            try {
                String s;
                if (articleSelected) {
                    s = issueCommand(commandNames[CMD_LAST]);
                    if (code(s) >= 400)
                        return null;
                }
                articleSelected = true;
                s = issueCommand(commandNames[CMD_HEAD]);
                NntpArticleHeader header = new NntpArticleHeader(readArticleData());
                header.setID(code(message(s)));
                fireNntpArticleHeaderRetrieved(header);
                return header;
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Authenticates with the username and password currently set on
     * this object.</p>
     */
    protected void authenticate() throws NntpException {
        authenticate(username, password);
    }


    /**
     * <p>Provides any authentication information required by the news server.
     * The password is only sent if the server asks for it after the
     * username.</p>
     *
     * @param username the username expected by the remote server.
     * @param password the password expected by the remote server.
     */
    protected void authenticate(String username, String password) throws NntpException {
        synchronized (this) {
            try {
                this.setUsername(username);
                this.setPassword(password);
                String s = issueCommand(commandNames[CMD_AUTHUSER] + " " + username);
                if (code(s) >= 400) {
                    throw new NntpException(message(s));
                }
                if (code(s) > 300) {
                    s = issueCommand(commandNames[CMD_AUTHPASS] + " " + password);
                    if (code(s) >= 400) {
                        throw new NntpException(message(s));
                    }
                }
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * <p>Posts an article to the server.
     * If the post is unsuccessfull a NntpException is thrown.
     * Note that this means that if no error is reported you may then
     * assume that the post succeeded.</p>
     *
     * @param article the article that is to be posted.
     */
    public void postArticle(NntpArticle article) throws NntpException {
        synchronized (this) {
            try {
                String s = issueCommand(commandNames[CMD_POST]);
                int code = code(s);
                if (code >= 500) {
                    throw new NntpException(message(s));
                }
                // the server wants authentication before accepting the post
                if (code == 350 || code == 381 || code == 450 || code == 480) {
                    authenticate();
                    s = issueCommand(commandNames[CMD_POST]);
                    if (code(s) >= 400) {
                        throw new NntpException(message(s));
                    }
                }

                writer.write(article.getMessage());
                writer.write(strings[6].getBytes());
                writer.flush();
                String line = reader.readLine();
                debug(line);
                if (code(line) >= 400) {
                    throw new NntpException(message(line));
                }
                fireNntpArticlePosted(article);
            } catch (IOException e) {
                disconnect();
                throw new NntpException(strings[22], e);
            } catch (Exception e) {
                throw new NntpException(e.getMessage());
            }
        }
    }


    /**
     * Sets the username of this connection. Defaults to <code>null</code>.
     *
     * @param username Username.
     */
    public void setUsername(String username) {
        synchronized (this) {
            this.username = username;
        }
    }


    /**
     * Gets the username for this connection.
     *
     * @return Username.
     */
    public String getUsername() {
        return username;
    }


    /**
     * Sets the password for this connection. Defaults to <code>null</code>.
     *
     * @param password Password.
     */
    public void setPassword(String password) {
        synchronized (this) {
            this.password = password;
        }
    }

    /**
     * <p>Sets the firewall hostname for SOCKS proxy support. If this method
     * is not used, or is called with
     * <code>null</code> as parameter, proxy support is not used.</p>
     *
     * @param hostname Firewall hostname.
     * @see #setProxyPort(int)
     * @see #getProxyHost()
     * @see #setProxyType(String type)
     */
    public void setProxyHost(String hostname) {
        proxyHost = hostname;
    }


    /**
     * Gets the hostname for SOCKS proxy support (if previously set by
     * setProxyHost()).
     *
     * @return Proxy hostname.
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Sets the firewall port for SOCKS proxy support. If this method is not
     * used, the default SOCKS port (1080) is used.
     *
     * @param port Firewall port.
     */
    public void setProxyPort(int port) {
        proxyPort = port;
    }


    /**
     * Gets the port for SOCKS proxy support (if previously set by
     * setProxyPort()).
     *
     * @return Port for SOCKS proxy support.
     */
    public int getProxyPort() {
        return proxyPort;
    }


    /**
     * Sets the username and password for SOCKS proxy support.
     *
     * @param username SOCKS username.
     * @param password SOCKS password.
     */
    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }


    /**
     * Sets the firewall hostname and port for SOCKS proxy support. If this
     * method is not used, or is called with <code>null</code> as parameter
     * for "host", proxy support is not used.
     *
     * @param host Firewall hostname.
     * @param port Firewall port.
     * @see #setProxyPort(int)
     * @see #getProxyHost()
     * @see #setProxyType(String type)
     */
    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }


    /**
     * Sets the proxy type.
     */
    public void setProxyType(String type) {
        proxyType = type;
    }


    /**
     * Clears all proxy settings. After this method is called, proxy support
     * is not used.
     *
     * @see #setProxyHost(String)
     * @see #setProxyPort(int)
     * @see #setProxyAuthentication
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }


    /**
     * <p>Adds an Nntp listener to this class. The <i>NntpListener</i> class
     * will be notified of various Nntp-related and protocol events.</p>
     *
     * @param l a Nntp listener.
     * @see #removeNntpListener
     */
    public synchronized void addNntpListener(NntpListener l) {
        listeners.addElement(l);
    }


    /**
     * <p>Removes an Nntp listener from this class.</p>
     *
     * @param l a Nntp listener.
     * @see #addNntpListener
     */
    public synchronized void removeNntpListener(NntpListener l) {
        if (listeners.contains(l))
            listeners.removeElement(l);
    }


    /**
     * Fires an NntpConnected event.
     */
    protected void fireNntpConnected() {
        Vector targets = new Vector();
        NntpConnectedEvent event = null;
        synchronized (this) {
            event = new NntpConnectedEvent(this, getHostname());
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.connected(event);
        }
    }


    /**
     * Fires an NntpDisconnected event.
     */
    protected void fireNntpDisconnected() {
        Vector targets = new Vector();
        NntpDisconnectedEvent event = null;
        synchronized (this) {
            event = new NntpDisconnectedEvent(this, getHostname());
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.disconnected(event);
        }
    }


    /**
     * Fires an NntpArticlePosted event.
     *
     * @param article The article that was posted.
     */
    protected void fireNntpArticlePosted(NntpArticle article) {
        Vector targets = new Vector();
        NntpArticlePostedEvent event = null;
        synchronized (this) {
            event = new NntpArticlePostedEvent(this, article);
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.articlePosted(event);
        }
    }


    /**
     * Fires an article retrieved event.
     *
     * @param article The article that was retrieved.
     */
    protected void fireNntpArticleRetrieved(NntpArticle article) {
        Vector targets = new Vector();
        NntpArticleEvent event = null;
        synchronized (this) {
            event = new NntpArticleEvent(this, article);
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.articleRetrieved(event);
        }
    }


    /**
     * Fires an article header retrieved event.
     *
     * @param header The article header that was retrieved.
     */
    protected void fireNntpArticleHeaderRetrieved(NntpArticleHeader header) {
        Vector targets = new Vector();
        NntpArticleHeaderEvent event = null;
        synchronized (this) {
            event = new NntpArticleHeaderEvent(this, header);
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.articleHeaderRetrieved(event);
        }
    }


    /**
     * Fires a progress event.
     *
     * @param complete The number complete thus far.
     */
    protected void fireNntpProgress(int complete) {
        Vector targets = new Vector();
        NntpProgressEvent event = null;
        synchronized (this) {
            event = new NntpProgressEvent(this, complete);
            targets = (Vector) listeners.clone();
        }
        for (int i = 0; i < targets.size(); i++) {
            NntpListener target = (NntpListener) targets.elementAt(i);
            target.progress(event);
        }
    }


    /**
     * Returns the status code as an integer, provided a status code is the
     * FIRST part of the <code>reply</code> string.
     *
     * @param reply Reply string from which we get the status code.
     * @return Integer value representing status code.
     * @throws NntpException if the reply does not start with a status code.
     */
    protected int code(String reply)
            throws NntpException {
        try {
            return Integer.parseInt(reply.substring(0, reply.indexOf(" ")));
        } catch (Exception e) {
            throw new NntpException(strings[0] + reply);
        }
    }


    /**
     * Given a reply from the server (i.e., <code>"505 Unavailable"</code>)
     * returns just the message (in this case, <code>"Unavailable"</code>).<br>
     *
     * @param reply The reply string to be parsed.
     * @return The message from <code>reply</code>.
     */
    protected String message(String reply) {
        return reply.substring(reply.indexOf(" ") + 1);
    }


    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[28]);
        return format.format(date);
    }


    private String[] readListLines()
            throws IOException {
        Vector lines = new Vector();
        String s = reader.readLine();
        while (true) {
            if (s.equals(""))
                break;
            lines.addElement(s);
            s = reader.readLine();
            fireNntpProgress(lines.size());
        }
        String ret[] = new String[lines.size()];
        lines.copyInto(ret);
        return ret;
    }


    /**
     * Sets the connect timeout in milliseconds. This method has no effect, if
     * it is called after the connection is already established.
     *
     * @param timeout Timeout values in milliseconds.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Gets the already set connect timeout in milliseconds.
     *
     * @return Timeout set value in milliseconds.
     * @see #setTimeout(int)
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Issues a command to the NNTP server.<br>
     *
     * @param command Command to be issued to NNTP server.
     * @throws NntpException thrown if no response is received; the connection
     *                       to the server is unknown, or is not connected.
     */
    public String issueCommand(String command)
            throws NntpException {
        String response = null;
        try {
            command += lineTerminator;

            // keep the password out of the debug output
            if (command.startsWith(commandNames[CMD_AUTHPASS] + " ")) {
                debug(commandNames[CMD_AUTHPASS] + " ****" + lineTerminator);
            } else {
                debug(command);
            }
            writer.write(command.getBytes());
            writer.flush();
            response = reader.readLine();
            debug(response);
            serverResponse.addElement(response);
        } catch (IOException e) {
            throw new NntpException(e.getMessage(), e);
        } catch (Exception e) {
            throw new NntpException(e.getMessage(), e);
        }
        return response;
    }


    /**
     * Turns debug mode on/off.
     *
     * @param debug True = debug mode on.
     * @see #getDebug()
     */
    public void setDebug(boolean debug) {
        debugEnabled = debug;
    }


    /**
     * Returns true if debug mode is on, otherwise returns false. Default to OFF
     * (false) unless previously set by setDebug(boolean debug).
     *
     * @return True if debug mode is on.
     * @see #setDebug(boolean debug)
     */
    public boolean getDebug() {
        return debugEnabled;
    }


    /**
     * Debugs information to the PrintStream if debug is enabled.
     *
     * @param string Information we want to debug.
     * @see #getDebug
     */
    protected void debug(String string) {
        if (debugEnabled) {
            debugStream.println(string);
        }
    }


    /**
     * Returns the debug stream for logging debug information.
     *
     * @return PrintStream to which debug information is logged.
     * @see #setDebugStream(PrintStream stream)
     */
    public PrintStream getDebugStream() {
        return debugStream;
    }


    /**
     * Sets the debug PrintStream to which debug information is logged when
     * debug is turned on. Defaults to System.out.
     *
     * @param stream PrintStream to which debug information will be sent.
     * @see #getDebugStream
     */
    public void setDebugStream(PrintStream stream) {
        debugStream = stream;
    }
}
