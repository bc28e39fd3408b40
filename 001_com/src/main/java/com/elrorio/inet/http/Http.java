package com.elrorio.inet.http;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.License;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides methods to perform HTTP requests. </P> How to use the
 * <code>Http </code> class 1. Create a
 * <code>com.elrorio.inet.http.HttpRequest</code>. 2. Create an instance of the <code>com.elrorio.inet.http.Http</code>
 * class. 3. Register interface listeners if event handling is required. 4. Call the <code>getResponse()</code> or
 * <code>getResponseToFile()</code> methods to execute the HTTP request. </P>
 * <p>
 * 
 * This class is thread-safe for multiple Requests, each running in a different thread.
 * 
 * @see com.elrorio.inet.http.HttpRequest
 */
public class Http implements Serializable {

  // socket timeout
  protected int timeout;

  // registered HTTP listeners
  protected transient Vector httpListeners = new Vector();

  // request and socket vars
  protected HttpRequest request;
  protected transient java.net.Socket socket;

  // socket streams
  protected transient java.io.InputStream inputStream;
  protected transient java.io.OutputStream outputStream;

  // debug info
  protected boolean debug;
  private transient java.io.PrintStream debugStream = System.out;

  // read/write buffer sizes
  private int writeBlockSize = 1024;

  private int readBlockSize = 1024;

  // proxy constants
  private final static int DEFAULT_PROXY_PORT = 1080;
  private final static String DEFAULT_PROXY_TYPE;

  // proxy host and port
  private String proxyHost = null;
  private int proxyPort = DEFAULT_PROXY_PORT;

  // proxy username and password
  private String proxyUser = null;
  private String proxyPassword = null;

  // proxy type
  private String proxyType = DEFAULT_PROXY_TYPE;

  private static String[] strings;

  public Http() {
    final License license = new License();
    if (!license.isLicenseValid()) {
      throw new RuntimeException(license.getLog());
    }
  }

  protected void connect() throws IOException {
    synchronized (this) {
      URLParser parser = new URLParser(request.getURL());
      String host = parser.getHost();
      int port = parser.getPort();

      if (port == -1) {
        port = 80;
      }
      String reqProxy = request.getProxyHost();
      if (reqProxy == null && proxyHost == null) {
        this.socket = TimedSocket.getSocket(host, port, this.timeout);
      } else if (reqProxy == null) {
        socket = TimedSocket.getSocket(host, port, this.timeout,
            proxyHost, proxyPort,
            proxyUser, proxyPassword, proxyType);
      } else if (proxyHost == null) {
        socket = TimedSocket.getSocket(request.getProxyHost(),
            request.getProxyPort(),
            this.timeout);
      } else {
        socket = TimedSocket.getSocket(request.getProxyHost(),
            request.getProxyPort(),
            this.timeout, proxyHost,
            proxyPort, proxyUser,
            proxyPassword, proxyType);
      } // end if

      if (this.timeout > 0) {
        this.socket.setSoTimeout(this.timeout);
      }
      this.outputStream = socket.getOutputStream();
      this.inputStream = socket.getInputStream();

      // notify listeners
      this.fireHttpConnected(this.request.getURL());
    } // end sync
  }

  protected void disconnect() {
    synchronized (this) {
      try {
        // close socket
        this.socket.close();
      } catch (Exception e1) {
        this.socket = null;
      } finally {
        fireHttpDisconnected(request.getURL());
      }
    }
  }

  /**
   * Add HttpListener for connection events.
   * <p>
   * 
   * If an HttpListener is implemented to receive <code>HttpProgressEvent</code> event
   * notifications, <code>getResponse</code> will block while the events are received.
   * 
   * @param listener
   *          HttpListener impl
   * @see com.elrorio.inet.http.HttpListener
   * @see com.elrorio.inet.http.HttpConnectedEvent
   * @see com.elrorio.inet.http.HttpProgressEvent
   * @see com.elrorio.inet.http.HttpDisconnectedEvent
   */
  public synchronized void addHttpListener(HttpListener listener) {
    this.httpListeners.addElement(listener);
  }

  /**
   * Remove HttpListener. </P>
   * 
   * @param listener
   *          The HttpListener to remove.
   */
  public synchronized void removeHttpListener(HttpListener listener) {
    this.httpListeners.removeElement(listener);
  }

  protected void fireHttpConnected(String url) {
    Vector v = new Vector();
    HttpConnectedEvent event = new HttpConnectedEvent(this, url);

    synchronized (this) {
      v = (Vector) this.httpListeners.clone();
    }

    for (int i = 0; i < v.size(); i++) {
      ((HttpListener) v.elementAt(i)).connected(event);
    }
  }

  protected void fireHttpProgress(String url, long bytes, int direction) {
    Vector v = new Vector();
    HttpProgressEvent event = new HttpProgressEvent(this, url, bytes,
        direction);

    synchronized (this) {
      v = (Vector) this.httpListeners.clone();
    }

    for (int i = 0; i < v.size(); i++) {
      ((HttpListener) v.elementAt(i)).progress(event);
    }
  }

  protected void fireHttpDisconnected(String url) {
    Vector v = new Vector();
    HttpDisconnectedEvent event = new HttpDisconnectedEvent(this, url);

    synchronized (this) {
      v = (Vector) this.httpListeners.clone();
    }

    for (int i = 0; i < v.size(); i++) {
      ((HttpListener) v.elementAt(i)).disconnected(event);
    }
  }

  protected HttpResponse doPost(HttpRequest request) throws HttpException {
    byte[] responseBytes;
    HttpResponse response;

    try {
      connect();

      // send request and parse response

      String postData = request.getRequestLine() + Http.strings[3];
      this.outputStream.write(postData.getBytes());

      byte[] messageData = request.getMessage();
      int blockSize;

      // write the data
      int totalWritten = 0;
      int bytesLeft;
      while (totalWritten < messageData.length) {
        bytesLeft = messageData.length - totalWritten;

        if (bytesLeft >= this.writeBlockSize) {
          blockSize = this.writeBlockSize;
          this.outputStream.write(messageData, totalWritten, blockSize);
        } else {
          blockSize = bytesLeft;
          this.outputStream.write(messageData, totalWritten, bytesLeft);
        }
        totalWritten += blockSize;

        // direction 1: outbound
        fireHttpProgress(request.getURL(), totalWritten, 1);
      }
      // get response line
      this.outputStream.flush();

      ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
      LineReader reader = new LineReader(this.inputStream);

      String responseLine = reader.readLine();
      debugPrint(Http.strings[4]);
      debugPrint(responseLine);

      // read response buffer
      byte[] buffer = new byte[this.readBlockSize];
      int numRead;
      long totalRaw = 0;

      // read response data
      do {

        if ((numRead = this.inputStream.read(buffer)) == -1) {
          break;
        } else {
          bOutputStream.write(buffer, 0, numRead);
          totalRaw += numRead;

          // notify progress listeners, direction 0: inbound
          this.fireHttpProgress(request.getURL(), totalRaw, 0);
        } // end if
      } while (true);

      // build response
      responseBytes = bOutputStream.toByteArray();

      this.debugPrint(Http.strings[2]);
      this.debugPrint(new String(responseBytes));

      response = new HttpResponse(responseBytes);
      this.debugPrint(Http.strings[7]);
      response.setResponseCode(parseStatusCode(responseLine));
      this.debugPrint(Http.strings[5]);
      response.setHttpVersion(parseHttpVersion(responseLine));
      this.debugPrint(Http.strings[6]);
    } catch (Exception e) {
      throw new HttpException(e.getMessage(), e);
    } finally {
      disconnect();
    }
    return response;
  }

  /**
   * Connect socket, send request, and parse raw response.
   */
  protected HttpResponse doGet(HttpRequest request) throws HttpException {
    HttpResponse response;

    try {
      connect();

      // send request and parse response
      String reqStr = request.getRequestLine();
      this.debugPrint(reqStr);
      this.outputStream.write(reqStr.getBytes());
      this.outputStream.write((Http.strings[3]).getBytes());
      this.outputStream.write(request.getMessage());

      // response code line
      this.outputStream.flush();

      ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
      LineReader reader = new LineReader(this.inputStream);

      String responseLine = reader.readLine();

      byte[] buffer = new byte[this.readBlockSize];
      int numRead;
      long totalRaw = 0;

      // read response data
      while ((numRead = this.inputStream.read(buffer)) != -1) {
        bOutputStream.write(buffer, 0, numRead);
        totalRaw += numRead;

        // notify progress listeners, direction 0: inbound
        fireHttpProgress(request.getURL(), totalRaw, 0);
      }

      response = new HttpResponse(bOutputStream.toByteArray());

      // set response code and version

      response.setResponseCode(parseStatusCode(responseLine));
      response.setHttpVersion(parseHttpVersion(responseLine));
    } catch (Exception e) {
      throw new HttpException(e.getMessage(), e);
    } finally {
      disconnect();
    }
    return response;
  }

  /**
   * Extract status code from response line.
   *
   * @param responseLine
   *          the HTTP response line. Expecting: HTTP/1.0 200 OK
   */
  private static int parseStatusCode(String responseLine) {
    int status = -1;
    if (responseLine != null) {
      StringTokenizer st = new StringTokenizer(responseLine, " ");

      st.nextToken();
      status = Integer.parseInt(st.nextToken());
    } // end if
    return status;
  } // end parseStatusCode

  /**
   * Extract HTTP version from response line.
   *
   * @param responseLine
   *          the HTTP response line. Expecting: HTTP/1.0 200 OK
   */
  private static String parseHttpVersion(String responseLine) {
    String version = null;
    try {
      if (responseLine != null) {
        StringTokenizer st = new StringTokenizer(responseLine, " ");

        version = st.nextToken();
        StringTokenizer st1 = new StringTokenizer(version, "");
        st1.nextToken();
        version = st1.nextToken();
      } // end if
    } catch (Exception e) {
    }
    return version;
  } // end parseHttpVersion

  /**
   * Obtain the server response using the given request.
   */
  public HttpResponse getResponse(HttpRequest request) throws HttpException {
    synchronized (this) {
      this.request = request;

      if (request.getMethod().equals(Http.strings[1])) {
        return doGet(request);
      } else if (request.getMethod().equals(Http.strings[0])) {
        return doPost(request);
      } else {
        return doGet(request);
      }
    }
  }

  /**
   * Obtain the server response using the given request, writing it to file.
   */
  public HttpResponse getResponseToFile(HttpRequest request, File file) throws HttpException {
    synchronized (this) {
      FileOutputStream outStream;
      HttpResponse response = null;

      try {
        response = getResponse(request);

        outStream = new FileOutputStream(file);
        outStream.write(response.getBodyData());
        outStream.close();
      } catch (Exception e) {
        throw new HttpException(e.getMessage(), e);
      }
      return response;
    }
  }

  /**
   * Output debugging statement to internal debug stream.
   */
  private void debugPrint(String info) {
    if (this.debug) {
      this.debugStream.println(info);
    }
  }

  /**
   * Get the OutputStream to which debugging info is printed.
   */
  public java.io.PrintStream getDebugStream() {
    return this.debugStream;
  }

  /**
   * Set the OutputStream to which debugging info is printed. By default, uses standard out.
   */
  public void setDebugStream(java.io.PrintStream stream) {
    this.debugStream = stream;
  }

  /**
   * Enable or disable debug output.
   */
  public void setDebug(boolean b) {
    this.debug = b;
  }

  /**
   * Return true if debug output is enabled. If true, output goes to the stream specified by
   * setDebugStream. By default this is standard out.
   */
  public boolean isDebug() {
    return this.debug;
  }

  /**
   * Set the timeout of the underlying socket in milliseconds.
   */
  public void setTimeout(int milliseconds) {
    this.timeout = milliseconds;
  }

  /**
   * Get the timeout of the underlying socket in milliseconds.
   */
  public int getTimeout() {
    return this.timeout;
  }

  /**
   * Get the number of bytes sent in each write to server.
   */
  public int getWriteBlockSize() {
    return this.writeBlockSize;
  }

  /**
   * Set the number of bytes to send in each write to server.
   */
  public void setWriteBlockSize(int numBytes) {
    this.writeBlockSize = numBytes;
  }

  /**
   * Get the number of bytes read in from each read from server.
   */
  public int getReadBlockSize() {
    return this.readBlockSize;
  }

  /**
   * Set the number of bytes to read in from each read from server.
   */
  public void setReadBlockSize(int numBytes) {
    this.readBlockSize = numBytes;
  }

  /**
   * Set proxy authentication. setProxyHost() must also be called in order to use the proxy server.
   */
  public void setProxyAuthentication(String user, String password) {
    this.proxyUser = user;
    this.proxyPassword = password;
  }

  /**
   * Specify hostname and port of proxy server.
   */
  public void setProxyHost(String host, int port) {
    this.proxyHost = host;
    this.proxyPort = port;
  }

  /**
   * Specify proxy type.
   */
  public void setProxyType(String type) {
    this.proxyType = type;
  }

  /**
   * Clear proxy settings, setting setProxyAuthentication to null, 'setProxyHost' to null, and
   * setProxyType to the default proxy type.
   */
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);
  }

  /**
   * Decode an XOR-encoded string constant.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 28;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 45;
          break;
        default:
          key = 78;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  static {
    {
      String[] decoded = new String[8];
      DEFAULT_PROXY_TYPE = decode("");
      decoded[0] = decode("");
      decoded[1] = decode("");
      decoded[2] = decode("");
      decoded[3] = decode("");
      decoded[4] = decode("");
      decoded[5] = decode("");
      decoded[6] = decode("");
      decoded[7] = decode("");
      Http.strings = decoded;
    }

  }

}
