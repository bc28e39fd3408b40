/*
 * Builds SSLContext instances from private keys, certificate chains, trust managers or key stores.
 * The key- and certificate-based overloads fill a fresh key store: the key goes under one fixed
 * alias and the trusted certificates under numbered aliases. They then build key and trust
 * managers from that store and pass everything to contextFor(Provider, ...). When fipsEnabled is
 * set, factory and context initialization go through callDaemonChecked with task objects;
 * overloads without the flag read isFipsEnabled(). The systemContextFor variants use the default
 * provider and direct initialization.
 */
package com.elrorio.util.ssl;

import static com.elrorio.util.ArrayUtils.sort;
import static com.elrorio.util.ArgChecks.checkNotNull;
import static com.elrorio.util.security.CryptoProviders.createKeyStore;
import static com.elrorio.util.security.CryptoProviders.createProvider;
import static com.elrorio.util.security.CryptoProviders.createSecureRandom;
import static com.elrorio.util.security.CryptoProviders.callDaemonChecked;
import static com.elrorio.util.security.CryptoProviders.isFipsEnabled;

import com.elrorio.util.Marker;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Factory class for creating configured {@link SSLContext}s.
 */
@Marker
public class SslContextFactory {

	private SslContextFactory() {
	}

	/**
	 * Every contextFor and defaultContext variant ends here. A null provider looks up the same
	 * protocol name from the default providers.
	 */
	public static SSLContext contextFor(Provider provider, KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom, boolean fipsEnabled) throws Exception {

		SSLContext sslContext = provider != null ?
				SSLContext.getInstance(lookupStrings[0], provider) :
				SSLContext.getInstance(lookupStrings[0]);

		if (fipsEnabled) {
			// The task carries the same three arguments that the other branch passes to init
			// directly; the context is returned once callDaemonChecked returns.
			callDaemonChecked(new SslContextInitTask(sslContext, keyManagers, trustManagers, secureRandom));
		} else {
			sslContext.init(keyManagers, trustManagers, secureRandom);
		}

		return sslContext;
	}

	/**
	 * One store holds both the key entry and the trusted certificate entries. It feeds both
	 * factories, so the trust managers are built from the same store.
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain, Certificate[] trusted, boolean fipsEnabled) throws Exception {

		Provider provider = createProvider(fipsEnabled);
		KeyStore keyStore = createKeyStore(fipsEnabled);
		addKey(keyStore, privateKey, chain);
		addTrustedCertificates(keyStore, trusted);
		KeyManager[] keyManagers = keyManagersFor(provider, keyStore, fipsEnabled);
		TrustManager[] trustManagers = trustManagersFor(provider, keyStore, fipsEnabled);
		return contextFor(provider, keyManagers, trustManagers, createSecureRandom(fipsEnabled), fipsEnabled);
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain, Certificate[] trusted) throws Exception {
		return contextFor(privateKey, chain, trusted, isFipsEnabled());
	}

	/**
	 * The given trust manager is used on its own, and no trusted certificates are put in the
	 * store.
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain, TrustManager trustManager, boolean fipsEnabled) throws Exception {

		Provider provider = createProvider(fipsEnabled);
		KeyStore keyStore = createKeyStore(fipsEnabled);
		addKey(keyStore, privateKey, chain);
		KeyManager[] keyManagers = keyManagersFor(provider, keyStore, fipsEnabled);
		TrustManager[] trustManagers = {trustManager};
		return contextFor(provider, keyManagers, trustManagers, createSecureRandom(fipsEnabled), fipsEnabled);
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain, TrustManager trustManager) throws Exception {
		return contextFor(privateKey, chain, trustManager, isFipsEnabled());
	}

	/**
	 * Creates an SSL Context with private key and certificate chain.
	 *
	 * @param privateKey     privateKey
	 * @param chain          chain
	 * @param fipsEnabled is FIPS mode enabled
	 * @return established {@link SSLContext}
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain, boolean fipsEnabled) throws Exception {
		return contextFor(privateKey, chain, new DefaultTrustManager(), fipsEnabled);
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] chain) throws Exception {
		return contextFor(privateKey, chain, new DefaultTrustManager());
	}

	/**
	 * Trust-only context: null is passed for the key managers.
	 */
	public static SSLContext contextFor(Certificate[] trusted, boolean fipsEnabled) throws Exception {

		Provider provider = createProvider(fipsEnabled);
		KeyStore keyStore = createKeyStore(fipsEnabled);
		addTrustedCertificates(keyStore, trusted);
		TrustManager[] trustManagers = trustManagersFor(provider, keyStore, fipsEnabled);
		return contextFor(provider, null, trustManagers, createSecureRandom(fipsEnabled), fipsEnabled);
	}

	public static SSLContext contextFor(Certificate[] trusted) throws Exception {
		return contextFor(trusted, isFipsEnabled());
	}

	public static SSLContext contextFor(KeyStore keyStore, String password, KeyStore trustStore, boolean fipsEnabled) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] chain = null;
		// Only the first key entry in alias order is used, and password recovers that entry's key.
		// If no key entry exists, privateKey stays null and checkNotNull rejects it. A null
		// password fails at toCharArray.
		for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				chain = keyStore.getCertificateChain(alias);
				break;
			}
		}

		checkNotNull(privateKey);
		checkNotNull(chain);

		List<Certificate> trusted = new LinkedList<Certificate>();
		// Only certificate entries are collected, and key entries in the trust store are skipped.
		// An empty trust store yields an empty array, so no trusted entries are added.
		for (Enumeration<String> en = trustStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (trustStore.isCertificateEntry(alias)) {
				trusted.add(trustStore.getCertificate(alias));
			}
		}

		return contextFor(privateKey, chain, trusted.toArray(new Certificate[0]), fipsEnabled);
	}

	public static SSLContext contextFor(KeyStore keyStore, String password, KeyStore trustStore) throws Exception {
		return contextFor(keyStore, password, trustStore, isFipsEnabled());
	}

	/**
	 * Creates an SSL Context with a private key and certificate chain.
	 *
	 * @param keyStore keyStore
	 * @param password password
	 * @param fipsEnabled is FIPS mode enabled
	 * @return established {@link SSLContext}
	 */
	public static SSLContext contextFor(KeyStore keyStore, String password, boolean fipsEnabled) throws Exception {

		PrivateKey privateKey = null;
		Certificate[] chain = null;
		for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				chain = keyStore.getCertificateChain(alias);
				break;
			}
		}

		checkNotNull(privateKey);
		checkNotNull(chain);
		// Trust comes from a DefaultTrustManager through the fipsEnabled overload.
		return contextFor(privateKey, chain, fipsEnabled);
	}

	public static SSLContext contextFor(KeyStore keyStore, String password) throws Exception {
		return contextFor(keyStore, password, isFipsEnabled());
	}

	/**
	 * Creates an SSL Context without key managers, using the default trust manager.
	 *
	 * @param fipsEnabled is FIPS mode enabled
	 * @return established {@link SSLContext}
	 */
	public static SSLContext defaultContext(boolean fipsEnabled) throws Exception {
		// No key managers; the provider and the random source are chosen by the flag.
		return contextFor(createProvider(fipsEnabled), null, new TrustManager[]{new DefaultTrustManager()}, createSecureRandom(fipsEnabled), fipsEnabled);
	}

	public static SSLContext defaultContext() throws Exception {
		return defaultContext(isFipsEnabled());
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(KeyManager[] keyManagers, TrustManager[] trustManagers) throws Exception {
		// Same protocol name as contextFor. Initialization is always direct with a new
		// SecureRandom and never takes the callDaemonChecked path.
		SSLContext sslContext = SSLContext.getInstance(lookupStrings[0]);
		sslContext.init(keyManagers, trustManagers, new SecureRandom());
		return sslContext;
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(KeyStore keyStore, String password, KeyStore trustStore) throws Exception {

		PrivateKey privateKey = null;
		Certificate[] chain = null;

		for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				chain = keyStore.getCertificateChain(alias);
				break;
			}
		}

		checkNotNull(privateKey);
		checkNotNull(chain);

		List<Certificate> trusted = new LinkedList<Certificate>();
		for (Enumeration<String> en = trustStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (trustStore.isCertificateEntry(alias)) {
				trusted.add(trustStore.getCertificate(alias));
			}
		}

		// Same first-key-entry and certificate-entry selection as contextFor, but it ends in the
		// default-provider path.
		return systemContextFor(privateKey, chain, trusted.toArray(new Certificate[0]));
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(KeyStore keyStore, String password) throws Exception {

		PrivateKey privateKey = null;
		Certificate[] chain = null;

		for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
			String alias = en.nextElement();
			if (keyStore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				chain = keyStore.getCertificateChain(alias);
				break;
			}
		}

		checkNotNull(privateKey);
		checkNotNull(chain);

		return systemContextFor(privateKey, chain);
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] chain, Certificate[] trusted) throws Exception {

		KeyStore keyStore = KeyStore.getInstance(lookupStrings[4]);
		// load(null, null) initializes an empty in-memory store; setKeyEntry on a store that was
		// never loaded throws KeyStoreException.
		keyStore.load(null, null);
		addKey(keyStore, privateKey, chain);
		addTrustedCertificates(keyStore, trusted);

		// A null provider makes both factories use their platform default algorithms, and false
		// selects direct init.
		KeyManager[] keyManagers = keyManagersFor(null, keyStore, false);
		TrustManager[] trustManagers = trustManagersFor(null, keyStore, false);
		return systemContextFor(keyManagers, trustManagers);
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] chain, TrustManager trustManager) throws Exception {

		KeyStore keyStore = KeyStore.getInstance(lookupStrings[4]);
		keyStore.load(null, null);
		addKey(keyStore, privateKey, chain);

		KeyManager[] keyManagers = keyManagersFor(null, keyStore, false);
		TrustManager[] trustManagers = {trustManager};
		return systemContextFor(keyManagers, trustManagers);
	}

	// NB uses the default provider
	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] chain) throws Exception {
		return systemContextFor(privateKey, chain, new DefaultTrustManager());
	}

	public static SSLContext systemContext() throws Exception {
		KeyManager[] keyManagers = null;
		TrustManager[] trustManagers = {new DefaultTrustManager()};
		// Default provider, no key managers, a DefaultTrustManager and direct initialization.
		return contextFor(null, keyManagers, trustManagers, new SecureRandom(), false);
	}

	public static String[] supportedProtocols(boolean fipsEnabled) {
		try {
			// Any failure while building the context yields an empty array instead of an
			// exception.
			return defaultContext(fipsEnabled).getSupportedSSLParameters().getProtocols();
		} catch (Exception e) {
			return new String[0];
		}
	}

	public static String[] supportedProtocols() {
		return supportedProtocols(isFipsEnabled());
	}

	public static String[] supportedCipherSuites(boolean fipsEnabled) {
		try {
			// The suites are sorted with CipherSuiteComparator; any failure returns an empty
			// array.
			return sort(defaultContext(fipsEnabled).getSupportedSSLParameters().getCipherSuites(), new CipherSuiteComparator());
		} catch (Exception e) {
			return new String[0];
		}
	}

	public static String[] supportedCipherSuites() {
		return supportedCipherSuites(isFipsEnabled());
	}

	public static SSLSocket reuseSession(SSLSocket from, SSLSocket to) throws Exception {

		// to must be connected: its remote address supplies the host address text, which is joined
		// with its port and lowercased to form the cache key.
		InetSocketAddress inetSocketAddress = (InetSocketAddress) to.getRemoteSocketAddress();

		String key = (inetSocketAddress.getAddress().getHostAddress() + "" + to.getPort()).toLowerCase();

		SSLSession session = from.getSession();
		SSLSessionContext sslSessionContext = session.getSessionContext();

		// getDeclaredField and getDeclaredMethod search only the runtime class itself, not its
		// superclasses. A context implementation without the field named by lookupStrings[2]
		// throws NoSuchFieldException. The method named by lookupStrings[3] is invoked with (key,
		// session) to store from's session. to is returned unchanged.
		Field field = sslSessionContext.getClass().getDeclaredField(lookupStrings[2]);
		field.setAccessible(true);
		Object cache = field.get(sslSessionContext);

		Method putMethod = cache.getClass().getDeclaredMethod(lookupStrings[3], Object.class, Object.class);

		putMethod.setAccessible(true);
		putMethod.invoke(cache, key, session);

		return to;
	}

	private static KeyManager[] keyManagersFor(Provider provider, KeyStore keyStore, boolean fipsEnabled) throws Exception {

		// With a provider, the algorithm name comes from lookupStrings[1]; otherwise the platform
		// default is used.
		KeyManagerFactory keyManagerFactory = provider != null ?
				KeyManagerFactory.getInstance(lookupStrings[1], provider) :
				KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

		if (fipsEnabled) {
			callDaemonChecked(new SslKeyManagerInitTask(keyManagerFactory, keyStore));
		} else {
			// addKey stores the key with an empty password, so init must use an empty char array
			// to recover it.
			keyManagerFactory.init(keyStore, new char[0]);
		}

		return keyManagerFactory.getKeyManagers();
	}

	private static TrustManager[] trustManagersFor(Provider provider, KeyStore keyStore, boolean fipsEnabled) throws Exception {

		// The algorithm is chosen the same way as for key managers. Initializing with the store
		// makes its certificate entries the trust material.
		TrustManagerFactory trustManagerFactory = provider != null ?
				TrustManagerFactory.getInstance(lookupStrings[1], provider) :
				TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		if (fipsEnabled) {
			callDaemonChecked(new SslTrustManagerInitTask(trustManagerFactory, keyStore));
		} else {
			trustManagerFactory.init(keyStore);
		}

		return trustManagerFactory.getTrustManagers();
	}

	private static void addKey(KeyStore ks, PrivateKey key, Certificate... chain) throws KeyStoreException {
		// Every call uses the same alias from lookupStrings[5], so setting a second key replaces
		// the first. The empty password matches what keyManagersFor passes to init.
		ks.setKeyEntry(lookupStrings[5], key, new char[0], chain);
	}

	private static void addTrustedCertificates(KeyStore ks, Certificate... trusted) throws KeyStoreException {
		// Each certificate gets its own alias, the lookupStrings[6] prefix followed by 0, 1, 2 and
		// so on.
		int i = 0;
		for (Certificate cert : trusted) {
			ks.setCertificateEntry(lookupStrings[6] + i, cert);
			i++;
		}
	}

	/**
	 * Indices in use: 0 is the SSLContext protocol, 1 the factory algorithm, 2 the field name, 3
	 * the method name, 4 the key store type, 5 the key alias and 6 the certificate alias prefix.
	 * The array is filled during class initialization, before any static method can be called from
	 * outside.
	 */
	private static final String[] lookupStrings = {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	// XORs each character with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 89;
					break;
				case 1:
					key = 23;
					break;
				case 2:
					key = 94;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 97;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning returns the pooled copy, so equal decoded names share one instance.
		return new String(chars).intern();
	}

}
