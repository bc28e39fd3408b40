/*
 * Implements a line-based mail-protocol client over one socket connection, with commands and
 * messages taken from a static string table built at class load. connect opens the socket, either
 * directly or through TimedSocket with proxy settings, then wraps it in a reader and a buffered
 * output stream, reads the greeting and sends a greeting command with a local host name.
 * sendCommand, authenticate, sendMessage and disconnect all use those shared stream fields, so
 * connect must run first. Commands go out through writeLine and replies come back through
 * readResponse, and both report to the registered SmtpListener objects.
 */
package com.elrorio.inet.pop33;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;

import com.elrorio.inet.MailMessage;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.smtp.SmtpCommandEvent;
import com.elrorio.inet.smtp.SmtpConnectedEvent;
import com.elrorio.inet.smtp.SmtpDisconnectedEvent;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.smtp.SmtpListener;
import com.elrorio.inet.smtp.SmtpResponseEvent;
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
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Only the host, port, timeouts, debug flag, credentials and proxy settings are serialized; the
 * streams, socket, listener list and debug stream are transient.
 */
public class BaseClient
    implements Serializable
{
    /**
     * A non-null writer is the connected marker: connect sets it, disconnect closes it and sets it
     * back to null, and isConnected and disconnect test it.
     */
    protected transient BufferedOutputStream writer;
    protected transient BufferedReader reader;
    protected transient Socket socket;
    protected String host;
    /**
     * Guarded by the instance lock: addListener and removeListener are synchronized, and the
     * notify methods clone the list while holding the same lock.
     */
    protected transient Vector listeners;
    protected boolean debug;
    /**
     * connectTimeout is passed to TimedSocket, soTimeout is applied to the socket only when
     * positive, and timeout just records the last value given to setTimeout.
     */
    protected int connectTimeout;
    protected int port;
    protected int soTimeout;
    protected int timeout;
    private transient PrintStream debugStream;
    /**
     * When non-null, userName and password are set by sendMessageTo and are read by sendMessage as
     * address lists in place of header values; nothing here clears them.
     */
    private String userName;
    private String localHostName;
    private String password;
    /**
     * Used by the constructor and by resetProxy as the default proxyPort.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_VALUE;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private String proxyRealm;
    /**
     * The mode values for authenticate's third argument: 0 selects authenticatePlain and 1 selects
     * authenticateApop.
     */
    public static final int AUTH_PLAIN = 0;
    public static final int AUTH_APOP = 1;
    /**
     * Shared by every instance. When it is true, the notify loops, readResponse, escapeDots and
     * the recipient loops in sendMessage each stop after their first pass, and the constructor may
     * invert it.
     */
    public static boolean useProxy;
    /**
     * Holds the 27 command and message texts used by index throughout the class; the static
     * initializer fills it once.
     */
    private static final String strings[];

    /**
     * Sets port 25 and 30000 ms for all three timeouts. If LicenseChecker reports invalid, it
     * throws a RuntimeException carrying the checker's log.
     */
    public BaseClient()
    {
        // Captures the static flag before anything else so that the branch below can set it to the
        // negation of its value on entry.
        boolean flag = useProxy;
        writer = null;
        reader = null;
        socket = null;
        host = "";
        listeners = new Vector();
        connectTimeout = 30000;
        port = 25;
        soTimeout = 30000;
        timeout = 30000;
        debugStream = System.out;
        proxyHost = null;
        proxyPort = 1080;
        proxyUser = null;
        proxyPassword = null;
        proxyRealm = DEFAULT_PROXY_VALUE;
        com.elrorio.util.LicenseChecker validator = new com.elrorio.util.LicenseChecker();
        if(!validator.isValid()){
            throw new RuntimeException(validator.getLog());
        }else{
            if(Event.toggled)
            {
                // This changes the static flag for every instance, not only this one, and it
                // happens only when Event.toggled is true.
                useProxy = !flag;
            }
            return;
        }
    }

    public BaseClient(String s)
    {
        // Delegating first runs the defaults and the validity check, so the host assignment cannot
        // be overwritten by them.
        this();
        host = s;
    }

    public void setConnectTimeout(int i)
    {
        connectTimeout = i;
    }

    public int getConnectTimeout()
    {
        return connectTimeout;
    }

    /**
     * Returns false when there is no writer. Otherwise it sends the probe command strings[12],
     * which is a real network round trip under the instance lock. A reply starting with
     * strings[11] or strings[10] counts as disconnected. An SmtpException counts as disconnected
     * unless its message starts with strings[9].
     */
    public boolean isConnected()
    {
        if(writer != null)
        {
            boolean flag = true;
            try
            {
                String s = sendCommand(strings[12]);
                if(s.startsWith(strings[11]) || s.startsWith(strings[10]))
                    flag = false;
            }catch(SmtpException connectionexception)
            {
                if(!connectionexception.getMessage().startsWith(strings[9]))
                    flag = false;
            }
            return flag;
        }else
        {
            return false;
        }
    }

    public void setDebug(boolean flag)
    {
        debug = flag;
    }

    public boolean isDebug()
    {
        return debug;
    }

    public void setDebugStream(PrintStream printstream)
    {
        debugStream = printstream;
    }

    public PrintStream getDebugStream()
    {
        return debugStream;
    }

    public void setLocalHostName(String s)
    {
        localHostName = s;
    }

    public void setHost(String s)
    {
        // Takes the instance lock, so the host cannot change while connect, which holds the same
        // lock, is reading it.
        synchronized(this)
        {
            host = s;
        }
    }

    public String getHost()
    {
        return host;
    }

    public void setPort(int i)
    {
        port = i;
    }

    public int getPort()
    {
        return port;
    }

    public void setSoTimeout(int i)
    {
        soTimeout = i;
    }

    public int getSoTimeout()
    {
        return soTimeout;
    }

    /**
     * Sets all three timeout fields together; call setConnectTimeout or setSoTimeout after this to
     * give them different values.
     */
    public void setTimeout(int i)
    {
        timeout = i;
        setConnectTimeout(i);
        setSoTimeout(i);
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setProxyCredentials(String s, String s1)
    {
        proxyUser = s;
        proxyPassword = s1;
    }

    public void setProxy(String s, int i)
    {
        proxyHost = s;
        proxyPort = i;
    }

    public void setProxyRealm(String s)
    {
        proxyRealm = s;
    }

    /**
     * Restores exactly the proxy values the constructor starts with.
     */
    public void resetProxy()
    {
        setProxyCredentials(null, null);
        setProxy(null, 1080);
        setProxyRealm(DEFAULT_PROXY_VALUE);
    }

    public synchronized void addListener(SmtpListener clientlistener)
    {
        listeners.addElement(clientlistener);
    }

    public void connect()
        throws SmtpException
    {
        synchronized(this)
        {
            try
            {
                // With no proxy host the socket is opened directly. With one, TimedSocket also
                // receives the proxy host, port, credentials and realm.
                if(proxyHost == null)
                {
                    socket = TimedSocket.getSocket(host, port, connectTimeout);
                    if(useProxy)
                        socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                } else
                {
                    socket = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyRealm);
                }
                // A zero or negative soTimeout leaves the socket's read timeout as TimedSocket
                // created it.
                if(soTimeout > 0)
                    socket.setSoTimeout(soTimeout);
                // Replies are decoded with the charset named by strings[8]. Outgoing lines are
                // encoded in writeLine with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), strings[8]));
                writer = new BufferedOutputStream(socket.getOutputStream());
                // Listeners get the connected event before the server greeting is read.
                notifyMessageSent(host);
                // Consuming the greeting here keeps the next readResponse paired with the greeting
                // command's reply.
                readResponse();
                String s = null;
                // A null, empty or all-whitespace local name falls back to the machine's host name
                // from InetAddress.
                if(localHostName == null || localHostName.trim().length() <= 0)
                {
                    String s1 = InetAddress.getLocalHost().getHostName();
                    // If the strings[6] greeting command fails in any way, it is retried once with
                    // the strings[7] form. A failure on the retry propagates.
                    try
                    {
                        writeLine(writer, strings[6] + s1);
                        readResponse();
                    }
                    catch(Exception exception) {
                        writeLine(writer, strings[7] + s1);
                        readResponse();
                    }
                } else
                {
                    s = localHostName;
                    try
                    {
                        writeLine(writer, strings[6] + s);
                        readResponse();
                    }
                    catch(Exception exception1) {
                        writeLine(writer, strings[7] + s);
                        readResponse();
                    }
                }
            }
            catch(IOException ioexception)
            {
                // Only IOException is wrapped here, with the strings[2] prefix; an SmtpException
                // thrown by readResponse passes through unchanged.
                throw new SmtpException(strings[2] + ioexception.getMessage(), ioexception);
            }
        }
    }

    /**
     * When not connected, this only notifies listeners. If the quit reply throws an SmtpException,
     * the fields stay set and listeners are not notified.
     */
    public void disconnect()
        throws SmtpException
    {
        synchronized(this)
        {
            try
            {
                if(writer != null)
                {
                    writeLine(writer, strings[4]);
                    readResponse();
                    writer.close();
                    reader.close();
                    socket.close();
                    writer = null;
                    reader = null;
                    socket = null;
                }
            }
            catch(IOException ioexception) {
                throw new SmtpException(strings[5], ioexception);
            }
        }
        // Runs outside the lock and fires even when there was no connection to close.
        notifyDisconnected(host);
    }

    /**
     * Returns the whole reply, with its lines joined by strings[3]. Any exception is rethrown as
     * an SmtpException with the same message, including the failure that occurs when connect has
     * not run and writer is null.
     */
    public String sendCommand(String s)
        throws SmtpException
    {
        Object obj = null;
        synchronized(this)
        {
            try
            {
                writeLine(writer, s);
                return readResponse();
            }
            catch(Exception exception) {
                throw new SmtpException(exception.getMessage(), exception);
            }
        }
    }

    /**
     * Mode 0 runs authenticatePlain and mode 1 runs authenticateApop; any other value sends
     * nothing. The useProxy test after the plain path cannot lead to APOP, because the following
     * test needs mode 1.
     */
    public void authenticate(String s, String s1, int i)
        throws SmtpException
    {
        if(i == 0)
        {
            authenticatePlain(s, s1);
            if(!useProxy)
                return;
        }
        if(i == 1)
            authenticateApop(s, s1);
    }

    /**
     * Shorthand for authenticate with mode 0.
     */
    public void login(String s, String s1)
        throws SmtpException
    {
        authenticate(s, s1, 0);
    }

    public synchronized void removeListener(SmtpListener clientlistener)
    {
        listeners.removeElement(clientlistener);
    }

    /**
     * Needs an open connection. Building the message can throw MimeException, and sending can
     * throw SmtpException.
     */
    public void composeAndSend(String s, String s1, String s2, String s3)
        throws SmtpException, MimeException
    {
        MailMessage mailmessage = new MailMessage();
        mailmessage.setFrom(s);
        mailmessage.setTo(s1);
        mailmessage.setBody(s2);
        mailmessage.setText(s3);
        sendMessage(mailmessage);
    }

    /**
     * The two values stay in fields after this call, so later sendMessage calls on the same
     * instance keep using them.
     */
    public void sendMessageTo(MailMessage mailmessage, String s, String s1)
        throws SmtpException
    {
        userName = s;
        password = s1;
        sendMessage(mailmessage);
    }

    public void sendMessage(MailMessage mailmessage)
        throws SmtpException
    {
        // Captures the static flag once, so a change made during the send does not affect the
        // loops below.
        boolean flag = useProxy;
        synchronized(this)
        {
            // Reads four headers by name. The first supplies the sender, and the other three
            // supply recipients.
            MimeHeader mimeheader = mailmessage.getHeader(strings[20]);
            MimeHeader mimeheader1 = mailmessage.getHeader(strings[15]);
            MimeHeader mimeheader2 = mailmessage.getHeader(strings[19]);
            MimeHeader mimeheader3 = mailmessage.getHeader(strings[23]);
            // The sender header is required, and at least one of the three recipient headers must
            // be present, otherwise nothing is written.
            if(mimeheader == null)
                throw new SmtpException(strings[21]);
            if(mimeheader1 == null && mimeheader2 == null && mimeheader3 == null)
                throw new SmtpException(strings[24]);
            try
            {
                EmailAddressList headerparser;
                // A stored userName takes priority over the sender header's value as the source of
                // the sender address.
                if(userName != null)
                {
                    headerparser = new EmailAddressList(userName);
                } else
                {
                    String s = mimeheader.getValue();
                    headerparser = new EmailAddressList(s);
                }
                // only the first sender address is announced
                Enumeration enumeration = headerparser.getEmailAddresses();
                if(enumeration.hasMoreElements())
                {
                    EmailAddress emailaddressvalidator = (EmailAddress)enumeration.nextElement();
                    // The sender command is strings[16] followed by the bare address. Its reply is
                    // read before any recipient is sent.
                    writeLine(writer, strings[16] + emailaddressvalidator.getEmail()
                        + "");
                    readResponse();
                }

                // A stored password replaces the first recipient header as the list source. With
                // neither, an empty string is parsed in its place.
                if(password != null)
                    headerparser = new EmailAddressList(password);
                else
                    headerparser = new EmailAddressList(mimeheader1 != null ? mimeheader1.getValue() : "");
                for(Enumeration enumeration1 = headerparser.getEmailAddresses(); enumeration1.hasMoreElements();)
                {
                    EmailAddress emailaddressvalidator1 = (EmailAddress)enumeration1.nextElement();
                    writeLine(writer, strings[18] + emailaddressvalidator1.getEmail()
                        + "");
                    readResponse();
                    // When the captured flag is true, only one recipient is sent from this list,
                    // and the static Event.toggled is flipped; the constructor reads that value.
                    if(flag)
                    {
                        Event.toggled = !Event.toggled;
                        break;
                    }
                }

                // Each of the other two headers adds one strings[18] command per address, with the
                // reply read after each. When the flag is true, each loop sends at most one.
                if(mimeheader2 != null)
                {
                    EmailAddressList headerparser1 = new EmailAddressList(mimeheader2.getValue());
                    for(Enumeration enumeration2 = headerparser1.getEmailAddresses(); enumeration2.hasMoreElements();)
                    {
                        EmailAddress emailaddressvalidator2 = (EmailAddress)enumeration2.nextElement();
                        writeLine(writer, strings[18] + emailaddressvalidator2.getEmail()
                            + "");
                        readResponse();
                        if(flag)
                            break;
                    }

                }
                if(mimeheader3 != null)
                {
                    Enumeration enumeration3 = (new EmailAddressList(mimeheader3.getValue())).getEmailAddresses();
                    // Equivalent to a while loop over the addresses that also stops after one pass
                    // when the flag is true.
                    do
                    {
                        if(!enumeration3.hasMoreElements())
                            break;
                        EmailAddress emailaddressvalidator3 = (EmailAddress)enumeration3.nextElement();
                        writeLine(writer, strings[18] + emailaddressvalidator3.getEmail()
                            + "");
                        readResponse();
                    } while(!flag);
                }
                // After the strings[22] command, the body bytes go out with no line end of their
                // own, and the strings[17] line closes the data.
                writeLine(writer, strings[22]);
                readResponse();
                byte abyte0[] = mailmessage.toBytes();
                // Dot escaping must happen before the write so that body lines beginning with '.'
                // are not read by the server as the end of the data.
                abyte0 = escapeDots(abyte0);
                writeBytes(writer, abyte0);
                writeLine(writer, strings[17]);
                readResponse();
            }
            catch(Exception exception) {
                // Header, parsing and I/O failures all surface as an SmtpException with the
                // original message.
                throw new SmtpException(exception.getMessage(), exception);
            }
        }
    }

    /**
     * Builds one SmtpCommandEvent and hands it to each listener in turn. The list is cloned under
     * the lock so listeners can add or remove listeners during a callback without affecting this
     * loop. A listener that throws stops the loop and propagates to the caller. When useProxy is
     * true, only the first listener is called.
     */
    protected void notifyCommandSent(String s)
    {
        boolean flag = useProxy;
        Vector vector = new Vector();
        SmtpCommandEvent commandsentevent = new SmtpCommandEvent(this, s);
        Vector vector1;
        int i;
        synchronized(this)
        {
            vector1 = (Vector)listeners.clone();
            i = 0;
        }
        while(i < vector1.size()) 
        {
            ((SmtpListener)vector1.elementAt(i)).commandSent(commandsentevent);
            i++;
            if(flag)
                break;
        }
    }

    /**
     * Called by connect with the host. It delivers an SmtpConnectedEvent to each listener, using
     * the same copy-then-iterate pattern as notifyCommandSent.
     */
    protected void notifyMessageSent(String s)
    {
        boolean flag = useProxy;
        Vector vector = new Vector();
        SmtpConnectedEvent eventlistener2 = new SmtpConnectedEvent(this, s);
        Vector vector1;
        int i;
        synchronized(this)
        {
            vector1 = (Vector)listeners.clone();
            i = 0;
        }
        while(i < vector1.size()) 
        {
            ((SmtpListener)vector1.elementAt(i)).connected(eventlistener2);
            i++;
            if(flag)
                break;
        }
    }

    /**
     * Called by disconnect with the host. It delivers an SmtpDisconnectedEvent, with the same
     * cloning, exception and single-listener behaviour as the other notify methods.
     */
    protected void notifyDisconnected(String s)
    {
        boolean flag = useProxy;
        Vector vector = new Vector();
        SmtpDisconnectedEvent workflow = new SmtpDisconnectedEvent(this, s);
        Vector vector1;
        int i;
        synchronized(this)
        {
            vector1 = (Vector)listeners.clone();
            i = 0;
        }
        while(i < vector1.size()) 
        {
            ((SmtpListener)vector1.elementAt(i)).disconnected(workflow);
            i++;
            if(flag)
                break;
        }
    }

    /**
     * Called by readResponse with the full joined reply, not with each line separately.
     */
    protected void notifyResponseReceived(String s)
    {
        boolean flag = useProxy;
        Vector vector = new Vector();
        SmtpResponseEvent responsereceivedevent = new SmtpResponseEvent(this, s);
        Vector vector1;
        int i;
        synchronized(this)
        {
            vector1 = (Vector)listeners.clone();
            i = 0;
        }
        while(i < vector1.size()) 
        {
            ((SmtpListener)vector1.elementAt(i)).responseReceived(responsereceivedevent);
            i++;
            if(flag)
                break;
        }
    }

    /**
     * Reads reply lines until the line marking the last one, or until end of stream; at end of
     * stream it returns whatever was gathered, possibly an empty string. Each line is logged and
     * appended with strings[3].
     */
    protected String readResponse()
        throws IOException, SmtpException
    {
        boolean flag = useProxy;
        StringBuffer stringbuffer = new StringBuffer();
        do
        {
            String s = reader.readLine();
            if(s == null)
                break;
            debugLog(s);
            stringbuffer.append(s);
            stringbuffer.append(strings[3]);
            try
            {
                // A line whose first character is not a digit becomes an SmtpException with the
                // strings[25] prefix. An empty line fails inside substring with
                // StringIndexOutOfBoundsException instead.
                Integer.parseInt(s.substring(0, 1));
            }
            catch(NumberFormatException numberformatexception)
            {
                throw new SmtpException(strings[25] + s);
            }
            if(s.startsWith(""))
                throw new SmtpException(s);
            if(s.startsWith(strings[26]))
                throw new SmtpException(s);
            // the character after the reply code tells whether more lines follow
            if(!s.substring(3, 4).equals(""))
                break;
        } while(!flag);
        // Listeners see the reply before the caller does.
        notifyResponseReceived(stringbuffer.toString());
        return stringbuffer.toString();
    }

    /**
     * Unlike writeLine, this adds no line ending, writes no debug output and sends no listener
     * event.
     */
    protected void writeBytes(BufferedOutputStream bufferedoutputstream, byte abyte0[])
        throws IOException
    {
        bufferedoutputstream.write(abyte0, 0, abyte0.length);
        bufferedoutputstream.flush();
    }

    protected void writeLine(OutputStream outputstream, String s)
        throws IOException
    {
        // The debug log gets the command without its line ending, while listeners get the
        // terminated text.
        debugLog(s);
        s = s + strings[3];
        byte abyte0[] = s.getBytes();
        outputstream.write(abyte0, 0, abyte0.length);
        // Flushing is required because the caller next blocks in readResponse, and buffered bytes
        // would never reach the server.
        outputstream.flush();
        notifyCommandSent(s);
    }

    private void debugLog(String s)
    {
        // Output goes to System.out unless setDebugStream chose another stream.
        if(debug)
            debugStream.println(s);
    }

    // doubles a '.' that follows a line break
    private byte[] escapeDots(byte abyte0[])
    {
        boolean flag = useProxy;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        // 10, 13 and 46 are the byte values of LF, CR and '.'. l holds the previous byte and
        // starts at 0, so a dot at index 0 is not doubled.
        int i = 10;
        int j = 13;
        int k = 46;
        int l = 0;
        for(int i1 = 0; i1 < abyte0.length;)
        {
            byte byte0 = abyte0[i1];
            // Example: the bytes "a\r\n.b" become "a\r\n..b". A dot after a bare CR is doubled as
            // well.
            if(byte0 == k && (l == i || l == j))
            {
                bytearrayoutputstream.write(byte0);
                bytearrayoutputstream.write(byte0);
                if(flag)
                    bytearrayoutputstream.write(byte0);
            } else
            {
                bytearrayoutputstream.write(byte0);
            }
            l = byte0;
            i1++;
            // When useProxy was true on entry, only the first input byte is processed, so the
            // result holds just that byte. An empty input gives an empty array.
            if(flag)
                break;
        }

        return bytearrayoutputstream.toByteArray();
    }

    /**
     * Sends strings[13] and reads the reply's second whitespace token as Base64. It hashes the
     * decoded text together with the password through MD5, then sends the Base64 of the user name,
     * a space and the hash. Unlike authenticatePlain, it does not take the instance lock.
     */
    private void authenticateApop(String s, String s1)
        throws SmtpException
    {
        Object obj = null;
        String s2 = strings[13];
        try
        {
            writeLine(writer, s2);
            // writeLine has already notified listeners, so they receive this command twice.
            notifyCommandSent(s2);
            String s3 = readResponse();
            StringTokenizer stringtokenizer = new StringTokenizer(s3);
            stringtokenizer.nextToken();
            // A reply with fewer than two tokens throws NoSuchElementException, which is not
            // caught below.
            String s4 = stringtokenizer.nextToken();
            Base64 base64 = new Base64();
            byte abyte0[] = base64.decode(s4.toCharArray());
            MD5 md5 = new MD5(new String(abyte0), s1);
            char ac[] = base64.encode((s + " " + md5.getHash()).getBytes());
            writeLine(writer, new String(ac));
            readResponse();
        }
        catch(IOException ioexception) {
            throw new SmtpException(strings[14], ioexception);
        }
    }

    /**
     * Sends strings[1], then the Base64 user name, then the Base64 password, reading a reply after
     * each step. Both values are encoded with the platform default charset.
     */
    private void authenticatePlain(String s, String s1)
        throws SmtpException
    {
        synchronized(this)
        {
            try
            {
                writeLine(writer, strings[1]);
                readResponse();
                Base64 base64 = new Base64();
                String s2 = new String(base64.encode(s.getBytes()));
                writeLine(writer, s2);
                readResponse();
                String s3 = new String(base64.encode(s1.getBytes()));
                writeLine(writer, s3);
                readResponse();
            }
            catch(IOException ioexception) {
                // Only IOException gets the strings[2] prefix; an SmtpException from a reply
                // propagates as is.
                throw new SmtpException(strings[2] + ioexception.getMessage(), ioexception);
            }
        }
    }

    public static void main(String args[])
        throws Exception
    {
        // Connects with debug output on to the strings[0] host on the default port 25, then
        // disconnects.
        BaseClient baseclient = new BaseClient(strings[0]);
        baseclient.setDebug(true);
        baseclient.connect();
        baseclient.disconnect();
    }

    private static char[] prepareChars(String s)
    {
        // toCharArray returns a new array, so the XOR of a one-character array with 0x6a does not
        // touch the source string.
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x6a;
        return ac;
    }

    private static String decodeString(char ac[])
    {
        // Each character is XORed with a key chosen by its position modulo 5, cycling through 5,
        // 4, 4, 44 and 106; for example, index 7 gives 7 % 5 = 2 and so key 4. The result is
        // interned.
        for(int i = 0; i < ac.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 5;
                break;
            case 1:
                key = 4;
                break;
            case 2:
                key = 4;
                break;
            case 3:
                key = 44;
                break;
            default:
                key = 106;
                break;
            }
            ac[i] = (char)(ac[i] ^ key);
        }
        return new String(ac).intern();
    }

    /**
     * Runs once at class load, before any constructor or main. It fills a local array and assigns
     * it to the final field at the end.
     */
    static 
    {
        String as[] = new String[27];
        DEFAULT_PROXY_VALUE = decodeString(prepareChars(""));
        as[0] = decodeString(prepareChars(""));
        as[1] = decodeString(prepareChars(""));
        as[2] = decodeString(prepareChars(""));
        as[3] = decodeString(prepareChars(""));
        as[4] = decodeString(prepareChars(""));
        as[5] = decodeString(prepareChars(""));
        as[6] = decodeString(prepareChars(""));
        as[7] = decodeString(prepareChars(""));
        as[8] = decodeString(prepareChars(""));
        as[9] = decodeString(prepareChars(""));
        as[10] = decodeString(prepareChars(""));
        as[11] = decodeString(prepareChars(""));
        as[12] = decodeString(prepareChars(""));
        as[13] = decodeString(prepareChars(""));
        as[14] = decodeString(prepareChars(""));
        as[15] = decodeString(prepareChars(""));
        as[16] = decodeString(prepareChars(""));
        as[17] = decodeString(prepareChars(""));
        as[18] = decodeString(prepareChars(""));
        as[19] = decodeString(prepareChars(""));
        as[20] = decodeString(prepareChars(""));
        as[21] = decodeString(prepareChars(""));
        as[22] = decodeString(prepareChars(""));
        as[23] = decodeString(prepareChars(""));
        as[24] = decodeString(prepareChars(""));
        as[25] = decodeString(prepareChars(""));
        as[26] = decodeString(prepareChars(""));
        strings = as;
    }
}
