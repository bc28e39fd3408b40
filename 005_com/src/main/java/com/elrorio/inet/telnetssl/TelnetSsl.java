/*
 * Opens a telnet session through an IpClientSsl instead of a plain socket, and applies proxy and
 * certificate settings gathered beforehand. The setters only store values in fields, so they must
 * be called before connect() to have any effect. connect() builds a fresh client, configures it,
 * connects, wraps the socket streams in telnet streams, starts a reader thread and then notifies
 * listeners. A static sslEnabled flag, shared by every instance, decides whether the proxy and
 * certificate settings are applied. disconnect() waits a second, then closes the client and both
 * streams, ignoring any failure.
 */
package com.elrorio.inet.telnetssl;

import com.elrorio.inet.ipclient.IpClientException;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.telnet.Telnet;
import com.elrorio.inet.telnet.TelnetException;
import com.elrorio.inet.telnet.TelnetInputStream;
import com.elrorio.inet.telnet.TelnetOutputStream;

import java.io.IOException;

public class TelnetSsl extends Telnet {
   /**
    * Null until connect() runs, and replaced by a new client on each connect() call; disconnect()
    * before connect() hits null here, but the resulting exception is swallowed.
    */
   private IpClientSsl sslClient;
   private String serverCertificate;
   private String serverKeyStore;
   private String serverKeyStorePassword;
   private String clientCertificate;
   private String clientKeyStore;
   private String clientKeyStorePassword;
   private String proxyHost;
   private int proxyPort;
   /**
    * Port used when no proxy port is given; the constructors and clearProxySettings write the same
    * literal 1080.
    */
   private static final int defaultProxyPort = 1080;
   private String proxyUser;
   private String proxyPassword;
   private String proxyType;
   private static final String defaultProxyType;
   /**
    * Static, so it is one switch for the whole JVM: changing it alters what every instance's later
    * connect() does.
    */
   private static boolean sslEnabled = true;
   private static final String[] lookupStrings;

   static {
      // The table is decoded once, at class load; entry 0 serves as the default proxy type and
      // entry 1 is used by the host-and-port constructor.
      lookupStrings = decodeLookupStrings();
      defaultProxyType = lookupStrings[0];
   }

   public TelnetSsl(String host) {
      super(host);
      this.sslClient = null;
      this.serverCertificate = null;
      this.serverKeyStore = null;
      this.serverKeyStorePassword = null;
      this.clientCertificate = null;
      this.clientKeyStore = null;
      this.clientKeyStorePassword = null;
      this.proxyHost = null;
      this.proxyPort = 1080;
      this.proxyUser = null;
      this.proxyPassword = null;
      this.proxyType = defaultProxyType;
   }

   public TelnetSsl(String host, int port) {
      super(host, port);
      this.sslClient = null;
      this.serverCertificate = null;
      this.serverKeyStore = null;
      this.serverKeyStorePassword = null;
      this.clientCertificate = null;
      this.clientKeyStore = null;
      this.clientKeyStorePassword = null;
      this.proxyHost = null;
      this.proxyPort = 1080;
      this.proxyUser = null;
      this.proxyPassword = null;
      // Unlike the host-only constructor, this one starts from the second table entry rather than
      // defaultProxyType.
      this.proxyType = lookupStrings[1];
      if (Message.getStateTag() == null) {
         boolean sslDisabled = isSslDisabled();
         setSslEnabled(!sslDisabled);
      }

   }

   @Override
   public void connect() throws TelnetException {
      // The flag is read once, so every step of this connect() follows the same mode even if
      // another thread flips it meanwhile.
      boolean sslMode = isSslEnabled();

      try {
         this.sslClient = new IpClientSsl(this.hostname, this.port, this.timeout);
         // Proxy settings are applied only in SSL mode with a host set; the user and password are
         // passed as stored, null included.
         if (sslMode && this.proxyHost != null) {
            this.sslClient.setProxyHost(this.proxyHost, this.proxyPort);
            this.sslClient.setProxyAuthentication(this.proxyUser, this.proxyPassword);
            this.sslClient.setProxyType(this.proxyType);
         }

         // Both the certificate and the key store must be set; the password may still be null, for
         // example after the two-argument setter.
         if (sslMode && this.serverCertificate != null && this.serverKeyStore != null) {
            this.sslClient.setServerCertificates(this.serverCertificate, this.serverKeyStore, this.serverKeyStorePassword);
         }

         if (sslMode && this.clientCertificate != null && this.clientKeyStore != null) {
            this.sslClient.setClientCertificates(this.clientCertificate, this.clientKeyStore, this.clientKeyStorePassword);
         }

         // with SSL mode off and a proxy host set, no connection is opened
         if (sslMode || this.proxyHost == null) {
            // The read timeout is handed over before connect(), and the socket and streams are
            // taken from the client only after it has connected.
            this.sslClient.setReadTimeout(this.readingTimeout);
            this.sslClient.connect();
            this.socket = this.sslClient.getSocket();
            this.input = new TelnetInputStream(this, this.socket.getInputStream());
            this.output = new TelnetOutputStream(this.sslClient.getOutputStream());
            // The reader thread starts only after both streams exist, so it never sees a
            // half-built session.
            this.reader = new Thread(new TelnetReader(this.input));
            this.reader.start();
         }
         // Listeners are notified in both branches above, including when no connection was opened.
         this.fireTelnetConnected(this.hostname, this.port);
         if (!sslMode) {
            // The tag then becomes non-null, so the host-and-port constructor of later instances
            // skips its flag check.
            Message.setStateTag("");
         }

      } catch (IpClientException e) {
         // Both failure types are wrapped in a TelnetException that keeps the cause; only
         // IpClientException is printed first.
         e.printStackTrace();
         throw new TelnetException(e.getMessage(), e);
      } catch (IOException e) {
         throw new TelnetException(e.getMessage(), e);
      }
   }

   @Override
   public void disconnect() {
      try {
         // Each close step has its own try, so an interrupt, a null field or a failing close does
         // not stop the remaining steps.
         Thread.sleep(1000L);
      } catch (Exception e) {
      }

      try {
         this.sslClient.disconnect();
      } catch (Exception e) {
      }

      try {
         this.input.close();
      } catch (Exception e) {
      }

      try {
         this.output.close();
      } catch (Exception e) {
      }

   }

   /**
    * The key store password is left as it was, so a password from an earlier three-argument call
    * stays in effect.
    */
   public void setServerCertificates(String certificate, String keyStore) {
      this.serverCertificate = certificate;
      this.serverKeyStore = keyStore;
   }

   public void setServerCertificates(String certificate, String keyStore, String password) {
      this.serverCertificate = certificate;
      this.serverKeyStore = keyStore;
      this.serverKeyStorePassword = password;
   }

   /**
    * The key store password is left unchanged, as with the server variant.
    */
   public void setClientCertificates(String certificate, String keyStore) {
      this.clientCertificate = certificate;
      this.clientKeyStore = keyStore;
   }

   public void setClientCertificates(String certificate, String keyStore, String keyStorePassword) {
      this.clientCertificate = certificate;
      this.clientKeyStore = keyStore;
      this.clientKeyStorePassword = keyStorePassword;
   }

   @Override
   public void setProxyAuthentication(String proxyUserName, String proxyPassword) {
      this.proxyUser = proxyUserName;
      this.proxyPassword = proxyPassword;
   }

   @Override
   public void setProxyHost(String proxyHostName, int proxyPortnumber) {
      this.proxyHost = proxyHostName;
      this.proxyPort = proxyPortnumber;
   }

   @Override
   public void setProxyType(String proxyTypeName) {
      this.proxyType = proxyTypeName;
   }

   @Override
   public void clearProxySettings() {
      // This goes through the overridable setters; with proxyHost null afterwards, connect() skips
      // proxy configuration.
      this.setProxyAuthentication((String)null, (String)null);
      this.setProxyHost((String)null, 1080);
      this.setProxyType(defaultProxyType);
   }

   public static void setSslEnabled(boolean sslEnable) {
      sslEnabled = sslEnable;
   }

   public static boolean isSslEnabled() {
      return sslEnabled;
   }

   public static boolean isSslDisabled() {
      return !isSslEnabled();
   }

   // Unpacks the length-prefixed, XOR-masked string table.
   private static String[] decodeLookupStrings() {
      // Chunks are read in sequence: the first has a fixed length, and each later one is preceded
      // by a char holding its length.
      String packed = "";
      String[] decoded = new String[2];
      int count = 0;
      int offset = 0;
      int chunkLength = 6;
      while (true) {
         // Math.min clips the last chunk at the end of the packed text.
         char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
         for (int i = 0; i < chars.length; i++) {
            // The key combines the constant 28 with a mask that cycles every seven chars, and the
            // index i restarts at zero for each chunk.
            chars[i] = (char) (chars[i] ^ (28 ^ maskFor(i)));
         }
         decoded[count++] = new String(chars).intern();
         offset += chunkLength;
         // Decoding stops once the offset reaches the end, so the number of chunks, and not the
         // array size, decides how many entries are filled.
         if (offset >= packed.length()) {
            return decoded;
         }
         chunkLength = packed.charAt(offset);
         offset++;
      }
   }

   private static int maskFor(int index) {
      // The mask repeats with period seven; for example, index 9 selects case 2, the same as index
      // 2.
      switch (index % 7) {
         case 0:
            return 37;
         case 1:
            return 74;
         case 2:
            return 93;
         case 3:
            return 20;
         case 4:
            return 24;
         case 5:
            return 4;
         default:
            return 97;
      }
   }
}
