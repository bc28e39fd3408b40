/*
 * Collects the settings needed to build an SSLContext: protocol, factory algorithm, key store
 * type, optional provider names, and the key and trust managers. Callers first fill the managers
 * through one of the load or init methods, each of which replaces the stored array. They then call
 * createSslContext, which uses whatever is stored at that moment. Failures in the manager and
 * context steps are rethrown as FtpException with the cause kept.
 */
package com.elrorio.inet.ssl;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslConfiguration {

  protected static final String defaultProtocol = decodeXor(
    toXorChars(""));
  protected static final String defaultStoreName = decodeXor(
    toXorChars(""));
  protected static final String defaultKeyStoreType = decodeXor(
    toXorChars(""));
  protected static final String defaultAlgorithm = decodeXor(
    toXorChars(""));

  protected String protocol;
  protected String algorithm;
  /**
   * Starts at the class default and changes only through setKeyStoreType, which checks the new
   * type first.
   */
  protected String keyStoreType = defaultKeyStoreType;
  protected String keyStoreProvider = null;
  protected String sslContextProvider = null;
  protected String managerFactoryProvider = null;

  /**
   * Stays null until loadKeyManagers or initKeyManagers runs; createSslContext passes it to
   * SSLContext.init as it is.
   */
  protected KeyManager[] keyManagers = null;
  /**
   * Filled at construction from the platform's default trust manager algorithm; it is null if that
   * setup throws.
   */
  protected TrustManager[] trustManagers = defaultTrustManagers();

  protected static TrustManager[] defaultTrustManagers() {

    try {

      TrustManagerFactory trustManagerFactory = TrustManagerFactory.
        getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // Passing a null KeyStore makes the factory use the platform's default trust material.
      trustManagerFactory.init((KeyStore) null);
      return trustManagerFactory.getTrustManagers();

    } catch(Exception e) {

      return null;

    }

  }

  /**
   * protocol and algorithm are checked with Assert. sslContextProvider may be null and is used
   * only when StringTools accepts it.
   */
  public SslConfiguration(String protocol, String algorithm,
                          String sslContextProvider) {

    Assert.notNull(protocol);
    Assert.notNull(algorithm);

    this.protocol = protocol;
    this.algorithm = algorithm;
    this.sslContextProvider = sslContextProvider;

  }

  public SslConfiguration() {

    this(defaultProtocol, defaultAlgorithm, null);

  }

  public String getProtocol() {

    return protocol;

  }

  /**
   * Unlike the constructor, this setter does no check, so a bad protocol only shows up when
   * createSslContext asks for it.
   */
  public void setProtocol(String protocol) {

    this.protocol = protocol;

  }

  public String getAlgorithm() {
    return algorithm;
  }

  public void setAlgorithm(String algorithm) {
    this.algorithm = algorithm;
  }

  public String getKeyStoreType() {
    return keyStoreType;
  }

  /**
   * Validates the type by asking KeyStore for an instance, through keyStoreProvider when that is
   * set, so set the provider first if the type needs it. On failure the field keeps its old value
   * and an IllegalArgumentException is thrown with messages[0] followed by the type.
   */
  public void setKeyStoreType(String keyStoreType) {

    Assert.notNull(keyStoreType);

    try {

      if (StringTools.isValidString(keyStoreProvider)) {

        KeyStore.getInstance(keyStoreType, keyStoreProvider);

      } else {

        KeyStore.getInstance(keyStoreType);

      }

      this.keyStoreType = keyStoreType;

    } catch(Exception e) {

      throw new IllegalArgumentException(
        messages[0] +
        keyStoreType);

    }

  }

  /**
   * Loads the store file with storePass and initializes the key manager factory with the same
   * password, so the store and its keys must share one password. The algorithm field names the
   * factory, and each provider is used only when it is set.
   */
  public void loadKeyManagers(String keyStorePath, String storePass)
    throws FtpException {

    Assert.notNull(keyStorePath);
    Assert.isTrue(keyStorePath.length() > 0, messages[1]);
    Assert.notNull(storePass);

    try {

      KeyStore keyStore = null;

      if (StringTools.isValidString(keyStoreProvider)) {

        keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);

      } else {

        keyStore = KeyStore.getInstance(keyStoreType);

      }

      KeyManagerFactory keyManagerFactory = null;

      if (StringTools.isValidString(managerFactoryProvider)) {

        keyManagerFactory = KeyManagerFactory.
          getInstance(algorithm, managerFactoryProvider);

      } else {

        keyManagerFactory = KeyManagerFactory.getInstance(algorithm);

      }

      char[] jksPass = storePass.toCharArray();
      char[] jksKeyPass = storePass.toCharArray();
      FileInputStream keyStream = new FileInputStream(keyStorePath);

      keyStore.load(keyStream, jksPass);
      keyManagerFactory.init(keyStore, jksKeyPass);
      keyManagers = keyManagerFactory.getKeyManagers();

    } catch(Exception e) {

      throw new FtpException(e.getMessage(), e);

    }

  }

  /**
   * Works like loadKeyManagers but takes a KeyStore that is already loaded; storePass serves only
   * as the key password.
   */
  public void initKeyManagers(KeyStore keyStore, String storePass)
    throws FtpException {

    try {

      KeyManagerFactory keyManagerFactory = null;

      if (StringTools.isValidString(managerFactoryProvider)) {

        keyManagerFactory = KeyManagerFactory.
          getInstance(algorithm, managerFactoryProvider);

      } else {

        keyManagerFactory = KeyManagerFactory.getInstance(algorithm);

      }

      char[] keyPass = storePass.toCharArray();

      keyManagerFactory.init(keyStore, keyPass);
      keyManagers = keyManagerFactory.getKeyManagers();

    } catch(Exception e) {

      throw new FtpException(e.getMessage(), e);

    }

  }

  /**
   * Reads trust entries from a store file. No key password is needed, because the trust factory
   * takes only the store. The same algorithm field serves here as for the key managers.
   */
  public void loadTrustManagers(String keyStorePath, String storePass)
    throws FtpException {

    Assert.notNull(keyStorePath);
    Assert.isTrue(keyStorePath.length() > 0, messages[1]);
    Assert.notNull(storePass);

    try {

      KeyStore keyStore = null;

      if (StringTools.isValidString(keyStoreProvider)) {

        keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);

      } else {

        keyStore = KeyStore.getInstance(keyStoreType);

      }

      TrustManagerFactory trustManagerFactory = null;

      if (StringTools.isValidString(managerFactoryProvider)) {

        trustManagerFactory = TrustManagerFactory.
          getInstance(algorithm, managerFactoryProvider);

      } else {

        trustManagerFactory = TrustManagerFactory.getInstance(algorithm);

      }

      char[] jksPass = storePass.toCharArray();
      FileInputStream keyStream = new FileInputStream(keyStorePath);

      keyStore.load(keyStream, jksPass);
      trustManagerFactory.init(keyStore);
      trustManagers = trustManagerFactory.getTrustManagers();

    } catch(Exception e) {

      throw new FtpException(e.getMessage(), e);

    }

  }

  /**
   * Replaces the trust managers from a KeyStore supplied by the caller; a null store makes the
   * factory use the default trust material.
   */
  public void initTrustManagers(KeyStore keyStore) throws FtpException {

    try {

      TrustManagerFactory trustManagerFactory = null;

      if (StringTools.isValidString(managerFactoryProvider)) {

        trustManagerFactory = TrustManagerFactory.
          getInstance(algorithm, managerFactoryProvider);

      } else {

        trustManagerFactory = TrustManagerFactory.getInstance(algorithm);

      }

      trustManagerFactory.init(keyStore);
      trustManagers = trustManagerFactory.getTrustManagers();

    } catch(Exception e) {

      throw new FtpException(e.getMessage(), e);

    }

  }

  /**
   * Each call builds a fresh context with a new SecureRandom from the managers stored at that
   * moment, so later changes to this object do not affect contexts already returned.
   */
  public SSLContext createSslContext() throws FtpException {

    SSLContext sslContext = null;

    try {

      if (StringTools.isValidString(sslContextProvider)) {

        sslContext = SSLContext.getInstance(protocol, sslContextProvider);

      } else {

        sslContext = SSLContext.getInstance(protocol);

      }

      sslContext.init(keyManagers, trustManagers, new SecureRandom());

    } catch(Exception e) {

      throw new FtpException(e.getMessage(), e);

    }

    return sslContext;

  }

  public String getManagerFactoryProvider() {
    return managerFactoryProvider;
  }

  public void setManagerFactoryProvider(String managerFactoryProvider) {
    this.managerFactoryProvider = managerFactoryProvider;
  }

  public String getKeyStoreProvider() {
    return keyStoreProvider;
  }

  public void setKeyStoreProvider(String keyStoreProvider) {
    this.keyStoreProvider = keyStoreProvider;
  }

  public String getSslContextProvider() {
    return sslContextProvider;
  }

  public void setSslContextProvider(String sslContextProvider) {
    this.sslContextProvider = sslContextProvider;
  }

  /**
   * Index 0 is prefixed to an unsupported key store type; index 1 is the Assert message for an
   * empty store path.
   */
  private static final String messages[] = {
    decodeXor(toXorChars("")),
    decodeXor(toXorChars(""))
  };


private static char[] toXorChars(String text) {
char[] chars = text.toCharArray();
if (chars.length == 1) {
chars[0] ^= 0x47;
}
return chars;
}

/**
 * Each character is XORed with one of five keys chosen by its index mod 5, and the result is
 * interned. Before that, toXorChars applies its own mask, but only to one-character input.
 */
private static String decodeXor(char[] chars) {
for (int i = 0, len = chars.length; i < len; i++) {
chars[i] ^= ((i % 5) == 0) ? 0x3B :
((i % 5) == 1) ? 0x50 :
((i % 5) == 2) ? 0x6F :
((i % 5) == 3) ? 0x49 : 0x47;
}
return new String(chars).intern();
}

}
