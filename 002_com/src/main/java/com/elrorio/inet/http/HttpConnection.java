package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LibraryCheck;
import com.elrorio.util.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 Provides non-persistent HTTP protocol connections used to execute
 HTTP requests and return results, where the connection is discarded
 after each request.<br>
 <br>
 This class does not follow redirects.<br>
 <br>
 Buffer sizes limit the amount of data transferred as each packet is sent.
 These buffer sizes limit overhead from slow connections by allowing some
 data to transfer between timeouts.

 @see HttpSession
 */
public class HttpConnection implements Serializable {

    /**
     Default proxy port used for the proxy connection.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;

    /**
     Default proxy scheme used for the proxy connection.
     */
    private static final String DEFAULT_PROXY_SCHEME = xorDecode(toCharBuffer(""));

    /**
     Stream to write the request.
     */
    protected transient OutputStream output;

    /**
     Stream to read the reply.
     */
    protected transient InputStream input;

    /**
     Socket used for this connection.
     */
    protected transient Socket socket;

    /**
     Current request being executed.
     */
    protected HttpRequest currentRequest;

    /**
     Time to wait on a reply before timing out.
     */
    protected int timeout;

    /**
     True to log traffic to the log stream, false otherwise.
     */
    protected boolean logging;

    /**
     Size of the packets written to the socket output stream.
     */
    private int bufferSize = 1024;

    /**
     Size of the packets read from the socket input stream.
     */
    private int readBufferSize = 1024;

    /**
     Stream to log text messages to if debug logging is enabled.
     */
    private transient PrintStream log = System.out;

    /**
     List of <code>HttpListener</code> event listeners.
     */
    protected transient Vector listeners = new Vector();

    /**
     Proxy host for the connection.
     */
    private String proxyHost = null;

    /**
     Port to use for the proxy connection. This value is only
     used if the proxyHost property is set.
     */
    private int proxyPort = DEFAULT_PROXY_PORT;

    /**
     User name used for the proxy connections.
     */
    private String proxyUser = null;

    /**
     Password used for the proxy connections.
     */
    private String proxyPassword = null;
    private String proxyScheme = DEFAULT_PROXY_SCHEME;

    private static final String[] messages = new String[]{
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
            xorDecode(toCharBuffer("")),
    };

    /**
     Provides default settings.
     */
    public HttpConnection() {
        LibraryCheck checkLib = new LibraryCheck();
        if (!checkLib.isValid()) {
            throw new RuntimeException(checkLib.getMessage());
        }
    }

    /**
     Sets the proxy user name and password for proxy authentication.

     @param proxyUser Name of the user for proxy authentication.
     @param proxyPassword Password for proxy authentication.
     */
    public void setProxyAuth(String proxyUser, String proxyPassword) {
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    /**
     Sets the proxy host and port number used for this connection.
     If the host is <code>null</code>, no proxy is used.

     @param proxyHost Proxy host name or address, or null to clear the proxy.
     @param proxyPort Port number to send proxy requests to.
     */
    public void setProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     Sets the proxy scheme used with this connection. This value
     is ignored when no proxy host is assigned.

     @param proxyScheme Proxy scheme to use for proxy connections.
     */
    public void setProxyScheme(String proxyScheme) {
        this.proxyScheme = proxyScheme;
    }

    /**
     Clears all proxy settings.
     */
    public void reset() {
        setProxyAuth(null, null);
        setProxy(null, DEFAULT_PROXY_PORT);
        setProxyScheme(DEFAULT_PROXY_SCHEME);
    }

    /**
     Connects to the host specified in the current
     HttpRequest's URL, or to the proxy of that request.

     @throws IOException Generic error.
     */
    protected void connect() throws IOException {
        synchronized (this) {
            // Parse the URL to get out the host and port.
            URLParser parser = new URLParser(this.currentRequest.getURL());
            String host = parser.getHost();
            int port = parser.getPort();
            if (port == -1) port = 80;

            // If this connection is for a proxied request then the
            // host and port used for this connection is from the
            // HttpRequest -- the proxy.
            if (this.currentRequest.getProxy() != null) {
                if (this.proxyHost == null)
                    this.socket = TimedSocket.getSocket(this.currentRequest.getProxy(),
                            this.currentRequest.getProxyPort(), this.timeout);
                else this.socket = TimedSocket.getSocket(this.currentRequest.getProxy(),
                        this.currentRequest.getProxyPort(), this.timeout, proxyHost, proxyPort,
                        proxyUser, proxyPassword, proxyScheme);
                if (this.timeout > 0) this.socket.setSoTimeout(this.timeout);
                this.output = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
            }
            // If there is no proxy for this connection then the information
            // is obtained from the above parsed URL results.
            else {
                if (this.proxyHost == null) {
                    this.socket = TimedSocket.getSocket(host, port, this.timeout);
                } else {
                    this.socket = TimedSocket.getSocket(host, port, this.timeout, proxyHost, proxyPort,
                            proxyUser, proxyPassword, proxyScheme);
                }
                if (this.timeout > 0) this.socket.setSoTimeout(this.timeout);
                this.output = this.socket.getOutputStream();
                this.input = this.socket.getInputStream();
            }
            fireStatusEvent(this.currentRequest.getURL());
        }
    }

    /**
     Disconnects from the HTTP host.
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                this.socket.close();
            } catch (Exception ex) {
                this.socket = null;
            } finally {
                fireDisconnectEvent(this.currentRequest.getURL());
            }
        }
    }

    /**
     Adds an <code>HttpListener</code> to receive event notifications.

     @param listener <code>HttpListener</code> to receive notifications.
     */
    public synchronized void addListener(HttpListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     Removes the <code>HttpListener</code> from this connection.

     @param listener <code>HttpListener</code> to remove.
     */
    public synchronized void removeListener(HttpListener listener) {
        this.listeners.removeElement(listener);
    }

    /**
     Fires a <code>StatusEvent2</code> to any listeners.

     @param url URL of the current request.
     */
    protected void fireStatusEvent(String url) {
        Vector v = new Vector();
        StatusEvent2 event = new StatusEvent2(this, url);
        synchronized (this) {
            v = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            HttpListener listener = (HttpListener) v.elementAt(i);
            listener.onStatus(event);
        }
    }

    /**
     Fires a <code>ProgressEvent</code> to any listeners.

     @param url URL of the current request.
     @param progress Current number of bytes transferred.
     @param mode Mode of transfer: 0 while reading the reply,
     1 while writing the request.
     */
    protected void fireProgressEvent(String url, long progress, int mode) {
        Vector v = new Vector();
        ProgressEvent event = new ProgressEvent(this, url, progress, mode);
        synchronized (this) {
            v = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            HttpListener listener = (HttpListener) v.elementAt(i);
            listener.onProgress(event);
        }
    }

    /**
     Fires a <code>DisconnectEvent</code> to any listeners.

     @param url URL of the current request.
     */
    protected void fireDisconnectEvent(String url) {
        Vector v = new Vector();
        DisconnectEvent event = new DisconnectEvent(this, url);
        synchronized (this) {
            v = (Vector) this.listeners.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            HttpListener listener = (HttpListener) v.elementAt(i);
            listener.onDisconnect(event);
        }
    }

    /**
     Sends a request, writing the body in pieces of at most
     <code>bufferSize</code> bytes and firing a progress event
     after each piece, and returns the response.<br>
     <br>
     The connection is closed upon return.

     @param request <code>HttpRequest</code> Request details.
     @return <code>MimePart</code> Reply containing message body of
     response.
     @throws HttpException Generic HTTP exception.
     */
    protected MimePart sendChunked(HttpRequest request) throws HttpException {
        try {
            MimePart reply;
            connect();

            // send request
            String requestLine = request.buildRequestLine();
            requestLine += messages[1];
            this.output.write(requestLine.getBytes());

            byte[] data = request.getBody();

            for (int i = 0; i < data.length; ) {
                if ((data.length - i) >= this.bufferSize) {
                    this.output.write(data, i, this.bufferSize);
                    i += this.bufferSize;
                    fireProgressEvent(request.getURL(), i, 1);
                } else {
                    this.output.write(data, i, (data.length - i));
                    i += (data.length - i);
                    fireProgressEvent(request.getURL(), i, 1);
                }
            }

            this.output.flush();

            // handle reply
            ByteArrayOutputStream replyStream = new ByteArrayOutputStream();
            LineReader lr = new LineReader(this.input);
            String statusLine = lr.readLine();
            logLine(messages[3]);
            logLine(statusLine);
            byte[] chunk = new byte[readBufferSize];
            int byteSize = 0;
            long totalRead = 0;
            while ((byteSize = this.input.read(chunk)) != -1) {
                replyStream.write(chunk, 0, byteSize);
                totalRead += byteSize;
                fireProgressEvent(request.getURL(), totalRead, 0);
            }
            byte[] content = replyStream.toByteArray();
            logLine(messages[2]);
            logLine(new String(content));
            reply = new MimePart(content);
            logLine(messages[5]);
            reply.setStatus(parseStatusCode(statusLine));
            logLine(messages[0]);
            reply.setReason(parseVersion(statusLine));
            logLine(messages[4]);
            return reply;
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage(), ex);
        } finally {
            disconnect();
        }
    }

    /**
     Sends a request and returns a response. This method does not
     follow redirects.<br>
     <br>
     The connection is closed upon return.

     @param request <code>HttpRequest</code> Request details.
     @return <code>MimePart</code> Reply containing message body of
     response.
     @throws HttpException Generic HTTP exception.
     */
    protected MimePart sendRequest(HttpRequest request) throws HttpException {
        try {
            MimePart reply;
            connect();

            // send request
            String requestLine = request.buildRequestLine();
            logLine(requestLine);

            this.output.write(requestLine.getBytes());
            this.output.write(messages[1].getBytes());

            byte[] data = request.getBody();
            this.output.write(data);

            this.output.flush();

            // handle reply
            ByteArrayOutputStream replyStream = new ByteArrayOutputStream();

            LineReader lr = new LineReader(this.input);
            String statusLine = lr.readLine();

            byte[] chunk = new byte[readBufferSize];
            int byteSize = 0;
            long totalRead = 0;
            while ((byteSize = this.input.read(chunk)) != -1) {
                replyStream.write(chunk, 0, byteSize);
                totalRead += byteSize;
                fireProgressEvent(request.getURL(), totalRead, 0);
            }

            reply = new MimePart(replyStream.toByteArray());
            reply.setStatus(parseStatusCode(statusLine));
            reply.setReason(parseVersion(statusLine));
            return reply;
        } catch (Exception ex) {
            throw new HttpException(ex.getMessage(), ex);
        } finally {
            disconnect();
        }
    }

    /**
     Parses the status code from the HTTP status line.

     @return The status code, or -1 if the status line is null.
     */
    private static int parseStatusCode(String statusline) {
        int status = -1;

        if (statusline != null) {
            StringTokenizer st = new StringTokenizer(statusline, " ");
            st.nextToken();
            status = Integer.parseInt(st.nextToken());
        }
        return status;
    }

    /**
     Parses the part of the first token of the status line that
     follows the delimiter. If that part is missing, the whole
     first token is returned.

     @return The parsed value, or null if the status line is null
     or has no token.
     */
    private static String parseVersion(String statusline) {
        String version = null;
        try {
            if (statusline != null) {
                StringTokenizer st = new StringTokenizer(statusline, " ");
                version = st.nextToken();
                st = new StringTokenizer(version, "");
                st.nextToken();
                version = st.nextToken();
            }
        } catch (Exception ex) {
            // keep the value parsed so far
        }
        return version;
    }

    /**
     Executes a request over this connection. This method does not
     follow redirects.<br>
     <br>
     The connection is closed upon return.

     @return Reply containing message body of response.
     @throws HttpException Generic HTTP exception.
     */
    public MimePart execute(HttpRequest request) throws HttpException {
        synchronized (this) {
            // retrieve the request and call the appropriate method
            this.currentRequest = request;
            if (request.getMethod().equals(messages[7])) return sendRequest(request);
            else if (request.getMethod().equals(messages[6]))
                return sendChunked(request);
            else return sendRequest(request);
        }
    }

    /**
     Executes a request over this connection and writes the response
     content to a file. This method does not follow redirects.

     @param request <code>HttpRequest</code> to send.
     @param file <code>File</code> File to store the response in.
     @return Reply containing message body of response.
     @throws HttpException Generic HTTP exception.
     */
    public MimePart executeToFile(HttpRequest request, File file) throws HttpException {
        synchronized (this) {
            MimePart reply;
            FileOutputStream fileOut = null;
            try {
                reply = execute(request);
                fileOut = new FileOutputStream(file);
                fileOut.write(reply.getContent());
                fileOut.close();
                return reply;
            } catch (Exception ex) {
                throw new HttpException(ex.getMessage(), ex);
            }
        }
    }

    /**
     Writes a string to the log stream and adds a platform specific
     line separator, if logging is enabled.

     @param lineText String to write to log.
     */
    private void logLine(String lineText) {
        if (this.logging) log.println(lineText);
    }

    public PrintStream getLog() {
        return this.log;
    }

    /**
     Sets the <code>PrintStream</code> where log text messages
     are sent.

     @param log Stream to send log text messages to.
     */
    public void setLog(PrintStream log) {
        this.log = log;
    }

    /**
     Disables or enables log output for text messages.

     @param logging <code>true</code> to enable logging;
     false, otherwise.
     */
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     Returns <code>true</code> if logging is enabled, or
     <code>false</code> otherwise.

     @return <code>true</code> if logging is enabled, or
     <code>false</code> otherwise.
     */
    public boolean isLogging() {
        return this.logging;
    }

    /**
     Sets the timeout value to use for reading data. This value
     should be set to the maximum time expected between packets
     of data.<br>
     <br>
     A value of zero causes the read methods to block until data is
     available from the input stream.

     @param timeout Timeout value used when reading data.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     Returns the timeout value to use for reading data.
     This returned value represents the maximum time expected
     between packets of data. A value of zero indicates that
     read methods block until data is available from the input
     stream.

     @return The timeout value to use when reading data.
     */
    public int getTimeout() {
        return this.timeout;
    }

    /**
     Used to get the buffer size set for this connection. This value
     limits the number of bytes written to the output stream at once.
     Buffer sizes limit overhead from slow connections by allowing
     some data to transfer between timeouts.

     @return The size of the buffer for writing data.
     */
    public int getBufferSize() {
        return this.bufferSize;
    }

    /**
     Used to set the buffer size for this connection. This value
     limits the amount of data sent at once and helps limit
     overhead from slow connections by allowing some data to
     transfer between timeouts.

     @param bufferSize The size of the buffer used for writing data.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     Used to get the buffer size set for this connection. This value
     limits the number of bytes read at once. Buffer sizes limit overhead
     from slow connections by allowing some data to transfer between
     timeouts.

     @return The size of the buffer for reading data.
     */
    public int getReadBufferSize() {
        return this.readBufferSize;
    }

    /**
     Used to set the buffer size for this connection. This value
     limits the amount of data read at once and helps limit
     overhead from slow connections by allowing some data to
     transfer between timeouts.

     @param readBufferSize The buffer size for reading data.
     */
    public void setReadBufferSize(int readBufferSize) {
        this.readBufferSize = readBufferSize;
    }

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] = (char) (buf[0] ^ 89);
        return buf;
    }

    private static String xorDecode(char[] buf) {
        for (int i = 0, len = buf.length; i < len; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 99;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 89;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }
}
