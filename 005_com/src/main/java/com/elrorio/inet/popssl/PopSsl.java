package com.elrorio.inet.popssl;

import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.keys.KeyStoreUtil;
import com.elrorio.util.connection.ConnectionListener;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.net.secure.SslConnectionListener;
import com.elrorio.util.l.c.SslContextFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.SSLContext;

/**
 * Implements POP over SSL.
 */
public class PopSsl extends Pop {
  //~ Static fields/initializers ---------------------------------------------

  /** Implicit SSL. */
  public static final int IMPLICIT_SSL = 0;

  /** Allows to upgrade an insecure connection to a secured connection. */
  public static final int STARTTLS     = 1;

  /** Default port for POP over SSL. */
  public static final int DEFAULT_PORT = 995;

  //~ Instance fields --------------------------------------------------------

  private SSLContext sslContext = null;
  private String clientKeystorePath = null;
  private String clientKeystorePassword = null;
  private String clientKeyPassword = null;
  private String serverKeystorePath;
  private String serverKeystorePassword;
  private String serverKeyPassword;
  private int connectionType;

  private static int[] keys;

  private static final String[] strings;

  // Decodes the string table used by this class.
  static {
    String[] decoded = new String[4];
    int[] initialKeys = new int[4];
    int index = 0;
    setKeys(initialKeys);
    String data = "";
    int length = "".length();
    char chunkLength = '\u0006';
    int position = -1;
    outer:
    while (true) {
      int seed = 75;
      position++;
      String chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0:
              mask = 68;
              break;
            case 1:
              mask = 15;
              break;
            case 2:
              mask = 19;
              break;
            case 3:
              mask = 87;
              break;
            case 4:
              mask = 57;
              break;
            case 5:
              mask = 84;
              break;
            default:
              mask = 106;
              break;
          }
          chars[k] = (char) (chars[k] ^ (seed ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage) {
          case 0:
            decoded[index++] = value;
            if ((position += chunkLength) < length) {
              chunkLength = data.charAt(position);
              break;
            }
            break outer;
          default:
            decoded[index++] = value;
            if ((position += chunkLength) < length) {
              chunkLength = data.charAt(position);
              continue outer;
            }
            data = "";
            length = "".length();
            chunkLength = '\u0004';
            position = -1;
            break;
        }
        seed = 39;
        position++;
        chunk = data.substring(position, Math.min(position + chunkLength, data.length()));
        stage = 0;
      }
    }
    strings = decoded;
  }
  //~ Constructors -----------------------------------------------------------

  /**
   * Creates a PopSsl.
   *
   * @param hostname host name
   * @param username user name
   * @param password password
   */
  public PopSsl(String hostname, String username, String password) {
    this(hostname, DEFAULT_PORT, username, password);
  }
  
  /**
   * Creates a PopSsl.
   *
   * @param hostname host name
   * @param port port number
   * @param username user name
   * @param password password
   */
  public PopSsl(String hostname, int port, String username, String password) {
    super(hostname, username, password);
    serverKeystorePath = null;
  serverKeystorePassword = null;
  serverKeyPassword = null;
  connectionType = IMPLICIT_SSL;
    setPort(port);
    if (Message.getStateTag() == null) {
      setKeys(new int[2]);
    }
  }
  
  //~ Methods ----------------------------------------------------------------

  /**
   * Specifies client's certificates.
   *
   * @param clientKeystorePath client keystore path
   * @param clientKeystorePassword client keystore password
   */
  public void setClientCertificates(String clientKeystorePath, 
      String clientKeystorePassword) {
    this.clientKeystorePath = clientKeystorePath;
    this.clientKeystorePassword = clientKeystorePassword;
}

  /**
   * Specifies client's certificates.
   *
   * @param clientKeystorePath client keystore path
   * @param clientKeystorePassword client keystore password
   * @param clientKeyPassword client key password
   */
  public void setClientCertificates(String clientKeystorePath, 
      String clientKeystorePassword, String clientKeyPassword) {
    this.clientKeystorePath = clientKeystorePath;
    this.clientKeystorePassword = clientKeystorePassword;
    this.clientKeyPassword = clientKeyPassword;
}

  /**
   * Selects a connection type
   * Using {@link #IMPLICIT_SSL} allows to connect to an SSL/TLS-enabled, or
   * "secured" POP server. {@link #STARTTLS} allows connecting to
   * an "insecure" server and promoting the connection to use strong 
   * encryption. 
   *
   * @param type {@link #IMPLICIT_SSL} or {@link #STARTTLS}
   */
  public void setConnectionType(int type) {
    this.connectionType = type;
}

  /**
   * Obtains selected connection type.
   *
   * @return {@link #IMPLICIT_SSL} or {@link #STARTTLS}
   */
  public int getConnectionType() {
    return connectionType;
}
  /**
   * Sets central SSL context. If set, this context
   * will be used in {@link #buildSslContext()}. 
   *
   * @param context SSLContext
   */
  public void setSSLContext(SSLContext context) {
    this.sslContext = context;
}
  /**
   * Specifies server's certificate keystore.
   *
   * @param serverKeystorePath server keystore path
   * @param serverKeystorePassword server keystore password
   */
  public void setServerCertificates(String serverKeystorePath, 
      String serverKeystorePassword) {
    this.serverKeystorePath = serverKeystorePath;
    this.serverKeystorePassword = serverKeystorePassword;
}

  /**
   * Specifies server's certificates.
   *
   * @param serverKeystorePath server keystore path
   * @param serverKeystorePassword server keystore password
   * @param serverKeyPassword server key password
   */
  public void setServerCertificates(String serverKeystorePath, 
      String serverKeystorePassword, String serverKeyPassword) {
    this.serverKeystorePath = serverKeystorePath;
    this.serverKeystorePassword = serverKeystorePassword;
    this.serverKeyPassword = serverKeyPassword;
}
  /**
   * Sets proxy authentication.
   *
   * @param proxyUsername proxy user name
   * @param proxyPassword proxy password
   */
  @Override
  public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
    this.proxyUsername = proxyUsername;
    this.proxyPassword = proxyPassword;
  }
  /**
   * Sets proxy server.
   *
   * @param proxyHostname proxy host name
   * @param proxyPort proxy port number
   */
  @Override
  public void setProxyHost(String proxyHostname, int proxyPort) {
    this.proxyHostname = proxyHostname;
    this.proxyPort = proxyPort;
  }
  /**
   * Sets proxy type.
   *
   * @param proxyType proxy type
   */
  @Override
  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }
  /**
   * Resets all proxy settings to their default values; use this method to clear all
   * settings; after calling this method, no proxy is set.
   */
  @Override
  public void clearProxySettings() {
    setProxyAuthentication(null, null);
    setProxyHost(null, 1080);
    setProxyType(strings[0]);
  }

  /**
   * Connects to a server.
   *
   * @return PopSsl
   *
   * @throws PopException on error
   */
  @Override
  public PopSsl connect() throws PopException {
    int[] keys = getKeys();
      try {
        connection = (RawConnection) rawConnector().connect();
        ConnectionListener listener = createConnector();
        if (keys != null) {
        try {
        if (connectionType == IMPLICIT_SSL) 
        listener.onOpen(connection);}
      catch (Exception e) 
        {throw unwrap(e);}
        in =
            new BufferedInputStream(new RawConnectionInputStream(connection));
        out =
            new PrintWriter(new OutputStreamWriter(new RawConnectionOutputStream(
            connection)));
        }
        String data = readLine(in);
        debug(data);

        if (keys != null) {
        try
        { if (connectionType == STARTTLS) {
          issueCommand(strings[2]);
          listener.onOpen(connection);
          in =
              new BufferedInputStream(new RawConnectionInputStream(connection));
          out = new PrintWriter(new OutputStreamWriter(new RawConnectionOutputStream(
              connection)));
          } }
      catch (Exception e) 
        {throw unwrap(e);}

      authentication.apply(this, data);
      firePopConnected();
        }
        
      }
      catch (Exception e) {
        throw new PopException(e.getMessage(), e);
      }

      if (keys == null) {Message.setStateTag("");}

      return this;
        }


  /**
   * Disconnects from the server if it is connected.
   *
   * @throws PopException on error
   */
  @Override
  public void disconnect() throws PopException {
    int[] keys = getKeys();
        try {
          if (keys != null) {if (!isConnected()) {
            return;}}
        }
      catch (NullPointerException npe) 
        {throw unwrap(npe);}

        try
        { synchronized (this) {
            issueCommand(strings[3]);
            connection.close();
            }  }
      catch (NullPointerException npe) 
        {throw new PopException(strings[1]);}
      catch (Exception e) 
        {throw new PopException(e.getMessage(), e);}
      finally {
          out = null;
          in  = null;
          firePopDisconnected();}
  }
  

  private ConnectionListener createConnector() throws Exception {
    SSLContext context = buildSslContext();
    return new SslConnectionListener(context.getSocketFactory(),
        null,
        null,
        com.elrorio.util.net.secure.ClientAuthMode.NOT_REQUIRED,
                true, true, null);
  }
  
  private SSLContext buildSslContext() throws Exception {
    int[] keys = getKeys();
    if (keys != null && sslContext != null) {return sslContext;}
    KeyStore clientKs;
    try {
    clientKs = ByteStrings.isNotEmpty(clientKeystorePath) ? 
            KeyStoreUtil.loadKeyStoreFromFile(new File(clientKeystorePath), 
                clientKeystorePassword, clientKeyPassword, null) :
              null;}
    catch (Exception e) 
      {throw unwrap(e);}
    KeyStore serverKs;
    try {
    serverKs = ByteStrings.isNotEmpty(serverKeystorePath) ? 
            KeyStoreUtil.loadKeyStoreFromFile(new File(serverKeystorePath), 
    serverKeystorePassword, serverKeyPassword, null) :
              null;}
    catch (Exception e) 
      {throw unwrap(e);}
    if (keys != null) {
      if (clientKs != null && serverKs != null) {
        return SslContextFactory.contextFor(clientKs, clientKeystorePassword, serverKs);}
      if (clientKs != null) {
        return SslContextFactory.contextFor(clientKs, clientKeystorePassword);}
      if (serverKs == null) {
        return SslContextFactory.defaultContext();}
    }
    KeyStore trustStore = keys != null ? serverKs : clientKs;
    return SslContextFactory.contextFor(KeyStoreUtil.
            getCertificates(trustStore).toArray(new Certificate[0]));
  }
  /**
   * Sets the <code>keys</code> property.
   *
   * @param someKeys an <code>int[]</code> value.
   */
  public static void setKeys(int[] someKeys) {
    keys = someKeys;
  }

  /**
   * Gets the <code>keys</code> property.
   *
   * @return an <code>int[]</code> value.
   */
  public static int[] getKeys() {
    return keys;
  }

  // Returns the given exception unchanged.
  private static <T extends Exception> T unwrap(T e) {
    return e;
  }}
