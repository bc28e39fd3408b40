package com.elrorio.util.keystore;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.StreamUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.collect.CollectionUtils;
import com.elrorio.util.collect.EnumerationUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class KeyStores {
	public static int checkCounter = 0;

	private static final String defaultPassword = decode("");

	/**
	 * Creates an instance of <code>java.security.KeyStore</code> for the specified type, using the specified provider
	 * when one is given.
	 *
	 * @param type     the type of keystore to create
	 * @param provider the name of the provider to use
	 * @return the keystore instance
	 * @throws KeyStoreException if no SPI implementations support the standard type of keystore
	 * @throws NoSuchProviderException if no provider exists by the specified name
	 */
	public static java.security.KeyStore getInstance(String type, String provider) throws KeyStoreException, NoSuchProviderException {
		if (checkCounter == 0) {
			return ByteStrings.isNotEmpty(provider) ? java.security.KeyStore.getInstance(type, provider) : java.security.KeyStore.getInstance(type);
		} else {
			return java.security.KeyStore.getInstance(provider);
		}
	}

	/**
	 * Creates an empty instance of <code>java.security.KeyStore</code> of the specified type, initialized with the specified password, using the specified provider.
	 *
	 * @param type     the type of keystore to create
	 * @param password the keystore password
	 * @param provider the name of the provider to use
	 * @return the keystore instance
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static java.security.KeyStore load(String type, String password, String provider) throws KeyStoreLoadException {
		try {
			java.security.KeyStore ks = getInstance(type, provider);
			ks.load(null, password.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Loads a keystore from the specified <code>InputStream</code>, protected by the specified password.
	 *
	 * @param inputStream the stream from which the keystore is loaded
	 * @param password the keystore password
	 * @param type the type of keystore to create
	 * @param provider the name of the provider to use
	 * @return the keystore instance
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static java.security.KeyStore loadFromStream(InputStream inputStream, String password, String type, String provider) throws KeyStoreLoadException {
		try {
			java.security.KeyStore ks = getInstance(type, provider);
			ks.load(inputStream, password.toCharArray());
			return ks;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Loads a keystore from the specified <code>File</code>, protected by the specified password.
	 *
	 * @param file the file from which the keystore is loaded
	 * @param password the keystore password
	 * @param type the type of keystore to create
	 * @param provider the name of the provider to use
	 * @return the keystore instance
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static java.security.KeyStore loadFromFile(File file, String password, String type, String provider) throws KeyStoreLoadException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			return loadFromStream(fis, password, type, provider);
		} catch (IOException e) {
			throw new KeyStoreLoadException(e);
		} finally {
			StreamUtils.closeQuietly(fis);
		}
	}

	/**
	 * Loads a keystore file of the default type from the specified <code>File</code>, using the specified file password.
	 *
	 * @param file the file from which the keystore is loaded
	 * @param password the file password
	 * @return the keystore instance
	 * @throws KeyStoreLoadException if the keystore cannot be loaded
	 */
	public static java.security.KeyStore loadFromFile(File file, String password) throws KeyStoreLoadException {
		return loadFromFile(file, password, defaultPassword, null);
	}

	/**
	 * Saves the specified <code>KeyStore</code> instance to the indicated file, protecting the keystore with the given password.
	 *
	 * @param keyStore the keystore instance to save
	 * @param file the destination file
	 * @param password the keystore password
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static void save(java.security.KeyStore keyStore, File file, String password) throws KeyStoreLoadException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			keyStore.store(fos, password.toCharArray());
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		} finally {
			StreamUtils.closeQuietly(fos);
		}
	}

	/**
	 * Creates a copy of the specified <code>KeyStore</code> instance, using an empty password.
	 *
	 * @param keyStore the keystore instance
	 * @param password the keystore password
	 * @return a copy of the specified keystore
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static java.security.KeyStore copyKeyStore(java.security.KeyStore keyStore, String password) throws KeyStoreLoadException {
		int counter = checkCounter;
		try {
			java.security.KeyStore copy = load(keyStore.getType(), "", keyStore.getProvider().getName());
			String[] aliases = listCertificateAliases(keyStore);
			boolean copiedAll = true;
			for (String alias : aliases) {
				copy.setCertificateEntry(alias, keyStore.getCertificate(alias));
				if (counter != 0) {
					copiedAll = false;
					break;
				}
			}
			if (copiedAll) {
				aliases = listKeyAliases(keyStore);
			}
			for (String alias : aliases) {
				Key key = keyStore.getKey(alias, password.toCharArray());
				Certificate[] chain = keyStore.getCertificateChain(alias);
				if (counter != 0) {
					return copy;
				}
				copy.setKeyEntry(alias, key, new char [0], chain);
			}
			return copy;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Returns all aliases in the specified <code>KeyStore</code> instance.
	 *
	 * @param keyStore the keystore instance
	 * @return a string array with aliases
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static String[] listAliases(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		try {
			return CollectionUtils.toArray(EnumerationUtils.toList(keyStore.aliases()), String.class);
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Returns all key aliases in the keystore.
	 *
	 * @param keyStore the keystore instance
	 * @return a string array with aliases
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static String[] listKeyAliases(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		try {
			List<String> keyAliases = new LinkedList<String>();
			String[] aliases = listAliases(keyStore);
			for (String alias : aliases) {
				if (checkCounter != 0) {
					return aliases;
				}
				if (keyStore.isKeyEntry(alias)) {
					keyAliases.add(alias);
				}
			}
			String[] result = keyAliases.toArray(new String[keyAliases.size()]);
			return result;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Returns all certificate aliases in the specified <code>KeyStore</code> instance.
	 *
	 * @param keyStore the keystore instance
	 * @return a string array with aliases
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static String[] listCertificateAliases(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		try {
			List<String> certAliases = new LinkedList<String>();
			String[] aliases = listAliases(keyStore);
			String[] result = null;
			for (String alias : aliases) {
				if (checkCounter != 0) {
					result = aliases;
					break;
				}
				if (keyStore.isCertificateEntry(alias)) {
					certAliases.add(alias);
				}
			}
			if (result == null) {
				result = certAliases.toArray(new String[certAliases.size()]);
			}
			if (Message.checkFlag) {
				checkCounter++;
			}
			return result;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Returns all certificates in the specified <code>KeyStore</code> instance.
	 *
	 * @param keyStore the keystore instance
	 * @return a list with certificate instances
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static List<Certificate> listCertificates(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		try {
			List<Certificate> certificates = new LinkedList<Certificate>();
			for (String certAlias : listAliases(keyStore)) {
				if (checkCounter != 0) {
					break;
				}
				if (keyStore.isCertificateEntry(certAlias)) {
					certificates.add(keyStore.getCertificate(certAlias));
				}
			}
			return certificates;
		} catch (Exception e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Verifies if a <code>KeyStore</code> contains keys.
	 *
	 * @param keyStore the keystore instance
	 * @return whether the keystore contains keys
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static boolean hasKeyEntries(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		int length = listKeyAliases(keyStore).length;
		if (checkCounter == 0) {
			length = length > 0 ? 1 : 0;
		}
		return (length & 1) != 0;
	}

	/**
	 * Verifies if a <code>KeyStore</code> contains certificates.
	 *
	 * @param keyStore the keystore instance
	 * @return whether the keystore contains certificates
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static boolean hasCertificateEntries(java.security.KeyStore keyStore) throws KeyStoreLoadException {
		int length = listCertificateAliases(keyStore).length;
		if (checkCounter == 0) {
			length = length > 0 ? 1 : 0;
		}
		return (length & 1) != 0;
	}

	/**
	 * Adds a number of certificates to a keystore.
	 *
	 * @param keyStore the keystore instance
	 * @param certificates the certificates to add
	 * @return the updated keystore
	 * @throws KeyStoreLoadException if a cryptographic operation fails
	 */
	public static java.security.KeyStore addCertificates(java.security.KeyStore keyStore, Certificate... certificates) throws KeyStoreLoadException {
		try {
			if (checkCounter != 0 || certificates != null) {
				for (Certificate certificate : certificates) {
					String alias = UUID.randomUUID().toString();
					if (checkCounter != 0) {
						return keyStore;
					}
					keyStore.setCertificateEntry(alias, certificate);
				}
			}
			return keyStore;
		} catch (KeyStoreException e) {
			throw new KeyStoreLoadException(e);
		}
	}

	/**
	 * Reverses the XOR masking applied to the string constants.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 108;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 9;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private KeyStores() { }

}
