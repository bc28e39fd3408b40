package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AS400Parser;
import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.NTParser;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.ftp.VMSParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.ServerSocketUtil;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.DebugLevel;
import com.elrorio.util.DebugLogger;
import com.elrorio.util.FileEnumerator;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.regex.AnyMatcher;
import com.elrorio.util.regex.DefaultRegexCompiler;
import com.elrorio.util.regex.RegexCompiler;
import com.elrorio.util.regex.TextMatcher;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Logger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

/**
 * <code>Ftps</code> is an FTPS client.
 **/
public class Ftps {

  // Transfer mode aliases
  // flow flag read by the transfer modes and strategies; 0 in normal runs
  static int guard;

  public static final int    AUTO                   = 0;
  public static final int    ASCII                  = 1;
  public static final int    BINARY                 = 2;
  
  public static final String CURRENT_DIR = ""; //$NON-NLS-1$

  public static final String UP_DIR      = decode( "" ); //$NON-NLS-1$

  public static final ConnectionStrategy IMPLICIT_SSL   = new ImplicitSslStrategy();
  public static final ConnectionStrategy AUTH_TLS       = new AuthTlsStrategy();
  public static final ConnectionStrategy AUTH_SSL       = new AuthSslStrategy();

  private static final int DEFAULT_BLOCK_SIZE = 8 * 1024;
  private static final FtpFileParser DEFAULT_PARSER = new MLSDParser();

  private static final int DEFAULT_PROXY_PORT = 1080;
  private static final String DEFAULT_PROXY_TYPE = decode( "" );
 

  protected ContextFactory                   ctxFactory = new ContextFactory();
  protected String                           encodingDisk = null;
  protected String                           encodingWire = null;
  protected String               			 portAddress = null;

  private ConnectionStrategy                 connectionStrategy = AUTH_TLS;
  private File                               localDir = null;
  private FtpFileParser                      ftpFileParser = null;
  private FtpsClient                   		 ftpsClient = null;
  private LinkedList                         listeners = new LinkedList();
  protected FtpsCertificateVerifier       certificateListener = null;
  private DebugLogger                        debugger = new DebugLogger( DebugLevel.NONE,
                                                                         System.out );
  private SSLContext                         sslContext = null;

  private String                             characterEncoding = strings[17];
  private String                             hostname = null;
  private String                             password = null;
  private String                             account = null;
  private String                             currentDir;
  private String                             username = null;
  private TransferMode                       transferMode = new BinaryMode( this );
  private String[]                           enabledCiphers;

  private volatile boolean                   interruptRequested = false;

  private boolean                            passiveMode = true;
  private boolean                            cccShutdown = true;
  private int                                blockTransferSize = DEFAULT_BLOCK_SIZE;
  private int                                dataPort = 0;
  private int                                dataPortEnd = 0;
  private int                                dataPortStart = 0;
  private int                                linger = 0;
  private int                                transferType;
  private int                                port = 21;
  private int                                timeout = 30 * 1000;
  private boolean                            errorOnSizeCommand = false;
  private boolean                            autoDetectIpv6 = false;
  private boolean                            preserveUploadTimestamp = false;
  private boolean                            preserveDownloadTimestamp = false;
  private boolean                            tcpNoDelay = true;
  private TimeZone                           timeZone = TimeZone.getDefault();
  private HandshakeCompletedListener         sslHandshakeCompletedListener = null;
 
  private boolean                            compression = false;
  private boolean                            dataProtected = false;
  private DeflaterOutputStream               compressor = null;
  private InflaterInputStream                decompressor = null;
  
  protected String                           proxyUsername = null;
  protected String                           proxyPassword = null;
  protected String                           proxyHostname = null;
  protected int                              proxyPort = DEFAULT_PROXY_PORT;
  protected String                           proxyType = DEFAULT_PROXY_TYPE;
  private int                                sendBufferSize = -1;
  private int                                receiveBufferSize = -1;
  

  private static final RegexCompiler clientFactory = new DefaultRegexCompiler();

  private Vector features = null;
  private boolean serverFeaturesSupported;

  /**
   * Constructs a new <code>Ftps</code> client. All fields retain their default
   * values.
   **/
  public Ftps() {
    this( "", "", "" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /**
   * Constructs a new <code>Ftps</code> client.
   * 
   * @param hostname
   *          Host name of the FTPS server to connect to.
   * @param username
   *          Account to authenticate with.
   * @param password
   *          Password for <i>username</i>.
   **/
  public Ftps( String hostname, String username, String password ) {
    this( hostname, username, password, 21 );
  }

  /**
   * Constructs a new <code>FTPS</code> client.
   * 
   * @param hostname
   *          Host name of the FTPS server to connect to.
   * @param username
   *          Account to authenticate with.
   * @param password
   *          Password for <i>username</i>.
   * @param account
   *          Account sent during login.
   **/
  public Ftps(
               String hostname,
               String username,
               String password,
               String account ) {
    this( hostname, username, password, 21 );
    setAccount( account );
  }

  /**
   * Constructs a new <code>Ftps</code> client.
   * 
   * @param hostname
   *          Host name of the FTPS server to connect to.
   * @param username
   *          Account to authenticate with.
   * @param password
   *          Password for <i>username</i>.
   * @param port
   *          Port number of the FTPS server.
   **/
  public Ftps( String hostname, String username, String password, int port ) {
    this( hostname, port, username, password, new File( "" ) ); //$NON-NLS-1$
  }

  /**
   * Constructs a new <code>Ftps</code> client.
   * 
   * @param hostname
   *          Host name of the FTPS server to connect to.
   * @param username
   *          Account to authenticate with.
   * @param password
   *          Password for <i>username</i>.
   * @param localDir
   *          Initial local working directory for transfers.
   **/
  public Ftps( String hostname, String username, String password, File localDir ) {
    this( hostname, 21, username, password, localDir );
  }

  private Ftps(
                String hostname,
                int port,
                String username,
                String password,
                File localDir ) {
    LicenseChecker licenser = new LicenseChecker();
    if ( !licenser.isValid() )
      throw new RuntimeException( licenser.getLog() );
    
    this.hostname = hostname;
    this.port = port;
    this.username = username;
    this.password = password;
    this.localDir = localDir;
    this.debugger.setPrintTimestamp( false );
    this.debugger.setPrintHeader( false );
  }

  /**
   * Authenticate with a proxy server.
   * 
   * @param username
   *          Username used to authenticate with the proxy server.
   * @param password
   *          Password used to authenticate with the proxy server.
   **/
  public synchronized void setProxyAuthentication( String username, String password ) {
    proxyUsername = username;
    proxyPassword = password;
  }

  /**
   * Retrieve the proxy server username.
   * 
   * @return The username used to authenticate with a proxy server.
   **/
  public synchronized String getProxyUsername() {
    return proxyUsername;
  }

  /**
   * Retrieve the proxy server password.
   * 
   * @return The password used to authenticate with a proxy server.
   **/
  public synchronized String getProxyPassword() {
    return proxyPassword;
  }

  /**
   * Retrieve the proxy server's hostname.
   * 
   * @return Hostname of the proxy server to connect to.
   **/
  public synchronized String getProxyHostname() {
    return proxyHostname;
  }

  /**
   * Retrieve the proxy server's port number.
   * 
   * @return Port number of the proxy server to connect to.
   **/
  public synchronized int getProxyPort() {
    return proxyPort;
  }

  /**
   * Set the proxy server to connect through.
   * 
   * @param hostname
   *          Hostname of the proxy server.
   * @param port
   *          Port number of the proxy server.
   **/
  public synchronized void setProxyHost( String hostname, int port ) {
    proxyHostname = hostname;
    proxyPort = port;
  }

  /**
   * Set the proxy server type.
   * 
   * @param type
   *          Proxy type.
   **/
  public synchronized void setProxyType( String type ) {
    proxyType = type;
  }

  /**
   * Retrieve the current proxy server type.
   * 
   * @return The proxy server type.
   **/
  public synchronized String getProxyType() {
    return proxyType;
  }

  /**
   * Removes any proxy settings.
   **/
  public synchronized void clearProxySettings() {
    setProxyAuthentication( null, null );
    setProxyHost( null, DEFAULT_PROXY_PORT );
    setProxyType( DEFAULT_PROXY_TYPE );
  }

  /**
   * Set transfers to use ASCII transfer mode.
   * 
   * @throws FtpException
   *           Unable to set the transfer type to ASCII.
   **/
  public synchronized void setAscii() throws FtpException {
    applyTransferType( ASCII );
    transferMode = new TextMode( this );
  }

  /**
   * Set automatic selection of ASCII/Image transfer mode. If <i>auto</i> is
   * true, the transfer type is chosen for each file from its MIME type.
   * 
   * @param auto
   *          True if transfer modes should be chosen automatically, depending
   *          on the file. False to disable automatic selection and use binary
   *          mode.
   * @throws FtpException
   *           Unable to apply the binary transfer type.
   **/
  public synchronized void setAuto( boolean auto ) throws FtpException {
    if ( auto )
      transferMode = new AutoMode( this );
    else
      setBinary();
  }

  /**
   * Set transfers to use BINARY transfer mode.
   * 
   * @throws FtpException
   *           Unable to set the transfer type to binary.
   **/
  public synchronized void setBinary() throws FtpException {
    applyTransferType( BINARY );
    transferMode = new BinaryMode( this );
  }

  /**
   * Set the block read size for transfers.
   * 
   * @param blockTransferSize
   *          Block read size, in bytes, for file transfers.
   **/
  public synchronized void setBlockTransferSize( int blockTransferSize ) {
    ArgChecks.checkMinimum( blockTransferSize, 0, strings[10]
         + blockTransferSize );
    this.blockTransferSize = blockTransferSize;
  }

  /**
   * Retrieve the transfer read block size, in bytes.
   * 
   * @return The block transfer read size, in bytes.
   **/
  public synchronized int getBlockTransferSize() {
    return blockTransferSize;
  }

  /**
   * Set the character encoding to use for stream based data transfers.
   * 
   * @param characterEncoding
   *          Character encoding name.
   **/
  public synchronized void setCharacterEncoding( String characterEncoding ) {
    this.characterEncoding = characterEncoding;
  }

  /**
   * Retrieve the character encoding used during data transfers.
   * 
   * @return The character encoding format in use.
   **/
  public synchronized String getCharacterEncoding() {
    return characterEncoding;
  }

  /**
   * Enable/disable zlib compression.
   * 
   * @param compression
   *          True to enable compression.
   **/
  public synchronized void setCompression( boolean compression ) {
    this.compression = compression;
  }

  /**
   * Returns the compression setting.
   * 
   * @return The current compression state.
   **/
  public synchronized boolean getCompression() {
    return compression;
  }

  /**
   * Set the certificates containing the local client's identity.
   * 
   * @param ks
   *          KeyStore containing the client certificate.
   * @param certificatePassword
   *          Password used to unlock the certificates.
   **/
  public void setClientCertificates( KeyStore ks, String certificatePassword )
                                                                              throws FtpException {
    ctxFactory.setKeys( ks, certificatePassword );
    sslContext = null;
  }

  /**
   * Set the certificates containing the local client's identity. <i>location</i>
   * must contain the key store certificate, and <i>password</i> must unlock it.
   * 
   * @param location
   *          File to load the client certificate from.
   * @param certificatePassword
   *          Password used to unlock the certificates.
   **/
  public void setClientCertificates( String location, String certificatePassword )
                                                                                   throws FtpException {
    ctxFactory.setKeys( location, certificatePassword );
    sslContext = null;
  }

  /**
   * Set the certificates containing the local client's identity. <i>location</i>
   * must contain the key store certificate, and <i>password</i> must unlock it.
   * 
   * @param location
   *          File to load the client certificate from.
   * @param password
   *          Password used to unlock the certificates.
   * @param storeType
   *          Type of key certificate store to use, typically 'PKCS12' or 'JKS'.
   **/
  public void setClientCertificates( String location,
                                      String password,
                                      String storeType ) throws FtpException {
    ctxFactory.setStoreType( storeType );
    setClientCertificates( location, password );
  }

  /**
   * Set whether a data connection is attempted before command transmission.
   * 
   * @param connectBeforeCommand
   *          True to connect before the command is sent.
   **/
  public synchronized void setConnectBeforeCommand( boolean connectBeforeCommand ) {
    ftpsClient.setConnectBeforeCommand( connectBeforeCommand );
  }

  /**
   * Returns true if a data connection will be attempted before command
   * transmission.
   * 
   * @return True if a data connection will be attempted before command
   *         transmission.
   **/
  public synchronized boolean getConnectBeforeCommand() {
    return ftpsClient.getConnectBeforeCommand();
  }

  /**
   * This method tests the connection to the server by sending a NOOP request.
   * If the control connection is closed or the NOOP request fails, this method
   * returns false.
   * 
   * @return boolean
   */
  public synchronized boolean isConnected() {
    boolean connected = ( ftpsClient != null && !ftpsClient.isClosed() );
    boolean okResponse = false;
    if ( connected ) {
      try {
        noop();
        okResponse = true;
      } catch ( FtpException x ) {
    	okResponse = x.getMessage().startsWith(""); //$NON-NLS-1$
      }
    }
    if ( !okResponse && connected )
      fireEvent( new FtpConnectionLostEvent( this, hostname ) );
    return ( connected && okResponse );
  }

  /**
   * Set the initial connection type used for FTPS connections.
   * 
   * @param strategy
   *          New connection type to use. Set to <code>Ftps.IMPLICIT_SSL</code>, <code>Ftps.AUTH_TLS</code> or
   *          <code>Ftps.AUTH_SSL</code>.
   * @see #getConnectionType
   **/
  public synchronized void setConnectionType( ConnectionStrategy strategy ) {
    ArgChecks.checkNotNull( strategy );
    connectionStrategy = strategy;
  }

  /**
   * Return the currently configured connection type.
   * 
   * @see #setConnectionType
   **/
  public synchronized ConnectionStrategy getConnectionType() {
    return connectionStrategy;
  }

  /**
   * Set the SSLContext to use for connections.
   * 
   * @param sslContext
   *          SSLContext containing key and trust information.
   **/
  public synchronized void setContext( SSLContext sslContext ) {
    ensureDisconnected();
    this.sslContext = sslContext;
  }

  /**
   * Returns the listeners associated with this client.
   **/
  public synchronized LinkedList getListeners() {
    return listeners;
  }

  /**
   * Sets the list of listeners for this client.
   **/
  public synchronized void setListeners( LinkedList listeners ) {
    this.listeners = listeners;
  }

  /**
   * Set the provider for the KeyStore class used by the JSSE SSLContext.
   * 
   * @param provider
   *          Keystore class provider.
   **/
  public synchronized void setContextKeystoreProvider( String provider ) {
    ctxFactory.setKeystoreProvider( provider );
  }

  /**
   * Set the provider for the protocol implementation created by the JSSE
   * SSLContext.
   * 
   * @param provider
   *          SSLContext protocol implementation provider.
   **/
  public synchronized void setContextProtocolProvider( String provider ) {
    ctxFactory.setProtocolProvider( provider );
  }

  /**
   * Set the provider for the algorithm used by the JSSE class
   * KeyManagerFactory.
   * 
   * @param provider
   *          KeyManagerFactory algorithm provider.
   **/
  public synchronized void setContextAlgorithmProvider( String provider ) {
    ctxFactory.setAlgorithmProvider( provider );
  }

  /**
   * Get the provider for the algorithm used by the JSSE class
   * KeyManagerFactory.
   * 
   * @return KeyManagerFactory algorithm provider name.
   **/
  public synchronized String getContextAlgorithmProvider() {
    return ctxFactory.getAlgorithmProvider();
  }

  /**
   * Get the provider for the KeyStore class used by the JSSE SSLContext.
   * 
   * @return Keystore class provider name.
   **/
  public synchronized String getContextKeystoreProvider() {
    return ctxFactory.getKeystoreProvider();
  }

  /**
   * Get the provider for the protocol implementation created by the JSSE
   * SSLContext.
   * 
   * @return SSLContext protocol implementation provider name.
   **/
  public synchronized String getContextProtocolProvider() {
    return ctxFactory.getProtocolProvider();
  }

  /**
   * Set the algorithm used by the JSSE class KeyManagerFactory.
   * 
   * @param algorithm
   *          KeyManagerFactory algorithm provider.
   **/
  public synchronized void setContextAlgorithm( String algorithm ) {
    ctxFactory.setAlgorithm( algorithm );
  }

  /**
   * Return the algorithm used by the JSSE class KeyManagerFactory.
   * 
   * @return KeyManagerFactory algorithm provider name.
   **/
  public synchronized String getContextAlgorithm() {
    return ctxFactory.getAlgorithm();
  }

  /**
   * Set the SSLContext protocol.
   * 
   * @param protocol
   *          SSLContext protocol.
   **/
  public synchronized void setContextProtocol( String protocol ) {
    ctxFactory.setProtocol( protocol );
  }

  /**
   * Get the SSLContext protocol.
   * 
   * @return SSLContext protocol name.
   **/
  public synchronized String getContextProtocol() {
    return ctxFactory.getProtocol();
  }

  /**
   * Get the SSL context set with <code>setContext</code>.
   * 
   * @return SSLContext currently set.
   **/
  public synchronized SSLContext getContext() {
    return sslContext;
  }

  /**
   * Sets both the start and the end of the data port range to
   * <i>dataPort</i>.
   * 
   * @param dataPort
   *          Port number for data transfers.
   **/
  public synchronized void setDataPort( int dataPort ) {
    dataPortStart = dataPort;
    dataPortEnd = dataPort;
  }

  /**
   * Returns the current TCP/IP port number used for data transfers.
   * 
   * @return The TCP/IP port number used for data transfers.
   **/
  public synchronized int getDataPort() {
    return dataPort;
  }

  /**
   * Returns the end of the data port range.
   * 
   * @return The last TCP/IP port number of the data port range.
   **/
  public synchronized int getDataPortEnd() {
    return dataPortEnd;
  }

  /**
   * Set the TCP/IP port range used for data connections.
   * 
   * @param dataPortStart
   *          Port number for the start of the data transfer port range.
   * @param dataPortEnd
   *          Port number for the end of the data transfer port range.
   **/
  public synchronized void setDataPortRange( int dataPortStart, int dataPortEnd ) {
    validateDataPortEnd( dataPortEnd );
    validateDataPortStart( dataPortStart );
  }

  /**
   * Returns the start of the data port range.
   * 
   * @return The first TCP/IP port number of the data port range.
   **/
  public synchronized int getDataPortStart() {
    return dataPortStart;
  }

  /**
   * Controls whether debug output is displayed or not.
   * 
   * @param debug
   *          True to process debugging output.
   **/
  public synchronized void setDebug( boolean debug ) {
    debugger.setLevel( debug ? DebugLevel.ALL : DebugLevel.NONE );
  }

  /**
   * Returns the state of debug output. True indicates that debug is enabled.
   * False indicates that debug output is disabled.
   * 
   * @return The current debugging state.
  **/
  public synchronized boolean getDebug() {
    return debugger.getLevel() != DebugLevel.NONE;
  }

  /**
   * Controls the output stream that debug is sent to. System.out is used by
   * default.
   * 
   * @param stream
   *          Stream that debug output is sent to.
   **/
  public synchronized void setDebugStream( PrintStream stream ) {
    ArgChecks.checkNotNull( stream );
    ensureDisconnected();
    DebugLevel level = debugger.getLevel();
    debugger = new DebugLogger( level, stream );
    debugger.setPrintHeader( false );
    debugger.setPrintTimestamp( false );
  }

  /**
   * Returns the PrintStream that debug output is sent to.
   * 
   * @return The PrintStream that debug output is sent to.
   **/
  public synchronized PrintStream getDebugStream() {
    return debugger.getStream();
  }

  /**
   * Change directory on the remote server.
   * 
   * @param dirName
   *          Name of the remote directory to change into.
   * @throws FtpException
   *           Unable to chdir to the specified directory.
   **/
  public synchronized void setDir( String dirName ) throws FtpException {
    ArgChecks.checkNotNull( dirName );
    ensureConnected();
    ftpsClient.changeWorkingDirectory( dirName );
    currentDir = getDir();
    fireEvent( new FtpChangeDirEvent( this, currentDir ) );
  }

  /**
   * Returns the name of the current working directory.
   * 
   * @return The name of the current working directory.
   * @throws FtpException
   *           Unable to retrieve the working directory from the server.
   **/
  public synchronized String getDir() throws FtpException {
    ensureConnected();
    String rval = ftpsClient.printWorkingDirectory();
    try {
      return rval.substring( rval.indexOf( "" ) + 1, rval.lastIndexOf( "" ) ); //$NON-NLS-1$
    } catch ( Exception x ) {
      throw new FtpException( strings[31], x );
    }
  }

  /**
   * Get a directory listing in the form of a java.util.Enumeration. Clients
   * should consider using FtpFile.getFilename() to retrieve the simple
   * filename, and FtpFile.getName() will return the fully qualified path and
   * name.
   * 
   * @param dirName
   *          Directory to retrieve a listing for.
   * @return Enumeration contain the directory listing.
   * @throws FtpException
   *           Unable to retrieve a directory listing.
   * @see FtpFile
   **/
  public synchronized java.util.Enumeration getDirListing( String dirName ) throws FtpException {
	  
    StringReader r = new StringReader( getDirListingAsString( dirName ) );
    BufferedReader reader = new BufferedReader( r );
    Vector results = new Vector();
    try {
      java.util.Enumeration files = ftpFileParser.parse( reader );

      while ( files.hasMoreElements() ) {
        results.addElement( files.nextElement() );
      }

      fireEvent( new FtpListingEvent( this, results.elements() ) );
      return results.elements();
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  /**
   * Get a directory listing in the form of a java.util.Enumeration. Clients
   * should consider using FtpFile.getFilename() to retrieve the simple
   * filename, and FtpFile.getName() will return the fully qualified path and
   * name.
   * 
   * @return Enumeration contain the directory listing.
   * @throws FtpException
   *           Unable to retrieve a directory listing.
   * @see FtpFile
   **/
  public synchronized java.util.Enumeration getDirListing() throws FtpException {
    return getDirListing( "" ); //$NON-NLS-1$
  }

  /**
   * Get a directory listing in the form of a string.
   * 
   * @param dirName
   *          Directory to retrieve a listing for.
   * @return Directory listing in string form.
   * @throws FtpException
   *           Unable to retrieve a directory listing.
   * @see FtpFile
   **/
  public synchronized String getDirListingAsString( String dirName ) throws FtpException {
    ArgChecks.checkNotNull( dirName );
    ensureConnected();
    setupDataConnection();
    Vector lines = readLines( ftpsClient.list( dirName ) );
    StringBuffer sb = new StringBuffer();
    for ( int i = 0; i < lines.size(); i++ ) {
      sb.append( lines.elementAt( i ) ).append( strings[32] );
    }
    return sb.toString();
  }

  /**
   * Get a directory listing in the form of a java.util.Enumeration. Clients
   * should consider using FtpFile.getFilename() to retrieve the simple
   * filename, and FtpFile.getName() will return the fully qualified path and
   * name.
   * 
   * @param regex
   *          Only returns files matching <code>regex</code>.
   * @return Enumeration containing the directory listing.
   * @throws FtpException
   *           Unable to retrieve a directory listing.
   * @see FtpFile
   * @see com.elrorio.util.regex.RegexCompiler
   **/
  public synchronized java.util.Enumeration getDirListingRegex( String regex )
                                                                              throws FtpException {
    TextMatcher matcher = createRegexFilter( regex );
    Vector filteredFiles = new Vector();
    Enumeration files = getDirListing( "" ); //$NON-NLS-1$
    while ( files.hasMoreElements() ) {
      FtpFile target = ( FtpFile ) files.nextElement();
      boolean keep = matcher.matches( target.getFilename() );
      if ( keep )
        filteredFiles.add( target );
    }
    return filteredFiles.elements();
  }

  /**
   * Get a directory listing in the form of a string.
   * 
   * @return The directory listing in string form.
   * @throws FtpException
   *           Unable to retrieve a directory listing.
   * @see FtpFile
   **/
  public synchronized String getDirListingAsString() throws FtpException {
    return getDirListingAsString( "" ); //$NON-NLS-1$
  }

  /**
   * Changes to the parent directory.
   * 
   * @throws FtpException
   *           Unable to change to the parent directory.
   **/
  public synchronized void setDirUp() throws FtpException {
    ensureConnected();
    ftpsClient.changeToParentDirectory();
    currentDir = getDir();
    fireEvent( new FtpChangeDirEvent( this, currentDir ) );
  }

  /**
   * Set the local file system encoding used for file transfers.
   * 
   * @param diskEncoding
   *          Encoding name.
   **/
  public void setDiskEncoding( String diskEncoding ) {
    this.encodingDisk = diskEncoding;
  }

  /**
   * Retrieve the local file system encoding.
   * 
   * @return Encoding name.
   * @see #setDiskEncoding
   **/
  public String getDiskEncoding() {
    return encodingDisk;
  }

  /**
   * Set the enabled cipher suites.
   * 
   * @param enabledCiphers
   *          The enabled cipher suites.
   **/
  public void setEnabledCiphers( String[] enabledCiphers ) {
    this.enabledCiphers = enabledCiphers;
  }

  /**
   * Retrieve the enabled cipher suites.
   * 
   * @return Enabled cipher suites.
   * @see #setEnabledCiphers
   **/
  public String[] getEnabledCiphers() {
    return enabledCiphers;
  }

  /**
   * Specifies whether an exception is thrown when no size can be retrieved
   * using the size command.
   * 
   * @param errorOnSizeCommand
   *          True to throw FtpException when the size command fails.
   **/
  public synchronized void setErrorOnSizeCommand( boolean errorOnSizeCommand ) {
    this.errorOnSizeCommand = errorOnSizeCommand;
  }

  /**
   * Returns the state of this setting; true indicates that a failed size
   * command will result in an exception.
   * 
   * @return True if an exception is thrown when the size command fails.
   **/
  public synchronized boolean getErrorOnSizeCommand() {
    return errorOnSizeCommand;
  }

  /**
   * Checks if a feature is supported by the FTP server by checking that it was included in the
   * list returned by the feat command.
   * 
   * @param feature
   *          The feature to check if supported
   * @return True if feature is supported else false
   **/
  public boolean isFeatureSupported( String feature ) {
    feature = feature.trim();

    for ( int i = 0; i < features.size(); i++ ) {
      String current = features.get( i ).toString().trim();

      if ( current.startsWith( feature ) )
        return ( true );
    }
    return ( false );
  }

  /**
   * getFeatures obtains the list of features supported by the FTP server as listed in the response
   * returned from the execution of a features command.
   * 
   * @return Enumeration of features returned in response to a feat command
   * @throws FtpException
   **/
  public Enumeration getFeatures() throws FtpException {
    FeatRequest command = new FeatRequest();
    command.execute( new FtpsProtocolInterpreter( ftpsClient ) );
    return new Vector( Arrays.asList( command.getFeatures() ) ).elements();
  }

  /**
   * Set the modification time of a file on the remote server.
   * 
   * @param filename
   *          File to set the modification time for.
   * @param timestamp
   *          Modification time for the file.
   * @throws FtpException
   *           Unable to set the modification time.
   **/
  public synchronized void setFileModificationTime( String filename, Date timestamp )
                                                                                      throws FtpException {
    String formattedTime = new SimpleDateFormat( strings[5]
       ).format( timestamp );
    issueCommandCheck( strings[22] + formattedTime + " " + filename ); //$NON-NLS-1$
  }

  /**
   * Modify the create time of a file on the remote server.
   * 
   * @param filename
   *          File to modify the create time for.
   * @param timestamp
   *          Create time for the file.
   * @throws FtpException
   *           Unable to modify the create time of the file.
   **/
  public synchronized void setFileCreationTime( String filename, Date timestamp )
                                                                                   throws FtpException {
    String formattedTime = new SimpleDateFormat( strings[5]
       ).format( timestamp );
    issueCommandCheck( strings[6] + formattedTime + " " + filename ); //$NON-NLS-1$
  }

  /**
   * Set the timestamp of a file on the remote server.
   * 
   * @param filename
   *          File to set the timestamp for.
   * @param timestamp
   *          Timestamp for the file.
   * @throws FtpException
   *           Unable to set the timestamp.
   **/
  public synchronized void setFileTimestamp( String filename, Date timestamp )
                                                                                throws FtpException {
    TimeZone zone = TimeZone.getTimeZone( strings[29]
       );
    SimpleDateFormat format = new SimpleDateFormat( strings[5]
       );
    format.setTimeZone( zone );
    issueCommandCheck( strings[30]
       + format.format( timestamp ) + " " + filename ); //$NON-NLS-1$
  }

  /**
   * Retrieve the timestamp of a file on the remote server.
   * 
   * @param filename
   *          File to retrieve the timestamp from.
   * @return Timestamp for filename.
   * @throws FtpException
   *           Unable to retrieve the specified file's timestamp.
   **/
  public synchronized Date getFileTimestamp( String filename ) throws FtpException {
    ArgChecks.checkNotNull( filename );
    ensureConnected();
    String response = issueCommandCheck( strings[30] + filename );
    StringTokenizer st = new StringTokenizer( response );
    try {
      st.nextToken();
      SimpleDateFormat format = new SimpleDateFormat( strings[5] );
      format.setTimeZone( TimeZone.getTimeZone( strings[29] ) );
      return format.parse( st.nextToken() );
    } catch ( Exception x ) {
      throw new FtpException( response );
    }
  }

  /**
   * Retrieves the size of a file on the remote server.
   * 
   * @param filename
   *          File to retrieve the size of.
   * @return The file size, in bytes.
   * @throws FtpException
   *           Unable to retrieve the specified file's size.
   **/
  public synchronized long getFilesize( String filename ) throws FtpException {
    ArgChecks.checkNotNull( filename );
    ensureConnected();
    String response = issueCommandCheck( strings[13] + filename );
    StringTokenizer st = new StringTokenizer( response );
    try {
      st.nextToken();
      return Long.parseLong( st.nextToken() );
    } catch ( Exception x ) {
      throw new FtpException( response );
    }
  }

  /**
   * Set the parser used to interpret FTP directory listings.
   * 
   * @param ftpFileParser
   *          FtpFileParser
   * @see FtpFileParser
   * @see UnixParser
   * @see NTParser
   * @see VMSParser
   * @see AS400Parser
   * @see MLSDParser
   * @see #getMachineDirListing
   **/
  public synchronized void setFtpFileParser ( FtpFileParser ftpFileParser ) {
    ArgChecks.checkNotNull( ftpFileParser );
    this.ftpFileParser = ftpFileParser;
  }

  public FtpFileParser getFtpFileParser() {
    return ftpFileParser;
  }

  /**
   * Set the host name to connect to. This can also be an IP address.
   * 
   * @param hostname
   *          Host name to use for the next connection.
   **/
  public synchronized void setHostname( String hostname ) {
    ArgChecks.checkNotNull( hostname );
    ensureDisconnected();
    this.hostname = hostname;
  }

  /**
   * Sets the host name; without <i>disconnect</i> an open session stays (the client uses this
   * when it has resolved the server's name itself).
   */
  public synchronized void setHostname( String hostname, boolean disconnect ) {
    ArgChecks.checkNotNull( hostname );
    if ( disconnect )
      ensureDisconnected();
    this.hostname = hostname;
  }

  /**
   * Retrieve the configured host name.
   * 
   * @return The current host name.
   * @see #setHostname
   **/
  public synchronized String getHostname() {
    return hostname;
  }

  /**
   * Downloads a file from the remote server as an <code>InputStream</code>.
   * 
   * @param filename
   *          Name of the file to download.
   * @param resumePos
   *          Resume position in the case of a resume (set as 0 to download the
   *          whole file).
   * @return A <code>java.io.InputStream</code> containing the file data.
   * @throws IOException
   **/
  public synchronized InputStream getInputStream( String filename, long resumePos ) throws IOException {
    try {
      setupDataConnection();
      if ( resumePos > 0 )
        ftpsClient.restart( Long.toString( resumePos ) );

      Socket dataSocket = ftpsClient.retrieve( filename );

      return new DataConnectionInputStream( dataSocket );
    } catch ( FtpException x ) {
      throw new IOException( x.getMessage() );
    }
  }

  /**
   * Set the socket linger time after closing.
   * 
   * @see java.net.Socket#setSoLinger
   * @param linger
   *          Socket linger time.
   **/
  public synchronized void setLinger( int linger ) {
    ArgChecks.checkLowerBound( linger, 0, strings[12]
         + linger );
    ensureDisconnected();
    this.linger = linger;
  }

  /**
   * Returns the current socket linger time.
   * 
   * @return Socket linger time.
   **/
  public synchronized int getLinger() {
    return linger;
  }

  /**
   * Set the local directory used as a source and target for file transfers.
   * 
   * @param localDir
   *          Path to the directory to be used for local filesystem access.
   * @see #getLocalDir
   * @see java.io.File
   **/
  public synchronized void setLocalDir( File localDir ) {
    ArgChecks.checkNotNull( localDir );
    ArgChecks.checkArgument( localDir.exists(), strings[0] + localDir );
    ArgChecks.checkArgument( localDir.isDirectory(), strings[0] + localDir );
    this.localDir = localDir;
  }

  /**
   * Retrieve the currently set local directory.
   * 
   * @return The path used for local filesystem access.
   * @see #setLocalDir
   * @see java.io.File
   **/
  public synchronized File getLocalDir() {
    File dir = localDir;
    if ( dir == null )
      setDefaultLocalDir();
    return localDir;
  }

  /**
   * List all files in the currently set local directory.
   * 
   * @return Local directory listing.
   **/
  public synchronized java.util.Enumeration getLocalDirListing() {
    return new FileEnumerator( getLocalDir().toString(), "", false, true, false ); //$NON-NLS-1$
  }

  /**
   * Get a machine readable directory listing of the files in the specified
   * directory using the MLSD command.
   * 
   * @param dirName
   *          The directory to return a listing of files for.
   * @param regex
   *          Regular expression to filter the output against.
   * @return Enumeration containing FtpFile records.
   * @throws FtpException
   *           Unable to retrieve the directory listing.
   * @see FtpFile
   **/
  public Enumeration getMachineDirListing( String dirName, String regex )
                                                                          throws FtpException {
    Socket dataSocket = null;
    BufferedReader reader = null;
    TextMatcher matcher = createRegexFilter( regex );
    ensureConnected();
    setupDataConnection();
    try {
      dataSocket = ftpsClient.mlsd( dirName );

      reader = new BufferedReader( createReader( getDataInputStream( dataSocket ) ) );
      Vector result = new Vector();
      Enumeration files = DEFAULT_PARSER.parse( reader );
      while ( files.hasMoreElements() ) {
        FtpFile target = ( FtpFile ) files.nextElement();
        boolean keep = matcher.matches( target.getFilename() );
        if ( keep )
          result.addElement( target );
      }
      fireEvent( new FtpListingEvent( this, result.elements() ) );
      return result.elements();
    } catch ( Exception x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      if ( isDataCompressed() ) {
        if ( decompressor != null )
          closeDecompressor();

        IoUtils.closeQuietly( reader );
        IoUtils.closeQuietly( dataSocket );
      } else {
        IoUtils.closeQuietly( reader );
        IoUtils.closeQuietly( dataSocket );
      }
      readPendingResponse();
    }
  }

  /**
   * Get a machine readable directory listing of the files in the specified
   * directory using the MLSD command.
   * 
   * @param dirName
   *          The directory to return a listing of files for.
   * @return Enumeration containing FtpFile records.
   * @throws FtpException
   *           Unable to retrieve the directory listing.
   * @see FtpFile
   **/
  public Enumeration getMachineDirListing( String dirName )
                                                             throws FtpException {
    return getMachineDirListing( dirName, null );
  }

  /**
   * Performs a machine-readable MLST request.
   * 
   * @param filename
   *          The filename to return a listing of.
   * @return FtpFile record.
   * @throws FtpException
   *           Unable to retrieve the specified file.
   * @see FtpFile
   **/
  public FtpFile getMachineFileListing( String filename )
                                                           throws FtpException {
    MLSTRequest req = new MLSTRequest();
    req.setFilename( filename );
    req.execute( new FtpsProtocolInterpreter( ftpsClient ) );
    return req.getFile();
  }

  /**
   * Get the current transfer mode.
   * 
   * @return Transfer mode code.
   **/
  public synchronized int getMode() {
    return transferMode.getCode();
  }

  /**
   * Returns a name listing in the form of a java.util.Enumeration.
   * 
   * @param pathname
   *          Path to the directory containing the files to list.
   * @return Directory listing using an <code>Enumeration</code> object.
   * @throws FtpException
   *           Unable to retrieve the name list.
   **/
  public synchronized java.util.Enumeration getNameListing( String pathname )
                                                                             throws FtpException {
    ArgChecks.checkNotNull( pathname );
    ensureConnected();
    setupDataConnection();
    return readLines( ftpsClient.nameList( pathname ) ).elements();
  }

  /**
   * Returns a name listing in the form of a java.util.Enumeration.
   * 
   * @return Directory listing using an <code>Enumeration</code> object.
   * @throws FtpException
   *           Unable to retrieve the name list.
   **/
  public synchronized java.util.Enumeration getNameListing()
                                                            throws FtpException {
    return getNameListing( "" ); //$NON-NLS-1$
  }

  /**
   * Uploads a file to the remote server as an output stream.
   * 
   * @param filename
   *          Name of the file to upload.
   * @param resumePos
   *          Resume position (not used).
   * @param append
   *          True if the file is being appended to.
   * @return A <code>java.io.OutputStream</code> object to write the file
   *         data to.
   * @throws IOException
   **/
  public synchronized OutputStream getOutputStream( String filename,
                                                     long resumePos,
                                                     boolean append ) throws IOException {
    try {
      Socket dataSocket;
      setupDataConnection();
      if ( append )
        dataSocket = ftpsClient.append( filename );
      else
        dataSocket = ftpsClient.store( filename );

      return new DataConnectionOutputStream( dataSocket );
    } catch ( FtpException x ) {
      throw new IOException( x.getMessage() );
    }
  }
  
  public void setNATAddress ( String address ) throws FtpException {
	  ftpsClient.setNATAddress( address );
  }

  public String getNATAddress() {
	  return ftpsClient.getNATAddress();
  }

  /**
   * Enable/disable passive connection for data port transfers.
   * 
   * @param passive
   *          True to enable passive connection transfers, false to disable.
   **/
  public synchronized void setPassive( boolean passive ) {
    passiveMode = passive;
  }

  /**
   * Returns the current value of passiveMode.
   * 
   * @return Current value of passiveMode - true is set, false is not.
   **/
  public synchronized boolean getPassive() {
    return passiveMode;
  }

  /**
   * Set FTP account password.
   * 
   * @param password
   *          Password for use in the next connection.
   **/
  public synchronized void setPassword( String password ) {
    ArgChecks.checkNotNull( password );
    ensureDisconnected();
    this.password = password;
  }

  /**
   * Retrieve the current FTP account password.
   * 
   * @return The current FTP account password.
   **/
  public synchronized String getPassword() {
    return password;
  }

  /**
   * Set the port number of the remote FTP server.
   * 
   * @param port
   *          Port number to connect to.
   **/
  public synchronized void setPort( int port ) {
    ensureDisconnected();
    this.port = port;
  }

  /**
   * Retrieve the current remote FTP server port number.
   * 
   * @return The port number to connect to.
   **/
  public synchronized int getPort() {
    return port;
  }

  /**
   * Specifies the optional address used for the port command.
   * 
   * @param address
   *          Optional address used for the port command.
   **/
  public void setPortAddress( String address ) {
    portAddress = address;
    if ( ftpsClient == null ) return;
    ftpsClient.setPortAddress( portAddress );
  }

  /**
   * Returns the optional address used for the port command.
   * 
   * @return The address, or null if none.
   **/
  public String getPortAddress() {
    return portAddress;
  }

  /**
   * Set the data channel protection level.
   * 
   * @param level
   *          Protection level.
   * @throws FtpException
   *           Unable to set the protection level requested.
   **/
  public void setProtectionLevel( char level ) throws FtpException {
    ftpsClient.protectionLevel( level );
  }

  /**
   * Fetches the code of the most recently returned server response.
   * 
   * @return The last server response code, or -1 if none is available.
   **/
  public synchronized int getResponseCode() {
    try {
      return ftpsClient.getLastResponse().getCode();
    } catch ( Exception x ) {
      return -1;
    }
  }

  /**
   * Set the send buffer size for data connections.
   * 
   * @param size
   *          Send buffer size for data connections.
   **/
  public synchronized void setSendBufferSize( int size ) {
    sendBufferSize = size;
    if ( ftpsClient == null ) return;
    ftpsClient.setSendBufferSize( size );
  }

  /**
   * Set the receive buffer size for data connections.
   * 
   * @param size
   *          Receive buffer size for data connections.
   **/
  public synchronized void setReceiveBufferSize( int size ) {
    receiveBufferSize = size;
    if ( ftpsClient == null ) return;
    ftpsClient.setReceiveBufferSize( size );
  }

  /**
   * Set the certificates containing the trust manager (that is, the list of
   * acceptable server certificates) to use.
   * 
   * @param ks
   *          KeyStore containing trust manager certificates.
   * @throws FtpException
   *           If the FTPS Client is unable to accept the given keystore.
   **/
  public void setServerCertificates( KeyStore ks ) throws FtpException {
    ctxFactory.setCertificates( ks );
    sslContext = null;
  }

  /**
   * Set the certificates containing the trust manager (that is, the list of
   * acceptable server certificates) to use.
   * 
   * @param location
   *          File containing trust manager certificates.
   * @param password
   *          Password to decrypt the trusted certificates.
   * @throws FtpException
   *           If the FTPS Client is unable to accept the given location parameter
   *           as a valid file/resource
   **/
  public void setServerCertificates( String location, String password )
                                                                         throws FtpException {
    ctxFactory.setCertificates( location, password );
    sslContext = null;
  }

  /**
   * Set the certificates containing the trust manager (that is, the list of
   * acceptable server certificates) to use.
   * 
   * @param location
   *          File containing trust manager certificates.
   * @param password
   *          Password to decrypt the trusted certificates.
   * @param storeType
   *          Type of certificate key store to use, typically 'PKCS12' or 'JKS'.
   * @throws FtpException
   *           If the FTPS Client is unable to accept the given location parameter
   *           as a valid file/resource, or, if the storeType is not valid
   **/
  public void setServerCertificates( String location,
                                      String password,
                                      String storeType ) throws FtpException {
    ctxFactory.setStoreType( storeType );
    setServerCertificates( location, password );
  }

  /**
   * Set whether the command channel is cleared using the CCC command.
   * 
   * @param shutdownCcc
   *          True to clear the command channel.
   **/
  public void setShutdownCCC( boolean shutdownCcc ) {
    cccShutdown = shutdownCcc;
    if ( ftpsClient == null ) return;
    ftpsClient.setShutdownCCC( shutdownCcc );
  }

  /**
   * Returns the current state of the CCC setting.
   * 
   * @return True if the command channel is cleared, false, otherwise.
   **/
  public boolean getShutdownCCC() {
    return cccShutdown;
  }

  /**
   * Returns the system type of the currently connected FTPS server.
   * 
   * @return System type of the current FTPS server.
   **/
  public synchronized String getSystemType() throws FtpException {
    ensureConnected();
    return ftpsClient.system();
  }

  /**
   * Set the socket connect timeout, in milliseconds.
   * 
   * @param timeout
   *          Socket connect timeout, in milliseconds.
   **/
  public synchronized void setTimeout( int timeout ) {
    ArgChecks.checkLowerBound( timeout, 0, strings[23]
         + timeout );
    ensureDisconnected();
    this.timeout = timeout;
  }

  /**
   * Retrieve the socket connect timeout, in milliseconds.
   * 
   * @return The socket connect timeout, in milliseconds.
   **/
  public synchronized int getTimeout() {
    return timeout;
  }

  /**
   * Set FTP account username.
   * 
   * @param username
   *          User to login as on the next connection.
   **/
  public synchronized void setUsername( String username ) {
    ArgChecks.checkNotNull( username );
    ensureDisconnected();
    this.username = username;
  }

  /**
   * Retrieve the currently set FTP account username.
   * 
   * @return The currently set FTP account username.
   **/
  public synchronized String getUsername() {
    return username;
  }
  

  /**
   * Set whether EPSV pasv is enabled.
   * 
   * @param enable
   *          True to enable, false to disable.
   **/
  public synchronized void setUseEPSV( boolean enable ) {
    ftpsClient.setUseEPSV( enable );
  }

  /**
   * Whether the client works out by itself if the server is reached over IPv6.
   */
  public synchronized void setAutoDetectIpv6( boolean autoDetectIpv6 ) {
    this.autoDetectIpv6 = autoDetectIpv6;
  }

  public synchronized boolean getAutoDetectIpv6() {
    return autoDetectIpv6;
  }

  /**
   * Listener told when the SSL handshake of the control connection has completed.
   */
  public synchronized void setSslHandshakeCompletedListener( HandshakeCompletedListener listener ) {
    this.sslHandshakeCompletedListener = listener;
  }

  public synchronized HandshakeCompletedListener getSslHandshakeCompletedListener() {
    return sslHandshakeCompletedListener;
  }

  /**
   * Returns true if EPSV pasv is enabled.
   * 
   * @return True if EPSV pasv is enabled.
   **/
  public synchronized boolean getUseEPSV() {
    return ftpsClient.getUseEPSV();
  }


  /**
   * Set whether EPRT is enabled.
   * 
   * @param enable
   *          True to enable, false to disable.
   **/
  public synchronized void setUseEPRT( boolean enable ) {
    ftpsClient.setUseEPRT( enable );

  }

  /**
   * Returns true if EPRT is enabled.
   * 
   * @return True if EPRT is enabled.
   * @see #setUseEPRT
   **/
  public synchronized boolean getUseEPRT() {
    return ftpsClient.getUseEPRT();
  }

  /**
   * Set the character encoding to use for directory listings.
   * 
   * @param encoding
   *          Character encoding, such as UTF-8.
   **/
  public void setWireEncoding( String encoding ) {
    this.encodingWire = encoding;
  }

  /**
   * Get the character encoding used for directory listings.
   * 
   * @return The character encoding, such as UTF-8.
   **/
  public String getWireEncoding() {
    return encodingWire;
  }

  /**
   * Sets the certificate verifier; same as
   * <code>setFtpsCertificateVerifier</code>.
   * 
   * @param l
   *          Certificate verifier.
   * @see FtpsCertificateVerifier
   * @see #setFtpsCertificateVerifier(FtpsCertificateVerifier)
   **/
  public void addFtpsCertificateVerifier ( FtpsCertificateVerifier l ) {
    setFtpsCertificateVerifier( l );
  }
  
  /**
   * Sets the current certificate verifier.
   * 
   * @param verifier
   *          Certificate verifier.
   * @see FtpsCertificateVerifier
   * @see #setServerCertificates(String, String, String)
   **/
  public void setFtpsCertificateVerifier ( FtpsCertificateVerifier verifier ) {
    ArgChecks.checkNotNull( verifier );
    this.certificateListener = verifier;
  }
  
  /**
   * getFtpsCertificateVerifier obtains the current FtpsCertificateVerifier that is utilised by the
   * current Ftps Client.
   * 
   * @return FtpsCertificateVerifier the FtpsCertificateVerifier that's used by the current Ftps Client.
   **/
  public FtpsCertificateVerifier getFtpsCertificateVerifier () {
      return this.certificateListener;
  }

  /**
   * Adds a listener for all FTP server events.
   * 
   * @param l
   *          Listener implementing <code>FtpListener</code>
   **/
  public void addFtpListener( FtpListener l ) {
    ArgChecks.checkNotNull( l );
    LinkedList temp = ( LinkedList ) listeners.clone();
    temp.add( l );
    synchronized ( this ) {
      listeners = temp;
    }
  }

  /**
   * Change the current account password.
   * 
   * @param oldPassword
   *          Current password.
   * @param newPassword
   *          New password.
   * @throws FtpException
   *           Unable to change the account password.
   **/
  public synchronized void changePassword( String oldPassword,
                                           String newPassword )
    throws FtpException {
    issueCommandCheck( strings[2] + oldPassword + strings[1] + "" + newPassword + "" ); //$NON-NLS-1$
  }

  /**
   * Verifies a local file against a remote file using a CRC checksum.
   * <p>
   * This is not a secure CRC and should not used in applications requiring high integrity file
   * transfers.
   * 
   * @param inputFile
   *          File object to verify against.
   * @param serverFile
   *          Server filename of the location of the checksum comparison data.
   * @return True if the checksums match, false, otherwise.
   * @throws FtpException
   *           Unable to verify the CRC checksum.
   **/
  public synchronized boolean checksum( File inputFile, String serverFile )
                                                                           throws FtpException {
    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream( inputFile );
      return verifyChecksum( inputStream, serverFile );
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      IoUtils.closeQuietly( inputStream );
    }
  }

  /**
   * Verifies an array of bytes against a remote file using a CRC checksum.
   * <p>
   * This is not a secure CRC and should not used in applications
   * requiring high integrity file transfers.
   * 
   * @param inputArray
   *          Byte array to verify against.
   * @param serverFile
   *          Server filename of the location of the checksum comparison data.
   * @return True if the checksums match, false, otherwise.
   * @throws FtpException
   *           Unable to verify the CRC checksum.
   **/
  public synchronized boolean checksum( byte[] inputArray, String serverFile )
                                                                              throws FtpException {
    InputStream inputStream = new ByteArrayInputStream( inputArray );
    return verifyChecksum( inputStream, serverFile );
  }

  /**
   * Clears the command channel.
   * 
   * @throws FtpException
   *           Unable to clear the command channel.
   **/
  public void clearCommandChannel() throws FtpException {
    ensureConnected();
    ftpsClient.clear();
  }

  /**
   * Connect to the configured FTPS host and log in.
   * 
   * @throws FtpException
   *           Unable to connect to the set <i>username</i>@<i>hostname</i>.
   * @see #connect(boolean)
   **/
  public synchronized void connect() throws FtpException {
    connect( true );
  }

  /**
   * Connect to the configured FTPS host and, if <code>login</code> is specified, log in.
   * 
   * @param login
   *          True to login as the configured username as well.
   * @throws FtpException
   *           Unable to connect to the set <i>username</i>@<i>hostname</i>.
   * @see #connect()
   **/
  public synchronized void connect( boolean login ) throws FtpException {
    if ( isConnected() )
      disconnect();
    ConnectionParameters params = null;
    if ( proxyHostname == null ) {
      params = new ConnectionParameters( hostname, port, timeout );
    } else {
      params = new ConnectionParameters( hostname,
                                         port,
                                         timeout,
                                         proxyHostname,
                                         proxyPort,
                                         proxyUsername,
                                         proxyPassword,
                                         proxyType );
    }
    SSLContext ctx = ( sslContext != null ? sslContext : ctxFactory.getContext() );
    ftpsClient = connectionStrategy.createClient( this,
                                            params,
                                            ctx,
                                            enabledCiphers,
                                            debugger );
    ftpsClient.setSendBufferSize( sendBufferSize );
    ftpsClient.setReceiveBufferSize( receiveBufferSize );
    if (portAddress != null)
            ftpsClient.setPortAddress( portAddress );
  
    fireEvent( new FtpConnectedEvent( this, hostname ) );

    if ( login ) {
      login();
    }
    loadFeatures();
    try {
      currentDir = getDir();
    } catch ( Exception x ) {
      // Ignored.
    }
    if ( compression ) {
      enableProtection();
    } else {
      dataProtected = false;
    }
  }

  /**
   * Load all features supported by this server.
   */
  private void loadFeatures() {
    try {
      features = new Vector();
      Enumeration e = getFeatures();
      while ( e.hasMoreElements() ) {
        features.add( e.nextElement().toString() );
      }
      serverFeaturesSupported = true;
    } catch ( FtpException x ) {
      serverFeaturesSupported = false;
    }
  }
  
  public boolean getServerFeaturesCommandSuccessful() {
	  return serverFeaturesSupported;
  }

  /**
   * Delete a directory on the remote server. If <i>recursive</i> is true, all
   * files within the directory are deleted as well.
   * 
   * @param dirName
   *          Name of the local or relative directory to delete.
   * @param recursive
   *          True to delete all files contained in <i>dirName</i>.
   * @throws FtpException
   *           Unable to delete the specified directory.
   **/
  public synchronized void deleteDir( String dirName, boolean recursive )
                                                                          throws FtpException {
    
    ArgChecks.checkNotNull( dirName );
    ensureConnected();
    if ( recursive ) {
      deleteDirRecursive( dirName );
    } else {
      ftpsClient.removeDirectory( dirName );
    }
    fireEvent( new FtpDeleteDirEvent( this, dirName, currentDir ) );
  }

  /**
   * Delete the specified directory.
   * 
   * @param dirName
   *          Name of the local or relative directory to delete.
   * @throws FtpException
   * @see #deleteDir(java.lang.String, boolean)
   **/
  public synchronized void deleteDir( String dirName ) throws FtpException {
    deleteDir( dirName, false );
  }

  /**
   * Deletes <i>filename</i> on the remote FTPS server.
   * 
   * @param filename
   *          Name of the file to delete from the remote FTPS server.
   * @throws FtpException
   *           Unable to delete the specified filename.
   **/
  public synchronized void deleteFile( String filename ) throws FtpException {
    ArgChecks.checkNotNull( filename );
    ensureConnected();
    ftpsClient.delete( filename );
    fireEvent( new FtpDeleteFileEvent( this, filename, currentDir ) );
  }

  /**
   * Disconnect from the remote host. If <code>isConnected()</code> is false,
   * the method returns immediately.
   **/
  public synchronized void disconnect() {
    if ( !isConnected() ) return;
    try {
      ftpsClient.quit();
    } catch ( Exception x ) {
      //Ignored
    }
    ftpsClient.close();
    fireEvent( new FtpDisconnectedEvent( this, hostname ) );
  }

  /**
   * Downloads the specified filename into the specified <code>OutputStream</code>.
   * 
   * @param out
   *          <code>OutputStream</code> to write the downloaded data to.
   * @param filename
   *          Name of the file to retrieve.
   * @throws FtpException
   *           Unable to download the specified file.
   **/
  public synchronized void download( OutputStream out, String filename )
                                                                         throws FtpException {
    downloadTo( out, filename, 0 );
  }

  /**
   * Downloads the specified <code>filename</code> and returns a {@link File}
   * object to that file, using <code>saveAs</code> for the local filesystem name.
   * 
   * <p>
   * If the download fails and the local file is empty, the local file is
   * deleted.
   * 
   * @param saveAs
   *          Name of the file used to store the download.
   * @param filename
   *          Filename to download from the remote FTPS server.
   * @return A {@link File} object to the specified download file.
   * @throws FtpException
   *           Unable to download the specified file.
   * @see java.io.File
   **/
  public synchronized File download( String saveAs, String filename ) throws FtpException {
    File saveName;
    try {
      saveName = resolveLocalFile( saveAs );
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    }
    OutputStream out = openOutput( saveName );
    try {
      download( out, filename );
    } catch ( FtpException x ) {
      if ( saveName.length() == 0 ) {
        saveName.delete();
      }
      throw x;
    } finally {
      IoUtils.closeQuietly( out );
    }
    if ( preserveDownloadTimestamp && !interrupted() )
      saveName.setLastModified( getFileTimestamp( filename ).getTime() );
    return saveName;
  }

  /**
   * Downloads <code>filename</code> and returns a {@link File} object to that
   * file. The filename used on the local system is the same as the remote
   * download filename.
   * 
   * <p>
   * If the download fails and the local file is empty, the local file is
   * deleted.
   * 
   * @param filename
   *          Filename to download from the remote FTPS server.
   * @return A {@link File} object to the specified download file.
   * @throws FtpException
   *           Unable to download the specified file.
   * @see java.io.File
   **/
  public synchronized File download( String filename ) throws FtpException {
    return download( filename, filename );
  }

  /**
   * Downloads the specified FTPS <code>directory</code> including all files and
   * subdirectories.
   * 
   * @param directory
   *          Name of the directory to download.
   * @throws FtpException
   *           Unable to download the specified directory.
   **/
  public synchronized void downloadDir( String directory ) throws FtpException {
    ArgChecks.checkNotNull( directory );
    ensureConnected();
    // Retrieve the current directory and local directory
    String currentDirectory = currentDir;
    setDir( directory );
    File currentLocal = getLocalDir();

    try {
      String baseName = getBaseName( directory );
      if ( !baseName.equals( UP_DIR ) ) {
        // Switch to local dir and create the new sub dir
        File localDest = makeLocalDir( baseName );
        setLocalDir( localDest );
      }
      // Download all files in this dir
      Enumeration dirListing = getDirListing();
      while ( dirListing.hasMoreElements() && !interrupted() ) {
        FtpFile file = ( FtpFile ) dirListing.nextElement();
        if ( !file.isDirectory() ) {
          download( file.getFilename() );
        } else if ( !isDotName( file ) ) {
          downloadDir( file.getFilename() );
        }

      }
    } finally {
      // Restore the current local and server dirs
      setDir( currentDirectory );
      setLocalDir( currentLocal );
    }
  }

  /**
   * Downloads a directory.
   * 
   * @param directory
   *          Name of the remote directory to download.
   * @param retries
   *          Number of times to retry the download if an exception occurs.
   * @param reportCheckSumErrors
   *          True to verify downloaded files with checksums.
   * @throws FtpException
   *           Unable to download the specified directory, or all retries fail.
   **/
  public synchronized void downloadDir( String directory, int retries, boolean reportCheckSumErrors )
                                                                                            throws FtpException {
    downloadDir( directory, retries, 0, reportCheckSumErrors );
  }

  /**
   * Downloads a directory.
   * 
   * @param directory
   *          Name of the remote directory to download.
   * @param retries
   *          Number of times to retry the download if an exception occurs.
   * @param timeout
   *          Number of seconds to wait between retries.
   * @param reportCheckSumErrors
   *          True to verify downloaded files with checksums.
   * @throws FtpException
   *           Unable to download the specified directory, or all retries fail.
   **/
  public synchronized void downloadDir( String directory,
                                         int retries,
                                         int timeout,
                                         boolean reportCheckSumErrors ) throws FtpException {
    ArgChecks.checkNotNull( directory );
    ensureConnected();

    // Retrieve the current directory and local directory
    String currentDirectory = currentDir;
    setDir( directory );
    File currentLocal = getLocalDir();

    boolean success = false;
    int loop = 0;

    String baseName = getBaseName( directory );
    if ( !baseName.equals( UP_DIR ) ) {
       // Switch to local dir and create the new sub dir
      File localDest = makeLocalDir( baseName );
      setLocalDir( localDest );
    }

    Vector localFilesList = getRemoteFileList( directory );

    Vector localRemoteDirPairs = collectRemoteFiles( directory );
    createLocalDirs( localRemoteDirPairs, new File( directory ) );

    // Obtain the current directory again
    String sourceDirectory = currentDir;
    File localDest = getLocalDir();
    while ( loop <= retries ) {
      boolean interrupted = interrupted();
      try {
        if ( interrupted )
          return;
        downloadFiles( sourceDirectory, localDest, reportCheckSumErrors, localFilesList );
        success = true;
      } catch ( Exception x ) {
        if ( loop >= retries )
          throw new FtpException( x.getMessage() );
        try {
          Thread.sleep( timeout * 1000 );
        } catch ( InterruptedException e ) {
          // Ignored.
        }
        disconnect();
        connect();
      }
      if ( success ) {
        setDir( currentDirectory );
        setLocalDir( currentLocal );
        return;
      }

      loop++;
    }
  }
  
  private void downloadFiles(String currentDirectory, File localDest, boolean reportCheckSumErrors, Vector localFilesList) throws IOException, FtpException {
    File targetDir = new File( currentDirectory );

    // download all files in this dir
    while ( localFilesList.size() > 0 ) {
      if ( interrupted() ) {
        return;
      }
      setDir( currentDirectory );
      setLocalDir( localDest );

      String sourceFullFileName = ( String ) localFilesList.elementAt( 0 );
      File file = new File( sourceFullFileName );

      String sourcePath = FileUtils.relativePath( targetDir, file );
      if ( sourcePath != null && !sourcePath.equals( "" ) ) { //$NON-NLS-1$
        setDir( sourcePath );
        setLocalDir( makeLocalDir( sourcePath ) );
      }
      download( file.getName() );
      File downloadedFile = new File( getLocalDir() + "" + file.getName() );
      if ( downloadedFile.length() > 0 && reportCheckSumErrors && isFeatureSupported( strings[7] ) ) {
        String serverPath = currentDir;
        if ( !serverPath.endsWith( "" ) && !serverPath.endsWith( "" ) ) {
          serverPath += ""; //$NON-NLS-1$
        }
        boolean result = checksum( downloadedFile, serverPath + file.getName() );
        if ( !result ) {
          throw new FtpException( strings[11] );
        }
      }
      localFilesList.remove( 0 );
    }
  }
  
  /**
   * Downloads a directory using multiple concurrent threads.
   * 
   * @param directory
   *          Name of the remote directory to download.
   * @param retries
   *          Number of times to retry the download if an exception occurs.
   * @param reportCheckSumErrors
   *          True to verify downloaded files with checksums.
   * @param threadCount
   *          Number of concurrent threads to use.
   * @throws FtpException
   *           Unable to download the specified directory, or all retries fail.
   **/
  public void downloadDir(String directory, int retries, boolean reportCheckSumErrors,
                          int threadCount) throws FtpException {
    downloadDir( directory, retries, 0, reportCheckSumErrors, threadCount );
  }
  
  /**
   * Downloads a directory using multiple concurrent threads.
   * 
   * @param directory
   *          Name of the remote directory to download.
   * @param retries
   *          Number of times to retry the download if an exception occurs.
   * @param timeout
   *          Number of seconds to wait between retries.
   * @param reportCheckSumErrors
   *          True to verify downloaded files with checksums.
   * @param threadCount
   *          Number of concurrent threads to use.
   * @throws FtpException
   *           Unable to download the specified directory, or all retries fail.
   **/
  public synchronized void downloadDir( String directory,
                                         int retries,
                                         int timeout,
                                         boolean reportCheckSumErrors,
                                         int threadCount ) throws FtpException {
    // If 0 or 1 then simply go for non-threaded, call downloadDir(...)
    if ( ( threadCount <= 1 ) && ( threadCount >= 0 ) ) {
      downloadDir( directory, retries, timeout, reportCheckSumErrors );
      return;
    } 
    if ( threadCount < 0 ) {
      throw new FtpException( strings[15]
       + threadCount
         + strings[16] );
    }
    // Retrieve the current directory and local directory
    String currentDirectory = getDir();

    setDir( directory );
    File currentLocal = getLocalDir();

    boolean success = false;
    int loop = 0;

    String baseName = getBaseName( directory );
    if ( !baseName.equals( UP_DIR ) ) {
      // Switch to local dir and create the new sub dir
      File localDest = makeLocalDir( baseName );
      setLocalDir( localDest );
    }

    // Populate File list for traversal
    Vector localFilesList = getRemoteFileList( directory );

    // Remote directories that need local counterparts
    Vector localRemoteDirPairs = collectRemoteFiles( directory );

    //Create the local directories required
    createLocalDirs( localRemoteDirPairs, new File( directory ) );

    // Obtain the current directory again
    String sourceDirectory = getDir();

    File localDest = getLocalDir();

    while ( loop <= retries ) {
      boolean interrupted = interrupted();
      try {
        if ( interrupted )
          return;

        // Download files in thread manner
        downloadFilesThreaded( sourceDirectory,
                               localDest,
                               reportCheckSumErrors,
                               localFilesList,
                               threadCount );
        success = true;
      } catch ( Exception x ) {
        abortDownloadThreads();
        if ( loop >= retries )
          throw new FtpException( x.getMessage() );
        try {
          Thread.sleep( timeout * 1000 );
        } catch ( InterruptedException e ) {
          // Ignored.
        }
        disconnect();
        connect();
      }
      if ( success ) {
        setDir( currentDirectory );
        setLocalDir( currentLocal );
        return;
      }

      loop++;
    }
  }

  /**
   * Downloads a set of files (set by remoteFileList) from currentDirectory
   * using multiple threads.
   * 
   * @param currentDirectory The current working directory and the directory from
   *         which all other source files are referenced.
   * @param localDest Local destination directory (not used; the current local directory is used).
   * @param reportCheckSumErrors True to verify downloaded files with checksums.
   * @param remoteFileList Vector of files to be downloaded.
   * @param threadCount int defining number of threads to use in concurrent download
   * @throws FtpException
   *           Unable to download a file or directory.
   * @throws IOException
   *          An local I/O error occurred.
   */
  private void downloadFilesThreaded( String currentDirectory,
                                      File localDest,
                                      boolean reportCheckSumErrors,
                                      Vector remoteFileList,
                                      int threadCount )
                                                       throws IOException,
                                                           FtpException {
    // Clear any previous Download item connections
    downloadItems.clear();

    int remoteFileCount = remoteFileList.size();
    int maxThreads = threadCount;

    // Create the number of vector holders
    int selectedIndex;
    Vector threadDepository = new Vector();
    for ( selectedIndex = 0; selectedIndex < maxThreads; selectedIndex++ ) {
      threadDepository.add( new Vector() );
    }
    int lastVectorCount = 0, index = 0;
    // Distribute the files round-robin over the worker threads
    for ( selectedIndex = 0, index = 0; index < remoteFileCount; index++ ) {
      // Find next vector depository
      if ( selectedIndex >= threadDepository.size() )
        selectedIndex = 0;
      Vector threadVectorDepository = ( Vector ) threadDepository.get( selectedIndex++ );
      threadVectorDepository.add( remoteFileList.get( index ) );
      threadDepository.setElementAt( threadVectorDepository, selectedIndex - 1 );
    }
    lastVectorCount = threadDepository.size();
    for ( index = 0, selectedIndex = 0; index < lastVectorCount; index++ ) {
      Vector fileSet = ( Vector ) threadDepository.get( selectedIndex );
      int fileSetSize = fileSet.size();
      if ( fileSetSize != 0 )
        downloadItems.add( new FtpsDownloadItem( this,
                                                  this,
                                                  fileSet,
                                                  reportCheckSumErrors,
                                                  currentDirectory,
                                                  localDir ) );
      selectedIndex++;
    }

    // Start listed threads
    for ( index = 0; index < downloadItems.size(); index++ )
        ( ( FtpsDownloadItem ) downloadItems.get( index ) ).start();

    // Wait until every item has finished
    for ( index = 0; index < downloadItems.size(); index++ ) {
      FtpsDownloadItem itemList = ( ( FtpsDownloadItem ) downloadItems.get( index ) );
      boolean interrupted = interrupted();
      if ( interrupted == true ) {
        itemList.cancelTransfer();
      }
      if ( itemList.getConnected() == true ) {
        try {
          Thread.sleep( 100 );
        } catch ( Exception e ) {
          // Ignored
        }
        index--;
      }
    }
  }
  
  /**
   * Whether uploads give the remote file the local file's modification time.
   */
  public synchronized void setPreserveUploadTimestamp( boolean preserve ) {
    preserveUploadTimestamp = preserve;
  }

  public synchronized boolean getPreserveUploadTimestamp() {
    return preserveUploadTimestamp;
  }

  /**
   * Whether downloads give the local file the remote file's modification time.
   */
  public synchronized void setPreserveDownloadTimestamp( boolean preserve ) {
    preserveDownloadTimestamp = preserve;
  }

  public synchronized boolean getPreserveDownloadTimestamp() {
    return preserveDownloadTimestamp;
  }

  /**
   * The time zone of the server's listings.
   */
  public synchronized void setTimezone( TimeZone timeZone ) {
    this.timeZone = timeZone;
  }

  public synchronized TimeZone getTimeZone() {
    return timeZone;
  }

  public synchronized void setTcpNoDelay( boolean tcpNoDelay ) {
    this.tcpNoDelay = tcpNoDelay;
  }

  public synchronized boolean getTcpNoDelay() {
    return tcpNoDelay;
  }

  /**
   * The files of the current directory matching <i>regex</i>, one listing line each.
   */
  public synchronized String getDirListingRegexAsString( String regex ) throws FtpException {
    StringBuilder result = new StringBuilder();
    for ( Enumeration files = getDirListingRegex( regex ); files.hasMoreElements(); )
      result.append( files.nextElement() ).append( System.lineSeparator() );
    return result.toString();
  }

  /**
   * Cancels the download thread that handles <i>filename</i>.
   */
  public void abortDownloadThread( String filename ) {
    for ( int index = 0; index < downloadItems.size(); index++ ) {
      FtpsDownloadItem item = ( FtpsDownloadItem ) downloadItems.get( index );
      if ( item.files.contains( filename ) )
        item.cancelTransfer();
    }
  }

  /**
   * Cancels the upload thread that handles <i>filename</i>.
   */
  public void abortUploadThread( String filename ) {
    for ( int index = 0; index < uploadItems.size(); index++ ) {
      FtpsUploadItem item = ( FtpsUploadItem ) uploadItems.get( index );
      if ( item.localFiles.contains( filename ) )
        item.cancelTransfer();
    }
  }

  /**
   * Cancels the transfers of all download threads.
  **/
  public void abortDownloadThreads() {
    for ( int index = 0; index < downloadItems.size(); index++ ) {
      ( ( FtpsDownloadItem ) downloadItems.get( index ) ).cancelTransfer();
    }
  }

  /**
   * Requests that data transfers stop.
   * 
   * @see #reset
   **/
  public void interrupt() {
    interruptRequested = true;
  }

  /**
   * Returns the status of the <code>interruptRequested</code> flag.
   * 
   * @see #reset
   **/
  public boolean interrupted() {
    return interruptRequested;
  }

  /**
   * Issue a custom command to the FTPS server.
   * 
   * @param cmd
   *          FTP command to transmit.
   * @return Server response associated with <i>cmd</i>.
   * @throws FtpException
   *           Command was unsuccessful.
   **/
  public synchronized String issueCommand( String cmd )
                                                       throws FtpException {
    ArgChecks.checkNotNull( cmd );
    ensureConnected();
    fireEvent( new FtpCommandEvent( this, cmd ) );
    return issueCommandCheck( cmd );
  }

  /**
   * Issue a custom command to the FTPS server and return the server
   * response.
   * 
   * @param cmd
   *          Command to issue to the FTPS server.
   * @return Server response associated with <i>cmd</i>.
   * @throws FtpException
   *           Command was unsuccessful.
   **/
  public synchronized String issueCommandCheck( String cmd )
                                                             throws FtpException {
    ArgChecks.checkNotNull( cmd );
    ensureConnected();
    return ftpsClient.sendRequest( cmd ).toString();
  }

  /**
   * Login to the configured FTPS host.
   * 
   * @throws FtpException
   *           Unable to login to the configured user@host.
   **/
  public void login() throws FtpException {
    connectionStrategy.authenticate( ftpsClient, username, password, account );
    detectParser();
    setBinary();
  }

  /**
   * Makes a directory on the remote server
   * 
   * @param dirName
   *          Name of the directory to create on the remote server.
   * @throws FtpException
   *           Unable to create the specified directory.
   **/
  public synchronized void makeDir( String dirName ) throws FtpException {
    ArgChecks.checkNotNull( dirName );
    ensureConnected();
    ftpsClient.makeDirectory( dirName );
    fireEvent( new FtpCreateDirEvent( this, dirName, currentDir ) );
  }

  /**
   * Make a directory on the remote server, and all backlevel directories.
   * 
   * @param dirName
   *          Directory to make on the remote server.
   * @throws FtpException
   *           Unable to make <i>dirName</i>.
   **/
  public synchronized void makeDirRecursive( String dirName ) throws FtpException {
    String pwd = currentDir;
    // Strip out the left-over current dir in the directory name
    if ( dirName.indexOf( pwd ) == 0 ) {
      dirName = dirName.substring( pwd.length() );
    }

    StringTokenizer st = new StringTokenizer( dirName, "" ); //$NON-NLS-1$
    while ( st.hasMoreElements() ) {
      String pathName = ( String ) st.nextElement();
      try {
        setDir( pathName );
      } catch ( FtpException x ) {
        makeDir( pathName );
        setDir( pathName );
      }
    }
    setDir( pwd );
  }

  /**
   * Make a local directory using a <code>File</code> object. The new directory
   * is created in the path defined by <code>setLocalDir</code>.
   * 
   * @param dirName
   *          Local directory to create.
   * @return <code>File</code> object to the new directory.
   * @see #setLocalDir
   **/
  public synchronized File makeLocalDir( String dirName ) {
    ArgChecks.checkNotNull( dirName );
    File newDir;
    try {
      newDir = resolveLocalFile( dirName );
    } catch ( IOException x ) {
      throw new IllegalArgumentException( x.getMessage() );
    }
    if ( !newDir.exists() ) {
      newDir.mkdirs();
    }
    return ( newDir );
  }

  /**
   * Delete files in the current remote directory that match a regular
   * expression.
   * 
   * @param regex
   *          Regular expression to filter the remote directory listing against.
   * @throws FtpException
   *           Unable to delete a particular file, or access is denied.
   **/
  public synchronized void mdelete( String regex ) throws FtpException {
    TextMatcher matcher = createRegexFilter( regex );
    Enumeration dirListing = getDirListing();
    while ( dirListing.hasMoreElements() && !interrupted() ) {
      FtpFile remoteFile = ( FtpFile ) dirListing.nextElement();
      String name = remoteFile.getFilename();
      boolean match = matcher.matches( name );
      if ( match ) {
        if ( remoteFile.isDirectory() ) {
          deleteDir( name );
        } else {
          deleteFile( name );
        }
      }
    }
  }

  /**
   * Download a list of filenames from the FTPS server.
   * 
   * @param e
   *          Enumeration containing the list of filenames to download.
   * @throws FtpException
   *           Unable to download one or more filenames contained in
   *           <code>e</code>.
   **/
  public synchronized void mdownload( Enumeration e ) throws FtpException {
    while ( e.hasMoreElements() && !interrupted() ) {
      String fileToGet = e.nextElement().toString();
      if ( fileToGet != null )
        download( fileToGet );
    }
  }

  /**
   * Download the files of the current remote directory that match a regular
   * expression.
   * 
   * @param regex
   *          Regular expression to filter the remote directory listing against.
   * @throws FtpException
   *           Unable to download a particular file.
   **/
  public synchronized void mdownload( String regex ) throws FtpException {
    TextMatcher matcher = createRegexFilter( regex );
    Enumeration dirListing = getDirListing();
    while ( dirListing.hasMoreElements() && !interrupted() ) {
      FtpFile remoteFile = ( FtpFile ) dirListing.nextElement();
      String name = remoteFile.getFilename();
      boolean match = remoteFile.isDirectory()
           ? false : matcher.matches( name );
      if ( match ) {
        download( name );
      }
    }
  }

  /**
   * Upload a list of filenames to the remote FTPS server.
   * 
   * @param e
   *          Enumeration containing the list of filenames to upload.
   * @throws FtpException
   *           Unable to upload one or more filenames contained in
   *           <code>e</code>.
   **/
  public synchronized void mupload( Enumeration e ) throws FtpException {
    while ( e.hasMoreElements() && !interrupted() ) {
      String fileToPut = ( String ) e.nextElement();
      if ( fileToPut != null )
        upload( fileToPut );
    }
  }

  /**
   * Uploads the files of the local directory that match a regular expression
   * to the current remote directory.
   * 
   * @param regex
   *          Regular expression to filter the local directory listing against.
   * @throws FtpException
   *           Unable to upload a particular file.
   **/
  public synchronized void mupload( String regex ) throws FtpException {
    TextMatcher matcher = createRegexFilter( regex );
    File[] fileList = getLocalDir().listFiles();
    for ( int i = 0; i < fileList.length && !interrupted(); i++ ) {
      boolean match = matcher.matches( fileList[ i ].getName() );
      if ( match ) {
        upload( fileList[ i ] );
      }
    }
  }

  /**
   * Dummy command, used to keep connections alive.
   * 
   * @throws FtpException
   *           Unable to issue the keep-alive.
   **/
  public synchronized String noop() throws FtpException {
    ensureConnected();
    return ftpsClient.noop().toString();
  }

  /**
   * Read a server response from the FTPS command connection.
   * 
   * @return The consumed line from the command line connection.
   **/
  public String readResponse() throws FtpException {
    return ftpsClient.readResponse().toString();
  }

  /**
   * Removes a listener for any FTP server events.
   * 
   * @param l
   *          Listener implementing <code>FtpListener</code>
  **/	
  public void removeFtpListener (FtpListener l) {
    LinkedList temp = ( LinkedList ) listeners.clone();
    temp.remove( l );
    synchronized ( this ) {
      listeners = temp;
    }
  }
  
  /**
   * Rename <i>fromFile</i> to <i>toFile</i>.
   * 
   * @param fromFile
   *          File to rename.
   * @param toFile
   *          Destination name of the file/directory to rename.
   * @throws FtpException
   *           <i>fromFile</i> may not exist, or an I/O exception occurred.
   **/
  public synchronized void renameFile( String fromFile,
                                        String toFile ) throws FtpException {
    ArgChecks.checkNotNull( fromFile );
    ArgChecks.checkNotNull( toFile );
    ensureConnected();
    ftpsClient.rename( fromFile, toFile );
    fireEvent( new FtpRenameFileEvent( this, fromFile, toFile, currentDir ) );
  }

  /**
   * Reset the <code>interruptRequested</code> flag, allowing data transfer in
   * this <code>Ftps</code> object again.
   * 
   * @see #interrupt
  **/
  public void reset() {
    interruptRequested = false;
  }

  /**
   * Downloads a file from the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter.
   * 
   * @param filename
   *          Filename on the FTPS server to download, also used as the local name.
   * @param resumePos
   *          File offset in bytes to start the download from.
   * @return A {@link File}object to the locally saved file.
   * @throws FtpException
   *           Unable to download the remote file specified in <code>filename</code>.
   * @see #resumeUpload
  **/
  public synchronized File resumeDownload( String filename, long resumePos ) throws FtpException {
    return resumeDownload( filename, filename, resumePos );
  }

  /**
   * Downloads a file from the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter.
   * 
   * <p>
   * This method downloads the remaining data into a temporary file, writes it
   * into the local file at the offset <code>resumePos</code> and deletes the
   * temporary file.
   * 
   * @param saveAs
   *          Local filename to save the data into.
   * @param filename
   *          Filename to retrieve from the FTPS server.
   * @param resumePos
   *          File offset in bytes to start the download from.
   * @return A {@link File}object to the locally saved file.
   * @throws FtpException
   *           Unable to download the remote file specified in <code>filename</code>.
   * @see #resumeUpload
  **/
  public synchronized File resumeDownload( String saveAs,
                                            String filename,
                                            long resumePos ) throws FtpException {
    if ( resumePos == 0 ) {
      return download( saveAs, filename );
    } else {
      File saveFile;
      try {
        saveFile = resolveLocalFile( saveAs );
      } catch ( IOException x ) {
        throw new FtpException( x.getMessage(), x );
      }

      File tmpFile = new File( System.currentTimeMillis() + strings[3] );

      // First download the data between the offset and the end of the file
      FileOutputStream out = null;
      RandomAccessFile raf = null;
      BufferedInputStream bin = null;
      try {
        out = new FileOutputStream( tmpFile );
        downloadTo( out, filename, resumePos );

        // Open a reader for the temp file & RAF for output file
        raf = new RandomAccessFile( saveFile, strings[4] );
        raf.seek( resumePos );
        bin = new BufferedInputStream( new FileInputStream( tmpFile ) );
        byte[] tmpBytes = new byte[ blockTransferSize ];
        int length = bin.read( tmpBytes );

        while ( length != -1 ) {
          raf.write( tmpBytes, 0, length );
          length = bin.read( tmpBytes );
        }
      } catch ( IOException x ) {
        throw new FtpException( x.getMessage(), x );
      } finally {
        IoUtils.closeQuietly( out );
        IoUtils.closeQuietly( bin );
        closeQuietly( raf );
        tmpFile.delete();
      }
      return saveFile;
    }
  }

  /**
   * Uploads a file to the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter. Uploads the named local file to
   * the remote server using the same name.
   * 
   * @param filename
   *          The local file.
   * @param resumePos
   *          Offset into the local file.
   * @throws FtpException
   *           Unable to upload the specified file.
   * @see #resumeDownload
  **/
  public synchronized void resumeUpload( File filename, long resumePos ) throws FtpException {
    resumeUpload( filename, filename.getName(), resumePos );
  }

  /**
   * Uploads a file to the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter. Uploads the named local file to
   * the remote server using remoteName.
   * 
   * @param filename
   *          The local file.
   * @param remoteName
   *          The name under which the file will be saved on the server.
   * @param resumePos
   *          Offset into the local file.
   * @throws FtpException
   *           Unable to upload the specified file.
   * @see #resumeDownload
  **/
  public synchronized void resumeUpload( File filename,
                                          String remoteName,
                                          long resumePos ) throws FtpException {
    ArgChecks.checkNotNull( filename );
    ensureConnected();
    long length = filename.length() - resumePos;

    InputStream in = openInput( filename );
    Socket dataSocket = null;
    OutputStream out = null;
    try {
      in.skip( resumePos );
      setupDataConnection();
      ftpsClient.restart( Long.toString( resumePos ) );
      dataSocket = ftpsClient.store( remoteName );
      out = dataSocket.getOutputStream();
      transferStream( in, out, remoteName, length, resumePos );
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      IoUtils.closeQuietly( in );
      IoUtils.closeQuietly( out );
      IoUtils.closeQuietly( dataSocket );
      readPendingResponse();
    }
  }

  /**
   * Uploads a file to the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter. Uploads the named local file to
   * the remote server using the same name.
   * 
   * @param filename
   *          Name of the local file.
   * @param resumePos
   *          Offset into the local file
   * @throws FtpException
   *           Unable to upload the specified file.
   * @see #resumeDownload
  **/
  public synchronized void resumeUpload( String filename,
                                          long resumePos ) throws FtpException {
    resumeUpload( filename, filename, resumePos );
  }

  /**
   * Uploads a file to the FTPS server, resuming the file transfer from the
   * offset specifed by the resumePos parameter. Uploads the named local file to
   * the remote server using remoteName.
   * 
   * @param localName
   *          Name of the local file.
   * @param remoteName
   *          The name under which the file will be saved on the server.
   * @param resumePos
   *          Offset into the local file.
   * @throws FtpException
   *           Unable to upload the specified file.
   * @see #resumeDownload
  **/
  public synchronized void resumeUpload( String localName,
                                          String remoteName,
                                          long resumePos ) throws FtpException {
    resumeUpload( new File( getLocalDir(), localName ),
                  remoteName,
                  resumePos );
  }

  /**
   * Upload a local file to the FTPS server, using the <code>File</code> object
   * to access the file and <code>saveAs</code> as the name on the server.
   * If <code>local</code> is not a file, it is uploaded as a directory.
   * 
   * @param local
   *          File object to use for local file access.
   * @param saveAs
   *          Filename to use for the uploaded file.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the file.
   * @see #resumeUpload
  **/
  public synchronized void upload( File local,
                                    String saveAs,
                                    boolean tryResume ) throws FtpException {
    if ( local.isFile() ) {
      InputStream in = openInput( local );
      try {
        uploadStream( in, saveAs, tryResume, local.length(), 0, false );
      } finally {
        IoUtils.closeQuietly( in );
      }
      if ( preserveUploadTimestamp && !interrupted() )
        setFileTimestamp( saveAs, new Date( local.lastModified() ) );
    } else {
      uploadDir( local );
    }
  }

  /**
   * Upload a local file to the FTPS server using its own name.
   * 
   * @param local
   *          File object to use for local file access.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the file.
   * @see #resumeUpload
  **/
  public synchronized void upload( File local, boolean tryResume ) throws FtpException {
    upload( local, local.getName(), tryResume );
  }

  /**
   * Upload a local file to the FTPS server, using <code>saveAs</code> as the
   * name on the server.
   * 
   * @param local
   *          File object to use for local file access.
   * @param saveAs
   *          Filename to use for the uploaded file.
   * @throws FtpException
   *           Unable to upload the file.
   * @see #resumeUpload
  **/
  public synchronized void upload( File local, String saveAs ) throws FtpException {
    upload( local, saveAs, false );
  }

  /**
   * Upload a local file to the FTPS server using its own name.
   * 
   * @param local
   *          File object to use for local file access.
   * @throws FtpException
   *           Unable to upload the file.
   * @see #resumeUpload
  **/
  public synchronized void upload( File local ) throws FtpException {
    upload( local, false );
  }

  /**
   * Upload a file to the FTPS server under a temporary name built from its
   * name and <code>rename</code>, and rename it to its own name when the
   * upload completes. If <code>rename</code> is empty, the file is uploaded
   * under its own name.
   * 
   * @param rename
   *          Text added to the file name to build the temporary name.
   * @param local
   *          File to upload to then FTPS server.
   * @throws FtpException
   *           Unable to upload the specified file.
   **/
  public synchronized void upload( String rename, File local ) throws FtpException {
    if ( !ByteStrings.isNotEmpty( rename ) ) {
      upload( local, false );
      return;
    } else {
      String renameTo;
      if ( rename.startsWith( "" ) )
        renameTo = local.getName() + rename;
      else
        renameTo = local.getName() + "" + rename; //$NON-NLS-1$
      upload( local, renameTo );
      if ( !interruptRequested ) {
        String actualName = local.getName();
        try {
          deleteFile( actualName );
        } catch ( FtpException x ) {
          // Ignored.
        }
        try {
          renameFile( renameTo, actualName );
        } catch ( FtpException x ) {
          // Ignored.
        }
      }
    }
  }

  /**
   * Upload a local file to the FTPS server.
   * 
   * @param filename
   *          Name of the local file to upload.
   * @param saveAs
   *          Filename to use for the uploaded file.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the specified file.
   **/
  public synchronized void upload( String filename, String saveAs, boolean tryResume ) throws FtpException {
    upload( new File( getLocalDir(), filename ), saveAs, tryResume );
  }

  /**
   * Upload a local file to the FTPS server.
   * 
   * @param filename
   *          Name of the local file to upload.
   * @param saveAs
   *          Filename to use for the uploaded file.
   * @throws FtpException
   *           Unable to upload the specified file.
   **/
  public synchronized void upload( String filename, String saveAs ) throws FtpException {
    upload( filename, saveAs, false );
  }

  /**
   * Upload a local file to the FTPS server.
   * 
   * @param filename
   *          Name of the local file to upload.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the specified file.
   **/
  public synchronized void upload( String filename, boolean tryResume ) throws FtpException {
    upload( filename, filename, tryResume );
  }

  /**
   * Upload a local file to the FTPS server.
   * 
   * @param filename
   *          Name of the local file to upload.
   * @throws FtpException
   *           Unable to upload the specified file.
   **/
  public synchronized void upload( String filename ) throws FtpException {
    upload( filename, false );
  }

  /**
   * Uploads the contents of the specified byte array to the remote FTPS server.
   * 
   * @param content
   *          Contents of the file to upload.
   * @param saveAs
   *          Filename used to store the content data on the FTPS server.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the specified content.
  **/

  public synchronized void upload( byte[] content,
                                    String saveAs,
                                    boolean tryResume ) throws FtpException {
    uploadStream( new ByteArrayInputStream( content ),
                  saveAs,
                  tryResume,
                  content.length,
                  0,
                  false );
  }

  /**
   * Uploads the contents of the specified byte array to the remote FTPS server.
   * 
   * @param content
   *          Contents of the file to upload.
   * @param saveAs
   *          Filename used to store the content data on the FTPS server.
   * @throws FtpException
   *           Unable to upload the specified content.
  **/

  public synchronized void upload( byte[] content, String saveAs ) throws FtpException {
    upload( content, saveAs, false );
  }

  /**
   * Uploads data from the specified input stream to the remote FTPS server.
   * 
   * @param in
   *          Content stream to upload to the FTPS server.
   * @param saveAs
   *          Filename used to store the uploaded data on the FTPS server.
   * @param tryResume
   *          True to append to the remote file.
   * @throws FtpException
   *           Unable to upload the specified content.
  **/

  public synchronized void upload( InputStream in, String saveAs, boolean tryResume )
                                                                                      throws FtpException {
    int length;
    try {
      length = in.available();
    } catch ( IOException x ) {
      length = -1;
    }
    uploadStream( in, saveAs, tryResume, length, 0, false );
  }

  /**
   * Uploads data from the specified input stream to the remote FTPS server.
   * 
   * @param in
   *          Content stream to upload to the FTPS server.
   * @param saveAs
   *          Filename used to store the uploaded data on the FTPS server.
   * @throws FtpException
   *           Unable to upload the specified content.
  **/

  public synchronized void upload( InputStream in, String saveAs ) throws FtpException {
    upload( in, saveAs, false );
  }

  /**
   * Uploads a local directory recursively to a folder of the same name on the remote FTPS server.
   * 
   * @param localDir
   *          Name of the local directory to upload to the remote FTPS server.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/

  public synchronized void uploadDir( File localDir ) throws FtpException {
    uploadDir( localDir, null );
  }

  /**
   * Uploads a local directory recursively to a folder of the same name on the remote FTPS server.
   * 
   * @param localDir
   *          Name of the local directory to upload to the remote FTPS server.
   * @param multipartFilename
   *          Text used to build temporary names for the uploaded files.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/

  public synchronized void uploadDir( File localDir, String multipartFilename )
                                                                                throws FtpException {
    ArgChecks.checkNotNull( localDir );
    ArgChecks.checkArgument( localDir.isDirectory(), strings[0]
       + localDir );
    ArgChecks.checkArgument( localDir.exists(), strings[0]
       + localDir );

    // The remote directory may already exist
    try {
      makeDir( localDir.getName() );
    } catch ( FtpException x ) {
      // server directory already exists
    }
    String currentDirectory = currentDir;

    setDir( localDir.getName() );

    File currentLocal = getLocalDir();
    setLocalDir( localDir );

    // Copy files from this dir
    try {
      Enumeration dirListing = getLocalDirListing();
      while ( dirListing.hasMoreElements() && !interrupted() ) {
        File localFile = ( File ) dirListing.nextElement();
        if ( localFile.isFile() ) {
          upload( multipartFilename, localFile );
        } else {
          if ( !isDotName( localFile ) ) {
            uploadDir( localFile, multipartFilename );
          }
        }
      }
    } finally {
      // restore
      setDir( currentDirectory );
      setLocalDir( currentLocal );
    }
  }
  /**
   * Uploads a directory.
   * 
   * @param fileToUpload
   *          Directory to be uploaded to the remote FTPS server.
   * @param retries
   *          Number of times to retry the upload if an exception occurs.
   * @param reportCheckSumErrors
   *          True to verify uploaded files with checksums.
   * @throws FtpException
   *           Unable to upload the specified directory, or all retries fail.
  **/
  public synchronized void uploadDir( File fileToUpload, int retries, boolean reportCheckSumErrors )
                                                                                           throws FtpException {
    uploadDir( fileToUpload, retries, reportCheckSumErrors, null );
  }

  /**
   * Uploads a directory.
   * @param localDir
   * @param retries
   * @param reportCheckSumErrors
   * @param multipartFilename
   * @throws FtpException
   *           Unable to upload the specified directory, or all retries fail.
  **/
  public synchronized void uploadDir( File localDir,
                                       int retries,
                                       boolean reportCheckSumErrors,
                                       String multipartFilename ) throws FtpException {
    uploadDir( localDir,
               retries,
               0,
               reportCheckSumErrors,
               multipartFilename );
  }

  /**
   * Uploads a directory using multiple concurrent threads.
   * 
   * @param localDir
   * @param retries
   * @param reportCheckSumErrors
   * @param multipartFilename
   * @param threadCount
   * @throws FtpException
   *           Unable to upload the specified directory, or all retries fail.
  **/
  public synchronized void uploadDir( File localDir,
                                       int retries,
                                       boolean reportCheckSumErrors,
                                       String multipartFilename,
                                       int threadCount ) throws FtpException {
    uploadDir( localDir,
               retries,
               0,
               reportCheckSumErrors,
               multipartFilename,
               threadCount );
  }
  
  private void createRemoteDirs( Vector localRemoteDirPairs, File localDir )
  throws FtpException {
    try {
      Enumeration enumeration = localRemoteDirPairs.elements();
      String currentServerDir = getDir();
      if ( !currentServerDir.endsWith( "" ) && !currentServerDir.endsWith( "" ) ) {
        currentServerDir += "";
      }
      while ( enumeration.hasMoreElements() ) {
        String currentFileDirPair = ( String ) enumeration.nextElement();
        String createDir = FileUtils.relativePath( localDir, new File( currentFileDirPair ), false );
        makeRemoteDirs( createDir );
        setDir( currentServerDir );
      }
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage() );
    }
  }

  /**
   * Uploads a local directory recursively to a folder of the same name on the remote FTPS server
   * using multiple concurrent threads.
   * 
   * @param localDir
   *          Name of the local directory to upload to the remote FTPS server.
   * @param retries
   *          Number of times to retry the upload if an exception occurs.
   * @param delayTime
   *          Number of seconds to wait between retries.
   * @param reportCheckSumErrors
   *          True to verify uploaded files with checksums.
   * @param multipartFilename
   *          Text used to build temporary names for the uploaded files.
   * @param threadCount
   *          Number of concurrent threads to use.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/
  public synchronized void uploadDir( File localDir,
                                       int retries,
                                       int delayTime,
                                       boolean reportCheckSumErrors,
                                       String multipartFilename,
                                       int threadCount ) throws FtpException {
    if ( ( threadCount <= 1 ) && ( threadCount >= 0 ) ) {
      uploadDir( localDir,
                 retries,
                 delayTime,
                 reportCheckSumErrors,
                 multipartFilename );
      return;
    } 
    if ( threadCount < 0 ) {
      throw new FtpException( strings[15]
       + threadCount
         + strings[16] );
    }

    String currentRemoteDir = getDir();
    boolean existsLocal = localDir.exists();

    if ( !existsLocal ) {
      throw new FtpException( strings[28]
       + localDir.getAbsolutePath()
         + strings[27] );
    }

    // The remote directory may already exist
    try {
      makeDir( localDir.getName() );
    } catch ( FtpException x ) {
      // do nothing since server directory already exists
    }

    setDir( localDir.getName() );

    File currentLocalDir = getLocalDir();
    setLocalDir( localDir );

    Vector localFilesList = FileUtils.listAllFiles( localDir );
    String currentServerDir = getDir();
    Vector localRemoteDirPairs = FileUtils.listEmptyDirectories( localDir );
    createRemoteDirs( localRemoteDirPairs, localDir );

    int loop = 0;
    boolean success = false;
    // repeat upload requests for a defined
    // amount of attempts within retries value
    while ( loop <= retries ) {
      boolean interrupted = interrupted();
      try {
        if ( interrupted )
          return;

        // upload files in thread manner
        uploadFilesThreaded( currentServerDir,
          reportCheckSumErrors,
          multipartFilename,
          localFilesList,
          localDir,
          threadCount );
        success = true;
      } catch ( Exception x ) {
        // Abort existing attempts to upload files in threaded manner
        abortUploadThreads();
        if ( loop >= retries )
          throw new FtpException( x.getMessage() );
        try {
          Thread.sleep( delayTime * 1000 );
        } catch ( InterruptedException e ) {
          // Ignored.
        }
        disconnect();
        connect();
      }
      if ( success ) {
        setDir( currentRemoteDir );
        setLocalDir( currentLocalDir );
        return;
      }
      loop++;
    }
  }

  /**
   * Uploads the specified set of files (pertaining to the LocalFilesList) to the currentDirectory
   * on the FTPS server using multiple threads.
   * 
   * @param currentDirectory
   *          Destination directory for all files on the remote FTPS server.
   * @param reportCheckSumErrors
   *          True to verify uploaded files with checksums.
   * @param multipartFilename
   *          Text used to build temporary names for the uploaded files.
   * @param localFilesList
   *          Vector containing list of local files to upload.
   * @param targetDir
   *          Root target directory which all other dirs are relative to.
   * @param maxThreads
   *          Number of concurrent threads to use when uploading files.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/
  private void uploadFilesThreaded( String currentDirectory,
                                     boolean reportCheckSumErrors,
                                     String multipartFilename,
                                     Vector localFilesList,
                                     File targetDir,
                                     int maxThreads ) throws FtpException, IOException {
    // Clear any previous upload item connections
    uploadItems.clear();

    int localFileCount = localFilesList.size();
    // Create the number of vector holders
    int selectedIndex;
    Vector threadDepository = new Vector();
    for ( selectedIndex = 0; selectedIndex < maxThreads; selectedIndex++ ) {
      threadDepository.add( new Vector() );
    }
    int lastVectorCount = 0;
    selectedIndex = 0;
    int index = 0;
    // Distribute the files round-robin over the worker threads
    while ( index < localFileCount ) {
      // Find next vector depository
      if ( selectedIndex >= threadDepository.size() )
        selectedIndex = 0;
      Vector threadVectorDepository = ( Vector ) threadDepository.get( selectedIndex );
      threadVectorDepository.add( localFilesList.get( index ) );
      threadDepository.setElementAt( threadVectorDepository, selectedIndex );
      selectedIndex++;
      index++;
    }
    lastVectorCount = threadDepository.size();
    index = 0;
    selectedIndex = 0;
    while ( index < lastVectorCount ) {
      Vector fileSet = ( Vector ) threadDepository.get( selectedIndex );
      int fileSetSize = fileSet.size();
      if ( fileSetSize != 0 )
        uploadItems.add( new FtpsUploadItem( this,
                                              this,
                                              multipartFilename,
                                              fileSet,
                                              currentDirectory,
                                              targetDir,
                                              reportCheckSumErrors ) );
      selectedIndex++;
      index++;
    }
    // Start listed threads
    for ( index = 0; index < uploadItems.size(); index++ )
      ( ( FtpsUploadItem ) uploadItems.get( index ) ).start();

    // Wait until every item has finished
    for ( index = 0; index < uploadItems.size(); index++ ) {
      FtpsUploadItem itemList = ( ( FtpsUploadItem ) uploadItems.get( index ) );
      boolean interrupted = interrupted();
      if ( interrupted == true ) {
        itemList.cancelTransfer();
      }
      if ( itemList.getConnected() == true ) {
        try {
          Thread.sleep( 100 );
        } catch ( Exception e ) {
          // Ignored.
        }
        index--;
      }
    }
  }

  /**
   * Cancels the transfers of all upload threads.
  **/
  public void abortUploadThreads() {
    for ( int index = 0; index < uploadItems.size(); index++ ) {
      ( ( FtpsUploadItem ) uploadItems.get( index ) ).cancelTransfer();
    }
  }

  /**
   * Returns the number of files in the specified remote directory and its
   * subdirectories.
   * 
   * @param directory
   *          Name of the remote directory.
   * @return The number of files present in the directory.
   * @see #downloadDir
  **/
  public synchronized int getRecursiveDirectoryFileCount( String directory ) {
    int remoteFileCount = 0;
    try {
      String currentRemoteDir = getDir();
      setDir( directory );
      remoteFileCount = getRemoteFileList( "" ).size();
      setDir( currentRemoteDir );
    } catch ( FtpException x ) {
      // Ignored.
    }
    return remoteFileCount;
  }

  /**
   * Returns the cumulative size of the files in the specified remote directory
   * and its subdirectories.
   * 
   * @param directory
   *          Name of the remote directory.
   * @return The total length (in bytes) of the files present in the directory.
   * @see #downloadDir
  **/
  public synchronized long getRecursiveDirectorySize( String directory ) {
    long size = 0;
    try {
      String currentRemoteDir = getDir();
      setDir( directory );
      Vector remoteFileList = getRemoteFileList( "" );
      int i = 0;
      while ( i < remoteFileList.size() )
        size += getFilesize( remoteFileList.elementAt( i++ ).toString() );
      setDir( currentRemoteDir );
    } catch ( FtpException x ) {
      // Ignored.
    }
    return size;
  }

  /**
   * Uploads a local directory recursively to a folder of the same name on the remote FTPS server.
   * 
   * @param localDir
   *          Name of the local directory to upload to the remote FTPS server.
   * @param retries
   *          Number of times to retry the upload if an exception occurs.
   * @param waitTimeSeconds
   *          Number of seconds to wait between retries.
   * @param reportCheckSumErrors
   *          True to verify uploaded files with checksums.
   * @param multipartFilename
   *          Text used to build temporary names for the uploaded files.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/
  public synchronized void uploadDir( File localDir,
                                       int retries,
                                       int waitTimeSeconds,
                                       boolean reportCheckSumErrors,
                                       String multipartFilename ) throws FtpException {
    ArgChecks.checkNotNull( localDir );
    ArgChecks.checkArgument( localDir.isDirectory(), strings[0]
       + localDir );
    ArgChecks.checkArgument( localDir.exists(), strings[0]
       + localDir );
    String currentRemoteDir = currentDir;

    // The remote directory may already exist
    try {
      makeDir( localDir.getName() );
    } catch ( FtpException x ) {
      // server directory already exists
    }

    setDir( localDir.getName() );

    File currentLocalDir = getLocalDir();
    setLocalDir( localDir );

    Vector localFilesList = FileUtils.listAllFiles( localDir );
    Vector localRemoteDirPairs = FileUtils.listEmptyDirectories( localDir );
    createRemoteDirsIn( localRemoteDirPairs, localDir, currentDir );
    String currentServerDir = currentDir;

    boolean success = false;
    int loop = 0;
    while ( loop <= retries ) {
      boolean interrupted = interrupted();
      try {
        if ( interrupted )
          return;
        uploadFiles( currentServerDir, reportCheckSumErrors, multipartFilename, localFilesList, localDir );
        success = true;
      } catch ( Exception x ) {
        if ( loop >= retries )
          throw new FtpException( x.getMessage() );
        try {
          Thread.sleep( waitTimeSeconds * 1000 );
        } catch ( InterruptedException e ) {
          // Ignored.
        }
        disconnect();
        connect();
      }
      if ( success ) {
        setDir( currentRemoteDir );
        setLocalDir( currentLocalDir );
        return;
      }
      loop++;
    }
  }

  /**
   * Uploads the specified set of files (pertaining to the LocalFilesList) to the currentDirectory
   * on the FTPS server.
   * 
   * @param currentDirectory
   *          Destination directory for all files on the remote FTPS server.
   * @param reportCheckSumErrors
   *          True to verify uploaded files with checksums.
   * @param multipartFilename
   *          Text used to build temporary names for the uploaded files.
   * @param localFilesList
   *          Vector containing list of local files to upload.
   * @param targetDir
   *          Root target directory which all other dirs are relative to.
   * @throws FtpException
   *           Unable to upload <i>localDir</i>.
  **/
  private void uploadFiles( String currentDirectory,
                             boolean reportCheckSumErrors,
                             String multipartFilename,
                             Vector localFilesList,
                             File targetDir ) throws FtpException, IOException {
    File file;
    // Upload all files in this dir
    while ( localFilesList.size() > 0 ) {
      if ( interrupted() ) {
        return;
      }
      setDir( currentDirectory );
      String fullFileName = ( String ) localFilesList.elementAt( 0 );
      file = new File( fullFileName );

      String sourcePath = FileUtils.relativePath( targetDir, file );
      String targetName = resolvePath( currentDirectory, sourcePath );
      if ( sourcePath != null && !sourcePath.equals( "" ) ) {
        try {
          setDir( targetName );
        } catch ( Exception x ) {
          // the directory may not exist yet: create it from the root path
          setDir( currentDirectory );
          makeRemoteDirs( sourcePath );
        }
      }

      boolean isFile = file.isFile();
      if ( isFile ) {
        upload( multipartFilename, file );
        long fileSize = file.length();
        if ( fileSize > 0 && reportCheckSumErrors && isFeatureSupported( strings[7] ) ) {
          String serverPath = currentDir;
          if ( !serverPath.endsWith( "" ) && !serverPath.endsWith( "" ) ) {
            serverPath += ""; //$NON-NLS-1$
          }

          boolean result = checksum( file, serverPath + file.getName() );
          if ( !result ) {
            throw new FtpException( strings[11] );
          }
        }
      }
      localFilesList.remove( fullFileName );
    }
  }

  private String resolvePath( String currentDirectory, String sourcePath ) {
    if ( currentDirectory.endsWith( "" ) )
      return currentDirectory + sourcePath;
    return currentDirectory + "" + sourcePath; //$NON-NLS-1$
  }

  private boolean isSubPath( String sourcePath, String targetPath ) {

    if ( sourcePath.equals( targetPath ) ) {
      return true;
    }
    if ( sourcePath.endsWith( "" ) && !targetPath.endsWith( "" ) ) //$NON-NLS-1$
    {
      return sourcePath.substring( 0, sourcePath.lastIndexOf( "" )
                                                                  ).equals( targetPath );
    }
    if ( targetPath.endsWith( "" ) && !sourcePath.endsWith( "" ) ) //$NON-NLS-1$
    {
      return targetPath.substring( 0, targetPath.lastIndexOf( "" )
                                                                  ).equals( sourcePath );
    }

    return false;
  }

  /**
   * Uploads a file with a server-chosen unique name.
   * 
   * @param localFile
   *          Path to the file to be uploaded to the FTPS server.
   * @return Name of the uploaded file on the server.
   * @throws FtpException
   *           Unable to upload the specified file.
  **/
  public synchronized String uploadUnique( String localFile ) throws FtpException {
    return uploadUnique( new File( localFile ) );
  }

  public synchronized String uploadUnique( String localFile, boolean preserve ) throws FtpException {
    return uploadUnique( new File( localFile ), preserve );
  }

  /**
   * Uploads a file with a server-chosen unique name, passing the local file
   * name to the server.
   * 
   * @param localFile
   *          The <code>File</code> to be uploaded.
   * @return Filename used to store the file on the remote server.
   * @throws FtpException
  **/
  public synchronized String uploadUnique( File localFile ) throws FtpException {
    return uploadUnique( localFile, true );
  }

  public synchronized String uploadUnique( File localFile, boolean preserve )
                                                                              throws FtpException {
    InputStream in = openInput( localFile );
    if ( preserve ) {
      return uploadUnique( in, localFile.getName() );
    } else {
      return uploadUnique( in, null );
    }
  }

  /**
   * 
   * @param in
   * @return path where file was uploaded
   * @throws FtpException
   */
  public synchronized String uploadUnique( InputStream in, String uploadedFileName )
                                                                                     throws FtpException {
    return uploadStream( in, uploadedFileName, false, 0, 0, true );
  }

  /**
   * Fires an event to all listeners.
   * 
   * @param e
   *          Event.
   **/
  protected void fireEvent( FtpEvent e ) {
    LinkedList temp = listeners;
    java.util.Iterator i = temp.iterator();
    while ( i.hasNext() ) {
      FtpListener l = ( FtpListener ) i.next();
      e.accept( l );
    }
  }

  protected synchronized boolean hasListeners() {
    return ( listeners.size() > 0 );
  }

  private static boolean isDotName( File file ) {
    return isDotName( file.getName() );
  }

  private static boolean isDotName( FtpFile file ) {
    return isDotName( file.getFilename() );
  }

  private static boolean isDotName( String name ) {
    return ( name.equals( CURRENT_DIR ) || name.equals( UP_DIR ) );
  }

  private static String getBaseName( String directory ) {
    directory = directory.trim();
    if ( directory.startsWith( "" ) ) //$NON-NLS-1$
      directory = directory.substring( 1, directory.lastIndexOf( "" ) );

    if ( directory.equals( "" ) || directory.equals( "" ) ) { //$NON-NLS-1$
      return directory;
    }
    if ( directory.endsWith( "" ) || directory.endsWith( "" ) ) //$NON-NLS-1$
    {
      directory = directory.substring( 0, directory.length() - 1 );
    }
    if ( directory.indexOf( "" ) != -1 ) //$NON-NLS-1$
    {
      return directory.substring( directory.lastIndexOf( "" ) + 1 );
    }
    if ( directory.indexOf( "" ) != -1 ) //$NON-NLS-1$
    {
      return directory.substring( directory.lastIndexOf( "" ) + 1 );
    }
    return directory;
  }

  private File resolveLocalFile( String name ) throws IOException {
    File base = getLocalDir();
    File target = new File( base, name );
    String basePath = base.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
    if ( !targetPath.equals( basePath ) && !targetPath.startsWith( prefix ) ) {
      throw new IOException( "Path is outside the local directory: " + name ); //$NON-NLS-1$
    }
    return target;
  }

  private static OutputStream openOutput( File file ) throws FtpException {
    try {
      return new FileOutputStream( file );
    } catch ( Exception x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  private static InputStream openInput( File file ) throws FtpException {
    try {
      return new FileInputStream( file );
    } catch ( FileNotFoundException x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  private boolean isDirectoryEmpty( FtpFile dir ) throws FtpException {
    String prevDir = currentDir;
    boolean isEmpty = true;
    setDir( dir.getFilename() );
    Enumeration contents = getDirListing();
    while ( contents.hasMoreElements() ) {
      FtpFile remoteFile = ( FtpFile ) contents.nextElement();
      boolean isDotName = isDotName( remoteFile );
      if ( !isDotName ) {
        isEmpty = false;
        break;
      }
    }
    setDir( prevDir );
    return isEmpty;
  }

  /**
   * Computes the CRC checksum of the specified stream. Not suitable to be used in applications
   * where high integrity secure checksums are needed.
   * 
   * @param in
   * @return
   * @throws FtpException
  **/
  private String computeCrc( InputStream in ) throws FtpException {
    try {
      CRCComputer crcSort = new CRCComputer();
      return Long.toHexString( crcSort.compute( in, in.available() ) );
    } catch ( Exception x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  /**
   * Computes the CRC checksum for the specified <code>File</code>. Not suitable to be used in
   * applications where high integrity secure checksums are needed.
   * 
   * @param file
   *          The file to compute the CRC over.
   * @return The CRC hex checksum string.
   * @throws FtpException
   *           An error occurred while creating a checksum.
  **/
  public String getLocalChecksum( File file ) throws FtpException {
    InputStream in = null;
    try {
      in = new FileInputStream( file );
      return computeCrc( in );
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      IoUtils.closeQuietly( in );
    }
  }

  private Vector collectRemoteFiles( String remoteDir ) throws FtpException {
    Vector localFilesList = new Vector();
    Enumeration dirListing = getDirListing();
    if ( !remoteDir.endsWith( "" ) && !remoteDir.endsWith( "" ) ) {
      remoteDir += ""; //$NON-NLS-1$
    }
    while ( dirListing.hasMoreElements() ) {
      FtpFile remoteFile = ( FtpFile ) dirListing.nextElement();
      if ( remoteFile.isDirectory() ) {
        if ( !isDotName( remoteFile ) ) {
          boolean isEmpty = isDirectoryEmpty( remoteFile );
          if ( isEmpty ) {
            localFilesList.add( remoteDir + remoteFile.getFilename() );
          } else {
            String previousDir = currentDir;
            setDir( remoteFile.getFilename() );
            Vector subItems = collectRemoteFiles( remoteDir + remoteFile.getFilename() );
            localFilesList.addAll( subItems );
            setDir( previousDir );
          }
        }
      }
    }
    return localFilesList;
  }

  /**
   * Retrieves the CRC checksum of a remote file from the FTPS server.
   * <p>
   * This is not a secure CRC and should not used in applications requiring high integrity file transfers.
   * 
   * @param fileName
   *          The fully qualified filepath of the remote file you want a checksum from.
   * @return The CRC hex checksum string.
   * @throws FtpException
   *           Unable to complete the command.
   * @see #getLocalChecksum
  **/
  public String getRemoteFileChecksum( String fileName ) throws FtpException {
    String xcrcCommand, reply;
    if ( isFeatureSupported( strings[7] ) ) {
      xcrcCommand = strings[8] + fileName;
      try {
        reply = issueCommandCheck( xcrcCommand );
      } catch ( FtpException e ) {
        int spaceIndex = xcrcCommand.indexOf( " " ); //$NON-NLS-1$
        String fileInfo = xcrcCommand.substring( spaceIndex + 1, xcrcCommand.length() );
        if ( fileInfo.indexOf( " " ) == -1 ) { //$NON-NLS-1$
          //single word file name
          throw e;
        } else { // file name containing spaces
          reply = issueCommandCheck( xcrcCommand.substring( 0, spaceIndex + 1 )
                                      + "" + xcrcCommand.substring( spaceIndex + 1, xcrcCommand.length() ) + "" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
    } else {
      throw new FtpException( strings[9] );
    }
    StringTokenizer st = new StringTokenizer( reply );
    st.nextToken();
    return st.nextToken();
  }

  /**
   * Returns a Vector of all remote filenames in the current directory.
   * 
   * <p>
   * The method uses <code>getDirListing</code> to retrieve a list of all files. If subdirectories exist, each subdirectory is recursively examined.
   * <p>
   * The Vector only contains <code>String</code> objects.
   * 
   * @return Filenames in all subdirectories.
   * @throws FtpException
   *           Unable to retrieve the file list.
   * @see #downloadFiles
  **/
  public synchronized Vector getRemoteFileList( String parentDirName ) throws FtpException {
    Enumeration dirListing = getDirListing();
    Vector localFilesList = new Vector();
    String baseLocalDirName = currentDir;
    if ( !baseLocalDirName.endsWith( "" ) && !baseLocalDirName.endsWith( "" ) ) {
      baseLocalDirName += ""; //$NON-NLS-1$
    }
    while ( dirListing.hasMoreElements() ) {
      FtpFile remoteFile = ( FtpFile ) dirListing.nextElement();
      if ( remoteFile.isDirectory() ) {
        if ( !isDotName( remoteFile ) ) {
          String prevDir = currentDir;
          setDir( remoteFile.getFilename() );
          Vector subItems = getRemoteFileList( baseLocalDirName );
          localFilesList.addAll( subItems );
          setDir( prevDir );
        }
      } else {
        localFilesList.add( baseLocalDirName + remoteFile.getFilename() );
      }
    }
    return localFilesList;
  }

  private InputStream getDataInputStream( Socket dataSocket ) throws IOException {
    if ( isDataCompressed() ) {
      decompressor = new InflaterInputStream( dataSocket.getInputStream() );
      return decompressor;
    } else {
      return dataSocket.getInputStream();
    }
  }

  /**
   * Applies the specified transfer type unless it is equal to the current one.
   * 
   * @param transferType
   *          Transfer type to switch to.
   * @throws FtpException
   *           Unable to apply the specified transfer type.
  **/
  private synchronized void applyTransferType( int transferType ) throws FtpException {
    switch ( transferType ) {
      case ( AUTO ):
        break;
      case ( ASCII ):
        if ( this.transferType == ASCII )
          return;
        ftpsClient.representationType( "" ); //$NON-NLS-1$

        break;
      case ( BINARY ):
        if ( this.transferType == BINARY )
          return;
        ftpsClient.representationType( "" ); //$NON-NLS-1$

        break;
      default:
        throw new FtpException( strings[24] + transferType );
    }
    this.transferType = transferType;
  }

  private boolean verifyChecksum( InputStream in, String serverFile ) throws FtpException {
    try {
      String localChecksum = computeCrc( in );
      String remoteChecksum = getRemoteFileChecksum( serverFile );
      if ( localChecksum.equalsIgnoreCase( remoteChecksum ) ) {
        return true;
      } else {
        return false;
      }
    } catch ( Exception x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  /**
   * Closes the compressor stream.
   **/
  private void closeCompressor() {
    try {
      compressor.finish();
      compressor.close();
    } catch ( Exception x ) {
      // ignored
    }
    compressor = null;
  }

  /**
   * Closes the decompressor stream.
   **/
  private void closeDecompressor() {
    try {
      decompressor.close();
    } catch ( Exception x ) {
      // ignored
    }
    decompressor = null;
  }

  /**
   * Delete the specified directory and all files inside that directory. This command is recursive and will descend as far into subdirectories as needed.
   * 
   * @param dirName
   *          Directory to delete.
   * @throws FtpException
   *           Unable to delete the specified directory.
  **/
  private void deleteDirRecursive( String dirName ) throws FtpException {
    String currentDirectory = currentDir;
    setDir( dirName );

    // Delete all files in this dir
    try {
      Enumeration dirListing = getDirListing( CURRENT_DIR );
      while ( dirListing.hasMoreElements() ) {
        FtpFile remoteFile = ( FtpFile ) dirListing.nextElement();
        String name = remoteFile.getFilename();
        boolean isDir = remoteFile.isDirectory();
        if ( !isDir ) {
          deleteFile( name ); // If it's a file
        }
        if ( !isDotName( remoteFile ) && isDir ) {
          deleteDir( name, true ); // If it's a dir and not a dot name to avoid infinite processing
        }
      }
    } finally {
      setDir( currentDirectory );
    }
    if ( !isDotName( dirName ) )
      deleteDir( dirName ); // delete the dir itself
  }

  private void downloadTo( OutputStream out, String filename, long resumePos )
    throws FtpException {
    ensureConnected();
    Socket dataSocket;
    long size = 0;
    if ( transferMode instanceof AutoMode ) {
      applyTransferModeForFile( filename );
    }
    try {
      size = getFilesize( filename );
    } catch ( FtpException x ) {
      if ( errorOnSizeCommand )
        throw x;
    }
    setupDataConnection();
    if ( resumePos > 0 )
        ftpsClient.restart( Long.toString( resumePos ) );
    dataSocket = ftpsClient.retrieve( filename );
    try {
      InputStream in = getDataInputStream( dataSocket );
      long start = System.currentTimeMillis();
      long bytesTransferred = transferMode.transmit( in,
                                                      out,
                                                      filename,
                                                      1,
                                                      size,
                                                      resumePos );
      long diff = System.currentTimeMillis() - start;
      fireEvent( new FtpDownloadEvent( this, filename, currentDir, "", bytesTransferred, diff ) ); //$NON-NLS-1$
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      if ( isDataCompressed() ) {
        if ( decompressor != null )
          closeDecompressor();

        IoUtils.closeQuietly( dataSocket );
      } else {
        IoUtils.closeQuietly( dataSocket );
      }
      readPendingResponse();
    }
  }

  /**
   * Throws an exception if not connected.
   * 
   * @throws IllegalStateException
   *           not connected
   **/
  private void ensureConnected() {
    if ( ftpsClient == null || ftpsClient.isClosed() ) {
      throw new IllegalStateException( strings[19] );
    }
  }

  /**
   * Throws an exception if connected.
   * 
   * @throws IllegalStateException
   *           currently connected.
   **/
  private void ensureDisconnected() {
    if ( isConnected() ) {
      throw new IllegalStateException( strings[18] );
    }
  }

  /**
   * Sets the local directory to the current working directory. If its path
   * cannot be resolved, the empty path is used.
   **/
  private void setDefaultLocalDir() {
    String path = ""; //$NON-NLS-1$
    try {
      path = new File( "" ).getCanonicalPath(); //$NON-NLS-1$
      // convert all separators to '/'
      path = path.replace( '\\', '/' );
    } catch ( IOException x ) {
      // Ignored.
    }
    localDir = new File( path );
  }

  private void createRemoteDirsIn( Vector localRemoteDirPairs,
                                    File localDir,
                                    String currentServerDir )
                                                             throws FtpException {
    try {
      Enumeration enumeration = localRemoteDirPairs.elements();
      if ( !currentServerDir.endsWith( "" ) && !currentServerDir.endsWith( "" ) ) {
        currentServerDir += "";
      }
      while ( enumeration.hasMoreElements() ) {
        String currentFileDirPair = ( String ) enumeration.nextElement();
        String createDir = FileUtils.relativePath( localDir, new File( currentFileDirPair ), false );
        makeRemoteDirs( createDir );
        setDir( currentServerDir );
      }
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage() );
    }
  }

  private void createLocalDirs( Vector localRemoteDirPairs, File localDir )
                                                                           throws FtpException {
    Enumeration enumeration = localRemoteDirPairs.elements();
    while ( enumeration.hasMoreElements() ) {
      String dir = ( String ) enumeration.nextElement();
      String subpath = ""; //$NON-NLS-1$
      try {
        subpath = FileUtils.relativePath( localDir, new File( dir ), false );
      } catch ( IOException x ) {
        throw new FtpException( x.getMessage() );
      }
      if ( subpath != null && !subpath.equals( "" ) ) //$NON-NLS-1$
      {
        makeLocalDir( subpath );
      }
    }
  }

  private void makeRemoteDirs( String subpath ) throws FtpException {
    File file = new File( subpath );
    String freshPath = file.getParent();
    if ( freshPath != null ) {
      makeRemoteDirs( file.getParent() );
    }
    freshPath = file.getName();
    try {
      if ( freshPath != null && !freshPath.equals( "" ) ) //$NON-NLS-1$
      {
        makeDir( freshPath );
      }
    } catch ( FtpException x ) {
      // ignored
    }

    setDir( freshPath );

  }

  private static void closeQuietly( RandomAccessFile file ) {
    try {
      file.close();
    } catch ( Exception x ) {
      // Ignored.
    }
  }

  /**
   * Selects ASCII or binary transfer depending on the MIME type of the file.
   * 
   * @param filename
   *          File to apply the transfer type for.
   * @throws FtpException
   *           Unable to apply the transfer type for the specified file.
  **/
  private synchronized void applyTransferModeForFile( String filename ) throws FtpException {
    String contentType = new MimetypesFileTypeMap().getContentType( filename );
    try {
      boolean isText = new MimeType( contentType ).getPrimaryType().equals( strings[21] );
      if ( isText && transferType == BINARY ) {
        applyTransferType( ASCII );
      } else if ( !isText && transferType != BINARY ) {
        applyTransferType( BINARY );
      }
    } catch ( Exception x ) {
      throw new FtpException( strings[20], x );
    }
  }

  private synchronized void validateDataPortEnd( int dataPort ) {
    if ( dataPort < dataPortStart ) {
      throw new IllegalArgumentException( strings[14] );
    }

    this.dataPortEnd = dataPort;
  }

  private synchronized void validateDataPortStart( int dataPort ) {
    if ( dataPort > dataPortEnd ) {
      throw new IllegalArgumentException( strings[25] );
    }
    this.dataPortStart = dataPort;
  }

  private boolean isDataCompressed() {
    return ( compression && dataProtected );
  }

  private boolean useProxyLogin() {
    if ( proxyHostname != null || ( username != null && username.indexOf( "" ) != -1 ) ) {
      return true;
    } else {
      return false;
    }
  }

  private InputStreamReader createReader( InputStream in ) throws FtpException {
    try {
      if ( encodingWire == null || encodingWire.length() <= 0 ) {
        return new InputStreamReader( in );
      } else {
        return new InputStreamReader( in, encodingWire );
      }
    } catch ( Exception x ) {
      throw new FtpException( x.getMessage(), x );
    }
  }

  private void setupDataConnection() throws FtpException {
    if ( passiveMode ) {
      ftpsClient.passive( useProxyLogin() );
    } else {
      ftpsClient.dataPort( new ServerSocketUtil.PortRange( dataPortStart, dataPortEnd ) );
    }
  }

  /**
   * Reads the textual lines received on a data connection.
   * 
   * <p>
   * If the SSL handshake fails, an empty <code>Vector</code> is returned.
   * 
   * @param dataSocket
   *          Data connection to read from.
   * @return Ordered list of received lines.
   * @throws FtpException
   *           Unable to retrieve the directory listing.
  **/

  private Vector readLines( Socket dataSocket ) throws FtpException {
    BufferedReader in = null;
    try {
      InputStream r = getDataInputStream( dataSocket );
      in = new BufferedReader( createReader( r ) );
      Vector lines = new Vector();
      String line = in.readLine();
      while ( ( line != null ) ) {
        lines.addElement( line );
        line = in.readLine();
      }
      return lines;
    } catch ( IOException x ) {
      if ( x instanceof SSLHandshakeException ) {
        return new Vector();
      }
      throw new FtpException( x.getMessage(), x );
    } finally {
      if ( isDataCompressed() ) {
        if ( decompressor != null )
          closeDecompressor();

        IoUtils.closeQuietly( in );
        IoUtils.closeQuietly( dataSocket );
      } else {
        IoUtils.closeQuietly( in );
        IoUtils.closeQuietly( dataSocket );
      }
      readPendingResponse();
    }
  }

  // Reads the final reply when the last response was only preliminary
  private void readPendingResponse() {
    Response last = ftpsClient.getLastResponse();
    if ( last.getCode() < 200 ) {
      try {
        ftpsClient.readResponse();
      } catch ( FtpException x ) {
        // ignore.
      }
    }
  }

  private synchronized String lastPathSegment( String path ) {
    int pos = path.length() - 1;
    while ( pos > 0 && path.charAt( pos - 1 ) != '/' ) {
      pos--;
    }
    return path.substring( pos, path.length() );
  }

  // Extracts the uploaded file name from the server reply
  private synchronized String resolveMatchingPath( String rep, String localFile ) {
    String result = "";
    if ( localFile != null && rep != null ) {
      localFile = lastPathSegment( localFile );
      StringTokenizer st = new StringTokenizer( rep );
      while ( st.hasMoreElements() ) {
        String token = ( String ) st.nextElement();
        if ( token.indexOf( localFile ) != -1 ) {
          result = token;
          break;
        }
      }
      if ( result.equals( "" ) ) {
        st = new StringTokenizer( rep );
        while ( st.hasMoreElements() ) {
          result = ( String ) st.nextElement();
        }
      }
    } else if ( localFile == null && rep != null ) {
      StringTokenizer st = new StringTokenizer( rep );
      while ( st.hasMoreElements() ) {
        result = ( String ) st.nextElement();
      }
    }
    if ( result.endsWith( "" ) ) {
      result = result.substring( 0, result.length() - 1 );
    }
    return result;
  }

  private void enableProtection() throws FtpException {
    if ( !isFeatureSupported( strings[26] ) ) {
      return;
    }
    ftpsClient.sendCommand( strings[26] );
    readResponse();
    dataProtected = true;
  }

  private void detectParser() {
    String system;
    try {
      if ( ftpFileParser != null ) {
        return;
      }
      system = getSystemType();
      StringTokenizer st = new StringTokenizer( system );
      system = st.nextToken();
      if ( system.equalsIgnoreCase( strings[34] ) ) {
        setFtpFileParser( new NTParser() );
      } else if ( system.equalsIgnoreCase( strings[35] ) ) {
        setFtpFileParser( new VMSParser() );
      } else if ( system.equalsIgnoreCase( strings[33] ) ) {
        setFtpFileParser( new AS400Parser() );
      } else {
        setFtpFileParser( new UnixParser() );
      }
    } catch ( Exception x ) {
      setFtpFileParser( new UnixParser() );
    }
  }

  private static int encodeByte( int ch, String srcEncoding, String dstEncoding )
      throws IOException {
        if ( srcEncoding == null ) {
            return ch;
        }
        if ( dstEncoding == null ) {
            return ch;
        }
        if ( dstEncoding.length() != 0 && srcEncoding.length() != 0 ) {
            if ( srcEncoding.equalsIgnoreCase( dstEncoding ) ) {
                return ch;
            }
            byte[] in = new byte[ 1 ];
            in[ 0 ] = ( byte ) ch;
            String bytes = new String( in, srcEncoding );
            byte[] out = bytes.getBytes( dstEncoding );
            return out[ 0 ];
        }
        return ch;
    }

  private String uploadStream( InputStream stream,
                                String fileName,
                                boolean tryResume,
                                long size,
                                long resumePos,
                                boolean isUniqueName ) throws FtpException {
    Socket dataSocket = null;
    OutputStream ds = null;
    if ( transferMode instanceof AutoMode ) {
      applyTransferModeForFile( fileName );
    }
    try {
      setupDataConnection();
      if ( isUniqueName ) {
        dataSocket = ftpsClient.storeUnique( fileName );
      } else {
        if ( tryResume ) {
          dataSocket = ftpsClient.append( fileName );
        } else {
          dataSocket = ftpsClient.store( fileName );
        }
      }

      ds = dataSocket.getOutputStream();

      String uploadedFileName;
      if ( isUniqueName ) {
        transferStream( stream, ds, resolveMatchingPath( ftpsClient.getLastResponse().toString(), fileName ), size, resumePos );
        uploadedFileName = resolveMatchingPath( ftpsClient.getLastResponse().toString(), fileName );
      } else {
        transferStream( stream, ds, fileName, size, resumePos );
        uploadedFileName = ftpsClient.getLastResponse().toString();
      }

      return uploadedFileName;
      
    } catch ( IOException x ) {
      throw new FtpException( x.getMessage(), x );
    } finally {
      if ( isDataCompressed() ) {
        if ( compressor != null )
          closeCompressor();

        IoUtils.closeQuietly( dataSocket );
      } else {
        IoUtils.closeQuietly( dataSocket );
      }
      readPendingResponse();
    }
  }

  private void transferStream( InputStream is,
                                OutputStream out,
                                String fileName,
                                long size,
                                long resumePos ) throws FtpException {

    long bytesTransferred = 0, start = 0;

    if ( isDataCompressed() ) {
      compressor = new DeflaterOutputStream( out );
      start = System.currentTimeMillis();
      bytesTransferred = transferMode.transmit( is,
                                                 compressor,
                                                 fileName,
                                                 0,
                                                 size,
                                                 resumePos );
    } else {
      start = System.currentTimeMillis();
      bytesTransferred = transferMode.transmit( is,
                                                 out,
                                                 fileName,
                                                 0,
                                                 size,
                                                 resumePos );
    }
    long diff = System.currentTimeMillis() - start;
    fireEvent( new FtpUploadEvent( this, fileName, currentDir, "", bytesTransferred, diff ) ); //$NON-NLS-1$
  }

  public synchronized String getAccount() {
    return account;
  }

  public void setAccount( String account ) {
    this.account = account;
  }

  private TextMatcher createRegexFilter( String regex ) throws FtpException {
    TextMatcher filter = null;
    try {
      filter = ( ByteStrings.isNotEmpty( regex ) ? clientFactory.compile( regex ) : new AnyMatcher() );
    } catch ( Exception x ) {
      throw new FtpException( x );
    }
    return filter;
  }

  public static int stateFlag;

  private static final String[] strings = loadStrings();
  private Vector downloadItems = new Vector();
  private Vector uploadItems = new Vector();

  private static String[] loadStrings() {
    return new String[] {
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" ),
      decode( "" )
    };
  }

  // Reverses the XOR encoding of a stored string constant
  private static String decode( String text ) {
    char[] chars = text.toCharArray();
    for ( int i = 0; i < chars.length; i++ ) {
      int key;
      switch ( i % 5 ) {
        case 0:
          key = 77;
          break;
        case 1:
          key = 90;
          break;
        case 2:
          key = 110;
          break;
        case 3:
          key = 5;
          break;
        default:
          key = 88;
          break;
      }
      chars[ i ] = ( char ) ( chars[ i ] ^ key );
    }
    return new String( chars ).intern();
  }

  public interface ConnectionStrategy
  {
      void authenticate(FtpsClient client, String userName, String pswd, String account) throws FtpException;
      FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] allowProtos, Logger logger) throws FtpException;
  }

  /**
   * How file data is copied during a transfer (binary, text with line-end and charset conversion,
   * or chosen per file); the code is the one reported by getMode.
   */
  abstract static class TransferMode {

    private final int code;

    TransferMode( Ftps ftps, int code ) {
      this.code = code;
    }

    int getCode() {
      return code;
    }

    abstract long transmit( InputStream input, OutputStream output, String fileName, int direction, long fileSize,
                            long offset ) throws FtpException;
  }

  static class DefaultStrategy
  implements ConnectionStrategy {
      private DefaultStrategy() {
      }

      @Override
      public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
          int code = ftpsClient.userName(userName).getCode();
          try {
              if (code > 300) {
                  ftpsClient.password(password);
              }
          }
          catch (FtpException ftpException) {
              throw unwrap(ftpException);
          }
          try {
              if (account != null) {
                  ftpsClient.account(account);
              }
          }
          catch (FtpException ftpException) {
              throw unwrap(ftpException);
          }
      }

      @Override
      public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] sslOptions, Logger logger) throws FtpException {
          return FtpsClient.openPlain(ftps, connectionParameters, sslContext, sslOptions, logger);
      }


      private static FtpException unwrap(FtpException ftpException) {
          return ftpException;
      }
  }

  static class ImplicitSslStrategy
  extends DefaultStrategy {
      private static final String errorMessage;

      static {
          // Decodes the packed message.
          char[] chars = "".toCharArray();
          for (int index = 0; index < chars.length; index++) {
              int key;
              switch (index % 7) {
                  case 0: {
                      key = 63;
                      break;
                  }
                  case 1: {
                      key = 72;
                      break;
                  }
                  case 2: {
                      key = 82;
                      break;
                  }
                  case 3: {
                      key = 119;
                      break;
                  }
                  case 4: {
                      key = 112;
                      break;
                  }
                  case 5: {
                      key = 126;
                      break;
                  }
                  default: {
                      key = 123;
                  }
              }
              chars[index] = (char) (chars[index] ^ (1 ^ key));
          }
          errorMessage = new String(chars).intern();
      }

      private ImplicitSslStrategy() {
          super();
      }

      @Override
      public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
          boolean authorized = true;
          if (ftpsClient.getFtpsCertificateVerifier() != null) {
              authorized = ftpsClient.getFtpsCertificateVerifier().authorized();
          }
          if (authorized) {
              super.authenticate(ftpsClient, userName, password, account);
              try {
                  ftpsClient.bufferSize();
                  ftpsClient.protectionLevel('P');
              }
              catch (FtpException ftpException) {
                  // the session goes on without these settings
              }
              return;
          }
          throw unwrap(new FtpException(errorMessage));
      }

      @Override
      public FtpsClient createClient(Ftps ftps, ConnectionParameters connectionParameters, SSLContext sslContext, String[] sslOptions, Logger logger) throws FtpException {
          return FtpsClient.openProtected(ftps, connectionParameters, sslContext, sslOptions, logger);
      }


      private static FtpException unwrap(FtpException ftpException) {
          return ftpException;
      }
  }

  static class AuthTlsStrategy
  extends DefaultStrategy {
      private static final String[] strings;

      static {
          // Decodes the packed message table.
          String[] decoded = new String[2];
          int count = 0;
          String packed = "";
          int packedLength = "".length();
          char chunkLength = '3';
          int offset = -1;
          while (true) {
              offset++;
              char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
              for (int index = 0; index < chars.length; index++) {
                  int key;
                  switch (index % 7) {
                      case 0: {
                          key = 102;
                          break;
                      }
                      case 1: {
                          key = 48;
                          break;
                      }
                      case 2: {
                          key = 100;
                          break;
                      }
                      case 3: {
                          key = 74;
                          break;
                      }
                      case 4: {
                          key = 53;
                          break;
                      }
                      case 5: {
                          key = 100;
                          break;
                      }
                      default: {
                          key = 31;
                      }
                  }
                  chars[index] = (char) (chars[index] ^ (27 ^ key));
              }
              decoded[count++] = new String(chars).intern();
              offset += chunkLength;
              if (offset >= packedLength) {
                  break;
              }
              chunkLength = packed.charAt(offset);
          }
          strings = decoded;
      }

      private AuthTlsStrategy() {
          super();
      }

      @Override
      public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
          ftpsClient.authorize(strings[1]);
          boolean authorized = true;
          if (ftpsClient.getFtpsCertificateVerifier() != null) {
              authorized = ftpsClient.getFtpsCertificateVerifier().authorized();
          }
          if (authorized) {
              super.authenticate(ftpsClient, userName, password, account);
              ftpsClient.bufferSize();
              try {
                  ftpsClient.protectionLevel('P');
              }
              catch (FtpException ftpException) {
                  // no clear data channel when private protection is refused
                  throw unwrap(ftpException);
              }
              return;
          }
          throw unwrap(new FtpException(strings[0]));
      }


      private static FtpException unwrap(FtpException ftpException) {
          return ftpException;
      }
  }

  static class AuthSslStrategy
  extends DefaultStrategy {
      private static final String[] strings;

      static {
          // Decodes the packed message table.
          String[] decoded = new String[2];
          int count = 0;
          String packed = "";
          int packedLength = "".length();
          char chunkLength = '\u0003';
          int offset = -1;
          while (true) {
              offset++;
              char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
              for (int index = 0; index < chars.length; index++) {
                  int key;
                  switch (index % 7) {
                      case 0: {
                          key = 17;
                          break;
                      }
                      case 1: {
                          key = 70;
                          break;
                      }
                      case 2: {
                          key = 74;
                          break;
                      }
                      case 3: {
                          key = 112;
                          break;
                      }
                      case 4: {
                          key = 104;
                          break;
                      }
                      case 5: {
                          key = 16;
                          break;
                      }
                      default: {
                          key = 121;
                      }
                  }
                  chars[index] = (char) (chars[index] ^ (61 ^ key));
              }
              decoded[count++] = new String(chars).intern();
              offset += chunkLength;
              if (offset >= packedLength) {
                  break;
              }
              chunkLength = packed.charAt(offset);
          }
          strings = decoded;
      }

      private AuthSslStrategy() {
          super();
      }

      @Override
      public void authenticate(FtpsClient ftpsClient, String userName, String password, String account) throws FtpException {
          ftpsClient.authorize(strings[0]);
          boolean authorized = true;
          if (ftpsClient.getFtpsCertificateVerifier() != null) {
              authorized = ftpsClient.getFtpsCertificateVerifier().authorized();
          }
          if (authorized) {
              super.authenticate(ftpsClient, userName, password, account);
              ftpsClient.bufferSize();
              try {
                  ftpsClient.protectionLevel('P');
              }
              catch (FtpException ftpException) {
                  // no clear data channel when private protection is refused
                  throw unwrap(ftpException);
              }
              return;
          }
          throw unwrap(new FtpException(strings[1]));
      }


      private static FtpException unwrap(FtpException ftpException) {
          return ftpException;
      }
  }

  static class AutoMode extends TransferMode
  {

      public AutoMode(Ftps ftp)
      {
          super(ftp, 0);
          ftps = ftp;
      }

      public long transmit(InputStream input, OutputStream output, String fileName, int direction, long fileSize, long maxTransferSize)
          throws FtpException
      {
          return selectMode(fileName).transmit(input, output, fileName, direction, fileSize, maxTransferSize);
      }

      private TransferMode selectMode(String fileName)
      {
          if(isTextFile(fileName))
              return new TextMode(ftps);
          else
              return new BinaryMode(ftps);
      }

      private boolean isTextFile(String fileName)
      {
          String mimeTypeString = new MimetypesFileTypeMap().getContentType(fileName);
          try
          {
              MimeType mimeType = new MimeType(mimeTypeString);
              return mimeType.getPrimaryType().equals(textModePrimaryType);
          }
          catch(MimeTypeParseException e)
          {
              return false;
          }
      }

      private static final String textModePrimaryType;
      // decode the protected primary type string
      static
      {
          char ac[] = "".toCharArray();
          int i = ac.length;
          for(int j = 0; i > j;)
          {
              ac[j] = (char)(ac[j] ^ "\025!T\037#".charAt(j % 5));
              j++;
          }

          textModePrimaryType = (new String(ac)).intern();
      }

      final Ftps ftps;
  }

  static class BinaryMode extends TransferMode
  {

      public BinaryMode(Ftps ftp)
      {
          super(ftp, 2);
          ftps = ftp;
      }

      public long transmit(InputStream input, OutputStream output, String fileName, int direction, long fileSize, long maxTransferSize)
          throws FtpException
      {
          long bytesTransferred = 0L;
          byte transferBuffer[] = new byte[ftps.blockTransferSize];
          try
          {
              int bytesToRead = input.read(transferBuffer);
              do
              {
                  if(bytesToRead == -1 || ftps.interrupted())
                      break;
                  output.write(transferBuffer, 0, bytesToRead);
                  output.flush();
                  bytesTransferred += bytesToRead;
                  ftps.fireEvent(new FtpProgressEvent(ftps, fileName, ftps.currentDir, direction, bytesTransferred + maxTransferSize, bytesToRead, fileSize));
                  bytesToRead = input.read(transferBuffer);
              } while(true);
          }
          catch(IOException e)
          {
              if(e instanceof SSLHandshakeException)
              {
                  return 0;
              } else
              {
                  throw new FtpException(e.getMessage(), e);
              }
          }
          return bytesTransferred;
      }
      final Ftps ftps;
  }

  static class TextMode extends TransferMode {
      private static final String[] strings;
      static {
          String[] stringArray = new String[2];

          char[] charArray = "".toCharArray();

          int n = charArray.length;
          for (int i = 0; n > i; ++i) {
              switch (i % 5) {
                  case 0:
                      charArray[i] = (char) (charArray[i] ^ 81);
                      break;

                  case 1:
                      charArray[i] = (char) (charArray[i] ^ 56);
                      break;

                  case 2:
                      charArray[i] = (char) (charArray[i] ^ 29);
                      break;

                  case 3:
                      charArray[i] = (char) (charArray[i] ^ 76);
                      break;

                  default:
                      charArray[i] = (char) (charArray[i] ^ 14);
                      break;
              }
          }

          stringArray[0] = new String(charArray).intern();

          charArray = "".toCharArray();
          n = charArray.length;
          for (int i = 0; n > i; ++i) {
              switch (i % 5) {
                  case 0:
                      charArray[i] = (char) (charArray[i] ^ 81);
                      break;

                  case 1:
                      charArray[i] = (char) (charArray[i] ^ 56);
                      break;

                  case 2:
                      charArray[i] = (char) (charArray[i] ^ 29);
                      break;

                  case 3:
                      charArray[i] = (char) (charArray[i] ^ 76);
                      break;

                  default:
                      charArray[i] = (char) (charArray[i] ^ 14);
                      break;
              }
          }

          stringArray[1] = new String(charArray).intern();

          strings = stringArray;
      }

      final Ftps owner;

      public TextMode(final Ftps owner) {
          super(owner, 1);

          this.owner = owner;
      }

      @Override
      public long transmit(final InputStream inputStream, final OutputStream outputStream, final String filename, final int direction, final long length, final long offset) throws FtpException {
          final int guard = Ftps.guard;
          try {
              final String property = System.getProperties().getProperty(strings[1]);

              long written = 0L;
              final byte[] match;
              final byte[] replacement;

              if (direction == 0) {
                  match = property.getBytes();
                  replacement = strings[0].getBytes();
              } else {
                  match = strings[0].getBytes();
                  replacement = property.getBytes();
              }

              int matched = 0;

              long nextFlush = written + owner.blockTransferSize;

              final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
              byte[] contentBytes;

              while (true) {
                  int hasListeners;

                  flushRest: {
                      endOfInput: {
                          int ch;
                          if ((ch = inputStream.read()) != -1) {
                              int value = owner.interruptRequested ? 1 : 0;
                              if (guard == 0) {
                                  if (value != 0)
                                      break endOfInput;

                                  value = ch;
                              }

                              int comparison;

                              compare: {
                                  handled: {
                                      if (guard == 0) {
                                          if (value == match[matched]) {
                                              matched++;
                                              comparison = matched;
                                              if (guard != 0)
                                                  break compare;

                                              if (comparison != match.length)
                                                  break handled;

                                              // a full line separator was read: write its replacement
                                              byteArrayOutputStream.write(replacement);

                                              written += replacement.length;

                                              matched = 0;
                                              if (guard == 0)
                                                  break handled;
                                          }

                                          value = matched;
                                      }

                                      converted: {
                                          if (guard == 0) {
                                              if (value > 0) {
                                                  // a partial match was broken: write the bytes held back
                                                  byteArrayOutputStream.write(match, 0, matched);

                                                  written += matched;

                                                  matched = 0;
                                                  if (guard == 0)
                                                      break converted;
                                              }

                                              value = direction;
                                          }

                                          if (guard == 0) {
                                              if (value == 0) {
                                                  ch = Ftps.encodeByte(ch, owner.getDiskEncoding(), owner.getWireEncoding());

                                                  if (guard != 0) {
                                                      value = Ftps.encodeByte(ch, owner.getWireEncoding(), owner.getDiskEncoding());
                                                      ch = value;
                                                  }
                                              } else {
                                                  value = Ftps.encodeByte(ch, owner.getWireEncoding(), owner.getDiskEncoding());
                                                  ch = value;
                                              }
                                          } else {
                                              ch = value;
                                          }
                                      }

                                      byteArrayOutputStream.write(ch);

                                      ++written;
                                  }

                                  comparison = (written < nextFlush) ? -1 : ((written == nextFlush) ? 0 : 1);
                              }

                              if (comparison < 0)
                                  continue;

                              contentBytes = byteArrayOutputStream.toByteArray();
                              outputStream.write(byteArrayOutputStream.toByteArray());

                              outputStream.flush();

                              byteArrayOutputStream.reset();

                              Ftps client = owner;

                              progress: {
                                  if (guard == 0) {
                                      hasListeners = client.hasListeners() ? 1 : 0;
                                      if (guard != 0)
                                          break flushRest;

                                      if (hasListeners == 0)
                                          break progress;

                                      client = owner;
                                  }

                                  client.fireEvent(new FtpProgressEvent(this, filename, owner.currentDir, direction, written + offset, contentBytes.length, length));

                                  nextFlush = written + owner.blockTransferSize;
                              }

                              if (guard == 0)
                                  continue;
                          }
                      }

                      contentBytes = byteArrayOutputStream.toByteArray();
                      if (guard != 0)
                          return written;

                      if (contentBytes == null)
                          break;

                      hasListeners = contentBytes.length;
                  }

                  if (hasListeners > 0) {
                      outputStream.write(contentBytes);
                      byteArrayOutputStream.reset();
                  }

                  break;
              }

              outputStream.flush();

              owner.fireEvent(new FtpProgressEvent(this, filename, filename, direction, written + offset, contentBytes.length, length));

              return written;

          } catch (final IOException ex) {

              if (ex instanceof SSLHandshakeException)
                  return 0L;

              throw new FtpException(ex.getMessage(), ex);
          }
      }
  }

  private final class DataConnectionInputStream extends InputStream
  {

      DataConnectionInputStream(Socket socket) throws IOException
      {
          this.socket = socket;
          input = this.socket.getInputStream();
      }

      public int available() throws IOException
      {
          return input.available();
      }

      public void close() throws IOException
      {
          IoUtils.closeQuietly(input);
          IoUtils.closeQuietly(socket);
          try
          {
              readResponse();
          }
          catch(FtpException ftpException) { }
      }

      public void mark(int readlimit)
      {
          input.mark(readlimit);
      }

      public boolean markSupported()
      {
          return input.markSupported();
      }

      public int read() throws IOException
      {
          return input.read();
      }

      public int read(byte b[]) throws IOException
      {
          return input.read(b);
      }

      public int read(byte b[], int off, int len) throws IOException
      {
          return input.read(b, off, len);
      }

      public void reset() throws IOException
      {
          input.reset();
      }

      public long skip(long n) throws IOException
      {
          return input.skip(n);
      }
      private final Socket socket;
      private final InputStream input;
  }

  private final class DataConnectionOutputStream extends OutputStream
  {

      DataConnectionOutputStream(Socket socket) throws IOException
      {
          this.socket = socket;
          output = this.socket.getOutputStream();
      }

      public void close() throws IOException
      {
          IoUtils.closeQuietly(output);
          IoUtils.closeQuietly(socket);
          try
          {
              readResponse();
          }
          catch(FtpException ftpException) { }
      }

      public void flush() throws IOException
      {
          output.flush();
      }

      public void write(int b) throws IOException
      {
          output.write(b);
      }

      public void write(byte b[]) throws IOException
      {
          output.write(b);
      }

      public void write(byte b[], int off, int len) throws IOException
      {
          output.write(b, off, len);
      }
      private final Socket socket;
      private final OutputStream output;
  }

  static class FtpsDownloadItem extends Thread
  {

      /**
       * Constructor. Makes a new Ftps object with the same characteristics as
       * the current connection.
       * @param source     current FTP connection
       * @param filelist   Vector of files to download
       * @param resume     flag to indicate if downloaded files should be
       *                   verified when the server supports it
       * @param remotedir  the root directory on the server for the filelist.
       * @param localdir   the directory to store files on the client.
       */
      public FtpsDownloadItem(Ftps owner,Ftps source, Vector filelist, 
      		boolean resume, String remotedir, File localdir)
      {
          super();
          this.owner = owner;
          this.source = source;
          files = filelist;
          this.resume = resume;
          this.remoteDir = remotedir;
          this.localDir = localdir;

          //create the Ftps object with the same settings as source
          downloader = new Ftps(source.getHostname(), source.getUsername(),
                                source.getPassword());
          downloader.setConnectionType(source.getConnectionType());
          downloader.setPassive(source.getPassive());
          downloader.setPort(source.getPort());
          downloader.setBlockTransferSize(source.getBlockTransferSize());
          downloader.setCompression(source.getCompression());
          downloader.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
          downloader.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
          downloader.setFtpFileParser(source.getFtpFileParser());
          downloader.setLocalDir(source.getLocalDir());
          downloader.setLinger(source.getLinger());
          downloader.setPortAddress(source.getPortAddress());
          downloader.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
          downloader.setProxyHost(source.getProxyHostname(), source.getProxyPort());
          downloader.setProxyType(source.getProxyType());
          downloader.setTimeout(source.getTimeout());
          downloader.setListeners(source.getListeners());
          downloader.setContext(source.getContext());
          downloader.ctxFactory = source.ctxFactory;
          downloader.certificateListener = source.certificateListener;
          downloader.setEnabledCiphers(source.getEnabledCiphers());

      }// Constructor


      /**
       * Get the connection status of this downloader
       * @return boolean flag indicating if the connection is still open
       */
      public synchronized boolean getConnected()
      {
          return connected;
      }// getConnected

      /**
       * Cancel the download..
       */
      public synchronized void cancelTransfer()
      {
          try
          {
              //interrupt the work of the download thread
              // and disconnect from the server
              downloader.interrupt();
              downloader.disconnect();
          }
          catch(Exception ee)
          {
              // do nothing..
          }
          finally
          {
              connected = false;
          }
      }// cancelTransfer

      /**
       * Thread run method
       * Performs the actual downloading
       */
      public void run()
      {

          try
          {

              //open connection..
              downloader.connect();
              //turn off auto mode and change transfer mode to binary
              downloader.setAuto(false);
              downloader.setBinary();
              connected = true;

              Enumeration enumeration = files.elements();

              // begin downloading
              while(enumeration.hasMoreElements())
              {
                  if ( this.downloader.interrupted()) {
                  	break;
                  }
                  //ensure that the transfer parameters
                  //are set on each transfer
                  downloader.setDir(remoteDir);
                  downloader.setLocalDir(localDir);

                  //determine remote filename
                  String currentFile = (String)enumeration.nextElement();
                  File current = new File(currentFile);

                  //subdirectory path relative to the remote root directory
                  String nodePath = FileUtils.relativePath(
                                                  new File(remoteDir),
                                                  new File(currentFile));

                  //change the directory if necessary
                  if(nodePath != null && !nodePath.equals(""))
                  {
                      downloader.setDir(nodePath);
                      downloader.setLocalDir(downloader.makeLocalDir(nodePath));
                  }

                  //download the file
                  downloader.download(current.getName());

                  File f = new File(downloader.getLocalDir() + "" +
                                         current.getName());
                  long localFileLength = f.length();
                  // attempt checksum on this file if local file length is > 0 &&
                  // the resume flag is set &&
                  // the remote server supports the required feature

                  //checksum if permissable.
                  if(localFileLength > 0 && resume)
                  {

                      //build the remote path from the current directory
                      boolean isValid = true;
                      if(source.isFeatureSupported(messages[0]))
                      {
                          String filename = downloader.getDir();
                          if(!filename.endsWith(""))
                          {
                              if(!filename.endsWith(""))
                              {
                                  filename = filename + "";
                              }
                          }
                          filename = filename + current.getName();

                          isValid = downloader.checksum(f, filename);
                      }

                      if(!isValid)
                      {
                          throw new FtpException(messages[1]);
                      }

                  }// verify checksum
              }// while

          }// try
          catch(Exception e)
          {
              e.printStackTrace();
          }
          finally
          {
              // if we get here the download thread is finished, so set the status
              // variable accordingly
              cancelTransfer();
          }

      }// run


      private Ftps source = null;
      private Ftps downloader = null;
      private Vector files = null;
      private boolean resume = false;
      private String remoteDir = null;
      private File localDir = null;
      private boolean connected = true;
      final Ftps owner;
  	private static final String[] messages;
      // decode the protected message strings
      static {
  		String[] message=new String[2];
  		char ac[] = "".toCharArray();
  		for (int j = 0; j < ac.length; j++)
  			ac[j] = (char) (ac[j] ^ "*M\"\035\r".charAt(j % 5));
  		Object obj = new String(ac).intern();
  		message[0] = (String) obj;
  		char ac1[] = "".toCharArray();
  		for (int k = 0; k < ac1.length; k++)
  			ac1[k] = (char) (ac1[k] ^ "*M\"\035\r".charAt(k % 5));
  		obj = new String(ac1).intern();
  		message[1] = (String) obj;
  		messages = message;
  	}

  }// FtpsDownloadItem

  static class FtpsUploadItem extends Thread {
      final Ftps owner;

      private static final String[] strings;

      static {
          String[] stringArray = new String[2];

          char[] charArray = "".toCharArray();

          int n = charArray.length;

          for (int i = 0; n > i; ++i) {
              switch (i % 5) {
                  case 0:
                      charArray[i] = (char) (charArray[i] ^ 34);
                      break;

                  case 1:
                      charArray[i] = (char) (charArray[i] ^ 33);
                      break;

                  case 2:
                      charArray[i] = (char) (charArray[i] ^ 96);
                      break;

                  case 3:
                      charArray[i] = (char) (charArray[i] ^ 24);
                      break;

                  default:
                      charArray[i] = (char) (charArray[i] ^ 84);
                      break;
              }
          }

          stringArray[0] = new String(charArray).intern();

          charArray = "".toCharArray();

          n = charArray.length;
          for (int i = 0; n > i; ++i) {
              switch (i % 5) {
                  case 0:
                      charArray[i] = (char) (charArray[i] ^ 34);
                      break;

                  case 1:
                      charArray[i] = (char) (charArray[i] ^ 33);
                      break;

                  case 2:
                      charArray[i] = (char) (charArray[i] ^ 96);
                      break;

                  case 3:
                      charArray[i] = (char) (charArray[i] ^ 24);
                      break;

                  default:
                      charArray[i] = (char) (charArray[i] ^ 84);
                      break;
              }
          }

          stringArray[1] = new String(charArray).intern();

          strings = stringArray;
      }

      private Ftps sourceClient = null;
      private Ftps transferClient = null;
      private String remotePath = null;
      private Vector localFiles = null;
      private String remoteDir = null;
      private boolean connected = true;
      private File currentFile = null;
      private File localRoot = null;
      private boolean verifyChecksum = false;

      public FtpsUploadItem(final Ftps owner, Ftps source, String remotePath, Vector localFiles, String remoteDir, File localRoot, boolean verifyChecksum) {
          super();

          final int n = Ftps.guard;

          this.owner = owner;
          sourceClient = source;
          this.remotePath = remotePath;
          this.localFiles = localFiles;
          this.remoteDir = remoteDir;
          this.localRoot = localRoot;
          this.verifyChecksum = verifyChecksum;

          transferClient = new Ftps(source.getHostname(), source.getUsername(), source.getPassword());

          transferClient.setPassive(source.getPassive());
          transferClient.setPort(source.getPort());
          transferClient.setBlockTransferSize(source.getBlockTransferSize());
          transferClient.setCompression(source.getCompression());
          transferClient.setConnectionType(source.getConnectionType());
          transferClient.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
          transferClient.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
          transferClient.setFtpFileParser(source.getFtpFileParser());
          transferClient.setLocalDir(source.getLocalDir());
          transferClient.setLinger(source.getLinger());
          transferClient.setPortAddress(source.getPortAddress());
          transferClient.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
          transferClient.setProxyHost(source.getProxyHostname(), source.getProxyPort());
          transferClient.setProxyType(source.getProxyType());
          transferClient.setTimeout(source.getTimeout());

          transferClient.setListeners(source.getListeners());
          transferClient.setContext(source.getContext());
          transferClient.ctxFactory = source.ctxFactory;
          transferClient.certificateListener = source.certificateListener;
          transferClient.setEnabledCiphers(source.getEnabledCiphers());

          try {
              int mode = source.getMode();
              int expected = 1;
              Ftps client;

              autoMode: {
                  checkMode: {
                      if (n == 0) {
                          if (mode == expected) {
                              transferClient.setAscii();

                              if (n == 0)
                                  return;
                          }

                          mode = source.getMode();
                          if (n != 0)
                              break checkMode;

                          expected = 2;
                      }

                      if (mode == expected) {
                          transferClient.setBinary();

                          if (n == 0)
                              return;
                      }

                      client = source;
                      if (n != 0)
                          break autoMode;

                      mode = client.getMode();
                  }

                  if (mode != 0)
                      return;

                  client = transferClient;
              }

              client.setAuto(true);
          } catch (final FtpException ftpException) {
          }

      }

      public synchronized boolean getConnected() {
          return connected;
      }

      public synchronized void cancelTransfer() {
          try {
              transferClient.interrupt();

              transferClient.disconnect();
          } catch (final Exception ex) {
          } finally {
              connected = false;
          }
      }

      @Override
      public void run() {
          final int guard = Ftps.guard;

          failed: {
              FtpsUploadItem ftpsUploadItem;

              stopped: {
                  done: {
                      try {
                          try {

                              transferClient.connect();

                              transferClient.setAuto(false);
                              transferClient.setBinary();

                              connected = true;

                              final Enumeration elements = localFiles.elements();

                              do {
                                  if (!elements.hasMoreElements())
                                      break done;

                                  ftpsUploadItem = this;
                                  if (guard != 0)
                                      break stopped;

                                  if (ftpsUploadItem.transferClient.interrupted())
                                      break done;

                                  transferClient.setDir(remoteDir);

                                  final String path = (String) elements.nextElement();
                                  currentFile = new File(path);

                                  final String nullString = "";
                                  final String relative = FileUtils.relativePath(localRoot, currentFile);

                                  String dir = relative;
                                  int n = guard;

                                  if (n == 0)
                                      if (dir == null || guard != 0 || dir.equals(nullString)) {
                                          dir = remoteDir;
                                      } else {
                                          transferClient.makeRemoteDirs(relative);

                                          dir = remoteDir;
                                      }

                                  int n2 = currentFile.isFile() ? 1 : 0;

                                  if (guard == 0) {
                                      if (n2 != 1)
                                          continue;

                                      transferClient.upload(remotePath, currentFile);

                                      final long length = currentFile.length();

                                      n2 = (length < 0L) ? -1 : (length == 0L ? 0 : 1);
                                  }

                                  if (guard == 0) {
                                      if (n2 <= 0)
                                          continue;

                                      n2 = verifyChecksum ? 1 : 0;
                                  }

                                  Ftps client;

                                  selectClient: {
                                      if (guard == 0) {
                                          if (n2 == 0)
                                              continue;

                                          client = sourceClient;
                                          if (guard != 0)
                                              break selectClient;

                                          n2 = client.isFeatureSupported(strings[0]) ? 1 : 0;
                                      }

                                      if (n2 == 0)
                                          continue;

                                      client = transferClient;
                                  }

                                  String dirr = client.getDir();

                                  boolean b = dirr.endsWith(nullString);

                                  appendSeparator: {
                                      if (guard == 0) {
                                          if (!b) {
                                              b = dirr.endsWith(nullString);
                                              if (guard != 0)
                                                  break appendSeparator;

                                              if (!b)
                                                  dirr += nullString;
                                          }

                                          b = transferClient.checksum(currentFile, dirr + currentFile.getName());
                                      }
                                  }

                                  if (!b)
                                      throw new FtpException(strings[1]);
                              } while (guard == 0);
                          } catch (final Exception ex) {

                              ex.printStackTrace();

                              break failed;
                          }
                      } catch (final Throwable t) {
                          cancelTransfer();
                          throw t;
                      }
                  }

                  ftpsUploadItem = this;
              }

              ftpsUploadItem.cancelTransfer();
              return;
          }

          cancelTransfer();
      }
  }
}
