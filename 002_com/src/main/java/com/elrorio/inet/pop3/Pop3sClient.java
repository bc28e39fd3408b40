package com.elrorio.inet.pop3;

import com.elrorio.inet.protocol.ProtocolClient;
import com.elrorio.inet.protocol.ProtocolException;
import com.elrorio.inet.ssl.AuthCommandHandler;
import com.elrorio.inet.ssl.HttpProxySocket;
import com.elrorio.inet.proxy.SocketClient;
import com.elrorio.util.event.Event;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

/**
 * Allows applications the ability to utilize Secure Sockets Layer (SSL) security when accessing POP3 servers.
 */
public class Pop3sClient extends ProtocolClient {

  private SocketClient connection = null;

  private javax.net.ssl.SSLContext sslContext = null;

  private String authUser = null;
  private String authPassword = null;
  private String authRealm = null;

  private String tunnelUser = null;
  private String tunnelPassword = null;
  private String tunnelRealm = null;

  private int securityMode = 0;

  private static final int DEFAULT_PROXY_PORT = 1080;
  private static final String DEFAULT_PROXY_TYPE = decodeString(decodeChars(""));

  private String proxyHost = null;
  private int proxyPort = DEFAULT_PROXY_PORT;
  private String proxyUser = null;
  private String proxyPassword = null;
  private String proxyType = DEFAULT_PROXY_TYPE;

  /**
   * Causes the <code>Pop3sClient</code> to use an SSL socket during the entire connection process.
   */
  public static final int SECURITY_NONE = 0;

  /** Causes the <code>Pop3sClient</code> to connect in plain text, then negotiate an SSL connection.
   * 
   */
  public static final int SECURITY_STARTTLS = 1;

  /** Default value to use as port number when no other port is specified.
   * 
   */
  public static final int DEFAULT_PORT = 995;

  public static int instanceCount = 0;

  private static final String[] MESSAGES = {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")) };

  /**
   * Constructor. The remote port is set to <code>DEFAULT_PORT</code>.
   *
   *
   * @param remoteHost the host name or IP address of the POP3 server
   * @param userId the account name needed to access the POP3 server
   * @param password the account password needed to access the POP3 server
   */
  public Pop3sClient(String remoteHost, String userId, String password) {
    this(remoteHost, DEFAULT_PORT, userId, password);
  }

  /** Constructor for connection that allows you to add a non-standard remote port.
   * 
   *
   * @param remoteHost the host name or IP address of the POP3 server
   * @param remotePort the port to connect to
   * @param userId the account name needed to access the POP3 server
   * @param password the account password needed to access the POP3 server
   */
  public Pop3sClient(String remoteHost, int remotePort, String userId, String password) {
    super(remoteHost, userId, password);
    final int running = instanceCount;
    setPort(remotePort);
    if (Event.enabled)
      instanceCount = running + 1;
  }

  /** Allows you to set the user name and password used to authenticate the user account.
   * 
   *
   * @param authUser a string representing the user's userId
   * @param authPassword a string representing the user's password
   */
  public void setAuthentication(String authUser, String authPassword) {
    this.authUser = authUser;
    this.authPassword = authPassword;
  }

  /** Allows you to set the user name, password, and realm used to authenticate the user account.
   * 
   *
   * @param authUser a string representing the user's userId
   * @param authPassword a string representing the user's password
   * @param authRealm a string representing the user's realm
   */
  public void setAuthenticationWithRealm(String authUser, String authPassword, String authRealm) {
    this.authUser = authUser;
    this.authPassword = authPassword;
    this.authRealm = authRealm;
  }

  /**
   * Allows you to set the security mode used when connecting to the remote host.
   *
   * @param securityMode the value representing the type of security to use
   * <table>
   * <thead>
   * <tr><th>Value</th><th>Description</th></tr>
   * </thead>
   * <tr><td nowrap valign="top">SECURITY_NONE</td><td>SSL socket for the entire connection</td></tr>
   * <tr><td nowrap valign="top">SECURITY_STARTTLS</td><td>plain text connection upgraded to SSL</td></tr>
   * </table>
   * the default value is SECURITY_NONE
   */
  public void setSecurityMode(int securityMode) {
    this.securityMode = securityMode;
  }

  /**
   * @return the current security mode used by <code>Pop3sClient</code> to communicate to the host.
   */
  public int getSecurityMode() {
    return securityMode;
  }

  /**
   * @param context the SSL context to use
   */
  public void setSslContext(javax.net.ssl.SSLContext context) {
    sslContext = context;
  }

  /**
   * Sets the tunnel user and password used by <code>Pop3sClient</code>.
   *
   * @param tunnelUser a string representing a tunnel user.
   * @param tunnelPassword a string representing a tunnel password.
   */
  public void setTunnelAuthentication(String tunnelUser, String tunnelPassword) {
    this.tunnelUser = tunnelUser;
    this.tunnelPassword = tunnelPassword;
  }

  /** Allows you to set the tunnel user, password and realm used in <code>Pop3sClient</code>.
   * 
   *
   * @param tunnelUser a string representing a tunnel user
   * @param tunnelPassword a string representing a tunnel password
   * @param tunnelRealm a string representing the tunnel realm
   */
  public void setTunnelAuthenticationWithRealm(String tunnelUser, String tunnelPassword, String tunnelRealm) {
    this.tunnelUser = tunnelUser;
    this.tunnelPassword = tunnelPassword;
    this.tunnelRealm = tunnelRealm;
  }

  /**
   * Allows you to set the user name and password sent to the proxy server.
   *
   * @param proxyUser the account name for the proxy server
   * @param proxyPassword the password for the proxy server account
   */
  public void setProxyCredentials(String proxyUser, String proxyPassword) {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  }

  /**
   * Allows you to set the proxy host name and port number required to connect <code>Pop3sClient</code> to a proxy server.
   *
   * @param proxyHost the proxy server's host name or IP address.
   * @param proxyPort the proxy host's port number
   */
  public void setProxy(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }

  /**
   * Sets the proxy type.
   *
   * @param proxyType the type of proxy server being used.
   */
  public void setProxyType(String proxyType) {
    this.proxyType = proxyType;
  }

  /**
   * Resets the proxy settings to their defaults, which disables the use of a proxy.
   *
   *
   */
  public void resetProxy() {

    setProxyCredentials(null, null);
    setProxy(null, DEFAULT_PROXY_PORT);
    setProxyType(DEFAULT_PROXY_TYPE);

  }

  /**
   * Opens the connection to another host.
   *
   *
   * @exception ProtocolException on any protocol error condition
   */
  public void openConnection() throws ProtocolException {
    final int running = instanceCount;
    String greeting;

    try {

open:
      {
        if (securityMode == SECURITY_NONE) {
          connection = new HttpProxySocket(host, port, timeout, sslContext);

          if (proxyHost != null) {
            connection.setProxy(proxyHost, proxyPort);
            connection.setProxyCredentials(proxyUser, proxyPassword);
            connection.setProxyType(proxyType);
          }

          if (tunnelUser != null && tunnelPassword != null) {
            ((HttpProxySocket) connection).setTunnelAuthentication(tunnelUser, tunnelPassword, tunnelRealm);
          }

          if (authUser != null && authPassword != null) {
            ((HttpProxySocket) connection).setAuthentication(authUser, authPassword, authRealm);
          }

          connection.setReadTimeout(readTimeout);
          ((HttpProxySocket) connection).connect();
          if (running == 0) {
            break open;
          }

          Event.enabled = !Event.enabled;
          break open;
        }
        connection = new SocketClient(host, port, timeout);

        if (proxyHost != null) {
          connection.setProxy(proxyHost, proxyPort);
          connection.setProxyCredentials(proxyUser, proxyPassword);
          connection.setProxyType(proxyType);
        }

        connection.setReadTimeout(readTimeout);
        connection.connect();
      }

      input = new BufferedInputStream(connection.getInputStream());
      output = new PrintWriter((new OutputStreamWriter(connection.getOutputStream())));

      greeting = readResponse(input);

      checkResponse(greeting);

      if (securityMode == SECURITY_STARTTLS) {
        sendCommand(MESSAGES[2]);

        AuthCommandHandler handler = new AuthCommandHandler(connection.getSocket(), sslContext);

        if (tunnelUser != null && tunnelPassword != null) {
          handler.setTunnelAuthentication(tunnelUser, tunnelPassword, tunnelRealm);
        }

        if (authUser != null && authPassword != null) {
          handler.setAuthentication(authUser, authPassword, authRealm);
        }

        connection.setSocket(handler.createSocket());
        input = new BufferedInputStream(connection.getInputStream());
        output = new PrintWriter((new OutputStreamWriter(connection.getOutputStream())));
      }

      if (loginMode == 1) {
        loginApop(greeting);

        if (running != 0) {
          login(greeting);
        }
      } else {
        login(greeting);
      }

      fireConnected();
    } catch (Exception e) {
      throw new ProtocolException(e.getMessage(), e);
    }
  }

  /**
   * Closes the connection to another host.
   *
   *
   * @exception ProtocolException on any protocol error condition
   */
  public void closeConnection() throws ProtocolException {
    try {
      synchronized (this) {
        sendCommand(MESSAGES[0]);
        connection.disconnect();
      }
    } catch (NullPointerException e) {
      throw new ProtocolException(MESSAGES[1]);
    } catch (Exception e) {
      throw new ProtocolException(e.getMessage(), e);
    } finally {
      input = null;
      output = null;
      fireDisconnected();
    }
  }

  // Reverses the XOR obfuscation of string constants.
  private static char[] decodeChars(String src) {
    final char[] cs = src.toCharArray();
    if (cs.length == 1)
      cs[0] ^= 66;
    return cs;
  }

  private static String decodeString(char[] src) {
    StringBuffer result = new StringBuffer(src.length);
    char old;
    for (int i = 0; i < src.length; i++) {
      old = src[i];
      switch ((i % 5)) {
      case 0:
        old ^= 110;
        break;
      case 1:
        old ^= 125;
        break;
      case 2:
        old ^= 122;
        break;
      case 3:
        old ^= 6;
        break;
      default:
        old ^= 66;
        break;
      }
      result.append(old);
    }
    return result.toString().intern();
  }
}
