package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

import static com.elrorio.util.ArgChecks.checkArgument;
import static com.elrorio.util.ArgChecks.checkAtLeast;
import static com.elrorio.util.ArgChecks.checkNotNull;
import static java.util.Locale.ENGLISH;

/**
 * SSH cipher factory.
 * <p/>
 * A <code>CipherFactory</code> creates JCE cipher objects from a set of registered
 * cipher names initialized for encryption or decryption using supplied key data.
 */
public class CipherFactory {
    // Globals
    private static CipherFactory instance;
    // Fields
    private final HashMap entries = new HashMap();
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[3];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char chunkLength = '\u000e';
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 32;
                        break;
                    case 2:
                        mask = 45;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 125;
                        break;
                    case 5:
                        mask = 41;
                        break;
                    default:
                        mask = 6;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (24 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    /**
     * Returns the global <code>CipherFactory</code> instance.
     *
     * @return The global <code>CipherFactory</code> instance.
     */
    public static synchronized CipherFactory getGlobalInstance() {
        if (!FormatException.isDisabled()) {
            if (instance == null) instance = new CipherFactory();
            return instance;
        }
        return instance;
    }

    // Construction

    /**
     * Constructs a <code>CipherFactory</code>.
     */
    public CipherFactory() {
    }

    /**
     * Constructs and initializes this <code>CipherFactory</code> with the details
     * from another <code>CipherFactory</code> instance.
     *
     * @param source The other <code>CipherFactory</code>.
     */
    public CipherFactory(final CipherFactory source) {
        checkNotNull(source);
        entries.putAll(source.entries);
    }

    /**
     * Adds a new cipher for use by this <code>CipherFactory</code>.
     *
     * @param name    The cipher name.
     * @param jceName The JCE cipher transformation string to use for the cipher.
     * @param keySize The number of bytes in a key that can be used with this cipher, or zero
     *                if the key length is determined dynamically elsewhere.
     */
    public void add(final String name, final String jceName, final int keySize) {
        checkArgument(name.isEmpty() || !contains(name), strings[1]);
        entries.put(name.toUpperCase(ENGLISH), new Entry(name, jceName, keySize));
    }

    public void remove(final String name) {
        checkArgument(contains(name), strings[2]);
        entries.remove(name.toUpperCase(ENGLISH));
    }

    public void clear() {
        entries.clear();
    }

    // Get Operations

    /**
     * Determines if a given cipher name is supported by this <code>CipherFactory</code>.
     *
     * @param name The name of the cipher to locate.
     * @return Whether the given cipher <code>name</code> is supported by this
     * <code>CipherFactory</code>.
     */
    public boolean contains(final String name) {
        return entries.containsKey(name.toUpperCase(ENGLISH));
    }

    /**
     * Creates a JCE cipher instance using the settings of this <code>CipherFactory</code>.
     *
     * @param name The name of the cipher to create.
     * @return A JCE cipher.
     * @throws NoSuchAlgorithmException If the cipher algorithm does not exist.
     * @throws NoSuchPaddingException   If the cipher padding mode does not exist.
     */
    public Cipher createCipher(final String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return findEntry(name).createCipher();
    }

    /**
     * Creates an encipher instance, which can be used to encrypt data, using
     * the settings of this <code>CipherFactory</code>.
     *
     * @param name    The name of the encipher to create.
     * @param factory The key factory for the encipher.
     * @return A cipher object.
     * @throws NoSuchAlgorithmException           If the cipher algorithm does not exist.
     * @throws NoSuchPaddingException             If the cipher padding mode does not exist.
     * @throws InvalidAlgorithmParameterException If the cipher does not accept the given
     *                                            algorithm parameter spec.
     * @throws InvalidKeyException                If the cipher does not accept the given key
     *                                            specification.
     */
    public Cipher createEncipher(final String name, final IKeyFactory factory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return findEntry(name).createCipher(factory, Cipher.ENCRYPT_MODE);
    }

    /**
     * Creates a decipher instance, which can be used to decrypt data, using
     * the settings of this <code>CipherFactory</code>.
     *
     * @param name    The name of the decipher to create.
     * @param factory The key factory for the decipher.
     * @return A cipher object.
     * @throws NoSuchAlgorithmException           If the cipher algorithm does not exist.
     * @throws NoSuchPaddingException             If the cipher padding mode does not exist.
     * @throws InvalidAlgorithmParameterException If the cipher does not accept the given
     *                                            algorithm parameter spec.
     * @throws InvalidKeyException                If the cipher does not accept the given key
     *                                            specification.
     */
    public Cipher createDecipher(final String name, final IKeyFactory factory) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        return findEntry(name).createCipher(factory, Cipher.DECRYPT_MODE);
    }

    /**
     * Returns the JCE algorithm name for the specified cipher.
     *
     * @param name The name of the cipher.
     * @return The algorithm name.
     */
    public String getAlgorithm(final String name) {
        return findEntry(name).getAlgorithm();
    }

    /**
     * Returns the key size in bytes for the specified cipher.
     *
     * @param name The name of the cipher.
     * @return The key size in bytes for the specified cipher, or zero if the key length
     * is determined dynamically elsewhere.  The caller is responsible for checking this
     * condition.
     */
    public int getKeySize(final String name) {
        return findEntry(name).getKeySize();
    }

    // Private

    private Entry findEntry(final String name) {
        checkArgument(contains(name), strings[0]);
        return (Entry) entries.get(name.toUpperCase(ENGLISH));
    }

    /**
     * Holds details about a cipher algorithm.
     */
    public static class Entry {
        // Constants
        private static final char SEPARATOR = '/';
        // Fields
        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;
        private static final String message;

        // Decodes the packed string.
        static {
            final char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 29;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 105;
                        break;
                    case 3:
                        mask = 50;
                        break;
                    case 4:
                        mask = 61;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (34 ^ mask));
            }
            message = new String(chars).intern();
        }

        /**
         * Constructs a <code>CipherFactory.Entry</code>.
         *
         * @param name    The cipher name.
         * @param jceName The JCE cipher transformation string to use for the cipher.
         * @param keySize The cipher key size in bytes, or zero if
         *                the key length is determined dynamically elsewhere.
         */
        public Entry(final String name, final String jceName, final int keySize) {
            checkNotNull(name);
            checkNotNull(jceName);
            checkAtLeast(keySize, 0L, message);
            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;

            final int pos = this.jceName.indexOf(SEPARATOR);
            this.algorithm = (pos >= 0) ? this.jceName.substring(0, pos) : this.jceName;

        }

        /**
         * Returns the name of this cipher.
         *
         * @return The name.
         */
        public String getName() {
            return name;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        /**
         * Returns the JCE cipher name of this cipher.
         *
         * @return The JCE cipher name.
         */
        public String getJceName() {
            return jceName;
        }

        /**
         * Returns the key size in bytes for this cipher.
         *
         * @return The key size in bytes, or zero if the key length is determined
         * dynamically elsewhere.  The caller is responsible for checking this condition.
         */
        public int getKeySize() {
            return keySize;
        }

        /**
         * Creates a JCE cipher using the settings of this cipher.
         *
         * @return A JCE cipher.
         * @throws NoSuchAlgorithmException If the cipher algorithm does not exist.
         * @throws NoSuchPaddingException   If the cipher padding mode does not exist.
         */
        public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance(jceName);
        }

        public Cipher createCipher(final IKeyFactory factory, final int mode) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
            final Cipher result = Cipher.getInstance(jceName);
            final boolean enabled = FormatException.isEnabled();
            final Key key = factory.createKey(algorithm, keySize);
            result.init(mode, key, new IvParameterSpec(factory.createIv(result.getBlockSize())));
            if (Message.getTag() != null) {
                return result;
            }

            FormatException.setEnabled(!enabled);
            return result;
        }
    }
}
