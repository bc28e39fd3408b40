package com.elrorio.inet.http;

import com.elrorio.inet.serial.ProgressEvent;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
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
 * Description: 
 * Connection takes a request and returns a ParsedMessage
 */
public class HttpConnection implements Serializable {

    protected int timeout;
    protected transient Vector listeners = new Vector();
    protected HttpRequest currentRequest;
    protected transient Socket socket;
    protected transient InputStream input;
    protected transient OutputStream output;
    protected boolean debugEnabled;

    private transient PrintStream log = System.out;
    private int writeBufferSize = 1024;
    private int readBufferSize = 1024;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decodeString(toXorChars(""));

    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUser = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    private static final String[] constants =
    {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
    };

/**
 * Constructor
 * @exception RuntimeException
 */
    public HttpConnection()
    {
        com.elrorio.util.LicenseValidator factcheck = new com.elrorio.util.LicenseValidator();
        if (!factcheck.isValid())
        {
            throw new RuntimeException(factcheck.getMessage());
        }
    }


    /**
     * Connects to the server and opens all streams.
     * @exception IOException
     */
    protected void connect() throws IOException
    {
        synchronized(this)
        {
            URLParser parser = new URLParser(currentRequest.getUrl());
            String targetHost = parser.getHost();
            int targetPort = parser.getPort();
            if (targetPort == -1)
            {
                targetPort = 80;
            }
            if (currentRequest.getProxy() == null)
            {
                if (proxyHost == null)
                {
                    socket = TimedSocket.getSocket(targetHost, targetPort, timeout);
                }
                else
                {
                    socket = TimedSocket.getSocket(targetHost, targetPort, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (timeout > 0)
                {
                    socket.setSoTimeout(timeout);
                }

                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            else
            {
                if (proxyHost == null)
                {
                    socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout);
                }
                else
                {
                    socket = TimedSocket.getSocket(currentRequest.getProxy(), currentRequest.getTimeout(), timeout, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
                }

                if (timeout > 0)
                {
                    socket.setSoTimeout(timeout);
                }

                output = socket.getOutputStream();
                input = socket.getInputStream();
            }
            fireConnectedEvent(currentRequest.getUrl());
        }
    }


    /**
     * Closes all Streams.
     */
    protected void disconnect()
    {
        synchronized(this)
        {
            try
            {
                socket.close();
            }
            catch(Exception e)
            {
                socket = null;
            }
            finally
            {
                fireDisconnectedEvent(currentRequest.getUrl());
            }
        }
    }


    /**
     * Adds an HttpListener to this HttpConnection.  Listeners are notified
     * of various HttpConnection status events, such as socket connect, socket
     * disconnect and send/read progress events.
     * @param listener
     */
    public synchronized void addListener(HttpListener listener)
    {
        listeners.addElement(listener);
    }


    /**
     * Removes an HttpListener from this HttpConnection.
     * @param listener
     */
    public synchronized void removeListener(HttpListener listener)
    {
        listeners.removeElement(listener);
    }


    /**
     * Notifies all listeners through the connected method
     * @param s
     */
    protected void fireConnectedEvent(String s)
    {
        Vector connectListeners = new Vector();
        ConnectEvent ce = new ConnectEvent(this, s);

        synchronized(this)
        {
            connectListeners = (Vector)listeners.clone();
        }

        for(int i = 0; i < connectListeners.size(); i++)
        {
            ((HttpListener)connectListeners.elementAt(i)).connected(ce);
        }
    }


    /**
     * Notifies all listeners through the progress method
     * @param s
     * @param i
     * @param j
     */
    protected void fireProgressEvent(String s, long i, int j)
    {
        Vector progressListeners = new Vector();
        ProgressEvent progress = new ProgressEvent(this, s, i, j);

        synchronized(this)
        {
            progressListeners = (Vector)listeners.clone();
        }

        for(int k = 0; k < progressListeners.size(); k++)
        {
            ((HttpListener)progressListeners.elementAt(k)).progress(progress);
        }
    }


    /**
     * Notifies all listeners through the disconnected method
     * @param s
     */
    protected void fireDisconnectedEvent(String s)
    {
        Vector disconnectListeners = new Vector();
        DisconnectEvent de = new DisconnectEvent(this, s);

        synchronized(this)
        {
            disconnectListeners = (Vector)listeners.clone();
        }

        for(int i = 0; i < disconnectListeners.size(); i++)
        {
            ((HttpListener)disconnectListeners.elementAt(i)).disconnected(de);
        }
    }


    /**
     * Sends the request data in blocks of writeBufferSize, reporting progress.
     * @param request
     * @return ParsedMessage
     * @exception HttpException
     */
    protected ParsedMessage sendChunkedRequest(HttpRequest request) throws HttpException
    {
        ParsedMessage ret = null;

        try
        {
            connect();

            String request_line = request.buildRequest() + constants[4];

            // Send up the request HEADERS
            output.write(request_line.getBytes());

            // Send up the CHUNCK
            int position = 0;
            byte[] data = request.getEntityData();
            int dataLength = data.length;
            while (position < dataLength)
            {
                if (dataLength - position < writeBufferSize)
                {
                    output.write(data, position, (dataLength - position));
                    position += (dataLength - position);
                    fireProgressEvent(request.getUrl(), position, 1);
                }
                else
                {
                    output.write(data, position, writeBufferSize);
                    position += writeBufferSize;
                    fireProgressEvent(request.getUrl(), position, 1);
                }
            }

            output.flush();

            // Making the output stream
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader reader = new LineReader(input);

            String statusLine = reader.readLine();
            logDebug(constants[3]);
            logDebug(statusLine);

            int length;
            byte[] buffer = new byte[readBufferSize];
            long totalLength = 0;

            while ((length = input.read(buffer)) != -1)
            {
                baos.write(buffer, 0, length);
                totalLength += length;

                fireProgressEvent(request.getUrl(), totalLength, 0);
            }

            // Getting the output back from the reply...
            byte[] replyEntityData = baos.toByteArray();
            logDebug(constants[7]);
            logDebug(new String(replyEntityData));
            ret = new ParsedMessage(replyEntityData);

            // Parsing out the status code
            logDebug(constants[5]);
            ret.setStatus(parseStatusCode(statusLine));

            // Parsing out the reason text
            logDebug(constants[6]);
            ret.setReason(parseStatusText(statusLine));
            logDebug(constants[2]);
        }
        catch(Exception ex)
        {
            throw new HttpException(ex.getMessage(), ex);
        }
        finally
        {
            disconnect();
        }

        return ret;
    }


    /**
     * Sends the request in one write and reads the reply.
     * @param request
     * @return ParsedMessage
     * @exception HttpException
     */
    protected ParsedMessage sendRequest(HttpRequest request) throws HttpException
    {
        ParsedMessage ret = null;
        try
        {
            connect();
            String data = request.buildRequest();

            logDebug(data);

            output.write(data.getBytes());
            data = constants[4];
            output.write(data.getBytes());

            output.write(request.getEntityData());

            output.flush();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            LineReader reader = new LineReader(input);

            String statusLine = reader.readLine();

            int length;
            byte[] buffer = new byte[readBufferSize];
            long totalLength = 0;

            while ((length = input.read(buffer)) != -1)
            {
                baos.write(buffer, 0, length);
                totalLength += length;

                fireProgressEvent(request.getUrl(), totalLength, 0);
            }

            ret = new ParsedMessage(baos.toByteArray());

            ret.setStatus(parseStatusCode(statusLine));
            ret.setReason(parseStatusText(statusLine));
        }
        catch(Exception ex)
        {
            throw new HttpException(ex.getMessage(), ex);
        }
        finally
        {
            disconnect();
        }
        return ret;
    }


    /**
     * Parses out a statuscode from the beginning of a string.
     * @param data
     * @return int
     */
    private static int parseStatusCode(String data)
    {
        int statusCode = -1;

        if (data != null)
        {
            StringTokenizer tokenizer = new StringTokenizer(data, " ");
            tokenizer.nextToken();
            statusCode = Integer.parseInt(tokenizer.nextToken());
        }

        return statusCode;
    }


    /**
     * Parses out the status string from the beginning of the reply.
     * @param data
     * @return String
     */
    private static String parseStatusText(String data)
    {
        String statusText = null;

        try
        {
            if (data != null)
            {
                StringTokenizer tokenizer = new StringTokenizer(data, " ");
                statusText = tokenizer.nextToken();
                tokenizer = new StringTokenizer(statusText, "");
                statusText = tokenizer.nextToken();
                statusText = tokenizer.nextToken();
            }
        }
        catch(Exception e)
        {
        }

        return statusText;
    }


    /**
     * Loads request type and passes request to appropriate send thread.
     * @param req
     * @return ParsedMessage
     * @exception HttpException
     */
    public ParsedMessage execute(HttpRequest req) throws HttpException
    {
        synchronized(this)
        {
            this.currentRequest = req;
            // choose which execution path to take
            if (req.getMethod().equals(constants[0]))
            {
                return sendRequest(req);
            }

            if (req.getMethod().equals(constants[1]))
            {
                return sendChunkedRequest(req);
            }

            return sendRequest(req);
        }
    }


    /**
     * Used to perform HTTP download operations.
     * @param request
     * @param file
     * @return ParsedMessage
     * @exception HttpException
     */
    public ParsedMessage download(HttpRequest request, File file) throws HttpException
    {
        synchronized(this)
        {
            ParsedMessage m = null;

            try
            {
                m = execute(request);

                FileOutputStream out = new FileOutputStream(file);
                out.write(m.getBody());
                out.close();
            }
            catch(Exception ex)
            {
                throw new HttpException(ex.getMessage(), ex);
            }
            return m;
        }
    }


    /**
     * Logs a debug line.
     * @param data
     */
    private void logDebug(String data)
    {
        if (debugEnabled)
        {
            log.println(data);
        }
    }


    /**
     * Gets a PrintStream used for the log
     * @return PrintStream
     */
    public PrintStream getLog()
    {
        return log;
    }


    /**
     * Sets the PrintStream used for the log output
     * @param log
     */
    public void setLog(PrintStream log)
    {
        this.log = log;
    }


    /**
     * Enable or disables the debug output
     * @param debugEnabled
     */
    public void setDebug(boolean debugEnabled)
    {
        this.debugEnabled = debugEnabled;
    }


    /**
     * Gets a boolean value representing whether the debug
     * @return boolean
     */
    public boolean isDebug()
    {
        return debugEnabled;
    }

    /**
     * Sets a timeout value for socket operations.
     * @param timeout
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    /**
     * Gets the timeout value used for socket operations.
     * @return int
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Retrieve the size of the blocks written to the socket.
     * @return int
     */
    public int getWriteBufferSize()
    {
        return writeBufferSize;
    }

    /**
     * Set the size of the blocks written to the socket.
     * @param writeBufferSize int
     */
    public void setWriteBufferSize(int writeBufferSize)
    {
        this.writeBufferSize = writeBufferSize;
    }

    /**
     * Retrieve the size of the socket read buffer.
     * @return int
     */
    public int getReadBufferSize()
    {
        return readBufferSize;
    }

    /**
     * Set the size of the socket read buffer.
     * @param readBufferSize int
     */
    public void setReadBufferSize(int readBufferSize)
    {
        this.readBufferSize = readBufferSize;
    }

    /**
     * Sets credentials to use when authenticating to the proxy
     * @param userId String
     * @param password String
     */
    public void setProxyCredentials(String userId, String password)
    {
        this.proxyUser = userId;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy host address and port.
     * @param host The proxy host or IP address.
     * @param port The proxy port.
     */
    public void setProxy(String host, int port)
    {
        this.proxyHost = host;

        this.proxyPort = port;
    }

    /**
     * Sets the proxy type.
     * @param proxyType String the proxy type.
     */
    public void setProxyType(String proxyType)
    {
        this.proxyType = proxyType;
    }

    /**
     * Resets to default properties
     */
    public void reset()
    {
        setProxyCredentials((String)null, (String)null);

        setProxy(null, DEFAULT_PROXY_PORT);

        setProxyType(DEFAULT_PROXY_TYPE);
    }

    private static char[] toXorChars(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u0014';
        }
        return charArray;
    }
    
    private static String decodeString(final char[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            array[i] ^= (char)((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 == 3) ? '7' : '\u0014') : 'G') : '\u000f') : '\u0016');
        }
        return new String(array).intern();
    }
}
