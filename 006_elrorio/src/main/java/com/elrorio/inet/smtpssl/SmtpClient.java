package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ssl.ProxyNegotiator;
import com.elrorio.inet.ssl.ProxySocket;

import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.socket.SocketConnection2;
import com.elrorio.util.event.Event;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * SMTP Client.
 */
public class SmtpClient extends Smtp {

  /**
   * The underlying socket connection used by the SMTP connection.
   */
  private SocketConnection2 connection = null;

  /**
   * The <code>SSLContext</code> to be used during the establishment of
   * the secure implicit SSL connection or the explicit TLS
   * negotiation.
   */
  private SSLContext sslContext = null;

  /**
   * The user name to be used during client authentication.
   */
  private String authUser = null;

  /**
   * The password to be used during client authentication.
   */
  private String authPassword = null;

  /**
   * The authentication domain.
   */
  private String authDomain = null;

  /**
   * The username to use for proxy authentication.
   */
  private String proxyUser = null;

  /**
   * The password to use for proxy authentication.
   */
  private String proxyPassword = null;

  /**
   * The proxy domain.
   */
  private String proxyDomain = null;

  /**
   * The default port for proxy servers.
   */
  private static final int DEFAULT_PROXY_PORT = 1080;

  /**
   * The default proxy type.
   */
  private static final String DEFAULT_PROXY_HOST;

  /**
   * The name of the proxy host to use.
   * <code>null</code> indicates that no proxy host must be used.
   */
  private String proxyHost = null;

  /**
   * The port of the proxy host to use.
   */
  private int proxyPort = DEFAULT_PROXY_PORT;

  /**
   * The user name to use for authentication with the SOCKS proxy
   * server.
   */
  private String socksUser = null;

  /**
   * The user password to use for authentication with the SOCKS proxy
   * server.
   */
  private String socksPassword = null;

  /**
   * The proxy type to use with the proxy server.
   */
  private String proxyAuthType = DEFAULT_PROXY_HOST;

  /**
   * The SMTP communication mode. Defaults to
   * <code>MODE_IMPLICIT_TLS</code>.
   */
  private int mode = MODE_IMPLICIT_TLS;

  /**
   * An SMTP connection mode that establishes an implicit SSL
   * connection with the server.
   */
  public static final int MODE_IMPLICIT_TLS = 0;

  /**
   * An SMTP connection mode that upgrades the plain connection to
   * TLS after the greeting.
   */
  public static final int MODE_EXPLICIT_TLS = 1;

  /**
   * The default port to be used for implicit SSL SMTP connections.
   */
  public static final int DEFAULT_SSL_PORT = 465;

  public static boolean flag;

  /**
   * Creates a SmtpClient.
   *
   * @param hostName The name of the remote SMTP server to use.
   */
  public SmtpClient(String hostName) {
    this(hostName, DEFAULT_SSL_PORT);
  }

  /**
   * Creates a SmtpClient.
   *
   * @param hostName The name of the remote SMTP server to use.
   * @param port The port of the remote server to use.
   */
  public SmtpClient(String hostName, int port) {
    super(hostName);

    boolean flag = SmtpClient.flag;

    setPort(port);

    if (flag) {
      Event.flag = !Event.flag;
    }
  }

  /**
   * Sets the username and password to be used for client
   * authentication.  Calling this with <code>null</code> parameter
   * values will disable this option.
   *
   * @param User The user name to be used during client
   * authentication.  Passing <code>null</code> value will disable
   * using this authentication method.
   * @param password The password to be used during client
   * authentication.
   */
  public void setAuthentication (String User, String password) {
    authUser = User;
    authPassword = password;
  } // setAuthentication()

  /**
   * Sets the username, password and domain to be used for client
   * authentication.  Calling this with <code>null</code> parameter
   * values will disable this option.
   *
   * @param username The user name to be used during client
   * authentication.  Passing <code>null</code> value will disable
   * using this authentication method.
   * @param password The password to be used during client
   * authentication.
   * @param domain The authentication domain.
   */
  public void setAuthentication(String username, String password,
      String domain) {
    authUser = username;
    authPassword = password;
    authDomain = domain;
  } // setAuthentication()

  /**
   * Sets the SMTP connection mode.  Setting a mode of
   * <code>MODE_IMPLICIT_TLS</code> indicates that the implicit SSL
   * connection must be established.  Setting a mode of
   * <code>MODE_EXPLICIT_TLS</code> indicates that after establishing
   * the initial TCP connection, the client must initiate the upgrade
   * to a secure TLS connection.
   *
   * @param mode The connection mode.  Default to
   * <code>MODE_IMPLICIT_TLS</code>.
   */
  public void setMode(int mode) {
    this.mode = mode;
  } // setMode()

  /**
   * Returns the mode currently used by this SMTP connection.
   *
   * @return The mode used by this SMTP connection.
   */
  public int getMode() {
    return this.mode;
  } // getMode()

  /**
   * Sets the <code>SSLContext</code> to be used for the TLS/SSL
   * connections.
   *
   * @param sslContext The <code>SSLContext</code> to be used by the
   * client.
   */
  public void setSslContext(SSLContext sslContext) {
    this.sslContext = sslContext;
  } // setSslContext()

  /**
   * Sets the proxy user name and password to authenticate on the
   * specified proxy server.
   *
   * @param proxyUser The username to use for proxy authentication.
   * @param proxyPassword The password to use for proxy
   * authentication.
   */
  public void setProxyCredentials(String proxyUser,
      String proxyPassword) {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
  } // setProxyCredentials()

  /**
   * Sets the proxy user name, password and domain to authenticate on
   * the specified proxy server.
   *
   * @param proxyUser The username to use for proxy authentication.
   * @param proxyPassword The password to use for proxy
   * authentication.
   * @param proxyDomain The proxy domain.
   */
  public void setProxyCredentials(String proxyUser,
      String proxyPassword, String proxyDomain) {
    this.proxyUser = proxyUser;
    this.proxyPassword = proxyPassword;
    this.proxyDomain = proxyDomain;
  } // setProxyCredentials()

  /**
   * Sets the username and password to use for authentication with
   * the SOCKS proxy server.
   *
   * @param socksUser The username to use for authentication with the
   * SOCKS proxy server.
   * @param socksPassword The user password to use for
   * authentication with the SOCKS proxy server.
   */
  public void setSocksCredentials(String socksUser,
      String socksPassword) {
    this.socksUser = socksUser;
    this.socksPassword = socksPassword;
  } // setSocksCredentials()

  /**
   * Sets the proxy host and the port of the server to connect to.
   *
   * @param proxyHost The proxy host.
   * @param proxyPort The proxy port.
   */
  public void setProxy(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  } // setProxy()

  /**
   * Sets the proxy type to use with the proxy server.
   *
   * @param type The proxy type to use with the proxy server.
   */
  public void setProxyAuthType(String type) {
    this.proxyAuthType = type;
  } // setProxyAuthType()

  /**
   * Resets the proxy options.
   */
  public void resetProxy() {
    setSocksCredentials((String) null, (String) null);
    setProxy(null, DEFAULT_PROXY_PORT);
    setProxyAuthType(DEFAULT_PROXY_HOST);
  } // resetProxy()

  /**
   * Connects.
   *
   * @exception SmtpException Thrown on error.
   */
  public void connect() throws SmtpException {
    boolean flag = SmtpClient.flag;

    try {
      if (mode == MODE_IMPLICIT_TLS) {
        connection = new ProxySocket(hostname, port, connectionTimeout,
            sslContext);

        if (proxyHost != null) {
          connection.setProxy(proxyHost, proxyPort);
          connection.setProxyCredentials(socksUser,
              socksPassword);
          connection.setProxyType(proxyAuthType);
        }

        if (proxyUser != null && proxyPassword != null) {
          ((ProxySocket)connection).setProxyCredentials(
              proxyUser, proxyPassword, proxyDomain);
        }

        if (authUser != null && authPassword != null) {
          ((ProxySocket)connection).setAuthentication(
              authUser, authPassword, authDomain);
        }

        connection.setSoTimeout(timeout);
        ((ProxySocket)connection).connect();
      }

      if (mode != MODE_IMPLICIT_TLS || flag) {
        connection = new SocketConnection2(hostname, port,
            connectionTimeout);

        if (proxyHost != null) {
          connection.setProxy(proxyHost, proxyPort);
          connection.setProxyCredentials(socksUser,
              socksPassword);
          connection.setProxyType(proxyAuthType);
        }

        connection.setSoTimeout(timeout);
        connection.connect();
      }

      reader = new BufferedReader(new InputStreamReader(
            connection.getInputStream(), strings[4]));
      output = new BufferedOutputStream(
          connection.getOutputStream());
      fireConnected(hostname);
      readResponse();

      String localHostName = InetAddress.getLocalHost().getHostName();

      // If the first greeting fails, retry with the alternate one
      try {
        writeCommand(output, strings[1] + localHostName);
        readResponse();
      }
      catch (Exception e) {
        writeCommand(output, strings[3] + localHostName);
        readResponse();
      }

      if (mode == MODE_EXPLICIT_TLS) {
        sendCommand(strings[2]);
        ProxyNegotiator proxyNegotiator = new ProxyNegotiator(
            connection.getSocket(), sslContext);
        if (proxyUser != null && proxyPassword != null) {
          proxyNegotiator.setProxyCredentials(
              proxyUser, proxyPassword, proxyDomain);
        }

        if (authUser != null && authPassword != null) {
          proxyNegotiator.setAuthentication(authUser,
              authPassword, authDomain);
        }

        connection.attachSocket(proxyNegotiator.negotiate());

        reader = new BufferedReader(new InputStreamReader(
              connection.getInputStream(), strings[4]));
        output = new BufferedOutputStream(
            connection.getOutputStream());

        writeCommand(output, strings[1] + localHostName);
        readResponse();
      }
    }
    catch (Exception e) {
      e.printStackTrace();

      throw new SmtpException(e.getMessage(), e);
    }

    if (Event.flag) {
      SmtpClient.flag = !flag;
    }
  } // connect()

  /**
   * Disconnects.
   *
   * @exception SmtpException Thrown on error.
   */
  public void disconnect() throws SmtpException {
    synchronized (this) {

      try {
        if (output != null) {
          writeCommand(output, strings[0]);
          readResponse();

          connection.disconnect();

          output = null;
          reader = null;
          response = null;
        }
      }
      catch (Exception e) {
        throw new SmtpException(e.getMessage(), e);
      }
    }

    fireDisconnected(hostname);
  } // disconnect()

  private static char[] toXorChars(String str) {
    char[] chars = str.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 89;
    }
    return chars;
  }

  private static String xorDecode(char[] xored) {
    char c;
    for (int i = 0, n = xored.length; i < n; i++) {
      switch (i % 5) {
        case 0:
          c = 37;
          break;
        case 1:
          c = 100;
          break;
        case 2:
          c = 124;
          break;
        case 3:
          c = 109;
          break;
        default:
          c = 89;
          break;
      }
      xored[i] = (char) (xored[i] ^ c);
    }
    return new String(xored).intern();
  }


  private static final String[] strings;
  static {
    DEFAULT_PROXY_HOST = xorDecode(toXorChars(""));
    strings = new String[] {
      xorDecode(toXorChars("")), // 0
      xorDecode(toXorChars("")), // 1
      xorDecode(toXorChars("")), // 2
      xorDecode(toXorChars("")), // 3
      xorDecode(toXorChars("")), // 4
    };
  }
}
