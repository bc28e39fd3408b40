/*
 * Opens an IMAP session over TLS in one of two ways chosen by connectionType: 0 opens an
 * IpClientSsl socket that is encrypted from the start, while 1 opens a plain IpClient, reads the
 * greeting, sends a table command and then upgrades the same socket through SecureSocket. Proxy,
 * certificate, timeout and SSLContext settings are only stored by the setters and read by connect,
 * so they take effect on the next connect. Once the link is up, connect logs in and records the
 * current mailbox; disconnect sends two commands and closes the client.
 */
package com.elrorio.inet.imapssl;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.util.ArgChecks;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

import javax.net.ssl.SSLContext;

public class ImapSsl extends Imap {
   private IpClient client = null;
   private SSLContext sslContext = null;
   private String clientCert = null;
   private String clientKey = null;
   private String clientKeyPassword = null;
   private String serverCert = null;
   private String serverKey = null;
   private String serverKeyPassword = null;
   /**
    * 0 (IMPLICIT_SSL) or 1 (STARTTLS); any other value takes the plain-socket path in connect and
    * is never upgraded.
    */
   private int connectionType = 0;
   private static final int defaultProxyPort = 1080;
   private static final String defaultProxyType;
   private String proxyHost = null;
   /**
    * Starts at defaultProxyPort (1080), the same value clearProxySettings restores.
    */
   private int proxyPort = 1080;
   private String proxyUser = null;
   private String proxyPassword = null;
   private String proxyType = defaultProxyType;
   public static final int IMPLICIT_SSL = 0;
   public static final int STARTTLS = 1;
   public static final int DEFAULT_PORT = 993;
   /**
    * Shared by all instances: connect copies it once per call, and the port-taking constructor may
    * invert it.
    */
   public static boolean sslFlag = false;
   private static String[] strings;

   public ImapSsl(String hostname, String username, String password) {
      super(hostname, username, password);
      this.setPort(993);
   }

   public ImapSsl(String hostname, int port, String username, String password) {
      super(hostname, username, password);
      // Inverts the shared sslFlag relative to its value read before setPort whenever
      // ArgChecks.flag is set, which changes the path later connect calls take on every instance.
      boolean flag = sslFlag;
      this.setPort(port);
      if (ArgChecks.flag) {
         sslFlag = !flag;
      }
   }

   /**
    * Leaves clientKeyPassword as it was, so a password from an earlier three-argument call stays
    * in use.
    */
   public void setClientCertificates(String clientCert, String clientKey) {
      this.clientCert = clientCert;
      this.clientKey = clientKey;
   }

   public void setClientCertificates(String clientCert, String clientKey, String clientKeyPassword) {
      this.clientCert = clientCert;
      this.clientKey = clientKey;
      this.clientKeyPassword = clientKeyPassword;
   }

   public void setConnectionType(int connectionType) {
      this.connectionType = connectionType;
   }

   public int getConnectionType() {
      return this.connectionType;
   }

   public void setSSLContext(SSLContext sslContext) {
      this.sslContext = sslContext;
   }

   /**
    * Leaves serverKeyPassword as it was, so a password from an earlier three-argument call stays
    * in use.
    */
   public void setServerCertificates(String serverCert, String serverKey) {
      this.serverCert = serverCert;
      this.serverKey = serverKey;
   }

   public void setServerCertificates(String serverCert, String serverKey, String serverKeyPassword) {
      this.serverCert = serverCert;
      this.serverKey = serverKey;
      this.serverKeyPassword = serverKeyPassword;
   }

   public void setProxyAuthentication(String user, String password) {
      this.proxyUser = user;
      this.proxyPassword = password;
   }

   public void setProxyHost(String host, int port) {
      this.proxyHost = host;
      this.proxyPort = port;
   }

   public void setProxyType(String type) {
      this.proxyType = type;
   }

   /**
    * With proxyHost back to null, connect skips every proxy setter on the next connection.
    */
   public void clearProxySettings() {
      this.setProxyAuthentication(null, null);
      this.setProxyHost(null, 1080);
      this.setProxyType(defaultProxyType);
   }

   @Override
   public void connect() throws ImapException {
      // Copied once so the whole call works from one value; the comments below follow the path
      // taken when it is clear.
      boolean flag = sslFlag;

      try {
         connecting: {
            if (!flag) {
               if (this.connectionType == 0) {
                  // Implicit TLS: the socket is built with connectTimeout and the optional
                  // sslContext, and proxy, certificate and read-timeout settings are applied
                  // before it connects.
                  this.client = new IpClientSsl(this.hostname, this.port, this.connectTimeout, this.sslContext);
                  if (!flag) {
                     if (this.proxyHost != null) {
                        this.client.setProxyHost(this.proxyHost, this.proxyPort);
                        this.client.setProxyAuthentication(this.proxyUser, this.proxyPassword);
                        this.client.setProxyType(this.proxyType);
                     }

                     if (!flag) {
                        // Certificates are applied only when both the certificate and the key are
                        // set; the password may stay null.
                        if (this.serverCert != null && this.serverKey != null) {
                           ((IpClientSsl)this.client).setServerCertificates(this.serverCert, this.serverKey, this.serverKeyPassword);
                        }

                        if (!flag) {
                           if (this.clientCert != null && this.clientKey != null) {
                              ((IpClientSsl)this.client).setClientCertificates(this.clientCert, this.clientKey, this.clientKeyPassword);
                           }

                           this.client.setReadTimeout(this.readTimeout);
                        }
                     }
                  }

                  ((IpClientSsl)this.client).connect();
                  if (!flag) {
                     // Skips creating and connecting the plain IpClient below, since the TLS
                     // client is already connected.
                     break connecting;
                  }

                  ArgChecks.flag = !ArgChecks.flag;
               }

               // Plain socket for STARTTLS or any other connectionType, given the same proxy and
               // read-timeout settings as the TLS path.
               this.client = new IpClient(this.hostname, this.port, this.connectTimeout);
            }

            if (!flag) {
               if (this.proxyHost != null) {
                  this.client.setProxyHost(this.proxyHost, this.proxyPort);
                  this.client.setProxyAuthentication(this.proxyUser, this.proxyPassword);
                  this.client.setProxyType(this.proxyType);
               }

               this.client.setReadTimeout(this.readTimeout);
            }

            this.client.connect();
         }

         // Streams are wrapped only after the connection exists, and the greeting line is read and
         // logged before any command is sent.
         this.input = new BufferedInputStream(this.client.getInputStream());
         this.output = new BufferedOutputStream(this.client.getOutputStream());
         this.fireImapConnected(this.hostname);
         this.debug(this.readLine(this.input));
         int mode = this.connectionType;
         if (!flag) {
            // STARTTLS: after the table command goes out, the already connected socket is wrapped
            // in SecureSocket with the host name and sslContext, keeping the proxy and timeout set
            // on the plain path.
            if (mode == 1) {
               this.issueCommand(strings[1]);
               SecureSocket secureSocket = new SecureSocket(this.client.getSocket(), this.hostname, this.sslContext);
               if (!flag) {
                  if (this.serverCert != null && this.serverKey != null) {
                     secureSocket.setServerCertificates(this.serverCert, this.serverKey, this.serverKeyPassword);
                  }

                  if (!flag) {
                     if (this.clientCert != null) {
                        if (this.clientKey != null) {
                           secureSocket.setClientCertificates(this.clientCert, this.clientKey, this.clientKeyPassword);
                        }
                     }
                  }
               }

               // The client now uses the TLS socket, and the buffered streams are rebuilt from the
               // client after the swap rather than kept from before the upgrade.
               this.client.setSocket(secureSocket.getSocket());
               this.input = new BufferedInputStream(this.client.getInputStream());
               this.output = new BufferedOutputStream(this.client.getOutputStream());
            }

            // mode is reused: from here it holds authMode, where 1 picks CRAM-MD5 and anything
            // else the PASS login.
            mode = this.authMode;
         }

         if (mode == 1) {
            this.loginCRAMMD5();
            if (flag) {
               this.loginPASS();
            }
         } else {
            this.loginPASS();
         }

         this.issueCommand(strings[2]);
         this.currentMailbox = strings[0];
      } catch (Exception e) {
         throw new ImapException(e.getMessage(), e);
      }
   }

   @Override
   public void disconnect() throws ImapException {
      try {
         synchronized (this) {
            // Two table commands go out before the client closes; a NullPointerException, such as
            // from client being null when connect never ran, becomes a fixed message.
            this.issueCommand(strings[4]);
            this.issueCommand(strings[5]);
            this.client.disconnect();
         }
      } catch (NullPointerException e) {
         throw new ImapException(strings[3]);
      } catch (Exception e) {
         throw new ImapException(e.getMessage(), e);
      } finally {
         // Runs on success and failure alike, so the streams are dropped and listeners hear of the
         // disconnect even when closing fails.
         this.output = null;
         this.input = null;
         this.fireImapDisconnected(this.hostname);
      }
   }

   static {
      // defaultProxyType is built by XORing each character with a key cycling over its index
      // modulo 5, so index 6 gives 6 % 5 = 1 and key 126, while the six table entries are interned
      // as given.
      String[] values = new String[6];
      char[] chars = "".toCharArray();
      int i = chars.length;
      for (int index = 0; i > index; index++) {
         char c = chars[index];
         int key = 0;
         switch (index % 5) {
         case 0:
            key = 39;
            break;
         case 1:
            key = 126;
            break;
         case 2:
            key = 111;
            break;
         case 3:
            key = 111;
            break;
         default:
            key = 33;
            break;
         }
         chars[index] = (char) (c ^ key);
      }
      defaultProxyType = new String(chars).intern();
      values[0] = new String((chars = ("")
            .toCharArray())).intern();
      values[1] = new String((chars = ("")
            .toCharArray())).intern();
      values[2] = new String((chars = ("")
            .toCharArray())).intern();
      values[3] = new String((chars = ("")
            .toCharArray())).intern();
      values[4] = new String((chars = ("")
            .toCharArray())).intern();
      values[5] = new String((chars = ("")
            .toCharArray())).intern();
      strings = values;
   }
}
