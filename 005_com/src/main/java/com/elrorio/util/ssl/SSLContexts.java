/*
 * Static helpers that build SSLContext instances in three ways: from a key store, from a private
 * key with certificate chains, or with default managers. They also list and filter protocol names.
 * A process-wide SSLSettings starts as SSLSettings.createDefault and can be replaced by
 * setSettings or loadSettings. filterProtocols reads its disabledProtocols, while the context
 * builders take their settings as an argument. Log and fallback strings come from the messages
 * table filled in the static initializer.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayTools;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.keystore.KeyStores;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLContexts {

	/**
	 * Volatile so that a replacement made by setSettings or loadSettings is visible to other
	 * threads without locking.
	 */
	private static volatile SSLSettings settings;

	static {
		// strings are stored XOR-encoded with a five-character key
		String[] values = new String[]{"", "", "", "", "", "", "", ""};
		for (int index = 0; index < values.length; index++) {
			char[] chars = values[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 65;
						break;
					case 1:
						key = 70;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 109;
						break;
					default:
						key = 94;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			values[index] = new String(chars).intern();
		}
		// Assigned once here; every index used below, 0 to 7, lies within the eight entries.
		messages = values;

		settings = SSLSettings.createDefault();
	}

	public static SSLSettings getSettings() {
		return settings;
	}

	public static void loadSettings(String path) {
		loadSettings(new File(path));
	}

	public static void setSettings(SSLSettings settings) {
		SSLContexts.settings = settings;
	}

	/**
	 * A file that cannot be read makes the method return quietly and keep the current settings. A
	 * load failure is logged as a warning and also leaves them unchanged.
	 */
	public static void loadSettings(File file) {
		try {
			if (!file.canRead()) {
				return;
			}
			settings = SSLSettings.load(file);
		} catch (Exception e) {
			Logger.getLogger(messages[7]).log(Level.WARNING, messages[6], e);
		}
	}

	/**
	 * Asks a throwaway socket from the default factory for its supported protocols. On any failure
	 * it returns a fixed four-entry list from messages instead. The finally block closes the
	 * socket even when creation failed and it is still null.
	 */
	public static String[] getDefaultProtocols() {
		SSLSocket socket = null;
		try {
			socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
			return socket.getSupportedProtocols();
		} catch (Throwable throwable) {
			return new String[] { messages[4], messages[5], messages[3], messages[2] };
		} finally {
			StreamUtils.closeQuietly(socket);
		}
	}

	public static String[] getEnabledProtocols() {
		return filterProtocols(getDefaultProtocols());
	}

	/**
	 * Keeps input order and duplicates, dropping each name found in the current disabledProtocols.
	 * For example, ["TLSv1.2", "TLSv1"] with "TLSv1" disabled yields ["TLSv1.2"].
	 */
	public static String[] filterProtocols(String[] protocols) {
		List<String> enabledProtocols = new ArrayList<String>(protocols.length);
		for (String protocol : protocols) {
			if (!ArrayTools.contains(settings.disabledProtocols, protocol)) {
				enabledProtocols.add(protocol);
			}
		}
		return enabledProtocols.toArray(new String[enabledProtocols.size()]);
	}

	public static String[] getDefaultCipherSuites() {
		return ((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites();
	}

	/**
	 * Puts the key, its chain and the trusted certificates into a fresh store, then builds the
	 * context with an empty key password to match the empty password createKeyStore gives the key
	 * entry. An SSLSetupException is rethrown as is so it is not wrapped twice.
	 */
	public static SSLContext createContextFromKey(String protocol, PrivateKey key, Certificate[] keyChain,
	                                        Certificate[] trustedCerts, SSLSettings parameters, boolean trustAllMode)
			throws SSLSetupException {
		try {
			KeyStore store = createKeyStore(messages[1], key, keyChain, trustedCerts, parameters.provider);
			return createContextFromStore(protocol, store, "", parameters, trustAllMode);
		} catch (SSLSetupException e) {
			throw e;
		} catch (Exception e) {
			throw new SSLSetupException(e);
		}
	}

	/**
	 * Key managers come from the store with keyPass, where null means an empty password. With
	 * trustAllMode set, trust comes from the shared trustAll array. Otherwise a trust manager
	 * factory is initialised from the same store, so its certificate entries become the trust
	 * anchors.
	 */
	public static SSLContext createContextFromStore(String protocol, KeyStore store, String keyPass, SSLSettings parameters,
	                                                boolean trustAllMode) throws SSLSetupException {
		try {
			KeyManagerFactory keyManager = parameters.createKeyManagerFactory();
			keyManager.init(store, keyPass == null ? new char[0] : keyPass.toCharArray());
			KeyManager[] keys = keyManager.getKeyManagers();

			TrustManager[] trust = trustAll;
			if (!trustAllMode) {
				TrustManagerFactory trustManager = parameters.createTrustManagerFactory();
				trustManager.init(store);
				trust = trustManager.getTrustManagers();
			}

			SSLContext context = parameters.createContext(protocol);
			context.init(keys, trust, new SecureRandom());

			return context;
		} catch (Exception e) {
			throw new SSLSetupException(e);
		}
	}

	/**
	 * Unlike the overload above, this one passes null to the trust factory when the store has no
	 * certificate entries. The standard TrustManagerFactory then falls back to the platform
	 * default trust store.
	 */
	public static SSLContext createContextFromStore(String protocol, KeyStore store, String keyPass, SSLSettings parameters)
			throws SSLSetupException {
		try {
			KeyManagerFactory keyManager = parameters.createKeyManagerFactory();
			keyManager.init(store, keyPass == null ? new char[0] : keyPass.toCharArray());
			KeyManager[] keys = keyManager.getKeyManagers();

			TrustManagerFactory trustManager = parameters.createTrustManagerFactory();
			trustManager.init(KeyStores.hasCertificateEntries(store) ? store : null);
			TrustManager[] trust = trustManager.getTrustManagers();

			SSLContext context = parameters.createContext(protocol);
			context.init(keys, trust, new SecureRandom());

			return context;
		} catch (Exception e) {
			throw new SSLSetupException(e);
		}
	}

	public static SSLContext createDefaultContext(String protocol, SSLSettings parameters) throws SSLSetupException {
		try {
			SSLContext context = parameters.createContext(protocol);
			// Null key and trust managers make the context use the platform defaults for both.
			context.init(null, null, new SecureRandom());
			return context;
		} catch (Exception e) {
			throw new SSLSetupException(e);
		}
	}

	/**
	 * The store type is messages[0], and the key entry is stored under an empty char array
	 * password.
	 */
	private static KeyStore createKeyStore(String alias, PrivateKey privateKey, Certificate[] keyChain,
										   Certificate[] trustedCerts, String provider)
			throws Exception {
		KeyStore ks = KeyStores.load(messages[0], "", provider);
		ks.setKeyEntry(alias, privateKey, new char[0], keyChain);
		KeyStores.addCertificates(ks, trustedCerts);
		return ks;
	}

	/**
	 * A single shared array holding one NullTrustManager, used by createContextFromStore when
	 * trustAllMode is set.
	 */
	private static final TrustManager[] trustAll = new TrustManager[] { new NullTrustManager() };

	private SSLContexts() {
	}

	private static final String[] messages;
}
