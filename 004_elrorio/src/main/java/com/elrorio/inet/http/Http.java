/*
 * Sends one HTTP request per call over a fresh socket and gathers the whole reply into an
 * HttpResponse. A public getResponse method stores the request in a field and picks a GET, POST,
 * HEAD or streamed-upload routine. Each routine calls connect, writes the request line and body,
 * reads the status line, then reads bytes until the server closes the stream. It always
 * disconnects in a finally block. Listeners get connected, progress and disconnected events, and
 * fixed texts come from a table built once when the class loads.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>This class provides a common way to establish HTTP connections
 * to HTTP servers. To use it you generate a request object and pass it
 * to this class for processing.
 */
public class Http
        implements Serializable {

    /**
     * Used twice by connect: as the connect timeout passed to TimedSocket, and as the socket read
     * timeout when it is above zero.
     */
    protected int timeout;

    /**
     * Transient, so a deserialized instance holds null here. It is guarded by the instance lock
     * and copied under that lock before each event is fired.
     */
    protected transient Vector httpListeners = new Vector();

    /**
     * Set by getResponse before dispatching; connect reads its URL and proxy, and disconnect reads
     * its URL for the event.
     */
    protected HttpRequest request;

    /**
     * Replaced on every connect, so one instance handles a single exchange at a time; the public
     * entry points hold the instance lock for this.
     */
    protected transient Socket socket;

    protected transient InputStream inputStream;

    /**
     * Stream of the current socket, used by the do* routines to write the request; the input
     * stream below feeds the response reader.
     */
    protected transient OutputStream outputStream;

    protected boolean debug;

    /**
     * Transient, so after deserialization it is null until setDebugStream is called.
     */
    private transient PrintStream debugStream = System.out;

    /**
     * Chunk size for request bodies and for reading upload files. A 2500-byte POST body with 1024
     * is written as 1024, 1024 and 452 bytes, with progress 1024, 2048 and 2500.
     */
    private int writeBlockSize = 1024;

    /**
     * Size of the buffer each response read fills. The whole reply still ends up in memory,
     * whatever this is set to.
     */
    private int readBlockSize = 1024;

    /**
     * Port restored by clearProxySettings and used when no proxy port has been given.
     */
    private static final int defaultProxyPort = 1080;

    private static final String defaultProxyType;

    /**
     * While proxyHost is null, connect opens sockets without the configured proxy; user, password
     * and type are passed to TimedSocket only when a host is set.
     */
    private String proxyHost = null, proxyUser = null, proxyPassword = null;

    private int proxyPort = defaultProxyPort;

    private String proxyType = defaultProxyType;

    /**
     * Fixed texts looked up by index. 0 ends the request line, 1 to 3 are compared with the
     * request method, 4 to 8 are debug labels, 9 marks the file data and 10 is the missing-file
     * error.
     */
    private static final String[] lookupStrings;

    static {
        // Runs once at class load, so every instance shares the same table and default proxy type.
        defaultProxyType = decode("");

        String[] tmpLookupStrings = new String[11];

        tmpLookupStrings[0] = decode("");

        tmpLookupStrings[1] = decode("");

        tmpLookupStrings[2] = decode("");

        tmpLookupStrings[3] = decode("");

        tmpLookupStrings[4] = decode("");

        tmpLookupStrings[5] = decode("");

        tmpLookupStrings[6] = decode("");

        tmpLookupStrings[7] = decode("");

        tmpLookupStrings[8] = decode("");

        tmpLookupStrings[9] = decode("");

        tmpLookupStrings[10] = decode("");

        // Published only after all eleven entries are filled, so the final field never refers to a
        // partly built array.
        lookupStrings = tmpLookupStrings;
    }

    // XORs each character with the repeating key 20, 91, 72, 124, 95
    private static String decode(String encoded) {
        // Works on a copy of the characters. The key index is i % 5, so the sixth character reuses
        // the first key, and applying the routine twice returns the input because XOR undoes
        // itself.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 72;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * A failing Validator stops construction with its message, so no instance exists unless the
     * check passes.
     */
    public Http() {
        // construction is refused when the validity check fails
        Validator validator = new Validator();
        if(!validator.isValid())
            throw new RuntimeException(validator.getMessage());
    }

    /**
     * Chooses among four routes: straight to the server, to the server through the configured
     * proxy, to the request's own proxy, or to the request's proxy through the configured proxy.
     */
    protected void connect()
            throws IOException {
        synchronized (this) {
            URLParser parser = new URLParser(request.getURL());
            String serverName = parser.getHost();
            int port = parser.getPort();
            // URLParser gives -1 when the URL names no port, so a URL without a port is sent to
            // port 80.
            if (port == -1)
                port = 80;
            String proxyName = request.getProxyHost();
            if (proxyName == null) {
                if (proxyHost == null)
                    socket = TimedSocket.getSocket(serverName, port, timeout);
                else
                    socket = TimedSocket.getSocket(serverName, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            } else {
                // the request's proxy is reached directly or through the configured proxy
                if (proxyHost == null)
                    socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
                else
                    socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            }
            // The value goes to setSoTimeout, which counts milliseconds; zero or less leaves reads
            // blocking with no limit.
            if (timeout > 0)
                socket.setSoTimeout(timeout);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            // Fired while the instance lock is still held, so listener code runs inside that lock.
            fireHttpConnected(request.getURL());
        }
    }

    /**
     * The disconnected event fires in the finally block, even when close throws. On failure the
     * field is cleared; after a successful close it still refers to the closed socket.
     */
    protected void disconnect() {
        synchronized (this) {
            try {
                socket.close();
            }
            catch (Exception hce) {
                socket = null;
            } finally {
                fireHttpDisconnected(request.getURL());
            }
        }
    }

    /**
     * Synchronized like the copy in the fire methods, so a change made during dispatch only
     * affects later events.
     */
    public synchronized void addHttpListener(HttpListener listener) {
        httpListeners.addElement(listener);
    }

    public synchronized void removeHttpListener(HttpListener listener) {
        httpListeners.removeElement(listener);
    }

    /**
     * Listeners are copied under the lock and called from the copy, so a listener may add or
     * remove listeners from its callback without disturbing this loop.
     */
    protected void fireHttpConnected(String url) {
        Vector listeners = new Vector();
        HttpConnectedEvent event = new HttpConnectedEvent(this, url);
        synchronized (this) {
            listeners = (Vector) httpListeners.clone();
        }
        int i = 0;
        while (i < listeners.size()) {
            ((HttpListener) listeners.elementAt(i)).connected(event);
            i++;
        }
    }

    /**
     * Callers pass 1 for bytes sent and 0 for bytes received. The byte count is a running total in
     * most calls, not the size of the last chunk.
     */
    protected void fireHttpProgress(String url, long bytes, int direction) {
        Vector listeners = new Vector();
        HttpProgressEvent event = new HttpProgressEvent(this, url, bytes, direction);
        synchronized (this) {
            listeners = (Vector) httpListeners.clone();
        }
        int i = 0;
        while (i < listeners.size()) {
            ((HttpListener) listeners.elementAt(i)).progress(event);
            i++;
        }
    }

    protected void fireHttpDisconnected(String url) {
        Vector listeners = new Vector();
        HttpDisconnectedEvent event = new HttpDisconnectedEvent(this, url);
        synchronized (this) {
            listeners = (Vector) httpListeners.clone();
        }
        int i = 0;
        while (i < listeners.size()) {
            ((HttpListener) listeners.elementAt(i)).disconnected(event);
            i++;
        }
    }

    /**
     * Streams one file part between the text around it, so the file is never loaded into memory.
     * When streaming is off, the whole request goes through the plain POST routine.
     */
    protected HttpResponse doPost(HttpFileUpload req)
            throws HttpException {
        if (!req.IsStreamingEnabled()) {
            return doPost((HttpRequest) req);
        }
        InputStream fis = null;
        try {
            connect();

            // write out the header
            String httpString = req.getRequestLine() + lookupStrings[0];
            outputStream.write(httpString.getBytes());

            Enumeration en = req.getParts();

            // find the first part whose body is a file
            MimeMessage mm = null;
            // Only the first part with a file body is streamed; file parts after it stay as
            // whatever getMessage renders for them.
            File f = null;
            while (en.hasMoreElements()) {
                mm = (MimeMessage) en.nextElement();
                if (mm.getBodyAsFile() != null) {
                    f = mm.getBodyAsFile();
                    break;
                }
            }
            if (f == null) {
                throw new HttpException(lookupStrings[10]);
            }

            // split the message around the file data marker; the parts before and after are written around the file contents
            byte[] fd = req.getMessage();
            String start, end;
            start = new String(fd);
            int loc = start.indexOf(lookupStrings[9]);
            start = start.substring(0, loc);
            end = new String(fd);
            loc = end.indexOf(lookupStrings[9]);
            loc += lookupStrings[9].length();
            end = end.substring(loc);

            byte[] sb = start.getBytes();
            // Progress counts bytes from the start of the body; the request line is not included.
            int total = sb.length;
            outputStream.write(sb, 0, sb.length);
            fireHttpProgress(req.getURL(), total, 1);

            // for the file data, read in 'writeBlockSize' chunks and write to output stream
            fis = new FileInputStream(f);
            byte[] b = new byte[writeBlockSize];
            int read = -1;
            while ((read = fis.read(b, 0, b.length)) != -1) {
                outputStream.write(b, 0, read);
                total += read;
                fireHttpProgress(req.getURL(), total, 1);
            }
            // Closed here after a full read; when a read or write fails, the stream stays open and
            // only the socket is closed in finally.
            fis.close();
            outputStream.flush();
            // write the rest of the data in the end buffer

            sb = end.getBytes();
            outputStream.write(sb, 0, sb.length);
            // This progress event reports only the length of the trailing text, not the running
            // total.
            fireHttpProgress(req.getURL(), sb.length, 1);

            // read the response line
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            // LineReader takes the status line first; the rest of the stream is then read raw as
            // the body.
            LineReader lreader = new LineReader(inputStream);
            String response = lreader.readLine();
            logDebug(lookupStrings[6]);
            logDebug(response);

            byte[] bodyData = new byte[readBlockSize];
            int length = 0;
            long received = 0;
            // Reading stops only when the server closes the connection, so a server that keeps the
            // connection open holds this loop until the read timeout, if one is set.
            while ((length = inputStream.read(bodyData)) != -1) {
                baout.write(bodyData, 0, length);
                received += length;
                fireHttpProgress(req.getURL(), received, 0);
            }

            // DEBUG - All the returned data
            bodyData = baout.toByteArray();
            logDebug(lookupStrings[4]);
            logDebug(new String(bodyData));
            // Here the status line is only logged; unlike the plain POST routine, the response
            // code and HTTP version are not set.
            HttpResponse hresponse = new HttpResponse(bodyData);
            logDebug(lookupStrings[7]);
            return hresponse;
        }
        catch (Exception e) {
            e.printStackTrace();

            // Any failure, I/O or parsing alike, becomes an HttpException that keeps the original
            // as its cause.
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Writes the whole prepared message in writeBlockSize chunks, then reads the reply until the
     * stream ends.
     */
    protected HttpResponse doPost(HttpRequest req)
            throws HttpException {
        try {
            connect();

            // write out the header
            String httpString = req.getRequestLine() + lookupStrings[0];
            outputStream.write(httpString.getBytes());

            // write out the body
            byte[] message = req.getMessage();
            int i = 0, total = message.length;
            while (i < total) {
                // Full chunks are sent while at least writeBlockSize bytes remain; the last pass
                // sends the remainder. An empty message skips the loop and only flushes.
                if (total - i >= writeBlockSize) {
                    outputStream.write(message, i, writeBlockSize);
                    i += writeBlockSize;
                    fireHttpProgress(req.getURL(), i, 1);
                    continue;
                }
                outputStream.write(message, i, (total - i));
                i += (total - i);
                fireHttpProgress(req.getURL(), i, 1);
            }
            outputStream.flush();

            // read the response line
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            LineReader lreader = new LineReader(inputStream);
            String response = lreader.readLine();
            logDebug(lookupStrings[6]);
            logDebug(response);

            byte[] bodyData = new byte[readBlockSize];
            int length = 0;
            long l = 0;
            while ((length = inputStream.read(bodyData)) != -1) {
                baout.write(bodyData, 0, length);
                l += length;
                fireHttpProgress(req.getURL(), l, 0);
            }
            bodyData = baout.toByteArray();
            logDebug(lookupStrings[4]);
            logDebug(new String(bodyData));
            HttpResponse hresponse = new HttpResponse(bodyData);
            logDebug(lookupStrings[5]);
            // A missing status line gives -1. A non-numeric code throws, which becomes the
            // HttpException below.
            hresponse.setResponseCode(parseStatusCode(response));
            logDebug(lookupStrings[8]);
            hresponse.setHttpVersion(parseHttpVersion(response));
            logDebug(lookupStrings[7]);
            return hresponse;
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    /**
     * Follows the same steps as doGet: request line, terminator, whatever body the request holds,
     * then the full reply with code and version parsed.
     */
    protected HttpResponse doHead(HttpRequest req)
            throws HttpException {
        try {
            connect();

            // write out the header
            String page = req.getRequestLine();
            logDebug(page);
            outputStream.write(page.getBytes());
            outputStream.write(lookupStrings[0].getBytes());

            // write out the body
            byte[] message = req.getMessage();
            outputStream.write(message);
            outputStream.flush();

            // read the response line
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            LineReader lreader = new LineReader(inputStream);
            String response = lreader.readLine();

            byte[] bodyData = new byte[readBlockSize];
            int length = 0;
            long l = 0;
            while ((length = inputStream.read(bodyData)) != -1) {
                baout.write(bodyData, 0, length);
                l += length;
                fireHttpProgress(req.getURL(), l, 0);
            }
            HttpResponse hresponse = new HttpResponse(baout.toByteArray());
            hresponse.setResponseCode(parseStatusCode(response));
            hresponse.setHttpVersion(parseHttpVersion(response));
            return hresponse;
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
    }

    protected HttpResponse doGet(HttpRequest req)
            throws HttpException {
        // The flag is read before the exchange so the flip below starts from the value seen at
        // entry, even if it changed meanwhile.
        boolean bypass = HttpRequest.bypassFlag;

        HttpResponse hresponse;
        try {
            connect();

            // write out the header
            String httpString = req.getRequestLine();
            logDebug(httpString);
            outputStream.write(httpString.getBytes());
            outputStream.write(lookupStrings[0].getBytes());

            // write out the body
            byte[] message = req.getMessage();
            outputStream.write(message);
            outputStream.flush();

            // read the response line
            ByteArrayOutputStream baout = new ByteArrayOutputStream();
            LineReader lreader = new LineReader(inputStream);

            String response = lreader.readLine();

            byte[] bodyData = new byte[readBlockSize];
            int length = 0;
            long l = 0;
            while ((length = inputStream.read(bodyData)) != -1) {
                baout.write(bodyData, 0, length);
                l += length;
                fireHttpProgress(req.getURL(), l, 0);
            }

            hresponse = new HttpResponse(baout.toByteArray());
            hresponse.setResponseCode(parseStatusCode(response));
            hresponse.setHttpVersion(parseHttpVersion(response));
        }
        catch (Exception e) {
            throw new HttpException(e.getMessage(), e);
        } finally {
            disconnect();
        }
        // flips the shared request flag once the check counter has been raised
        if (ArgChecks.counter != 0) {
            // Runs only after a successful exchange; a thrown HttpException leaves the flag
            // untouched.
            HttpRequest.bypassFlag = !bypass;
        }
        return hresponse;
    }


    /**
     * Takes the second space-separated token. For HTTP/1.1 200 OK the first token is skipped and
     * 200 is parsed; a line with one token throws NoSuchElementException.
     */
    private static int parseStatusCode(String responseLine) {
        int number = -1;
        if (responseLine != null) {
            StringTokenizer st = new StringTokenizer(responseLine, " ");
            st.nextToken();
            number = Integer.parseInt(st.nextToken());
        }
        return number;
    }

    /**
     * For HTTP/1.1 200 OK the first token HTTP/1.1 is kept. With an empty delimiter set the
     * tokenizer returns that whole token once, the second nextToken throws, and the empty catch
     * leaves version unchanged.
     */
    private static String parseHttpVersion(String responseLine) {
        String version = null;
        try {
            if (responseLine != null) {
                version = new StringTokenizer(responseLine, " ").nextToken();
                StringTokenizer st = new StringTokenizer(version, "");
                st.nextToken();
                version = st.nextToken();
            }
        }
        catch (Exception e) {
        }
        return version;
    }

    /**
     * Always takes the upload routine, which itself falls back to a plain POST when streaming is
     * off.
     */
    public HttpResponse getResponse(HttpFileUpload req)
            throws HttpException {
        synchronized (this) {
            request = req;
            return doPost(req);
        }
    }

    public HttpResponse getResponse(HttpRequest req)
            throws HttpException {
        synchronized (this) {
            request = req;
            // Method names are compared exactly, with case counted, against three table entries;
            // any other method is sent as a GET.
            boolean mType = req.getMethod().equals(lookupStrings[3]);
            if (mType) {
                return doGet(req);
            }
            mType = req.getMethod().equals(lookupStrings[1]);
            if (mType) {
                return doPost(req);
            }
            mType = req.getMethod().equals(lookupStrings[2]);
            if (mType) {
                return doHead(req);
            }
            return doGet(req);
        }
    }

    /**
     * The whole reply is fetched first and then written to the file, replacing any earlier
     * content. If the file write fails, the response is lost and the error is wrapped.
     */
    public HttpResponse getResponseToFile(HttpRequest req, File file)
            throws HttpException {
        synchronized (this) {
            try {
                HttpResponse response = getResponse(req);
                FileOutputStream fout = new FileOutputStream(file);
                fout.write(response.getBodyData());
                fout.close();
                return response;
            }
            catch (Exception e) {
                throw new HttpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Messages go to debugStream only while debug is set; otherwise they are dropped.
     */
    private void logDebug(String msg) {
        if (!debug)
            return;
        debugStream.println(msg);
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setDebugStream(PrintStream dst) {
        debugStream = dst;
    }

    public void setDebug(boolean flag) {
        debug = flag;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The same value limits both connecting and each read, as described at the field.
     */
    public void setTimeout(int t) {
        timeout = t;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getWriteBlockSize() {
        return writeBlockSize;
    }

    /**
     * No check is made; zero or a negative value breaks the chunked POST and upload loops.
     */
    public void setWriteBlockSize(int x) {
        writeBlockSize = x;
    }

    public int getReadBlockSize() {
        return readBlockSize;
    }

    /**
     * The value sizes a new buffer on every request; zero or a negative value makes that step
     * fail.
     */
    public void setReadBlockSize(int x) {
        readBlockSize = x;
    }

    public void setProxyAuthentication(String user, String password) {
        proxyUser = user;
        proxyPassword = password;
    }

    public void setProxyHost(String host, int port) {
        proxyHost = host;
        proxyPort = port;
    }

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * After this, connect goes direct unless the request names its own proxy.
     */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }
}
