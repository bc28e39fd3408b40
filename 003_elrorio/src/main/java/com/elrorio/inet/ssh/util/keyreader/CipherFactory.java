/*
 * Keeps a registry of named cipher settings and turns a name into a JCE Cipher. Names match
 * regardless of case, because every lookup, insert and removal upper-cases the name before it
 * touches the map. Callers register entries with add, then ask for a bare cipher or for one
 * already set up to encrypt or decrypt with a key and IV from an IKeyFactory. Every per-name
 * request goes through findEntry, so an unregistered name fails with an argument error instead of
 * yielding null.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.ArgChecks;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {

    private static CipherFactory instance;

    /**
     * Lazily creates one shared factory under the class lock; it starts empty, so anything it
     * serves must first be registered with add.
     */
    public static synchronized CipherFactory getGlobalInstance() {
        if(instance == null)
            instance = new CipherFactory();

        return instance;
    }

    /**
     * Maps upper-cased names to Entry objects; the map is raw, so findEntry casts on the way out.
     */
    private final HashMap entries = new HashMap();

    public CipherFactory() {
    }

    /**
     * The copy gets its own map but shares the source's Entry objects, whose fields are all final.
     */
    public CipherFactory(CipherFactory source) {
        ArgChecks.checkNotNull(source);
        entries.putAll(source.entries);
    }

    public void add(String name, String jceName, int keySize){
        // Duplicates are caught regardless of case, so adding "aes" after "AES" is refused; a null
        // name throws from toUpperCase inside contains.
        ArgChecks.checkArgument(!contains(name), messages[0]);
        entries.put(
            name.toUpperCase(),
            new Entry(name, jceName, keySize));
    }

    public void remove(String name){
        // Removing an unknown name is an argument error, not a silent no-op.
        ArgChecks.checkArgument(contains(name), messages[1]);
        entries.remove(name.toUpperCase());
    }

    public void clear(){
        entries.clear();
    }

    public boolean contains(String name){
        return entries.containsKey(name.toUpperCase());
    }

    public Cipher createCipher(String name)
        throws NoSuchAlgorithmException, NoSuchPaddingException {
        return findEntry(name).createCipher();
    }

    public Cipher createEncipher(String name, IKeyFactory keyFactory)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {

        return findEntry(name).createCipher(keyFactory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String name, IKeyFactory keyFactory)
        throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {

        return findEntry(name).createCipher(keyFactory, Cipher.DECRYPT_MODE);
    }

    public String getAlgorithm(String name) {
        return findEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return findEntry(name).getKeySize();
    }

    /**
     * The contains check before the get turns an unknown name into an argument error for every
     * caller.
     */
    private Entry findEntry(String name) {
        ArgChecks.checkArgument(contains(name), messages[1]);
        return (Entry) entries.get(name.toUpperCase());
    }
    private static final String[] messages = {
        decode(""),
        decode("")
    };
    /**
     * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
     * is interned.
     */
    static String decode(String input) {
        char[] chars = input.toCharArray();
        for (int i = 0, count = chars.length; i < count; ++i) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Immutable description of one cipher: the name it was added under, the full JCE
     * transformation, the key algorithm taken from it, and a key size of at least zero.
     */
    public static class Entry {
        private static final char algorithmSeparator = '/';

        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;

        public Entry(String name, String jceName, int keySize) {
            ArgChecks.checkText(name);
            ArgChecks.checkText(jceName);
            ArgChecks.checkMinimum(keySize, 0L, message);

            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;

            // The key algorithm is the text before the first slash, so "AES/CBC/PKCS5Padding"
            // gives "AES"; a name with no slash is used whole.
            int pos = this.jceName.indexOf(algorithmSeparator);
            this.algorithm = pos >= 0 ?
                this.jceName.substring(0, pos) :
                this.jceName;
        }

        public String getName() {
            return name;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getJceName() {
            return jceName;
        }

        public int getKeySize() {
            return keySize;
        }

        public Cipher createCipher()
            throws NoSuchAlgorithmException, NoSuchPaddingException {

            return Cipher.getInstance(jceName);
        }

        /**
         * The cipher is created before init because its block size sets the IV length, e.g. a
         * 16-byte block asks the key factory for a 16-byte IV; the key is requested with the bare
         * algorithm and the stored key size.
         */
        public Cipher createCipher(IKeyFactory keyFactory, int opmode)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException {
            Cipher cipher = Cipher.getInstance(jceName);
            cipher.init(
                opmode,
                keyFactory.createKey(algorithm, keySize),
                new IvParameterSpec(keyFactory.createIv(cipher.getBlockSize())));

            return cipher;
        }
        private static final String message = decode("");
        static String decode(String input) {
            char[] chars = input.toCharArray();
            for (int i = 0, count = chars.length; i < count; ++i) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 8;
                        break;
                    case 1:
                        key = 120;
                        break;
                    case 2:
                        key = 38;
                        break;
                    case 3:
                        key = 91;
                        break;
                    default:
                        key = 113;
                        break;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }
}
