package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.LineReader;
import com.elrorio.util.io.NullOutputStream;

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
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Submits <code>HttpRequest</code> to specified HTTP server and retrieves
 * <code>HttpResponse</code>.
 *
 * @see HttpRequest
 * @see HttpResponse
 */
public class Http implements Serializable {

	protected int timeout;

	protected transient Set<HttpListener> httpListeners;
	protected HttpRequest request;

	protected transient Socket socket;
	protected transient InputStream inputStream;
	protected transient OutputStream outputStream;

	protected boolean debug;
	protected transient PrintStream debugStream;

	protected int writeBlockSize;
	protected int readBlockSize;
	protected long maxDataSize;

	protected String proxyHostname;
	protected int proxyPort;
	protected String proxyUsername;
	protected String proxyPassword;
	protected String proxyType;

	protected Lock lock;

	protected static final byte[] EOL = new byte[] {(byte) 13, (byte) 10};

    protected static final long DEFAULT_MAX_DATA_SIZE = Long.MAX_VALUE;
    protected static final int DEFAULT_PROXY_PORT = 1080;
    protected static final String DEFAULT_PROXY_TYPE;

    protected static final int DEFAULT_BLOCK_SIZE = 1024;

    private static final String stringTable[];

    /**
     * Decodes one segment of the encoded string table with the given key.
     */
    private static String decode(String segment, int key)
    {
        char ac[] = segment.toCharArray();
        for (int i1 = 0; i1 < ac.length; i1++)
        {
            int k1;
            switch(i1 % 7)
            {
            case 0:
                k1 = 0x34;
                break;

            case 1:
                k1 = 0x71;
                break;

            case 2:
                k1 = 0x19;
                break;

            case 3:
                k1 = 0x53;
                break;

            case 4:
                k1 = 0x19;
                break;

            case 5:
                k1 = 0x5b;
                break;

            default:
                k1 = 0x30;
                break;
            }
            ac[i1] = (char)(ac[i1] ^ (key ^ k1));
        }
        return (new String(ac)).intern();
    }

    static
    {
        String as[] = new String[27];
        int i = 0;
        // two length-prefixed blobs, each decoded with its own key
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 14;
        int key = 106;
        int position = -1;
        boolean secondBlob = false;
        while (true)
        {
            position++;
            as[i++] = decode(encoded.substring(position, Math.min(position + segmentLength, encoded.length())), key);
            if ((position += segmentLength) < encodedLength)
            {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (secondBlob)
            {
                break;
            }
            secondBlob = true;
            encoded = "";
            encodedLength = "".length();
            segmentLength = 2;
            key = 96;
            position = -1;
        }
        stringTable = as;
        DEFAULT_PROXY_TYPE = stringTable[19];
    }

	/**
	 * Creates an HTTP client.
	 */
	public Http() {
        boolean inactive = HttpRequest.isInactive();
        LicenseChecker checker = new LicenseChecker();
        if (inactive)
        {
            return;
        }
        if (checker.checkLicense())
        {
            httpListeners = new CopyOnWriteArraySet<HttpListener>();
            debugStream = new PrintStream(new NullOutputStream());
            writeBlockSize = DEFAULT_BLOCK_SIZE;
            readBlockSize = DEFAULT_BLOCK_SIZE;
            maxDataSize = DEFAULT_MAX_DATA_SIZE;
            proxyPort = DEFAULT_PROXY_PORT;
            proxyType = stringTable[18];
            lock = new ReentrantLock();
        } else
        {
            throw new RuntimeException(checker.getLog());
        }
	}

	/**
	 * Returns connection timeout in milliseconds.
	 * @return connection timeout in milliseconds.
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Sets connection timeout in milliseconds.
	 * @param timeout    connection timeout in milliseconds.
	 */
	public void setTimeout(int timeout) {
		ArgChecks.checkNotLessThan(timeout, 0L, stringTable[21]);
		this.timeout = timeout;
	}

	/**
	 * Returns <code>true</code> if debugging is enabled.
	 * @return <code>true</code> if debugging is enabled.
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Enables/disables debugging.
	 * @param debug	 <code>true</code> to enable debugging;
	 *               otherwise <code>false</code>.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Returns debugging stream.
	 * @return debugging stream.
	 */
	public PrintStream getDebugStream() {
		return debugStream;
	}

	/**
	 * Sets debugging stream.
	 * @param debugStream    debugging stream.
	 */
	public void setDebugStream(PrintStream debugStream) {
		ArgChecks.checkNotNull(debugStream);
		this.debugStream = debugStream;
	}

  /**
   * Returns the block size used for outgoing messages.
   *
   * @return block size used for outgoing messages.
   */
	public int getWriteBlockSize() {
		return writeBlockSize;
	}

  /**
   * Sets the block size used for outgoing messages.
   *
   * @param writeBlockSize    block size used for outgoing messages.
   */
	public void setWriteBlockSize(int writeBlockSize) {
		ArgChecks.checkGreaterThan(writeBlockSize, 0L, stringTable[10]);
		this.writeBlockSize = writeBlockSize;
	}

	public int getReadBlockSize() {
		return readBlockSize;
	}

	public void setReadBlockSize(int readBlockSize) {
		ArgChecks.checkGreaterThan(readBlockSize, 0L, stringTable[7]);
		this.readBlockSize = readBlockSize;
	}

	public long getMaxDataSize() {
		return maxDataSize;
	}

	public void setMaxDataSize(long maxDataSize) {
		this.maxDataSize = maxDataSize;
	}

	/**
	 * Sets authentication credential to use when connecting
	 * to a proxy server.
	 * @param  username user name.
     * @param  password pass phrase.
     */
	public void setProxyAuthentication(String username, String password) {
		proxyUsername = username;
		proxyPassword = password;
	}

    /**
     * Sets proxy server's host and port to be used by HTTP client.
     *
     * @param   proxyHost proxy server host.
     * @param   proxyPort proxy server port.
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
		this.proxyHostname = proxyHost;
		this.proxyPort = proxyPort;
	}

    /**
     * Sets proxy type.
     *
     * @param   proxyType proxy type.
     */
	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	/**
	 * Clears the proxy settings.
	 */
    public void clearProxySettings() {
		proxyUsername = null;
		proxyPassword = null;

		proxyHostname = null;
		proxyPort = DEFAULT_PROXY_PORT;
		proxyType = DEFAULT_PROXY_TYPE;
	}

    /**
     * Adds HTTP connect/disconnect listener.
     *
     * @param httpListener  HTTP connect/disconnect listener.
     */
	public void addHttpListener(HttpListener httpListener) {
		ArgChecks.checkNotNull(httpListener);
		httpListeners.add(httpListener);
	}

    /**
     * Removes previously added HTTP connect/disconnect listener.
     *
     * @param httpListener  HTTP connect/disconnect listener.
     */
	public void removeHttpListener(HttpListener httpListener) {
		httpListeners.remove(httpListener);
	}

	/**
	 * Creates <code>HttpResponse</code> for specified <code>HttpFileUpload</code>.
	 *
	 * @param request 	specified <code>HttpFileUpload</code>.
	 * @return HTTP response.
	 * @throws HttpException 			if some HTTP error occurs.
	 * @see HttpFileUpload
	 */
	public HttpResponse getResponse(HttpFileUpload request) throws HttpException {
		ArgChecks.checkNotNull(request);
		lock.lock();
		try {
            this.request = request;
            return doPost((HttpFileUpload)request);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Creates <code>HttpResponse</code> for specified <code>HttpRequest</code>.
	 *
	 * @param request specified <code>HttpRequest</code>.
	 * @return HTTP response.
	 * @throws HttpException			if some HTTP error occurs.
	 * @see HttpRequest
	 */
	public HttpResponse getResponse(HttpRequest request) throws HttpException {
        ArgChecks.checkNotNull(request);
        lock.lock();
        try {
            this.request = request;

            String method = request.getMethod();
            switch(method.hashCode()) {
            case 79599:
                if(method.equals(stringTable[17])) {
                    return doPost();
                }
                break;

            case 2461856:
                if(method.equals(stringTable[5])) {
                    return doPost();
                }
                break;

            case 2213344:
                if(method.equals(stringTable[11])) {
                    return doHead();
                }
                break;
            }
            
            return doGet();
        } finally {
            lock.unlock();
        }
    }

	/**
	 * Creates <code>HttpResponse</code> for specified <code>HttpRequest</code>
	 * and writes the response data to the specified file.
	 *
	 * @param request specified <code>HttpRequest</code>.
	 * @param downloadFile download file.
	 * @return HTTP response with the body data written to the file.
	 * @throws HttpException 			 if some HTTP error occurs.
	 * @see HttpRequest
	 */
	public HttpResponse getResponseToFile(HttpRequest request, File downloadFile) throws HttpException {
        OutputStream out = null;
        lock.lock();
		try {
			HttpResponse httpResponse = getResponse(request);
			out = new FileOutputStream(downloadFile);
			out.write(httpResponse.getBodyData());
			return httpResponse;
		} catch (Exception e) {
			throw HttpException.wrap(e);
		} finally {
			lock.unlock();
			IoUtils.closeQuietly(out);
		}
	}

	/**
	 * Opens connection to HTTP server directly or via proxy server
	 * if proxy is used.
	 * @throws IOException if some I/O error occurs.
	 */
	protected void connect() throws IOException {
		URLParser url = new URLParser(request.getURL());
		String hostname = url.getHost();
		int port = url.getPort();
		if(port == -1) {
			port = 80;
		}

		if(request.getProxyHost() != null) {
			if (proxyHostname == null) {
                socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
            } else {
                socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            }
        } else {
            if (proxyHostname == null) {
                socket = TimedSocket.getSocket(hostname, port, timeout);
            } else {
                socket = TimedSocket.getSocket(hostname, port, timeout, proxyHostname, proxyPort, proxyUsername, proxyPassword, proxyType);
            }
        }
		if(timeout > 0) {
			socket.setSoTimeout(timeout);
		}

		outputStream = socket.getOutputStream();
		inputStream = socket.getInputStream();

		fireHttpConnected();
	}

	/**
	 * Closes HTTP connection.
	 */
	protected void disconnect() {
        IoUtils.closeQuietly(socket);

        fireHttpDisconnected();
	}

	/**
	 * Posts specified <code>HttpFileUpload</code> to HTTP server and returns
	 * <code>HttpResponse</code> sent back by server.
	 *
	 * @param request specified <code>HttpFileUpload</code>..
	 * @return HTTP response sent back by HTTP server.
	 * @throws HttpException if some HTTP error occurs.
	 */
	protected HttpResponse doPost(HttpFileUpload request) throws HttpException {
		if(!request.isStreamingEnabled()) {
			return doPost();
		}

		File postFile = null;
		try {
			connect();

			String reqLine;
			reqLine = request.getRequestLine(false);
			outputStream.write(reqLine.getBytes(StandardCharsets.US_ASCII));
			outputStream.write(stringTable[25].getBytes(StandardCharsets.US_ASCII));

			debug(stringTable[15]);
			debug(reqLine);

			Enumeration e = request.getParts();
            while(e.hasMoreElements()) {
                MimeMessage part = (MimeMessage)e.nextElement();
                if (part.getBodyAsFile() != null) {
                    postFile = part.getBodyAsFile();
                    break;
                }
            }
			if (postFile == null) {
				throw new HttpException(stringTable[6]);
			}

			byte[] message = request.getMessage();
			String msg = new String(message, StandardCharsets.UTF_8);
			String boundary = msg.substring(0, msg.indexOf(stringTable[24]));
			String lastBoundary = msg.substring(boundary.length() + stringTable[2].length());

			byte[] boundaryBytes = boundary.getBytes(StandardCharsets.US_ASCII);
			outputStream.write(boundaryBytes, 0, boundaryBytes.length);
			int totalWritten = boundaryBytes.length;

			fireHttpProgress(totalWritten, 1);

			FileInputStream fis = new FileInputStream(postFile);
			byte[] buffer = new byte[writeBlockSize];
 
			int read;
			while((read = fis.read(buffer, 0, buffer.length)) != -1) {
				outputStream.write(buffer, 0, read);

				totalWritten += read;
				fireHttpProgress(totalWritten, 1);
			}
 
			fis.close();
			outputStream.flush();

			byte[] lastBoundaryBytes = lastBoundary.getBytes(StandardCharsets.US_ASCII);
			outputStream.write(lastBoundaryBytes, 0, lastBoundaryBytes.length);
			outputStream.flush();

			debug(msg);
			debug(stringTable[12]);
			fireHttpProgress(lastBoundaryBytes.length, 1);

			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

			LineReader r = new LineReader(inputStream);
 
			String statusLine = r.readLine();
			debug(stringTable[0]);
			debug(statusLine);

			long totalRead = 0;
			read = -1;
			buffer = new byte[(int)Math.min(readBlockSize, maxDataSize)];
			while ((totalRead < maxDataSize) && ((read = inputStream.read(buffer)) != -1)) {
				dataStream.write(buffer, 0, read);

				totalRead += read;
				fireHttpProgress(totalRead, 0);
			}

			byte[] rawIn = dataStream.toByteArray();

			debug(stringTable[26]);
			debug(new String(rawIn, StandardCharsets.UTF_8));
			debug(stringTable[13]);
			debug(stringTable[20]);

			return new HttpResponse(rawIn);
		} catch(Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage(), e);
		} finally {
            disconnect();
		}
	}

	/**
	 * Posts data (parameters) associated with supplied <code>HttpRequest</code>
	* to HTTP server and returns <code>HttpResponse</code> sent back by server.
	 *
	 * @return HTTP response sent back by HTTP server.
	 * @throws HttpException if some HTTP error occurs.
	 */
	protected HttpResponse doPost() throws HttpException {
		try {
			connect();

			String reqLine = request.getRequestLine(false);
			outputStream.write(reqLine.getBytes(StandardCharsets.US_ASCII));
			outputStream.write(stringTable[9].getBytes(StandardCharsets.US_ASCII));

			debug(stringTable[14]);
			debug(reqLine);

			byte[] message = request.getMessage();

			for (int written = 0, toWrite = message.length; written < toWrite;) {
				if ((toWrite - written) >= writeBlockSize) {
					outputStream.write(message, written, writeBlockSize);

					written += writeBlockSize;
				} else {
					outputStream.write(message, written, toWrite - written);

					written += (toWrite - written);
				}

				fireHttpProgress(written, 1);
			}
			outputStream.flush();

			debug(new String(message));
			debug(stringTable[3]);

			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

			LineReader r = new LineReader(inputStream);
 
			String statusLine = r.readLine();
			debug(stringTable[1]);
			debug(statusLine);
 
			long totalRead = 0;
			int read = -1;
			byte[] buffer = new byte[(int)Math.min(readBlockSize, maxDataSize)];
			while ((totalRead < maxDataSize) && ((read = inputStream.read(buffer)) != -1)) {
				dataStream.write(buffer, 0, read);

				totalRead += read;
				fireHttpProgress(totalRead, 0);
			}

			byte[] rawIn = dataStream.toByteArray();

			debug(stringTable[22]);
			debug(new String(rawIn, StandardCharsets.UTF_8));

			HttpResponse httpResponse = new HttpResponse(rawIn);

			debug(stringTable[23]);
			httpResponse.setResponseCode(getHttpResponseCode(statusLine));
			debug(stringTable[4]);
			httpResponse.setHttpVersion(getHttpVersion(statusLine));
			debug(stringTable[16]);
			debug(stringTable[8]);

			return httpResponse;
		} catch(Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
            disconnect();
        }
	}

	/**
	 * Receives headers associated with supplied <code>HttpRequest</code> from
	* HTTP server and returns <code>HttpResponse</code> sent back by server.
	 *
	 * @return HTTP response sent back by HTTP server.
	 * @throws HttpException if some HTTP error occurs.
	 */
	protected HttpResponse doHead() throws HttpException {
		try {
			connect();

			String reqLine;
			reqLine = request.getRequestLine(true);
			outputStream.write(reqLine.getBytes(StandardCharsets.US_ASCII));
			outputStream.write(stringTable[25].getBytes(StandardCharsets.US_ASCII));

			debug(stringTable[15]);
			debug(reqLine);

			outputStream.write(request.getMessage());
			outputStream.flush();

			debug(new String(request.getMessage()));
			debug(stringTable[12]);

			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

			LineReader r = new LineReader(inputStream);
 
			String statusLine = r.readLine();
			debug(stringTable[0]);
			debug(statusLine);
 
			long totalRead = 0;
			int read = -1;
			byte[] buffer = new byte[(int)Math.min(readBlockSize, maxDataSize)];
			while ((totalRead < maxDataSize) && ((read = inputStream.read(buffer)) != -1)) {
				dataStream.write(buffer, 0, read);

				totalRead += read;
				fireHttpProgress(totalRead, 0);
			}

			debug(new String(dataStream.toByteArray(), StandardCharsets.UTF_8));
			debug(stringTable[20]);

			HttpResponse httpResponse = new HttpResponse(dataStream.toByteArray());
			httpResponse.setResponseCode(getHttpResponseCode(statusLine));
			httpResponse.setHttpVersion(getHttpVersion(statusLine));

			return httpResponse;
		} catch(Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
            disconnect();
		}
	}

	/**
	 * Retrieves headers and message body associated with supplied
	* <code>HttpRequest</code> from HTTP server and returns <code>HttpResponse</code>
	 * sent back by server.
	 *
	 * @return HTTP response sent back by HTTP server.
	 * @throws HttpException if some HTTP error occurs.
	 */
	protected HttpResponse doGet() throws HttpException {
		boolean active = HttpRequest.isActive();
		HttpResponse httpResponse;
		try {
			connect();

			String reqLine;
			reqLine = request.getRequestLine(true);
			outputStream.write(reqLine.getBytes(StandardCharsets.US_ASCII));
			outputStream.write(stringTable[25].getBytes(StandardCharsets.US_ASCII));

			debug(stringTable[15]);
			debug(reqLine);

			outputStream.write(request.getMessage());
			outputStream.flush();

			debug(new String(request.getMessage()));
			debug(stringTable[12]);

			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();

			LineReader r = new LineReader(inputStream);
 
			String statusLine = r.readLine();
			debug(stringTable[0]);
			debug(statusLine);
 
			long totalRead = 0;
			int read = -1;
			byte[] buffer = new byte[(int)Math.min(readBlockSize, maxDataSize)];
			while ((totalRead < maxDataSize) && ((read = inputStream.read(buffer)) != -1)) {
				dataStream.write(buffer, 0, read);

				totalRead += read;
				fireHttpProgress(totalRead, 0);
			}

			debug(new String(dataStream.toByteArray(), StandardCharsets.UTF_8));
			debug(stringTable[20]);

			httpResponse = new HttpResponse(dataStream.toByteArray());
			httpResponse.setResponseCode(getHttpResponseCode(statusLine));
			httpResponse.setHttpVersion(getHttpVersion(statusLine));
		} catch(Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
            disconnect();
        }

        if (Message.getMarker() == null)
        {
            HttpRequest.setActive(!active);
        }
		return httpResponse;
	}

	/**
	 * Returns HTTP response code for specified HTTP status line.
	 * @param statusLine specified HTTP status line.
	 * @return HTTP response code or <code>-1</code> if <code>statusLine</code> is <code>null</code>.
	 */
	protected int getHttpResponseCode(String statusLine) {
		int response = -1;

		if(statusLine != null) {
			StringTokenizer tokenizer = new StringTokenizer(statusLine, " ");
			tokenizer.nextToken();
			response = Integer.parseInt(tokenizer.nextToken());
		}
        
		return response;
	}

	/**
	 * Returns HTTP version for specified HTTP status line.
	 * @param statusLine specified HTTP status line.
	 * @return HTTP version or <code>null</code> if <code>statusLine</code> is <code>null</code> or an exception has been thrown.
	 */
	protected String getHttpVersion(String statusLine) {
		if(statusLine == null) {
			return null;
		}

		try {
			StringTokenizer tokenizer = new StringTokenizer(new StringTokenizer(statusLine, " ").nextToken(), "");
			tokenizer.nextToken();
			return tokenizer.nextToken();
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * Writes the specified message to debugging stream if debugging is enabled.
	 * @param message	specified message.
	 */
	protected void debug(String message) {
		if(debug) {
			debugStream.println(message);
		}
	}

	/**
     * Notifies all HTTP listeners that the driver established connection
     * to HTTP server.
     */
	protected void fireHttpConnected() {
		HttpConnectedEvent connectedEvent = new HttpConnectedEvent(this, request.getURL());
		for (HttpListener l : httpListeners) {
			l.connected(connectedEvent);
		}
	}

	/**
     * Notifies all HTTP listeners about the current progress
	 * of posting and retrieving data.
     *
     * @param currentSize current number of transferred bytes.
     * @param direction direction of the transfer.
     */
	protected void fireHttpProgress(long currentSize, int direction) {
        HttpProgressEvent progressEvent = new HttpProgressEvent(this, request.getURL(), currentSize, direction);
		for (HttpListener l : httpListeners) {
			l.progress(progressEvent);
		}
	}

	/**
     * Notifies all HTTP listeners that the driver closed connection
     * to HTTP server.
     */
	protected void fireHttpDisconnected() {
		HttpDisconnectedEvent disconnectedEvent = new HttpDisconnectedEvent(this, request.getURL());
		for (HttpListener l : httpListeners) {
			l.disconnected(disconnectedEvent);
		}
	}
}
