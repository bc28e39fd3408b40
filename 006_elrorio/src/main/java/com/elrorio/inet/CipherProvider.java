package com.elrorio.inet;

import com.elrorio.inet.scp.protocol.marshaling.CodecBase;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;

import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * Registry of the compression, mac, encryption, key exchange, host key and
 * language algorithms, each with a selected default.
 */
public class CipherProvider {
    private String version;
    private static final String noneAlgorithm;
    private static final char separator = '/';
    private Map compressionClasses;
    private String selectedCompression;
    private Map macClasses;
    private String selectedMac;
    private Map encryptionClasses;
    private String selectedEncryption;
    private Map keyExchangeClasses;
    private String selectedKeyExchange;
    private Map hostKeyClasses;
    private String selectedHostKey;
    private Set languages;
    private String selectedLanguage;
    private Map aliases;
    static Class defaultCompressionClass;
    static Class defaultMacClass;
    static Class defaultCipherClass;
    static Class defaultHostKeyClass;
    static Class defaultLanguageClass;
    static Class defaultKeyExchangeClass;
    private static final String strings[];

    static {
        String as[] = new String[29];
        noneAlgorithm = decrypt(toXorChars(""));
        as[0] = decrypt(toXorChars(""));
        as[1] = decrypt(toXorChars(""));
        as[2] = decrypt(toXorChars(""));
        as[3] = decrypt(toXorChars(""));
        as[4] = decrypt(toXorChars(""));
        as[5] = decrypt(toXorChars(""));
        as[6] = decrypt(toXorChars(""));
        as[7] = decrypt(toXorChars(""));
        as[8] = decrypt(toXorChars(""));
        as[9] = decrypt(toXorChars(""));
        as[10] = decrypt(toXorChars(""));
        as[11] = decrypt(toXorChars(""));
        as[12] = decrypt(toXorChars(""));
        as[13] = decrypt(toXorChars(""));
        as[14] = decrypt(toXorChars(""));
        as[15] = decrypt(toXorChars(""));
        as[16] = decrypt(toXorChars(""));
        as[17] = decrypt(toXorChars(""));
        as[18] = decrypt(toXorChars(""));
        as[19] = decrypt(toXorChars(""));
        as[20] = decrypt(toXorChars(""));
        as[21] = decrypt(toXorChars(""));
        as[22] = decrypt(toXorChars(""));
        as[23] = decrypt(toXorChars(""));
        as[24] = decrypt(toXorChars(""));
        as[25] = decrypt(toXorChars(""));
        as[26] = decrypt(toXorChars(""));
        as[27] = decrypt(toXorChars(""));
        as[28] = decrypt(toXorChars(""));
        strings = as;
    }

    /**
     * Constructor allowing versioning.
     * 
     * @param version version
     */
    public CipherProvider(String version) {
        this.version = version;
        compressionClasses = Collections.synchronizedMap(new HashMap());
        macClasses = Collections.synchronizedMap(new HashMap());
        encryptionClasses = Collections.synchronizedMap(new HashMap());
        keyExchangeClasses = Collections.synchronizedMap(new HashMap());
        hostKeyClasses = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        aliases = Collections.synchronizedMap(new HashMap());
        registerKeyExchange(strings[5], defaultCompressionClass == null ? (defaultCompressionClass = classForName(strings[6])) : defaultCompressionClass);
        registerCompression(strings[17], defaultMacClass == null ? (defaultMacClass = classForName(strings[4])) : defaultMacClass);
        registerCompression(strings[18], defaultCipherClass == null ? (defaultCipherClass = classForName(strings[7])) : defaultCipherClass);
        registerEncryption(strings[21], strings[15], 16);
        registerEncryption(strings[8], strings[13], 24);
        registerEncryption(strings[17], noneAlgorithm, 0);
        registerMac(strings[14], strings[11], 16);
        registerMac(strings[22], strings[12], 20);
        registerMac(strings[17], noneAlgorithm, 0);
        registerHostKey(strings[3], defaultHostKeyClass == null ? (defaultHostKeyClass = classForName(strings[9])) : defaultHostKeyClass);
        registerHostKey(strings[16], defaultLanguageClass == null ? (defaultLanguageClass = classForName(strings[19])) : defaultLanguageClass);
        registerAlias(strings[20], strings[3]);
        registerAlias(strings[10], strings[16]);
    }

    /**
     * Constructor CipherProvider
     */
    public CipherProvider() {
        this(null);
    }

    /**
     * Returns version.
     * 
     * @return String
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets objects version.
     * 
     * @param version version to set.
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Adds a compression system.
     * 
     * @param name identifier of the object
     * @param clazz Implementation of CodecBase
     */
    public void registerCompression(String name, Class clazz) {
        Assert.notNull(name);
        Assert.notNull(clazz);
        compressionClasses.put(name, clazz);
        if (selectedCompression == null) {
            setSelectedCompression(name);
        }
    }

    /**
     * Removes a compression system.
     * 
     * @param name identifier of the object
     */
    public void unregisterCompression(String name) {
        Assert.notNull(name);
        compressionClasses.remove(name);
    }

    /**
     * Returns true if this object contains the compression name.
     * 
     * @param name identifier of the object
     * @return boolean
     */
    public boolean hasCompression(String name) {
        Assert.notNull(name);
        return compressionClasses.containsKey(name);
    }

    /**
     * Creates a codec object from the name. The name must be registered.
     * 
     * @param name identifier of the object
     * @param mode mode
     * @throws CipherException raised error
     * @return CodecBase
     */
    public CodecBase createCompression(String name, int mode) throws CipherException {
        Assert.isTrue(hasCompression(name), new StringBuffer().append(strings[27]).append(name).toString());
        Class clazz = (Class) compressionClasses.get(name);
        try {
            CodecBase base = (CodecBase) clazz.newInstance();
            base.setMode(mode);
            return base;
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    /**
     * Returns the selected compression name for this object.
     * 
     * @return String
     */
    public String getSelectedCompression() {
        return selectedCompression;
    }

    /**
     * Sets the selected compression name for this object.
     * 
     * @param selectedCompression new compression name
     */
    public void setSelectedCompression(String selectedCompression) {
        Assert.isTrue(hasCompression(selectedCompression), new StringBuffer().append(strings[27]).append(selectedCompression).toString());
        this.selectedCompression = selectedCompression;
    }

    /**
     * Returns an array of compression names with the selected name promoted to
     * the front of the list.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getCompressionNames() {
        Set keys = compressionClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        promoteToFront(selectedCompression, names);
        return new StringArrayIO(names);
    }

    /**
     * Setups a mac.
     * 
     * @param macName identifier of the object
     * @param algorithm algorithm name
     * @param intValue non-negative value stored with the algorithm
     */
    public void registerMac(String macName, String algorithm, int intValue) {
        Assert.notNull(macName);
        Assert.notNull(algorithm);
        Assert.greaterOrEqual(intValue, 0x0L, new StringBuffer().append(strings[1]).append(intValue).toString());
        macClasses.put(macName, new MacSpec(this, algorithm, intValue));
        if (selectedMac == null) {
            setSelectedMac(macName);
        }
    }

    /**
     * Removes a mac.
     * 
     * @param macName identifier of the object
     */
    public void unregisterMac(String macName) {
        Assert.notNull(macName);
        macClasses.remove(macName);
    }

    /**
     * Returns true if this object contains the mac name.
     * 
     * @param macName identifier of the object
     * @return boolean
     */
    public boolean hasMac(String macName) {
        Assert.notNull(macName);
        return macClasses.containsKey(macName);
    }

    /**
     * Creates a mac.
     * 
     * @param macName identifier of the object
     * @param bytes bytes
     * @throws CipherException raised error
     * @return Mac
     */
    public Mac createMac(String macName, byte bytes[]) throws CipherException {
        Assert.isTrue(hasMac(macName), new StringBuffer().append(strings[0]).append(macName).toString());
        return ((MacSpec) macClasses.get(macName)).createMac(bytes);
    }

    /**
     * Returns the mac lenght for the name.
     * 
     * @param macName identifier of the object
     */
    public int getMacLength(String macName) {
        Assert.isTrue(hasMac(macName), new StringBuffer().append(strings[0]).append(macName).toString());
        return ((MacSpec) macClasses.get(macName)).macLength;
    }

    /**
     * Returns the selected mac.
     * 
     * @return String
     */
    public String getSelectedMac() {
        return selectedMac;
    }

    /**
     * Sets the selected mac.
     * 
     * @param selectedMac the new mac
     */
    public void setSelectedMac(String selectedMac) {
        Assert.isTrue(hasMac(selectedMac), new StringBuffer().append(strings[0]).append(selectedMac).toString());
        this.selectedMac = selectedMac;
    }

    /**
     * Returns a string array of mac names with the selected one promoted to
     * front.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getMacNames() {
        Set keys = macClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        promoteToFront(selectedMac, names);
        return new StringArrayIO(names);
    }

    /**
     * Setups a cipher.
     * 
     * @param cipherName identifier of the object
     * @param algorithm algorithm name
     * @param intValue non-negative value stored with the algorithm
     */
    public void registerEncryption(String cipherName, String algorithm, int intValue) {
        Assert.notNull(cipherName);
        Assert.notNull(algorithm);
        Assert.greaterOrEqual(intValue, 0x0L, new StringBuffer().append(strings[1]).append(intValue).toString());
        encryptionClasses.put(cipherName, new CipherSpec(this, algorithm, intValue));
        if (selectedEncryption == null) {
            setSelectedEncryption(cipherName);
        }
    }

    /**
     * Removes the cipher.
     * 
     * @param cipherName identifier of the object
     */
    public void unregisterEncryption(String cipherName) {
        Assert.notNull(cipherName);
        encryptionClasses.remove(cipherName);
        if (cipherName.equals(selectedEncryption)) {
            resetSelectedEncryption();
        }
    }

    /**
     * Returns true if this object contains the cipher name.
     * 
     * @param cipherName identifier of the object
     * @return boolean
     */
    public boolean hasEncryption(String cipherName) {
        Assert.notNull(cipherName);
        return encryptionClasses.containsKey(cipherName);
    }

    /**
     * Creates a cipher.
     * 
     * @param cipherName identifier of the object
     * @param bytes1 bytes1
     * @param bytes2 bytes2
     * @param mode mode
     * @throws CipherException raised error
     * @return Cipher
     */
    public Cipher createEncryption(String cipherName, byte bytes1[], byte bytes2[], int mode) throws CipherException {
        Assert.isTrue(hasEncryption(cipherName), new StringBuffer().append(strings[23]).append(cipherName).toString());
        return ((CipherSpec) encryptionClasses.get(cipherName)).createCipher(bytes1, bytes2, mode);
    }

    /**
     * Returns the key lenght for the passed cipher.
     * 
     * @param cipherName identifier of the object
     */
    public int getEncryptionKeyLength(String cipherName) {
        Assert.isTrue(hasEncryption(cipherName), new StringBuffer().append(strings[23]).append(cipherName).toString());
        return ((CipherSpec) encryptionClasses.get(cipherName)).keyLength;
    }

    /**
     * Returns the iv lenght for the passed cipher.
     * 
     * @param cipherName identifier of the object
     */
    public int getEncryptionIvLength(String cipherName) {
        Assert.isTrue(hasEncryption(cipherName), new StringBuffer().append(strings[23]).append(cipherName).toString());
        return ((CipherSpec) encryptionClasses.get(cipherName)).ivLength;
    }

    /**
     * Returns the selected cipher.
     * 
     * @return String
     */
    public String getSelectedEncryption() {
        return selectedEncryption;
    }

    /**
     * Sets the selected cipher.
     * 
     * @param selectedEncryption the new cipher
     */
    public void setSelectedEncryption(String selectedEncryption) {
        Assert.isTrue(hasEncryption(selectedEncryption), new StringBuffer().append(strings[23]).append(selectedEncryption).toString());
        this.selectedEncryption = selectedEncryption;
    }

    /**
     * Returns a string array of cipher names with the selected one promoted to
     * front.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getEncryptionNames() {
        Set keys = encryptionClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        promoteToFront(selectedEncryption, names);
        return new StringArrayIO(names);
    }

    /**
     * Adds a key exchange protocol class.
     * 
     * @param name identifier of the object
     * @param clazz Implementation of KeyExchange
     */
    public void registerKeyExchange(String name, Class clazz) {
        Assert.notNull(name);
        Assert.notNull(clazz);
        keyExchangeClasses.put(name, clazz);
        if (selectedKeyExchange == null) {
            setSelectedKeyExchange(name);
        }
    }

    /**
     * Removes a key exchange protocol class.
     * 
     * @param name identifier of the object
     */
    public void unregisterKeyExchange(String name) {
        Assert.notNull(name);
        keyExchangeClasses.remove(name);
    }

    /**
     * Returns true if this object contains the key exchange name.
     * 
     * @param name identifier of the object
     * @return boolean
     */
    public boolean hasKeyExchange(String name) {
        Assert.notNull(name);
        return keyExchangeClasses.containsKey(name);
    }

    /**
     * Creates a key exchange protocol handler for the name.
     * 
     * @param name identifier of the object
     * @param connection connection associated with the object
     * @throws CipherException raised error
     * @return KeyExchange
     */
    public KeyExchange createKeyExchange(String name, SecureConnection connection) throws CipherException {
        Assert.isTrue(hasKeyExchange(name), new StringBuffer().append(strings[25]).append(name).toString());
        Class clazz = (Class) keyExchangeClasses.get(name);
        Class apClass[] = { defaultKeyExchangeClass == null ? (defaultKeyExchangeClass = classForName(strings[26])) : defaultKeyExchangeClass };
        try {
            Constructor constructor = clazz.getConstructor(apClass);
            return (KeyExchange) constructor.newInstance(new Object[] { connection });
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    /**
     * Returns the selected method of key exchange.
     * 
     * @return String
     */
    public String getSelectedKeyExchange() {
        return selectedKeyExchange;
    }

    /**
     * Sets the selected method of key exchange.
     * 
     * @param selectedKeyExchange the new method of key exchange
     */
    public void setSelectedKeyExchange(String selectedKeyExchange) {
        Assert.isTrue(hasKeyExchange(selectedKeyExchange), new StringBuffer().append(strings[25]).append(selectedKeyExchange).toString());
        this.selectedKeyExchange = selectedKeyExchange;
    }

    /**
     * Returns a string array of key exchange names with the selected one
     * promoted to front.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getKeyExchangeNames() {
        Set keys = keyExchangeClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        promoteToFront(selectedKeyExchange, names);
        return new StringArrayIO(names);
    }

    /**
     * Adds a host key class.
     * 
     * @param name identifier of the object
     * @param clazz Implementation of KeyCodecBase
     */
    public void registerHostKey(String name, Class clazz) {
        Assert.notNull(name);
        Assert.notNull(clazz);
        hostKeyClasses.put(name, clazz);
        if (selectedHostKey == null) {
            selectedHostKey = name;
        }
    }

    /**
     * Removes a host key class.
     * 
     * @param name identifier of the object
     */
    public void unregisterHostKey(String name) {
        Assert.notNull(name);
        hostKeyClasses.remove(name);
    }

    /**
     * Returns true if this object contains the host key name.
     * 
     * @param name identifier of the object
     * @return boolean
     */
    public boolean hasHostKey(String name) {
        Assert.notNull(name);
        return hostKeyClasses.containsKey(name);
    }

    /**
     * Creates a host key for the specified name.
     * 
     * @param name identifier of the object
     * @throws CipherException raised error
     * @return KeyCodecBase
     */
    public KeyCodecBase createHostKey(String name) throws CipherException {
        Assert.isTrue(hasHostKey(name), new StringBuffer().append(strings[24]).append(name).toString());
        Class clazz = (Class) hostKeyClasses.get(name);
        try {
            return (KeyCodecBase) clazz.newInstance();
        } catch (Exception ex) {
            throw new CipherException(ex);
        }
    }

    /**
     * Sets the selected host key.
     * 
     * @param selectedHostKey the new host key
     */
    public void setSelectedHostKey(String selectedHostKey) {
        Assert.isTrue(hasHostKey(selectedHostKey), new StringBuffer().append(strings[24]).append(selectedHostKey).toString());
        this.selectedHostKey = selectedHostKey;
    }

    /**
     * Returns the selected host key.
     * 
     * @return String
     */
    public String getSelectedHostKey() {
        return selectedHostKey;
    }

    /**
     * Returns a string array of host keys with the selected host key promoted to
     * front.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getHostKeyNames() {
        Set keys = hostKeyClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        promoteToFront(selectedHostKey, names);
        return new StringArrayIO(names);
    }

    /**
     * Adds a language.
     * 
     * @param language language
     */
    public void registerLanguage(String language) {
        Assert.notNull(language);
        languages.add(language);
        if (selectedLanguage == null) {
            setSelectedLanguage(language);
        }
    }

    /**
     * Removes a language.
     * 
     * @param language language
     */
    public void unregisterLanguage(String language) {
        Assert.notNull(language);
        languages.remove(language);
    }

    /**
     * Returns true if this object contains the language.
     * 
     * @param language language
     * @return boolean
     */
    public boolean hasLanguage(String language) {
        Assert.notNull(language);
        return languages.contains(language);
    }

    /**
     * Returns the selected language.
     * 
     * @return String
     */
    public String getSelectedLanguage() {
        return selectedLanguage;
    }

    /**
     * Sets the selected language.
     * 
     * @param selectedLanguage the new language
     */
    public void setSelectedLanguage(String selectedLanguage) {
        Assert.isTrue(hasLanguage(selectedLanguage), new StringBuffer().append(strings[2]).append(selectedLanguage).toString());
        this.selectedLanguage = selectedLanguage;
    }

    /**
     * Returns a string array of languages with the selected one promoted to
     * front.
     * 
     * @return StringArrayIO
     */
    public StringArrayIO getLanguageNames() {
        String names[] = (String[]) (String[]) languages.toArray(new String[languages.size()]);
        promoteToFront(selectedLanguage, names);
        return new StringArrayIO(names);
    }

    /**
     * Adds a alias for another name.
     * 
     * @param alias alias
     * @param name identifier of the object
     */
    public void registerAlias(String alias, String name) {
        Assert.notNull(alias);
        Assert.notNull(name);
        aliases.put(alias, name);
    }

    /**
     * Removes an alias.
     * 
     * @param alias alias
     */
    public void unregisterAlias(String alias) {
        Assert.notNull(alias);
        aliases.remove(alias);
    }

    /**
     * Returns true if this object contains the alias.
     * 
     * @param alias alias
     * @return boolean
     */
    public boolean hasAlias(String alias) {
        Assert.notNull(alias);
        String hostKeyName = (String) aliases.get(alias);
        return hostKeyName != null && hasHostKey(hostKeyName);
    }

    /**
     * Creates a KeyCodecBase for the alias.
     * 
     * @param alias alias
     * @throws CipherException raised error
     * @return KeyCodecBase
     */
    public KeyCodecBase createHostKeyFromAlias(String alias) throws CipherException {
        Assert.isTrue(hasAlias(alias), new StringBuffer().append(strings[28]).append(alias).toString());
        return createHostKey((String) aliases.get(alias));
    }

    /**
     * Creates the first message in the key exchange sequence..
     * 
     * @return KexInitMessage
     */
    protected KexInitMessage createAlgorithmProposal() {
        KexInitMessage message = new KexInitMessage();
        message.setKexAlgorithms(getKeyExchangeNames());
        message.setServerHostKeyAlgorithms(getHostKeyNames());
        message.setClientServerEncryptionAlgorithms(getEncryptionNames());
        message.setServerClientEncryptionAlgorithms(getEncryptionNames());
        message.setClientServerMacAlgorithms(getMacNames());
        message.setServerClientMacAlgorithms(getMacNames());
        message.setClientServerCompressionAlgorithms(getCompressionNames());
        message.setServerClientCompressionAlgorithms(getCompressionNames());
        message.setClientServerLnguages(getLanguageNames());
        message.setServerClientLanguages(getLanguageNames());
        return message;
    }

    private void resetSelectedEncryption() {
        Set keys = encryptionClasses.keySet();
        String names[] = (String[]) (String[]) keys.toArray(new String[keys.size()]);
        if (names.length == 0) {
            selectedEncryption = null;
        } else {
            selectedEncryption = names[0];
        }
    }

    // Puts strExpr first and moves the former first entry into the slot where strExpr was.
    private void promoteToFront(String strExpr, String target[]) {
        if (target.length == 0 || strExpr == null) {
            return;
        }
        String current;
        current = target[0];
        target[0] = strExpr;
        for (int i = 1; i < target.length; i++) {
            if (strExpr.equals(target[i])) {
                target[i] = current;
                break;
            }
        }
    }

    static Class classForName(String className) {

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        } 
    }

    static String versionOf(CipherProvider provider) {
        return provider.version;
    }

    private static char[] toXorChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            // single-character strings get an extra xor with a pad char
            chars[0] = (char) (0x75 ^ chars[0]);
        }
        return chars;
    }

    private static String decrypt(char ac[])
    {
        int l = ac.length;
        char ac1[];
        int j = (ac1 = ac).length;
        for(int i = 0; j > i; i++)
        {
            char ac2[] = ac1;
            int k = i;
            char c = ac2[k];
            char c1;
            switch(i % 5)
            {
            case 0: // '\0'
                c1 = 'm';
                break;

            case 1: // '\001'
                c1 = 'l';
                break;

            case 2: // '\002'
                c1 = 'Q';
                break;

            case 3: // '\003'
                c1 = 'x';
                break;

            default:
                c1 = 'u';
                break;
            }
            ac2[k] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }
}
