package com.elrorio.filetransfer;

import com.elrorio.util.Time;

import java.io.File;
import java.io.PrintStream;

/**
 * <p/>This class offers convenient ways to pass in initialization parameters
 * ({@link #applyTo(FileTransfer)})   to FileTransfer instance.
 */
public class FileTransferParameters implements FileTransferOperation {

  protected Protocol protocol;
  protected String hostname;
  protected Integer port;
  protected Time connectionTimeout;
  protected String username;
  protected String password;
  protected Boolean preserveFileTimestampOnUpload;
  protected Boolean preserveFileTimestampOnDownload;
  protected Boolean useDebugMode;
  protected PrintStream debugStream;
  protected File localDirectory;

  /**
   * Constructs a new instance of this class with the specified values.
   * 
   * @param protocol the protocol for this instance.
   * @param hostname the hostname for this instance.
   * @param port the port number for this instance.
   * @param connectionTimeout connection timeout if the server does not respond.
   * @param username user name identifier for login access.
   * @param password password for login and access authentication.
   * @param preserveFileTimestampOnUpload if equal to true, timestamp from the original source 
   *            file will be preserved on the server after uploading.
   * @param preserveFileTimestampOnDownload if equal to true, timestamp from the original source 
   *            file will be preserved on local file system after downloading.
   * @param useDebugMode if true, debug mode will be used.
   * @param debugStream stream for debug messages, or null.
   * @param localDirectory local directory, or null.
   */
  public FileTransferParameters(
      Protocol protocol,
      String hostname,
      Integer port,
      Time connectionTimeout,
      String username,
      String password,
      Boolean preserveFileTimestampOnUpload,
      Boolean preserveFileTimestampOnDownload,
      Boolean useDebugMode,
      PrintStream debugStream,
      File localDirectory) {
    this.protocol = protocol;
    this.hostname = hostname;
    this.port = port;
    this.connectionTimeout = connectionTimeout;
    this.username = username;
    this.password = password;
    this.preserveFileTimestampOnUpload = preserveFileTimestampOnUpload;
    this.preserveFileTimestampOnDownload = preserveFileTimestampOnDownload;
    this.useDebugMode = useDebugMode;
    this.debugStream = debugStream;
    this.localDirectory = localDirectory;
  }

  /**
   * Returns protocol for this instance.
   * 
   * @see #setProtocol(Protocol)
   * @return protocol for this instance.
   */
  public Protocol getProtocol() {
    return protocol;
  }

  /**
   * Sets protocol for this instance.
   * 
   * @see #getProtocol()
   * @param protocol protocol for this instance.
   */
  public void setProtocol(Protocol protocol) {
    this.protocol = protocol;
  }

  /**
   * Returns hostname of this instance.
   * 
   * @see #setHostname(String)
   * @return hostname.
   */
  public String getHostname() {
    return hostname;
  }

  /**
   * Sets hostname for connection.
   * 
   * @see #getHostname()
   * @param hostname hostname for connection or null to leave it unchanged.
   */
  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  /**
   * Returns port used for this instance.
   * 
   * @see #setPort(Integer)
   * @return port used for this instance.
   */
  public Integer getPort() {
    return port;
  }

  /**
   * Sets connection port.
   * 
   * @see #getPort()
   * @param port connection port, or null to leave it unchanged.
   */
  public void setPort(Integer port) {
    this.port = port;
  }

  /**
   * Returns connection timeout.
   * 
   * @see #setConnectionTimeout(Time)
   * @return connection timeout.
   */
  public Time getConnectionTimeout() {
    return connectionTimeout;
  }

  /**
   * Sets timeout when waiting to establish connection.
   * 
   * @see #getConnectionTimeout()
   * @param connectionTimeout timeout when waiting to establish connection
   */
  public void setConnectionTimeout(Time connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  /**
   * Returns username used for connection, or null.
   * 
   * @see #setUsername(String) 
   * @return username.
   */
  public String getUsername() {
    return username;
  }

  /**
   * Sets username to be used for auth.
   *
   * @param username username for auth or null to leave it unchanged.
   * @see #getUsername()
   */
  public void setUsername(String username) {
    this.username = username;
  }

  /**
   * Returns password used for authentication.
   * 
   * @see #setPassword(String)
   * @return password for auth.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets password to be used for auth.
   *
   * @param password password for auth or null to leave it unchanged.
   * @see #getPassword()
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * If set to true, timestamp from the original source file will be preserved on the server after upload.
   * 
   * @see #setPreserveFileTimestampOnUpload(Boolean)
   * @return if this instance is configured to preserve timestamps on upload.
   */
  public Boolean getPreserveFileTimestampOnUpload() {
    return preserveFileTimestampOnUpload;
  }

  /**
   * Configures instance to preserve file timestamps when uploading file to server.
   * 
   * @see #getPreserveFileTimestampOnUpload()
   * @param preserveFileTimestampOnUpload must be set to true to cause timestamp from the original source 
   *            file to be preserved on the server after upload.
   */
  public void setPreserveFileTimestampOnUpload(Boolean preserveFileTimestampOnUpload) {
    this.preserveFileTimestampOnUpload = preserveFileTimestampOnUpload;
  }

  /**
   * Should timestamp from the original source file to be preserved on local file system after download.
   * 
   * @see #setPreserveFileTimestampOnDownload(Boolean)
   * @return if this instance is configured to preserve timestamps on download.
   */
  public Boolean getPreserveFileTimestampOnDownload() {
    return preserveFileTimestampOnDownload;
  }

  /**
   * Sets is server timestamps should be preserved on when downloading file.
   * 
   * @see #getPreserveFileTimestampOnDownload()
   * @param preserveFileTimestampOnDownload must be set to true to cause timestamp from the original source 
   *            file to be preserved on the local system after download.
   */
  public void setPreserveFileTimestampOnDownload(Boolean preserveFileTimestampOnDownload) {
    this.preserveFileTimestampOnDownload = preserveFileTimestampOnDownload;
  }

  /**
   * Returns debug mode flag.
   * @return true if debug mode is to be used, false if not, or null if unset.
   * 
   * @see #setUseDebugMode(Boolean) 
   */
  public Boolean getUseDebugMode() {
    return useDebugMode;
  }

  /**
   * Sets debug mode flag.
   * @param useDebugMode if true,
   *        debug mode will be used.
   *
   * @see #getUseDebugMode()
   */
  public void setUseDebugMode(Boolean useDebugMode) {
    this.useDebugMode = useDebugMode;
  }

  /**
   * Sets output stream for debug messages.
   *
   * @param debugStream output stream for debug messages or null to leave it unchanged.
   * 
   * @see #getDebugStream()
   * @see #setUseDebugMode(Boolean)
   */
  public void setDebugStream(PrintStream debugStream) {
    this.debugStream = debugStream;
  }

  /**
   * Returns output stream used for debug messages.
   * 
   * @see #setDebugStream(PrintStream)
   * @return debug messages output stream.
   */
  public PrintStream getDebugStream() {
    return debugStream;
  }

  /**
   * Sets local directory.
   * 
   * @see #getLocalDirectory()
   * @param localDirectory the new local directory.
   */
  public void setLocalDirectory(File localDirectory) {
    this.localDirectory = localDirectory;
  }

  /**
   * Returns local directory.
   * 
   * @see #setLocalDirectory(File)
   * @return local directory.
   */
  public File getLocalDirectory() {
    return localDirectory;
  }

  /**
   * Applies all non-null parameters to specified FileTransfer instance. Note that only non-null
   * parameters will be applied.
   * 
   * @see #getDebugStream()
   * @see #getHostname()
   * @see #getPassword()
   * @see #getConnectionTimeout()
   */
  @Override
  public FileTransferOperation applyTo(FileTransfer fileTransfer) throws FileTransferException {
    if (this.hostname != null) {
      fileTransfer.setHostname(hostname);
    }
    if (this.port != null) {
      fileTransfer.setPort(port);
    }
    if (this.connectionTimeout != null) {
      fileTransfer.setTimeout(connectionTimeout.toMillis());
    }
    if (this.username != null) {
      fileTransfer.setUsername(this.username);
    }
    if (this.password != null) {
      fileTransfer.setPassword(this.password);
    }
    if (this.preserveFileTimestampOnUpload != null) {
      fileTransfer.setPreserveFileUploadTimestamp(preserveFileTimestampOnUpload);
    }
    if (this.preserveFileTimestampOnDownload != null) {
      fileTransfer.setPreserveFileDownloadTimestamp(preserveFileTimestampOnDownload);
    }
    if (this.useDebugMode != null) {
      fileTransfer.setDebug(useDebugMode);
    }
    if (this.debugStream != null) {
      fileTransfer.setDebugStream(debugStream);
    }
    if (this.localDirectory != null) {
      fileTransfer.setLocalDir(localDirectory);
    }
    return this;
  }

  private static final String[] strings;

  // Decodes the string table used by toString().
  static {
    String[] decoded = new String[10];
    int strIdx = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char chunkLength = '\f';
    int pos = -1;
    int key = 110;
    boolean lastPart = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, Math.min(pos + chunkLength, encoded.length())).toCharArray();
      for (int arrIdx = 0; arrIdx < chars.length; arrIdx++) {
        int mask;
        switch (arrIdx % 7) {
        case 0:
          mask = 43;
          break;
        case 1:
          mask = 15;
          break;
        case 2:
          mask = 47;
          break;
        case 3:
          mask = 51;
          break;
        case 4:
          mask = 54;
          break;
        case 5:
          mask = 122;
          break;
        default:
          mask = 25;
        }
        chars[arrIdx] = (char) (chars[arrIdx] ^ (key ^ mask));
      }
      decoded[strIdx++] = new String(chars).intern();
      pos += chunkLength;
      if (pos < encodedLength) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (lastPart) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      chunkLength = '"';
      pos = -1;
      key = 82;
      lastPart = true;
    }
    strings = decoded;
  }

  @Override
  public String toString() {
    return new StringBuilder().
        append(strings[3]).append(
        protocol).append(
        strings[9]).append(
        hostname).append('\'').append(
        strings[7]).append(
        port).append(
        strings[2]).append(
        connectionTimeout).append(
        strings[4]).append(
        username).append('\'').append(
        strings[0]).append(
        password).append('\'').append(
        strings[5]).append(
        preserveFileTimestampOnUpload).append(
        strings[8]).append(
        preserveFileTimestampOnDownload).append(
        strings[6]).append(
        useDebugMode).append(
        strings[1]).append(
        debugStream).append('}').toString();
  }

}
