/*
 * Builds SSLContext instances from keys, certificate chains, trusted certificates, key stores or
 * ready-made managers, and can make a fresh SSLSocket resume another socket's session. Most
 * overloads end in contextFor(Provider, ...), which uses the provider, key store, randomness and
 * login-context choice that SecurityDefaults supplies. The systemContextFor family instead uses
 * the default JSSE lookup and a new SecureRandom. Keys and certificates are first copied into a
 * key store whose contents feed the key-manager and trust-manager factories. Protocol, store type,
 * alias and reflective member names come from the strings table, which the static initializer
 * fills when the class loads.
 */
package com.elrorio.util.k.c;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.c.SecurityDefaults;
import com.elrorio.util.l.ConstructorInvoker;
import com.elrorio.util.l.MethodInvoker;
import com.elrorio.util.l.Reflection;
import com.elrorio.util.l.ReflectionException;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Factory class to create {@link SSLContext} instances. Also allows an
 * {@link SSLSocket} to reuse the session of another {@link SSLSocket} instance.
 */
@Marker
public class SslContextFactory {

	/**
	 * Lookup table read by index everywhere below; each decoded entry is interned before it is
	 * stored here.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table.
		String[] decoded = new String[18];
		// The table has 18 slots, so the two packed runs together must produce at most 18 chunks
		// or the store into decoded throws ArrayIndexOutOfBoundsException.
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 3;
		int position = -1;
		int key = 36;
		boolean lastPart = false;
		// Each pass decodes one chunk: position is pre-incremented past the length character, so
		// on the first pass it moves from -1 to 0 and the chunk uses the initial length of 3.
		while (true) {
			position++;
			// Math.min clamps the chunk end so a final chunk shorter than its declared length
			// still yields a substring rather than an exception.
			char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// The mask cycles with period 7 over the chunk index, so indexes 0 and 7 both use
				// 59.
				switch (i % 7) {
					case 0:
						mask = 59;
						break;
					case 1:
						mask = 47;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 111;
						break;
				}
				// The mask is combined with the run's key before the XOR; for the first run at
				// index 0 that is 36 ^ 59 = 31.
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After this step position points just past the chunk, at the character that holds the
			// next chunk's length, which the next pass skips with position++.
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			// The first exhausted run falls through to load the second run; exhausting the second
			// run ends the loop.
			if (lastPart) {
				break;
			}
			// The second run restarts at position -1 with its own first chunk length of 14 and key
			// 69.
			packed = "";
			packedLength = packed.length();
			chunkLength = 14;
			position = -1;
			key = 69;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * Gets an SSLContext for the protocol named by strings[3], from the given provider or from the
	 * default lookup when provider is null. It then initialises the context with the given
	 * managers and randomness, inside SecurityDefaults.runInLoginContext when the flag is set.
	 * Null manager arrays fall back to the JSSE defaults for that side.
	 */
	public static SSLContext contextFor(Provider provider, KeyManager[] keyManagers, TrustManager[] trustManagers, SecureRandom secureRandom, boolean withLoginContext) throws Exception {
		try {
			SSLContext sslContext = provider != null ? SSLContext.getInstance(strings[3], provider) : SSLContext.getInstance(strings[3]);
			if (withLoginContext) {
				try {
					SecurityDefaults.runInLoginContext(() -> {
						sslContext.init(keyManagers, trustManagers, secureRandom);
						return null;
					});
				} catch (Exception e) {
					// wrapException returns its argument, so each catch here rethrows the same
					// exception and callers see the original type.
					throw wrapException(e);
				}
			} else {
				try {
					sslContext.init(keyManagers, trustManagers, secureRandom);
				} catch (Exception e) {
					throw wrapException(e);
				}
			}
			return sslContext;
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Takes provider and SecureRandom from SecurityDefaults for the same flag that decides whether
	 * init runs in the login context.
	 */
	public static SSLContext contextFor(KeyManager[] keyManagers, TrustManager[] trustManagers, boolean withLoginContext) throws Exception {
		return contextFor(SecurityDefaults.providerFor(withLoginContext), keyManagers, trustManagers, SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	/**
	 * The key entry and the trusted certificates share one store, so key managers and trust
	 * managers are both built from it.
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain, Certificate[] trustedCertificates, boolean withLoginContext) throws Exception {
		Provider provider = SecurityDefaults.providerFor(withLoginContext);
		KeyStore keyStore = SecurityDefaults.keyStoreFor(withLoginContext);
		// addKey stores the key with an empty password, which matches the empty password
		// keyManagersFor passes to its factory; changing one requires changing the other.
		addKey(keyStore, privateKey, certificateChain);
		addTrustedCertificates(keyStore, trustedCertificates);
		return contextFor(provider, keyManagersFor(provider, keyStore, withLoginContext), trustManagersFor(provider, keyStore, withLoginContext), SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	/**
	 * Overloads without the flag take it from SecurityDefaults.loginContextDefault() and delegate.
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain, Certificate[] trustedCertificates) throws Exception {
		return contextFor(privateKey, certificateChain, trustedCertificates, SecurityDefaults.loginContextDefault());
	}

	/**
	 * Uses the given TrustManager as the only trust manager; the store holds just the key entry.
	 */
	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain, TrustManager trustManager, boolean withLoginContext) throws Exception {
		Provider provider = SecurityDefaults.providerFor(withLoginContext);
		KeyStore keyStore = SecurityDefaults.keyStoreFor(withLoginContext);
		addKey(keyStore, privateKey, certificateChain);
		return contextFor(provider, keyManagersFor(provider, keyStore, withLoginContext), new TrustManager[]{trustManager}, SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain, TrustManager trustManager) throws Exception {
		return contextFor(privateKey, certificateChain, trustManager, SecurityDefaults.loginContextDefault());
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain, boolean withLoginContext) throws Exception {
		Provider provider = SecurityDefaults.providerFor(withLoginContext);
		KeyStore keyStore = SecurityDefaults.keyStoreFor(withLoginContext);
		addKey(keyStore, privateKey, certificateChain);
		// A null store makes the trust-manager factory use its default trust material.
		return contextFor(provider, keyManagersFor(provider, keyStore, withLoginContext), trustManagersFor(provider, null, withLoginContext), SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	public static SSLContext contextFor(PrivateKey privateKey, Certificate[] certificateChain) throws Exception {
		return contextFor(privateKey, certificateChain, SecurityDefaults.loginContextDefault());
	}

	/**
	 * Client-style context: no key managers, and trust comes only from the given certificates.
	 */
	public static SSLContext contextFor(Certificate[] trustedCertificates, boolean withLoginContext) throws Exception {
		Provider provider = SecurityDefaults.providerFor(withLoginContext);
		KeyStore keyStore = SecurityDefaults.keyStoreFor(withLoginContext);
		addTrustedCertificates(keyStore, trustedCertificates);
		return contextFor(provider, null, trustManagersFor(provider, keyStore, withLoginContext), SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	public static SSLContext contextFor(Certificate[] trustedCertificates) throws Exception {
		return contextFor(trustedCertificates, SecurityDefaults.loginContextDefault());
	}

	/**
	 * Takes the first key entry in the store's alias order. A null password throws
	 * NullPointerException, a key entry that is not a PrivateKey throws ClassCastException, and
	 * ArgChecks.notNull rejects a store with no key entry. From the trust store only certificate
	 * entries are collected; key entries there are skipped. The key is then copied into a fresh
	 * store under the fixed alias.
	 */
	public static SSLContext contextFor(java.security.KeyStore keystore, String privateKeyPassword, KeyStore trustStore, boolean withLoginContext) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] certificateChain = null;
		for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (keystore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keystore.getKey(alias, privateKeyPassword.toCharArray());
				certificateChain = keystore.getCertificateChain(alias);
				break;
			}
		}
		ArgChecks.notNull(privateKey);
		ArgChecks.notNull(certificateChain);
		List<Certificate> trustedCertificates = new LinkedList<>();
		for (Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (trustStore.isCertificateEntry(alias)) {
				trustedCertificates.add(trustStore.getCertificate(alias));
			}
		}
		return contextFor(privateKey, certificateChain, trustedCertificates.toArray(new Certificate[0]), withLoginContext);
	}

	public static SSLContext contextFor(java.security.KeyStore keystore, String privateKeyPassword, KeyStore trustStore) throws Exception {
		return contextFor(keystore, privateKeyPassword, trustStore, SecurityDefaults.loginContextDefault());
	}

	/**
	 * Same key lookup as the trust-store variant, but trust comes from the default trust material.
	 */
	public static SSLContext contextFor(java.security.KeyStore keystore, String privateKeyPassword, boolean withLoginContext) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] certificateChain = null;
		for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (keystore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keystore.getKey(alias, privateKeyPassword.toCharArray());
				certificateChain = keystore.getCertificateChain(alias);
				break;
			}
		}
		ArgChecks.notNull(privateKey);
		ArgChecks.notNull(certificateChain);
		return contextFor(privateKey, certificateChain, withLoginContext);
	}

	public static SSLContext contextFor(java.security.KeyStore keystore, String privateKeyPassword) throws Exception {
		return contextFor(keystore, privateKeyPassword, SecurityDefaults.loginContextDefault());
	}

	/**
	 * No key managers and default trust material, using SecurityDefaults for provider and
	 * randomness.
	 */
	public static SSLContext defaultContext(boolean withLoginContext) throws Exception {
		Provider provider = SecurityDefaults.providerFor(withLoginContext);
		return contextFor(provider, null, trustManagersFor(provider, null, withLoginContext), SecurityDefaults.secureRandomFor(withLoginContext), withLoginContext);
	}

	public static SSLContext defaultContext() throws Exception {
		return defaultContext(SecurityDefaults.loginContextDefault());
	}

	/**
	 * Uses the protocol named by strings[5] from the default provider, a new SecureRandom, and
	 * never the login context.
	 */
	public static SSLContext systemContextFor(KeyManager[] keyManagers, TrustManager[] trustManagers) throws Exception {
		SSLContext sslContext = SSLContext.getInstance(strings[5]);
		sslContext.init(keyManagers, trustManagers, new SecureRandom());
		return sslContext;
	}

	/**
	 * Same key and trust extraction rules as the matching contextFor overload, but the result
	 * comes from systemContextFor.
	 */
	public static SSLContext systemContextFor(java.security.KeyStore keystore, String privateKeyPassword, KeyStore trustStore) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] certificateChain = null;
		for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (keystore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keystore.getKey(alias, privateKeyPassword.toCharArray());
				certificateChain = keystore.getCertificateChain(alias);
				break;
			}
		}
		ArgChecks.notNull(privateKey);
		ArgChecks.notNull(certificateChain);
		List<Certificate> trustedCertificates = new LinkedList<>();
		for (Enumeration<String> aliases = trustStore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (trustStore.isCertificateEntry(alias)) {
				trustedCertificates.add(trustStore.getCertificate(alias));
			}
		}
		return systemContextFor(privateKey, certificateChain, trustedCertificates.toArray(new Certificate[0]));
	}

	public static SSLContext systemContextFor(java.security.KeyStore keystore, String privateKeyPassword) throws Exception {
		PrivateKey privateKey = null;
		Certificate[] certificateChain = null;
		for (Enumeration<String> aliases = keystore.aliases(); aliases.hasMoreElements(); ) {
			String alias = aliases.nextElement();
			if (keystore.isKeyEntry(alias)) {
				privateKey = (PrivateKey) keystore.getKey(alias, privateKeyPassword.toCharArray());
				certificateChain = keystore.getCertificateChain(alias);
				break;
			}
		}
		ArgChecks.notNull(privateKey);
		ArgChecks.notNull(certificateChain);
		return systemContextFor(privateKey, certificateChain);
	}

	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] certificateChain, Certificate[] trustedCertificates) throws Exception {
		java.security.KeyStore keyStore = java.security.KeyStore.getInstance(strings[8]);
		// Loading with null input makes an empty in-memory store; setKeyEntry on a store that was
		// never loaded throws KeyStoreException.
		keyStore.load(null, null);
		addKey(keyStore, privateKey, certificateChain);
		addTrustedCertificates(keyStore, trustedCertificates);
		// A null provider makes both manager helpers use the factories' default algorithms.
		return systemContextFor(keyManagersFor(null, keyStore, false), trustManagersFor(null, keyStore, false));
	}

	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] certificateChain, TrustManager trustManager) throws Exception {
		// This store type comes from strings[17], not strings[8] as in the three-argument
		// overload.
		java.security.KeyStore keystore = java.security.KeyStore.getInstance(strings[17]);
		keystore.load(null, null);
		addKey(keystore, privateKey, certificateChain);
		return systemContextFor(keyManagersFor(null, keystore, false), new TrustManager[]{trustManager});
	}

	public static SSLContext systemContextFor(PrivateKey privateKey, Certificate[] certificateChain) throws Exception {
		java.security.KeyStore keystore = java.security.KeyStore.getInstance(strings[17]);
		keystore.load(null, null);
		addKey(keystore, privateKey, certificateChain);
		return systemContextFor(keyManagersFor(null, keystore, false), trustManagersFor(null, null, false));
	}

	/**
	 * Goes through contextFor with a null provider, so the protocol is strings[3] from the default
	 * lookup, with default trust, no key managers and no login context.
	 */
	public static SSLContext systemContext() throws Exception {
		return contextFor(null, null, trustManagersFor(null, null, false), new SecureRandom(), false);
	}

	/**
	 * Builds a throwaway default context only to read its supported protocols.
	 */
	public static String[] supportedProtocols(boolean withLoginContext) {
		try {
			return defaultContext(withLoginContext).getSupportedSSLParameters().getProtocols();
		} catch (Exception ignored) {
			// Any failure to build the context gives an empty array instead of an exception.
			return new String[0];
		}
	}

	public static String[] supportedProtocols() {
		return supportedProtocols(SecurityDefaults.loginContextDefault());
	}

	public static String[] supportedCipherSuites(boolean withLoginContext) {
		try {
			// Cipher suites are returned reordered by CipherSuiteOrder; failure again gives an
			// empty array.
			return ArrayUtils.sort(defaultContext(withLoginContext).getSupportedSSLParameters().getCipherSuites(), new CipherSuiteOrder());
		} catch (Exception ignored) {
			return new String[0];
		}
	}

	public static String[] supportedCipherSuites() {
		return supportedCipherSuites(SecurityDefaults.loginContextDefault());
	}

	/**
	 * Registers the existing socket's session in its session context under the fresh socket's peer
	 * keys and returns fresh. fresh must be connected, since its peer address supplies those keys.
	 * The call does not start a handshake on fresh.
	 */
	public static SSLSocket reuseSession(SSLSocket reuseSocket, SSLSocket fresh) throws Exception {
		SSLSession session = reuseSocket.getSession();
		try {
			return reuseSessionOracle(session, fresh);
		} catch (Exception ignored) {
			// Any exception from the first path, reflective or not, switches to the second path,
			// whose own exceptions reach the caller.
			return reuseSessionBc(session, fresh);
		}
	}

	/**
	 * Reflectively reads the session context's cache field named strings[7] and puts the session
	 * into it twice. One entry is keyed by the peer host name and one by the numeric address, each
	 * formatted with strings[1] from host and port.
	 */
	private static SSLSocket reuseSessionOracle(SSLSession session, SSLSocket fresh) throws Exception {
		SSLSessionContext context = session.getSessionContext();
		try {
			Object cache = Reflection.fieldValue(context, strings[7]);
			// Lowercasing with Locale.ROOT keeps keys independent of the default locale's case
			// rules.
			MethodInvoker.invoke(cache, strings[6], String.format(strings[1], fresh.getInetAddress().getHostName(), fresh.getPort()).toLowerCase(Locale.ROOT), session);
			MethodInvoker.invoke(cache, strings[6], String.format(strings[1], fresh.getInetAddress().getHostAddress(), fresh.getPort()).toLowerCase(Locale.ROOT), session);
		} catch (ReflectionException ignored) {
			// Only a ReflectionException leads here. This branch fetches the stored cache entry
			// for the original session's peer host and port, then copies that entry, not the
			// session object, under the fresh socket's two keys.
			Object cache = Reflection.fieldValue(context, strings[16]);
			Object oldSessionObj = MethodInvoker.invoke(cache, strings[0], String.format(strings[1], session.getPeerHost(), session.getPeerPort()).toLowerCase(Locale.ROOT));
			MethodInvoker.invoke(cache, strings[6], String.format(strings[1], fresh.getInetAddress().getHostName(), fresh.getPort()).toLowerCase(Locale.ROOT), oldSessionObj);
			MethodInvoker.invoke(cache, strings[6], String.format(strings[1], fresh.getInetAddress().getHostAddress(), fresh.getPort()).toLowerCase(Locale.ROOT), oldSessionObj);
		}
		return fresh;
	}

	/**
	 * Builds an instance of the class named by strings[10] from the session id bytes and passes it
	 * to the strings[2] method of the strings[15] field; the result is the cache key. That key is
	 * then stored in the strings[12] cache under the host-name key, formatted with strings[4] and
	 * added with strings[9]. It is also stored under the numeric-address key, formatted with
	 * strings[1] and added with strings[6].
	 */
	private static SSLSocket reuseSessionBc(SSLSession session, SSLSocket fresh) throws Exception {
		SSLSessionContext context = session.getSessionContext();
		Object cacheKey = MethodInvoker.invoke(Reflection.fieldValue(context, strings[15]), strings[2], (Object[]) ConstructorInvoker.newInstance(Class.forName(strings[10]), new Class[]{byte[].class}, new Object[]{session.getId()}));
		Object sessionsCache = Reflection.fieldValue(context, strings[12]);
		MethodInvoker.invoke(sessionsCache, strings[9], String.format(strings[4], fresh.getInetAddress().getHostName(), fresh.getPort()).toLowerCase(Locale.ROOT), cacheKey);
		MethodInvoker.invoke(sessionsCache, strings[6], String.format(strings[1], fresh.getInetAddress().getHostAddress(), fresh.getPort()).toLowerCase(Locale.ROOT), cacheKey);
		return fresh;
	}

	/**
	 * Only static members; the private constructor prevents instances.
	 */
	private SslContextFactory() {
	}

	/**
	 * With a provider, asks it for the algorithm named by strings[11]; without one, uses the
	 * platform's default key-manager algorithm.
	 */
	private static KeyManager[] keyManagersFor(Provider provider, KeyStore keyStore, boolean withLoginContext) throws Exception {
		KeyManagerFactory keyManagerFactory = provider != null ? KeyManagerFactory.getInstance(strings[11], provider) : KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		if (withLoginContext) {
			try {
				SecurityDefaults.runInLoginContext(() -> {
					// The empty password must match the one addKey used, or init cannot recover
					// the key.
					keyManagerFactory.init(keyStore, new char[]{});
					return null;
				});
			} catch (Exception e) {
				throw wrapException(e);
			}
		} else {
			try {
				keyManagerFactory.init(keyStore, new char[]{});
			} catch (Exception e) {
				throw wrapException(e);
			}
		}
		return keyManagerFactory.getKeyManagers();
	}

	/**
	 * Same provider rule as keyManagersFor, using strings[13]; a null keyStore selects the
	 * factory's default trust material.
	 */
	private static TrustManager[] trustManagersFor(Provider provider, KeyStore keyStore, boolean withLoginContext) throws Exception {
		TrustManagerFactory managerFactory = provider != null ? TrustManagerFactory.getInstance(strings[13], provider) : TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		if (withLoginContext) {
			try {
				SecurityDefaults.runInLoginContext(() -> {
					managerFactory.init(keyStore);
					return null;
				});
			} catch (Exception e) {
				throw wrapException(e);
			}
		} else {
			try {
				managerFactory.init(keyStore);
			} catch (Exception e) {
				throw wrapException(e);
			}
		}
		return managerFactory.getTrustManagers();
	}

	/**
	 * Always uses the alias from strings[14], so a second call on the same store replaces the
	 * earlier key entry.
	 */
	private static void addKey(KeyStore keyStore, PrivateKey key, Certificate... certificateChain) throws KeyStoreException {
		keyStore.setKeyEntry(strings[14], key, new char[]{}, certificateChain);
	}

	/**
	 * Each certificate gets a new random UUID alias, so none overwrites another; a repeated
	 * certificate becomes two entries, and an empty array adds nothing.
	 */
	private static void addTrustedCertificates(KeyStore keyStore, Certificate... trustedCertificates) throws KeyStoreException {
		for (Certificate certificate : trustedCertificates) {
			keyStore.setCertificateEntry(UUID.randomUUID().toString().replace("", ""), certificate);
		}
	}

	// Returns the given exception unchanged.
	private static Exception wrapException(Exception source) {
		return source;
	}
}
