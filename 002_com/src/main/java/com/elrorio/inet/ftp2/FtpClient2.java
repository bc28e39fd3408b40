package com.elrorio.inet.ftp2;

import com.elrorio.inet.ftp.FtpException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

/** Abstract base class for FTP client implementations. It holds the
  * settings shared by all implementations, manages event listeners,
  * provides helper methods and declares the operations that each
  * implementation provides.
  */

public abstract class FtpClient2 {
    
  protected FtpClient listener = null;

  // protected variables //////////////////////////////////////////////
  protected static final int DEFAULT_TIMEOUT = 30000;
  protected static final int FTP_PORT = 21;
  protected static final int SFTP_PORT = 22;

  protected int timeout           = FtpClient2.DEFAULT_TIMEOUT;
  protected int port              = -1;
  protected int bufferSize        = FtpClient2.BUFFER_SIZE;
  protected String host           = null;
  protected String encoding       = null;
  protected int retries           = 0;
  protected String username       = null;
  protected String password       = null;  
  protected String directory      = null;
  protected String localHost      = null;
  protected volatile boolean connected = false;
  protected String passiveHost    = null;
  protected String passiveAddress = null;
  protected boolean debug = false;
  protected PrintStream output = System.out;
  protected boolean passive = false;
  protected String charset = null;
  protected String labelValue = null;

  // static constants //////////////////////////////////////////////////////

  /**
   * Default proxy port.
   */
  private static final int DEFAULT_PROXY_PORT = 1080;

  /**
   * Default value of the proxy address.
   */
  private static final String DEFAULT_PROXY_HOST = FtpClient2.decode(FtpClient2.toXorChars(""));
  
  // proxy settings ///////////////////////////////////////////////////
  protected String proxyUser 	    = null;
  protected String proxyPassword 	= null;
  protected String proxyHost 		= null;
  protected int	 proxyPort			= DEFAULT_PROXY_PORT;
  protected String proxyAddress		= DEFAULT_PROXY_HOST;

  public synchronized void setListener(FtpClient arg) {
      if (arg == null) throw new NullPointerException();
      this.listener = arg;
  }
  
  public synchronized String getHost() {
      return host;
  }
  
  public synchronized String getDirectory() {
      return directory;
  }
  
  public synchronized void setPassive(boolean sense) {
  	  passive = sense;
  }
      
  public synchronized void setHost(String host) {
  	this.host = host;
  }
  
  public synchronized void setDirectory(String directory) {
  	this.directory= directory;
  }
  
  public synchronized int getRetries() {
	  return retries;
  }

  public synchronized void setRetries(int count) {
	  retries = count;
  }
  
  public synchronized String getUsername() {
  	  return username;
  }
  
  public synchronized void setUsername(String username) {
  	  this.username = username;
  }
  
  public synchronized String getPassword() {
  	  return password;
  }
  
  public synchronized void setPassword(String password) {
  	  this.password = password;
  }
  
  public synchronized int getTimeout() {
      return timeout;
  }
  
  public synchronized void setTimeout(int timeout) {
      this.timeout = timeout > 0 ? timeout: 0;
  }
  
  public synchronized void setPort(int port) {
      this.port = port;
  }
  
  public synchronized int getPort() {
      return port;
  }

  /**
  * Sets the value of the <b><code>label</code></b> property.
  * @param data identifying information
  */
  public synchronized void setLabel (String data) { setLabelValue(data); }

  /**
  * Gets the value of the <b><code>label</code></b> property.
  * @return identifying information
  */
  public synchronized String getLabel() { return getLabelValue(); }

  /**
   * Sets whether the client reconnects automatically.
   * @param reconnect <code>true</code> = reconnect
   */
  public abstract void setAutoReconnect (boolean reconnect);
  
  public abstract boolean isOpen();

  public abstract void setFailOnSizeError (boolean fail);
  
  public abstract boolean getFailOnSizeError ();
  
  /** Returns the value of the <code>connected</code> flag.
    * @return <code>true</code> = marked as connected
    */
  public boolean isConnected () { return this.connected; }

  /** Sets the <code>connected</code> flag to true.
    */
  public void markConnected () { 

    this.connected = true;
  
  }  // markConnected()

  /** Sets the <code>connected</code> flag to false.
    */
  public void markDisconnected () { 

    this.connected = false;
  
  }  // markDisconnected()
  
  public abstract void connect () throws FtpException;
  public abstract void setTimeout2(int millis);
  public abstract int getTimeout2();
  public abstract void setCommandFirst(boolean value);
  public abstract boolean getCommandFirst();
  public abstract int getPortRangeStart();
  public abstract int getPortRangeEnd();
  public abstract void setPortRangeStart(int low);
  public abstract void setPortRangeEnd(int high);
  public abstract void open(boolean connecting) throws FtpException;
  public abstract void initializeSession() throws FtpException;
  public abstract void login(String username, String password) throws FtpException;
  public abstract void disconnect(); 
  public abstract boolean isConnectionAlive();
  public abstract String sendCommand(String command) throws FtpException;
  public abstract String execute(String command) throws FtpException;
  public abstract boolean supportsFeature(String feature);
  public abstract String transferStream(InputStream in, String path, boolean append, long skip, long restart, boolean resume)throws FtpException;
  public abstract void retrieveFile(OutputStream out, String filename, long skip)throws FtpException;
  public abstract InputStream openInputStream(String filename, long skip)throws FtpException;
  public abstract OutputStream openOutputStream(String filename, boolean append, long skip) throws FtpException;
  public abstract String storeFile(InputStream in, String path) throws FtpException;
  public abstract long getFileSize(String filename) throws FtpException;
  public abstract Date getModificationTime(String filename) throws FtpException;
  public abstract void setModificationTime(String filename, Date date) throws FtpException;
  public abstract void setLastAccessTime(String filename, Date date) throws FtpException;
  public abstract void setCreationTime(String filename, Date date) throws FtpException;
  public abstract void deleteFile(String filename) throws FtpException;
  public abstract void renameFile(String oldname, String newname) throws FtpException;
  public abstract Vector listFiles(String filter) throws FtpException;
  public abstract Vector listNames(String filter) throws FtpException;
  public abstract String parseDirectory() throws FtpException;
  public abstract void changeDirectory2(String dirname) throws FtpException;
  public abstract void updateCurrentDirectory() throws FtpException;
  public abstract void createDirectory(String dirname) throws FtpException;
  public abstract void setPermissions(String filename, boolean dir) throws FtpException;
  
  public synchronized String getListing (String dirname) throws FtpException {

    StringBuffer buf = 
      new StringBuffer();

    Vector v = this.listFiles(dirname);

    for (int i=0; i<v.size(); i++) {

      buf.append(v.elementAt(i).toString())
        .append(MESSAGES[4]);

    }  // for

    return buf.toString();

  }  // getListing()
  
  public abstract FtpFile getFile(String filter) throws FtpException;
  public abstract Vector listDirectory(String dirname) throws FtpException;
  public abstract Vector listFilesMatching(String directory, String filename) throws FtpException;
  public abstract Vector getFeatures() throws FtpException;
  public abstract String getSystemType() throws FtpException;
  public abstract String noop() throws FtpException;
  public abstract int getTransferType();
  public abstract void setTransferType(int transferType) throws FtpException;
  public abstract boolean getPassiveMode();
  public abstract boolean getTlsRequested();
  public abstract int getReplyCode();
  public abstract void setPassiveReplyFormat(String format) 
  throws FtpException;
  public abstract void setPassiveMode(boolean mode);
  public abstract void setTlsRequested(boolean mode);
  public synchronized int getBufferSize () { return this.bufferSize; }
  
  public synchronized void setBufferSize (int bufferSize) {

    if (bufferSize <= 0) {

      throw new IllegalArgumentException(
        MESSAGES[3] + bufferSize);

    }  // if
      
    this.bufferSize = bufferSize;

  }  // setBufferSize()
  
  public synchronized boolean isDebug () { return this.debug; }
  
  public synchronized void setDebug (boolean debug) { 
    this.debug = debug; 
  }

  public synchronized PrintStream getOutput () { return this.output; }
  
  public synchronized void setOutput (PrintStream value) {

    this.output = value;

  }  // setOutput()
  
  public void addListener (Navigator listener) {

    Vector copy = (Vector)this.listeners.clone();
    copy.addElement(listener);

    synchronized (this) {
      this.listeners = copy;
    }  // synchronized

  }  // addListener()
  
  public void removeListener (Navigator listener) {

    Vector copy = (Vector)this.listeners.clone();
    copy.removeElement(listener);

    synchronized (this) {
      this.listeners = copy;
    }  // synchronized

  }  // removeListener()
  
  public synchronized void setPassiveHost (String value) {

    this.passiveHost = value;

  }  // setPassiveHost()
  
  public synchronized void setPassiveAddress (String value) {

    this.passiveAddress = value;

  }  // setPassiveAddress()
  
  protected synchronized void dispatch (BaseEvent event) {

    Vector v = this.listeners;

    for (int i=0; i<v.size(); i++) {

      Navigator l = (Navigator) v.elementAt(i);
      event.fire(l);

    }  // for

  }  // dispatch()
  
  protected synchronized boolean hasListeners () {

    return this.listeners.size() > 0;

  }  // hasListeners()
  
  protected synchronized InputStreamReader openReader (InputStream in) throws FtpException {

    try {

      return (this.charset == null || this.charset.length() <= 0) ? 

        new InputStreamReader(in) :
        new InputStreamReader(in, this.charset);

    } catch (Exception e) {

      throw new FtpException(e.getMessage(), e);

    }  // try

  }  // openReader()
  
  protected synchronized OutputStreamWriter openWriter (OutputStream out) 
  throws FtpException {

    try {

      return (this.charset == null || this.charset.length() <= 0) ? 

        new OutputStreamWriter(out) :
        new OutputStreamWriter(out, this.charset);

    } catch (UnsupportedEncodingException e) {

      throw new FtpException(e.getMessage(), e);

    }  // try

  }  // openWriter()
  
  protected synchronized void logMessage (String msg) {

    if (!this.debug || msg == null || msg.trim().length() == 0) return;

    // messages with this prefix are logged as a fixed replacement line
    if (msg.startsWith(REPLACED_LOG_PREFIX)) {

      this.output.println(REPLACEMENT_LOG_LINE);

    } else {

      this.output.println(msg);

    }  // if

  }  // logMessage()
  
  protected void skipBytes (InputStream in, long skip) 
  throws FtpException {

    try {

      in.skip(skip);

    } catch (IOException e) {

      throw new FtpException(e.getMessage(), e);

    }  // try

  }  // skipBytes()
  
  protected synchronized void clearDirectory (String dirname) 
  throws FtpException {

    String original = this.parseDirectory();
    this.changeDirectory2(dirname);
    Vector v = this.listFiles("");

    for (int i=0; i<v.size(); i++) {

      FtpFile ftpFile = (FtpFile) v.elementAt(i);
      String filename = ftpFile.getFilename();

      if (!ftpFile.isDirectory()) {

        // Delete every file in the current directory
        this.deleteFile(filename); continue;

      }  // if

      // Skip the empty name and the special directory entry
      if (filename.equals("") || filename.equals(MESSAGES[2]))
          continue;

      // Subdirectories are passed on with the flag set
      this.setPermissions(filename, true);

    }  // for

    // Restore the working directory
    this.changeDirectory2(original);

    if (!dirname.equals("") && !dirname.equals(MESSAGES[2])) {

      // Finally the directory itself, with the flag cleared
      this.setPermissions(dirname, false);

    }  // if

  }  // clearDirectory()
  
  // private variables ////////////////////////////////////////////////
  private Vector listeners = new Vector();

  // private constants /////////////////////////////////////////////////
  private static final int NO_LIMIT = -1;
  private static final int     BUFFER_SIZE = 8192;

  /**
   * Line logged in place of a message that starts with
   * <code>REPLACED_LOG_PREFIX</code>.
   */
  private static final String REPLACEMENT_LOG_LINE = 
   FtpClient2.decode(FtpClient2.toXorChars(""));

  /**
   * Prefix of messages that are not logged verbatim.
   */
  private static final String REPLACED_LOG_PREFIX =
   FtpClient2.decode(FtpClient2.toXorChars(""));

  /** Directory name skipped by <code>clearDirectory</code>.
   */
  private static final String SKIPPED_DIR_NAME = 
    FtpClient2.decode(FtpClient2.toXorChars(""));

  /**
   * Start of the message for a non-positive buffer size.
   */
  private static final String INVALID_BUFFER_SIZE =
   FtpClient2.decode(FtpClient2.toXorChars(""));

  /**
   * Text appended after each entry of a listing.
   */
  private static final String ENTRY_SEPARATOR = FtpClient2.decode(FtpClient2.toXorChars(""));

  private static final String[] MESSAGES = {
    REPLACEMENT_LOG_LINE,
    REPLACED_LOG_PREFIX,
    SKIPPED_DIR_NAME,
    INVALID_BUFFER_SIZE,
    ENTRY_SEPARATOR

  };  // MESSAGES

  // label value property value
  public String getLabelValue () { return this.labelValue; }
  public void setLabelValue (String value) { this.labelValue = value; }
  
  // character encoding property value
  public String getEncoding () { return this.charset; }
  public void setEncoding (String value) { this.charset = value; }

  // proxy setter methods
  
  /**
   * Gets the value of the <b><code>proxyHost</code></b> property.
   * @return the stored value or <code>null</code>
   */
  public String getProxyHost () { return encoding; }
  
  /**
   * Sets the value of the <b><code>proxyHost</code></b> property.
   * @param value the value to store or <code>null</code>
   */
  public void setProxyHost (String value) {  encoding = value; }

  // proxy methods
  
  /**
   * Sets the proxy username and password.
   * @param name proxy username
   * @param passWord proxy password
   */
  public void setProxyCredentials (String name, String passWord) {

    this.proxyUser = name;
    this.proxyPassword = passWord;

  }  // setProxyCredentials()
  
  /**
   * Sets the proxy host and port.
   * @param value proxy host
   * @param port proxy port
   */
  public void setProxy (String value, int port) {

    this.proxyHost = value;
    this.proxyPort = port;

  }  // setProxy()
  
  /**
   * Sets the value of the <b><code>proxyAddress</code></b> property.
   * @param value proxy address
   */
  public void setProxyAddress (String value) {

    this.proxyAddress = value;

  }  // setProxyAddress()
  
  /**
   * Restores the default proxy settings.
   */
  public void resetProxy () {

    // remove proxy credentials
    setProxyCredentials(null, null);

    setProxy((String)null, DEFAULT_PROXY_PORT);

    // restore default value
    setProxyAddress(DEFAULT_PROXY_HOST);

  }  // resetProxy()

  public abstract void readReply() throws FtpException;

  public abstract void setDataTimeout(int millis);

  public abstract void setDataRetries(int retries);
  
  // a single-character input gets an extra XOR before decoding
  private static char [] toXorChars (String data) {

    char [] ca = data.toCharArray();
    if (ca.length == 1) ca[0] ^= 0x2a;

    return ca;

  }

  // XORs the characters with a repeating five-value key
  private static String decode (char [] xorCa) {

    int i=0, len = xorCa.length;

    for (; i<len; i++) {

      xorCa[i] ^= 
        ( (i % 5 == 0) ? 0x50: 
          (i % 5 == 1) ? 0x6c: 
          (i % 5 == 2) ? 0x33: 
          (i % 5 == 3) ? 0x3d:
          0x2a );

    }  // for

    return new String(xorCa).intern();

  }  // decode()

}  // FtpClient2
