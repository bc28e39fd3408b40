/*
 * Keeps named tables of algorithm choices (compressions, MACs, ciphers, key exchanges, host keys
 * and languages), plus aliases that point at host key names, and builds instances from them on
 * demand. The constructor seeds the tables, and the first entry registered into a category becomes
 * that category's default. Factory methods check the name with Assert first. They then create the
 * object by reflection or through MacEntry/CipherSpec, wrapping creation failures in
 * WrappedIOException. The get...Names methods list a category with its default first, and
 * createAlgorithmConfig gathers those lists into an AlgorithmConfig for both directions.
 */
package com.elrorio.inet;

import com.elrorio.inet.ssh.transport.kex.KeyExchange;

import com.elrorio.util.Assert;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class SshAlgorithmRegistry {

    // instance vars

    private String name;

    // global constants

    private static final String keylessAlgorithm = decode(stringToChars(""));
    private static final char separator = '/';

    // compressions

    private Map compressions;
    /**
     * Set by the first registerCompression call; after that it changes only through
     * setDefaultCompression.
     */
    private String defaultCompression;

    // macs

    private Map macs;
    private String defaultMac;

    // ciphers

    private Map ciphers;
    /**
     * This is the only default that is replaced when its entry is unregistered, via
     * resetDefaultCipher.
     */
    private String defaultCipher;

    // key exchanges

    private Map keyExchanges;
    private String defaultKeyExchange;

    // host keys

    private Map hostKeys;
    private String defaultHostKey;

    // languages

    private Set languages;
    private String defaultLanguage;

    // aliases

    private Map aliases;

    public SshAlgorithmRegistry(String name) {
        // The name is only stored; it is read back through getName and nameOf.
        this.name = name;

        // compressions

        compressions = Collections.synchronizedMap(new HashMap());

        // macs

        macs = Collections.synchronizedMap(new HashMap());

        // ciphers

        ciphers = Collections.synchronizedMap(new HashMap());

        // key exchanges

        keyExchanges = Collections.synchronizedMap(new HashMap());

        // host keys

        hostKeys = Collections.synchronizedMap(new HashMap());

        // languages

        languages = Collections.synchronizedSet(new HashSet());

        // aliases

        aliases = Collections.synchronizedMap(new HashMap());

        // registration of default algorithms

        registerKeyExchange(texts[10], keyExchangeClass == null ? (keyExchangeClass = loadClass(texts[9])) : keyExchangeClass);
        // The same name, texts[15], goes into three tables (compression here, plus the zero-size
        // cipher and MAC below). The maps are separate, so these entries do not clash. Class
        // arguments come from static caches that loadClass fills on first use, so later registries
        // reuse the loaded classes.
        registerCompression(texts[15], firstCompressionClass == null ? (firstCompressionClass = loadClass(texts[27])) : firstCompressionClass);
        registerCompression(texts[20], secondCompressionClass == null ? (secondCompressionClass = loadClass(texts[22])) : secondCompressionClass);
        // The third argument is the key size, which is checked only for being non-negative. The
        // keyless entry with size 0 is registered after this one, so it does not become the
        // default cipher.
        registerCipher(texts[28], texts[13], 16);
        registerCipher(texts[16], texts[11], 24);
        registerCipher(texts[15], keylessAlgorithm, 0);
        // The lengths 16 and 20 are stored as macLength and are what getMacLength reports; the
        // keyless MAC comes last, so the texts[25] entry becomes the default.
        registerMac(texts[25], texts[12], 16);
        registerMac(texts[23], texts[18], 20);
        registerMac(texts[15], keylessAlgorithm, 0);
        // registerHostKey assigns defaultHostKey directly, so this first host key becomes the
        // default.
        registerHostKey(texts[24], firstHostKeyClass == null ? (firstHostKeyClass = loadClass(texts[19])) : firstHostKeyClass);
        registerHostKey(texts[14], secondHostKeyClass == null ? (secondHostKeyClass = loadClass(texts[17])) : secondHostKeyClass);

        // mapping of default aliases

        mapAlias(texts[26], texts[24]);
        mapAlias(texts[21], texts[14]);
    }

    public SshAlgorithmRegistry() {
        // Leaves the name null, so getName and nameOf return null until setName is called.
        this(null);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // compressions

    public void registerCompression(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        // Registering an existing name again replaces its class but leaves the default as it was.
        compressions.put(name, type);
        
        if (defaultCompression == null) {
            // The assertion in setDefaultCompression holds because the name was just put.
            setDefaultCompression(name);
        }
    }

    public void unregisterCompression(String name) {
        Assert.notNull(name);
        compressions.remove(name);
    }

    public boolean hasCompression(String name) {
        Assert.notNull(name);
        return compressions.containsKey(name);
    }

    public CipherBase createCompression(String name, int mode) throws WrappedIOException {
        // Unknown names are rejected by the assertion before the map lookup.
        Assert.isTrue(hasCompression(name), texts[7] + name);

        Class type = (Class) compressions.get(name);

        try {
            // newInstance needs an accessible no-argument constructor. A failure there, a failed
            // cast to CipherBase or an exception from setMode all end up wrapped in
            // WrappedIOException.
            CipherBase compression = (CipherBase) type.newInstance();
            compression.setMode(mode);

            return compression;
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    public String getDefaultCompression() {
        return defaultCompression;
    }

    public void setDefaultCompression(String name) {
        Assert.isTrue(hasCompression(name), texts[7] + name);

        defaultCompression = name;
    }

    public TokenList getCompressionNames() {
        Set set = compressions.keySet();
        // Each call copies the keys into a fresh array, so moveToFront reorders only that copy and
        // never the map.
        String[] names = (String[]) set.toArray(new String[set.size()]);
        moveToFront(defaultCompression, names);

        return new TokenList(names);
    }

    // macs

    public void registerMac(String name, String algorithm, int length) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        // A negative length fails the assertion; zero is allowed and is used for the keyless
        // entry.
        Assert.greaterOrEqual(length, 0L, texts[4] + length);

        // MacEntry holds the algorithm and length; createMac and getMacLength both read from it.
        macs.put(name, new MacEntry(this, algorithm, length));
        
        if (defaultMac == null) {
            setDefaultMac(name);
        }
    }

    public void unregisterMac(String name) {
        Assert.notNull(name);
        macs.remove(name);
    }

    public boolean hasMac(String name) {
        Assert.notNull(name);
        return macs.containsKey(name);
    }

    public Mac createMac(String name, byte[] key) throws WrappedIOException {
        Assert.isTrue(hasMac(name), texts[1] + name);

        // Building the Mac, including any use of the key, is left to MacEntry.create.
        return ((MacEntry) macs.get(name)).create(key);
    }

    public int getMacLength(String name) {
        Assert.isTrue(hasMac(name), texts[1] + name);

        return ((MacEntry) macs.get(name)).macLength;
    }

    public String getDefaultMac() {
        return defaultMac;
    }

    public void setDefaultMac(String name) {
        Assert.isTrue(hasMac(name), texts[1] + name);

        defaultMac = name;
    }

    public TokenList getMacNames() {
        Set set = macs.keySet();
        String[] names = (String[]) set.toArray(new String[set.size()]);
        moveToFront(defaultMac, names);

        return new TokenList(names);
    }

    // ciphers

    public void registerCipher(String name, String algorithm, int keySize) {
        Assert.notNull(name);
        Assert.notNull(algorithm);
        Assert.greaterOrEqual(keySize, 0L, texts[4] + keySize);

        // CipherSpec keeps the algorithm and key size; createCipher, getCipherKeySize and
        // getCipherBlockSize read from it.
        ciphers.put(name, new CipherSpec(this, algorithm, keySize));
        
        if (defaultCipher == null) {
            setDefaultCipher(name);
        }
    }

    public void unregisterCipher(String name) {
        Assert.notNull(name);
        ciphers.remove(name);
        
        // If the removed name was the default, resetDefaultCipher picks another remaining cipher,
        // or null when none is left.
        if (name.equals(defaultCipher)) {
            resetDefaultCipher();
        }
    }

    public boolean hasCipher(String name) {
        Assert.notNull(name);
        return ciphers.containsKey(name);
    }

    public Cipher createCipher(String name, byte[] key, byte[] initValue, int mode) throws WrappedIOException {
        Assert.isTrue(hasCipher(name), texts[2] + name);

        return ((CipherSpec) ciphers.get(name)).createCipher(key, initValue, mode);
    }

    public int getCipherKeySize(String name) {
        Assert.isTrue(hasCipher(name), texts[2] + name);

        return ((CipherSpec) ciphers.get(name)).keySize;
    }

    public int getCipherBlockSize(String name) {
        Assert.isTrue(hasCipher(name), texts[2] + name);

        // blockSize is supplied by CipherSpec, not by any argument given to registerCipher.
        return ((CipherSpec) ciphers.get(name)).blockSize;
    }

    public String getDefaultCipher() {
        return defaultCipher;
    }

    public void setDefaultCipher(String name) {
        Assert.isTrue(hasCipher(name), texts[2] + name);

        defaultCipher = name;
    }

    public TokenList getCipherNames() {
        Set set = ciphers.keySet();
        String[] names = (String[]) set.toArray(new String[set.size()]);
        moveToFront(defaultCipher, names);

        return new TokenList(names);
    }

    // key exchanges

    public void registerKeyExchange(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        keyExchanges.put(name, type);
        
        if (defaultKeyExchange == null) {
            setDefaultKeyExchange(name);
        }
    }

    public void unregisterKeyExchange(String name) {
        Assert.notNull(name);
        keyExchanges.remove(name);
    }

    public boolean hasKeyExchange(String name) {
        Assert.notNull(name);
        return keyExchanges.containsKey(name);
    }

    public KeyExchange createKeyExchange(String name, ProtocolConnection protocol) throws WrappedIOException {
        Assert.isTrue(hasKeyExchange(name), texts[3] + name);

        Class type = (Class) keyExchanges.get(name);
        // The key exchange class needs a public constructor that takes exactly the class loaded
        // from texts[6], which is cached in protocolClass after the first call. Loading happens
        // here, outside the try, so a missing class surfaces as NoClassDefFoundError rather than
        // WrappedIOException.
        Class[] types = new Class[]{
            protocolClass == null ? (protocolClass = loadClass(texts[6])) : protocolClass
        };

        try {
            // A missing constructor, an exception thrown by the constructor or a failed cast to
            // KeyExchange is wrapped in WrappedIOException.
            return (KeyExchange) type.getConstructor(types).newInstance(protocol);
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    public String getDefaultKeyExchange() {
        return defaultKeyExchange;
    }

    public void setDefaultKeyExchange(String name) {
        Assert.isTrue(hasKeyExchange(name), texts[3] + name);

        defaultKeyExchange = name;
    }

    public TokenList getKeyExchangeNames() {
        Set set = keyExchanges.keySet();
        String[] names = (String[]) set.toArray(new String[set.size()]);
        moveToFront(defaultKeyExchange, names);

        return new TokenList(names);
    }

    // host keys

    public void registerHostKey(String name, Class type) {
        Assert.notNull(name);
        Assert.notNull(type);
        hostKeys.put(name, type);
        
        if (defaultHostKey == null) {
            // No assertion is needed here because the name was just stored.
            defaultHostKey = name;
        }
    }

    public void unregisterHostKey(String name) {
        Assert.notNull(name);
        hostKeys.remove(name);
    }

    public boolean hasHostKey(String name) {
        Assert.notNull(name);
        return hostKeys.containsKey(name);
    }

    public AbstractKeyCodec createHostKey(String name) throws WrappedIOException {
        Assert.isTrue(hasHostKey(name), texts[5] + name);

        Class type = (Class) hostKeys.get(name);

        try {
            // Needs a no-argument constructor and a subtype of AbstractKeyCodec; any Exception
            // during creation is wrapped.
            return (AbstractKeyCodec) type.newInstance();
        } catch (Exception e) {
            throw new WrappedIOException(e);
        }
    }

    public String getDefaultHostKey() {
        return defaultHostKey;
    }

    public void setDefaultHostKey(String name) {
        Assert.isTrue(hasHostKey(name), texts[5] + name);

        defaultHostKey = name;
    }

    public TokenList getHostKeyNames() {
        Set set = hostKeys.keySet();
        String[] names = (String[]) set.toArray(new String[set.size()]);
        moveToFront(defaultHostKey, names);

        return new TokenList(names);
    }

    // languages

    public void registerLanguage(String language) {
        Assert.notNull(language);
        // Languages are bare names with no attached value, so adding a duplicate changes nothing.
        languages.add(language);
        
        if (defaultLanguage == null) {
            setDefaultLanguage(language);
        }
    }

    public void unregisterLanguage(String language) {
        Assert.notNull(language);
        languages.remove(language);
    }

    public boolean hasLanguage(String language) {
        Assert.notNull(language);
        return languages.contains(language);
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String language) {
        Assert.isTrue(hasLanguage(language), texts[8] + language);

        defaultLanguage = language;
    }

    public TokenList getLanguageNames() {
        // The set is copied straight into an array and then reordered like the other name lists.
        String[] names = (String[]) languages.toArray(new String[languages.size()]);
        moveToFront(defaultLanguage, names);

        return new TokenList(names);
    }

    // aliases

    public void mapAlias(String alias, String name) {
        Assert.notNull(alias);
        Assert.notNull(name);
        // The target is not validated here; an alias to an unregistered host key is stored, but
        // hasAlias reports false for it.
        aliases.put(alias, name);
    }

    public void unmapAlias(String alias) {
        Assert.notNull(alias);
        aliases.remove(alias);
    }

    public boolean hasAlias(String alias) {
        Assert.notNull(alias);

        String name = (String) aliases.get(alias);
        // An alias counts only if it is mapped and its target is a currently registered host key,
        // so removing that host key also disables its aliases.
        return name != null && hasHostKey(name);
    }

    public AbstractKeyCodec createAliased(String alias) throws WrappedIOException {
        Assert.isTrue(hasAlias(alias), texts[0] + alias);

        // Looks the alias up again and builds the key through createHostKey, which repeats the
        // registration check.
        return createHostKey((String) aliases.get(alias));
    }

    // algorithm config

    protected AlgorithmConfig createAlgorithmConfig() {
        AlgorithmConfig config = new AlgorithmConfig();

        // Each getter call builds its own TokenList, so the two directions get equal but separate
        // lists, each led by its category's default.
        config.setKexAlgorithms(getKeyExchangeNames());
        config.setServerHostKeyAlgorithms(getHostKeyNames());
        config.setClientServerEncryptionAlgorithms(getCipherNames());
        config.setServerClientEncryptionAlgorithms(getCipherNames());
        config.setClientServerMacAlgorithms(getMacNames());
        config.setServerClientMacAlgorithms(getMacNames());
        config.setClientServerCompressionAlgorithms(getCompressionNames());
        config.setServerClientCompressionAlgorithms(getCompressionNames());
        config.setClientServerLnguages(getLanguageNames());
        config.setServerClientLanguages(getLanguageNames());

        return config;
    }

    // utility methods

    private void resetDefaultCipher() {
        // HashMap key order is unspecified, so which remaining cipher becomes the default is not
        // fixed.
        Set set = ciphers.keySet();
        String[] names = (String[]) set.toArray(new String[set.size()]);

        if (names.length == 0) {
            defaultCipher = null;
        } else {
            defaultCipher = names[0];
        }
    }

    private void moveToFront(String name, String[] names) {
        if (names.length == 0 || name == null) {
            return;
        }

        // Example: with names [a, b, c] and name c, c goes into slot 0 and the old first entry
        // takes c's old slot, giving [c, b, a]. With name a the array stays [a, b, c].
        String top = names[0];
        names[0] = name;

        for (int i = 1; i < names.length; i++) {
            if (name.equals(names[i])) {
                names[i] = top;
                // Stops at the first match; the names come from key sets, which hold no
                // duplicates, so one swap is enough.
                break;
            }
        }
    }
    
    // class resolution

    static Class loadClass(String className) {
        try {
            try {
                // ClassNotFoundException becomes NoClassDefFoundError with the original exception
                // as its cause. Because initCause returns a Throwable, the outer catch passes it
                // to rethrow unchanged, along with any other Throwable from loading or
                // initialising the class.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // rethrow never returns; the throw keyword here only tells the compiler that the
            // method ends at this point.
            throw rethrow(t);
        }
    }

    static String nameOf(SshAlgorithmRegistry registry) {
        // A static package-private read of the name field, which is null after the no-argument
        // constructor if setName was not called.
        return registry.name;
    }

    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is changed here; any other array goes on to decode
            // untouched.
            chars[0] ^= 46;
        }
        return chars;
    }

    // unmasks a string XORed with a repeating five-value key
    private static String decode(char chars[]) {
        for (int i = 0, len = chars.length; i < len; i ++) {
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 125 : i % 5 == 1 ? 56 : i % 5 == 2 ? 105 : i % 5 == 3 ? 6 : 46));
        }
        return new String(chars).intern();
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is,
        // checked or not. The RuntimeException return type lets callers write throw rethrow(t).
        throw (T) thrown;
    }


    /* cached classes and decoded strings */
    static Class keyExchangeClass;
    /**
     * These static caches, like keyExchangeClass above, are shared by all registries; each one is
     * filled by loadClass the first time a constructor or createKeyExchange needs it and is reused
     * after that.
     */
    static Class firstCompressionClass;
    static Class secondCompressionClass;
    static Class firstHostKeyClass;
    static Class secondHostKeyClass;
    static Class protocolClass;
    /**
     * Strings looked up by index throughout the class: registration names, class names passed to
     * loadClass, and the message prefixes given to the assertions.
     */
    private static final String[] texts = new String[]{
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars("")),
            decode(stringToChars(""))
    };
}
