/*
 * Keeps per-category registries of SSH transport algorithms (key exchange, host key format,
 * cipher, MAC, compression, language) and builds working instances from them. Each category is a
 * synchronized map from protocol name to an implementation class or to a CipherEntry or MacEntry;
 * languages use a set. Each category is paired with a preferred name, which the first add fills
 * in. Compression, key format and key exchange objects are made by reflection, while ciphers and
 * MACs come from the JCE, through the provider stored here when one is set. The getAll methods
 * list each registry with its preferred name moved to the front, and createInitMessage packs those
 * lists into a key exchange init message.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.ArgChecks;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;

import java.security.spec.AlgorithmParameterSpec;
import java.util.List;

import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.elrorio.inet.ssh.transport.mac.NullMac;

import javax.crypto.Mac;
public class AlgorithmFactory {
    /**
     * Cipher names that CipherEntry.initCipher compares against the upper-cased base algorithm
     * name; a cipher whose name is in this list gets a null parameter spec instead of an
     * IvParameterSpec.
     */
    private static final List<String> noIvCipherNames = Arrays.asList(new String[]{decodeString(xorChars(""))});

    /**
     * JCE provider name; null means Cipher.getInstance and Mac.getInstance are called without a
     * provider. Entries read it through providerOf each time they create an object, so setProvider
     * affects later creations, but a CipherEntry keeps the block length it measured when it was
     * added.
     */
    private String provider;
    private Map compressions;
    private String preferredCompression;
    private Map macs;
    private String preferredMac;
    private Map ciphers;
    private String preferredCipher;
    private Map keyExchanges;
    private String preferredKeyExchange;
    private Map keyFormats;
    private String preferredKeyFormat;
    private Set languages;
    private String preferredLanguage;
    private Map sshKeyFormats;
    /**
     * Names and message prefixes decoded once at class load. The constructors register their
     * defaults under these entries, and the argument checks put them in front of their error
     * messages.
     */
    private static final String[] strings = {
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars(""))
    };

    /**
     * JCE algorithm name given to the cipher and MAC entries registered under strings[10], each
     * with a key length of 0.
     */
    private static final String nullJavaAlgorithm = decodeString(xorChars(""));
    private static final char transformSeparator = '/';

    /**
     * The provider must be stored before the addCipher calls, because each CipherEntry looks up
     * its JCE Cipher through this provider while it is being built, to learn the block length. An
     * algorithm the JCE cannot supply makes that lookup throw IllegalArgumentException, which
     * escapes from this constructor.
     */
    public AlgorithmFactory(String provider) {
        this.provider = provider;
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());

        // Each add fills the preferred name only while it is still null, so the first name added
        // in each category becomes preferred: strings[11] for key exchange, strings[10] for
        // compression, strings[18] for ciphers, strings[4] for MACs and strings[7] for key
        // formats.
        addKeyExchange(AlgorithmFactory.strings[11], DHKeyExchange.class);

        addCompression(AlgorithmFactory.strings[10], NullCompression.class);
        addCompression(AlgorithmFactory.strings[9], ZlibCompression.class);

        // The no-op cipher is added after the two JCE ciphers, so this constructor never makes it
        // the preferred cipher.
        addCipher(AlgorithmFactory.strings[18], AlgorithmFactory.strings[17], 16);
        addCipher(AlgorithmFactory.strings[20], AlgorithmFactory.strings[19], 24);
        addCipher(AlgorithmFactory.strings[10], nullJavaAlgorithm, 0);

        addMac(AlgorithmFactory.strings[4], AlgorithmFactory.strings[13], 16);
        addMac(AlgorithmFactory.strings[6], AlgorithmFactory.strings[12], 20);
        addMac(AlgorithmFactory.strings[10], nullJavaAlgorithm, 0);

        addKeyFormat(AlgorithmFactory.strings[7], RSAKeyFormat.class);
        addKeyFormat(AlgorithmFactory.strings[5], DSSKeyFormat.class);

        // Maps SSH public key names to the key format names registered just above.
        // containsSshKeyFormat reports a mapping only while its target format is still registered.
        addSshKeyFormat(AlgorithmFactory.strings[3], AlgorithmFactory.strings[7]);
        addSshKeyFormat(AlgorithmFactory.strings[8], AlgorithmFactory.strings[5]);
    }

    public AlgorithmFactory() {
        this(null);
    }

    /**
     * Same defaults as the provider constructor, except that the cipher registry holds only the
     * one cipher given here, which therefore becomes preferred. The provider stays null, so that
     * cipher's block length is looked up without a provider.
     */
    public AlgorithmFactory(String cipher, String javaAlgorithm, int keyLength) {
        provider = null;
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());

        addKeyExchange(AlgorithmFactory.strings[11], DHKeyExchange.class);

        addCompression(AlgorithmFactory.strings[10], NullCompression.class);
        addCompression(AlgorithmFactory.strings[9], ZlibCompression.class);

        addCipher(cipher, javaAlgorithm, keyLength);

        addMac(AlgorithmFactory.strings[4], AlgorithmFactory.strings[13], 16);
        addMac(AlgorithmFactory.strings[6], AlgorithmFactory.strings[12], 20);
        addMac(AlgorithmFactory.strings[10], nullJavaAlgorithm, 0);

        addKeyFormat(AlgorithmFactory.strings[7], RSAKeyFormat.class);
        addKeyFormat(AlgorithmFactory.strings[5], DSSKeyFormat.class);

        addSshKeyFormat(AlgorithmFactory.strings[3], AlgorithmFactory.strings[7]);
        addSshKeyFormat(AlgorithmFactory.strings[8], AlgorithmFactory.strings[5]);
    }

    /**
     * Rejects null names and negative key lengths. Adding a name that already exists replaces its
     * entry but keeps the current preferred cipher. Building the CipherEntry queries the JCE, so
     * an algorithm it cannot instantiate raises IllegalArgumentException here.
     */
    public void addCipher(String name, String javaAlgorithm, int keyLength) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull((Object) javaAlgorithm);
        ArgChecks.checkMinimum(keyLength, 0L, AlgorithmFactory.strings[1] + keyLength);
        ciphers.put(name, new CipherEntry(this, javaAlgorithm, keyLength));

        if (preferredCipher == null) {
            setPrefferedCipher(name);
        }
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Stores the class itself; getCompression creates a fresh instance on every call.
     */
    public void addCompression(String name, Class compressionClass) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull(compressionClass);
        compressions.put(name, compressionClass);

        if (preferredCompression == null) {
            setPrefferedCompression(name);
        }
    }

    public void removeCompression(String name) {
        ArgChecks.checkNotNull((Object) name);
        compressions.remove(name);
    }

    public boolean containsCompression(String name) {
        ArgChecks.checkNotNull((Object) name);
        return compressions.containsKey(name);
    }

    /**
     * Creates the instance through the class's accessible no-argument constructor and then calls
     * init(level). Any reflection or init failure is wrapped in TransportException, so callers
     * handle a single exception type.
     */
    public Compression getCompression(String name, int level) throws TransportException {
        ArgChecks.checkArgument(containsCompression(name), AlgorithmFactory.strings[22]);
        Class compressionClass = (Class) compressions.get(name);

        try {
            Compression compression = (Compression) compressionClass.newInstance();
            compression.init(level);
            return compression;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedCompression() {
        return preferredCompression;
    }

    public void setPrefferedCompression(String compression) {
        ArgChecks.checkArgument(containsCompression(compression),
                AlgorithmFactory.strings[23] + compression);
        preferredCompression = compression;
    }

    /**
     * Copies the key set into an array so that the swap in promotePreferred does not touch the
     * map. After the first slot, the order follows HashMap iteration, which is unspecified.
     */
    public SshNameList getAllCompressions() {
        Set set = compressions.keySet();
        String[] compressions = new String[set.size()];
        compressions = (String[]) set.toArray(compressions);
        promotePreferred(preferredCompression, compressions);
        return new SshNameList(compressions);
    }

    /**
     * Same argument rules as addCipher, but no JCE lookup happens here, so an unavailable MAC
     * algorithm fails only later, in getMac.
     */
    public void addMac(String name, String javaAlgorithm, int keyLength) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull((Object) javaAlgorithm);
        ArgChecks.checkMinimum(keyLength, 0L, AlgorithmFactory.strings[1] + keyLength);
        macs.put(name, new MacEntry(this, javaAlgorithm, keyLength));

        if (preferredMac == null) {
            setPrefferedMac(name);
        }
    }

    public void removeMac(String name) {
        ArgChecks.checkNotNull((Object) name);
        macs.remove(name);
    }

    public boolean containsMac(String name) {
        ArgChecks.checkNotNull((Object) name);
        return macs.containsKey(name);
    }

    /**
     * Each call builds and keys a new Mac from the stored entry.
     */
    public Mac getMac(String name, byte[] key) throws TransportException {
        ArgChecks.checkArgument(containsMac(name), AlgorithmFactory.strings[15] + name);
        MacEntry entry = (MacEntry) macs.get(name);
        return entry.createMac(key);
    }

    /**
     * Returns the key length given at registration: 16 or 20 for the two MACs the constructors
     * add, and 0 for the no-op entry.
     */
    public int getMacKeyLength(String name) {
        ArgChecks.checkArgument(containsMac(name), AlgorithmFactory.strings[15] + name);
        MacEntry entry = (MacEntry) macs.get(name);
        return entry.keyLength;
    }

    public String getPrefferedMac() {
        return preferredMac;
    }

    public void setPrefferedMac(String mac) {
        ArgChecks.checkArgument(containsMac(mac), AlgorithmFactory.strings[15] + mac);
        preferredMac = mac;
    }

    public SshNameList getAllMacs() {
        Set set = macs.keySet();
        String[] macs = new String[set.size()];
        macs = (String[]) set.toArray(macs);
        promotePreferred(preferredMac, macs);
        return new SshNameList(macs);
    }

    /**
     * If the removed name was the preferred one, chooseDefaultCipher picks one of the remaining
     * ciphers, or sets the preferred cipher to null when none is left.
     */
    public void removeCipher(String name) {
        ArgChecks.checkNotNull((Object) name);
        ciphers.remove(name);

        if (name.equals(preferredCipher)) {
            chooseDefaultCipher();
        }
    }

    public boolean containsCipher(String name) {
        ArgChecks.checkNotNull((Object) name);
        return ciphers.containsKey(name);
    }

    /**
     * mode is handed to Cipher.init, for example Cipher.ENCRYPT_MODE. The entry builds a new
     * Cipher on each call.
     */
    public Cipher getCipher(String name, byte[] key, byte[] iv, int mode)
            throws TransportException {
        ArgChecks.checkArgument(containsCipher(name), AlgorithmFactory.strings[2] + name);
        CipherEntry entry = (CipherEntry) ciphers.get(name);
        return entry.createCipher(key, iv, mode);
    }

    public int getCipherKeyLength(String name) {
        ArgChecks.checkArgument(containsCipher(name), AlgorithmFactory.strings[2] + name);
        CipherEntry entry = (CipherEntry) ciphers.get(name);
        return entry.keyLength;
    }

    /**
     * The block length was measured from the JCE when the cipher was added, so this call does not
     * query the provider again.
     */
    public int getCipherBlockLength(String name) {
        ArgChecks.checkArgument(containsCipher(name), AlgorithmFactory.strings[2] + name);
        CipherEntry entry = (CipherEntry) ciphers.get(name);
        return entry.blockLength;
    }

    public String getPrefferedCipher() {
        return preferredCipher;
    }

    public void setPrefferedCipher(String cipher) {
        ArgChecks.checkArgument(containsCipher(cipher), AlgorithmFactory.strings[2] + cipher);
        preferredCipher = cipher;
    }

    public SshNameList getAllCiphers() {
        Set set = ciphers.keySet();
        String[] ciphers = new String[set.size()];
        ciphers = (String[]) set.toArray(ciphers);
        promotePreferred(preferredCipher, ciphers);
        return new SshNameList(ciphers);
    }

    /**
     * The class needs a public constructor taking a Transport, but that is checked only when
     * getKeyExchange runs.
     */
    public void addKeyExchange(String name, Class keyExchangeClass) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull(keyExchangeClass);
        keyExchanges.put(name, keyExchangeClass);

        if (preferredKeyExchange == null) {
            setPrefferedKeyExchange(name);
        }
    }

    public void removeKeyExchange(String name) {
        ArgChecks.checkNotNull((Object) name);
        keyExchanges.remove(name);
    }

    public boolean containsKeyExchange(String name) {
        ArgChecks.checkNotNull((Object) name);
        return keyExchanges.containsKey(name);
    }

    /**
     * Finds the public constructor whose single parameter is a Transport and invokes it. A missing
     * constructor, a constructor that throws, or a result that is not a KeyExchange all surface as
     * TransportException, because the cast is inside the try.
     */
    public KeyExchange getKeyExchange(String name, Transport transport)
            throws TransportException {
        ArgChecks.checkArgument(containsKeyExchange(name), AlgorithmFactory.strings[14] + name);
        Class keyExchangeClass = (Class) keyExchanges.get(name);
        Class[] argumentTypes = {Transport.class};

        try {
            Constructor contructor = keyExchangeClass.getConstructor(argumentTypes);

            return (KeyExchange) contructor.newInstance(transport);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedKeyExchange() {
        return preferredKeyExchange;
    }

    public void setPrefferedKeyExchange(String keyExchange) {
        ArgChecks.checkArgument(containsKeyExchange(keyExchange),
                AlgorithmFactory.strings[14] + keyExchange);
        preferredKeyExchange = keyExchange;
    }

    public SshNameList getAllKeyExchanges() {
        Set set = keyExchanges.keySet();
        String[] keyExchanges = new String[set.size()];
        keyExchanges = (String[]) set.toArray(keyExchanges);
        promotePreferred(preferredKeyExchange, keyExchanges);
        return new SshNameList(keyExchanges);
    }

    /**
     * Sets the preferred field directly rather than through setPrefferedKeyFormat; the effect is
     * the same here because the name was just stored.
     */
    public void addKeyFormat(String name, Class keyFormat) {
        ArgChecks.checkNotNull((Object) name);
        ArgChecks.checkNotNull(keyFormat);
        keyFormats.put(name, keyFormat);

        if (preferredKeyFormat == null) {
            preferredKeyFormat = name;
        }
    }

    public void removeKeyFormat(String name) {
        ArgChecks.checkNotNull((Object) name);
        keyFormats.remove(name);
    }

    public boolean containsKeyFormat(String name) {
        ArgChecks.checkNotNull((Object) name);
        return keyFormats.containsKey(name);
    }

    /**
     * Creates a new instance per call through the accessible no-argument constructor; any failure
     * becomes TransportException.
     */
    public KeyFormat getKeyFormat(String name) throws TransportException {
        ArgChecks.checkArgument(containsKeyFormat(name), AlgorithmFactory.strings[16] + name);
        Class keyFormatClass = (Class) keyFormats.get(name);

        try {
            KeyFormat keyFormat = (KeyFormat) keyFormatClass.newInstance();
            return keyFormat;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public void setPrefferedKeyFormat(String keyFormat) {
        ArgChecks.checkArgument(containsKeyFormat(keyFormat),
                AlgorithmFactory.strings[16] + keyFormat);
        preferredKeyFormat = keyFormat;
    }

    public String getPrefferedFormat() {
        return preferredKeyFormat;
    }

    public SshNameList getAllKeyFormats() {
        Set set = keyFormats.keySet();
        String[] keyFormats = new String[set.size()];
        keyFormats = (String[]) set.toArray(keyFormats);
        promotePreferred(preferredKeyFormat, keyFormats);
        return new SshNameList(keyFormats);
    }

    /**
     * The constructors register no language, so the language lists stay empty and
     * preferredLanguage stays null until this method is called.
     */
    public void addLanguage(String language) {
        ArgChecks.checkNotNull((Object) language);
        languages.add(language);

        if (preferredLanguage == null) {
            setPrefferedLanguage(language);
        }
    }

    public void removeLanguage(String language) {
        ArgChecks.checkNotNull((Object) language);
        languages.remove(language);
    }

    public boolean containsLanguage(String language) {
        ArgChecks.checkNotNull((Object) language);
        return languages.contains(language);
    }

    public String getPrefferedLanguage() {
        return preferredLanguage;
    }

    public void setPrefferedLanguage(String language) {
        ArgChecks.checkArgument(containsLanguage(language), AlgorithmFactory.strings[0] + language);
        preferredLanguage = language;
    }

    public SshNameList getAllLanguages() {
        String[] languages = new String[this.languages.size()];
        languages = (String[]) this.languages.toArray(languages);
        promotePreferred(preferredLanguage, languages);
        return new SshNameList(languages);
    }

    /**
     * The target format need not be registered yet. The link is resolved at lookup time, by
     * containsSshKeyFormat and getSshKeyFormat.
     */
    public void addSshKeyFormat(String sshName, String keyFormat) {
        ArgChecks.checkNotNull((Object) sshName);
        ArgChecks.checkNotNull((Object) keyFormat);
        sshKeyFormats.put(sshName, keyFormat);
    }

    public void removeSshKeyFormat(String sshName) {
        ArgChecks.checkNotNull((Object) sshName);
        sshKeyFormats.remove(sshName);
    }

    /**
     * Lookup takes two steps: the SSH name gives a key format name, and that name must then be
     * present in keyFormats. A mapping whose format was removed with removeKeyFormat counts as
     * absent.
     */
    public boolean containsSshKeyFormat(String sshName) {
        ArgChecks.checkNotNull((Object) sshName);
        String keyFormat = (String) sshKeyFormats.get(sshName);

        if (keyFormat == null) {
            return false;
        } else {
            return containsKeyFormat(keyFormat);
        }
    }

    /**
     * Resolves the SSH name to a key format name and delegates to getKeyFormat, so the result is a
     * fresh instance.
     */
    public KeyFormat getSshKeyFormat(String sshName) throws TransportException {
        ArgChecks.checkArgument(containsSshKeyFormat(sshName), AlgorithmFactory.strings[21] + sshName);
        return getKeyFormat((String) sshKeyFormats.get(sshName));
    }

    /**
     * Each direction gets its own list, built by a separate getAll call but with the same
     * contents. The preferred entry of each category leads its list, so it is the first one
     * offered.
     */
    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit init = new SshMsgKexInit();

        init.setKexAlgorithms(getAllKeyExchanges());
        init.setServerHostKeyAlgorithms(getAllKeyFormats());
        init.setClientServerEncryptionAlgorithms(getAllCiphers());
        init.setServerClientEncryptionAlgorithms(getAllCiphers());
        init.setClientServerMacAlgorithms(getAllMacs());
        init.setServerClientMacAlgorithms(getAllMacs());
        init.setClientServerCompressionAlgorithms(getAllCompressions());
        init.setServerClientCompressionAlgorithms(getAllCompressions());
        init.setClientServerLnguages(getAllLanguages());
        init.setServerClientLanguages(getAllLanguages());

        return init;
    }

    /**
     * Takes whichever name the key set yields first, so the new preferred cipher does not follow
     * insertion order. With an empty registry, the preferred cipher becomes null.
     */
    private void chooseDefaultCipher() {
        Set set = ciphers.keySet();
        String[] ciphers = new String[set.size()];
        ciphers = (String[]) set.toArray(ciphers);

        if (ciphers.length == 0) {
            preferredCipher = null;
        } else {
            preferredCipher = ciphers[0];
        }
    }

    /**
     * Swaps the preferred name into slot 0 in place. For names {a, b, c} with preferred c: temp is
     * a, slot 0 becomes c, the loop finds c at index 2 and writes a there, giving {c, b, a}. When
     * the preferred name is already first, slot 0 is rewritten with the same value and the loop
     * finds no second copy, since the arrays come from sets, so nothing changes. Empty arrays and
     * a null preferred name are left as they are.
     */
    private void promotePreferred(String preferred, String[] names) {
        if ((names.length == 0) || (preferred == null))
            return;
        String temp = names[0];
        names[0] = preferred;
        for (int i = 1; i < names.length; i++) {
            if (preferred.equals(names[i])) {
                names[i] = temp;
                return;
            }
        }
    }

    /**
     * Package-level accessor used by CipherEntry and MacEntry to read the provider at the moment
     * they create a Cipher or Mac.
     */
    static String providerOf(AlgorithmFactory factory) {
        return factory.provider;
    }

    /**
     * Returns the shared list built by Arrays.asList, which has a fixed size.
     */
    static List getNoIvCipherNames() {
        return noIvCipherNames;
    }

    /**
     * Changes only a string of exactly one character, XORing it with 'n'; strings of any other
     * length are returned unchanged as character arrays for decodeString.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();

        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'n');
        }

        return chars;
    }

    /**
     * XORs each character in place with a key that repeats every five positions (see decodeChar),
     * then interns the result so that equal decoded names share one String instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, n = chars.length; i < n; i++) {
            char c = chars[i];

            c = (char) (c ^ decodeChar(i));

            chars[i] = c;
        }

        return new String(chars).intern();
    }

    /**
     * For example, index 7 gives 7 % 5 = 2 and so 'T', and index 10 gives 0 and so 'B'.
     */
    private static int decodeChar(int index) {
        switch (index % 5) {
            case 0:
                return 'B';
            case 1:
                return '_';
            case 2:
                return 'T';
            case 3:
                return 'i';
            case 4:
            default:
                return 'n';
        }
    }

    /**
     * This class is used to keep information descibing the implementation of a
     * particular cipher.
     *
     * @see AlgorithmFactory
     */
    public static class CipherEntry {
        /**
         * Two names decoded in the static block: element 0 is the algorithm name that selects a
         * NullCipher, and element 1 is the prefix of the error thrown when an algorithm cannot be
         * found.
         */
        private static final String[] strings;

        public final String javaAlgorithm;
        public final int keyLength;
        /**
         * Fixed at construction from the JCE; see computeBlockLength.
         */
        public final int blockLength;

        /**
         * Used only to read the owning factory's provider through providerOf.
         */
        final AlgorithmFactory factory;

        /**
         * Construction queries the JCE through computeBlockLength and can therefore throw
         * IllegalArgumentException. It reads the factory's provider as it is at this moment.
         */
        public CipherEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
            this.factory = factory;
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;

            blockLength = computeBlockLength();
        }

        /**
         * The name in strings[0] short-circuits to a NullCipher that is returned without init, so
         * key, iv and mode go unused. Any other name gets a new JCE Cipher from the factory's
         * current provider, set up by initCipher. Any failure, including a bad key or IV, is
         * wrapped in TransportException.
         */
        public Cipher createCipher(byte[] key, byte[] iv, int mode) throws TransportException {
            if (javaAlgorithm.equals(strings[0])) {
                return new NullCipher();
            }

            try {
                Cipher cipher;

                if (AlgorithmFactory.providerOf(factory) != null) {
                    cipher = Cipher.getInstance(javaAlgorithm,
                            AlgorithmFactory.providerOf(factory));
                } else {
                    cipher = Cipher.getInstance(javaAlgorithm);
                }

                initCipher(cipher, mode, key, iv);

                return cipher;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        /**
         * Builds a throwaway Cipher only to read its block size. Failure to obtain it becomes an
         * IllegalArgumentException naming the algorithm, rather than the TransportException that
         * createCipher throws.
         */
        private int computeBlockLength() {
            if (javaAlgorithm.equals(strings[0])) {
                return new NullCipher().getBlockSize();
            }

            try {
                Cipher cipher;

                if (AlgorithmFactory.providerOf(factory) != null) {
                    cipher = Cipher.getInstance(javaAlgorithm,
                            AlgorithmFactory.providerOf(factory));
                } else {
                    cipher = Cipher.getInstance(javaAlgorithm);
                }

                return cipher.getBlockSize();
            } catch (Exception e) {
                throw new IllegalArgumentException(strings[1] + javaAlgorithm);
            }
        }

        /**
         * Derives the key algorithm from the transformation. For example, "aes/cbc/nopadding" is
         * upper-cased to "AES/CBC/NOPADDING" and cut at the first '/' (index 3) to "AES", which
         * becomes the SecretKeySpec algorithm. A name with no '/', or with '/' at index 0, is used
         * whole.
         */
        private void initCipher(Cipher cipher, int mode, byte[] key, byte[] iv)
                throws Exception {
            String cipherName = cipher.getAlgorithm().toUpperCase();
            int subAlgorithmIndex = cipherName.indexOf('/');

            if (subAlgorithmIndex > 0) {
                cipherName = cipherName.substring(0, subAlgorithmIndex);
            }

            SecretKeySpec keySpec = new SecretKeySpec(key, cipherName);

            // Some ciphers have to be supplied a null IV
            List ncins = AlgorithmFactory.getNoIvCipherNames();

            // Matching uses the upper-cased name, so only upper-case entries in the list can
            // match. Listed ciphers get no parameter spec and their iv argument is ignored. Every
            // other cipher is given the iv, which must then be non-null, because IvParameterSpec
            // rejects null.
            AlgorithmParameterSpec paramSpec = ncins.contains(cipherName)
                    ? null : new IvParameterSpec(iv);
            cipher.init(mode, keySpec, paramSpec);
        }

        static {
            // Decodes two strings in turn, XORing each character with a key that repeats every
            // five positions. This works like decodeString, but with its own key values, and the
            // results are interned in the same way.
            String[] ss = new String[2];
            char[] schars = "".toCharArray();

            for (int schari = 0, sncharsi = schars.length; schari < sncharsi; schari++) {
                int decodeIdx = schari % 5;

                schars[schari] = (char) (schars[schari] ^ (decodeIdx == 0 ? 112
                        : (decodeIdx == 1 ? 36
                        : (decodeIdx == 2 ? 78
                        : (decodeIdx == 3 ? 83 : 9)))));
            }

            ss[0] = new String(schars).intern();
            schars = "".toCharArray();

            for (int schari = 0, sncharsi1 = schars.length; schari < sncharsi1; schari++) {
                int decodeIdx = schari % 5;

                schars[schari] = (char) (schars[schari] ^ (decodeIdx == 0 ? 112
                        : (decodeIdx == 1 ? 36
                        : (decodeIdx == 2 ? 78
                        : (decodeIdx == 3 ? 83 : 9)))));
            }

            ss[1] = new String(schars).intern();
            strings = ss;
        }
    }

    /**
     * Holds the JCE name and key length of one registered MAC. Unlike CipherEntry, it makes no JCE
     * call at construction, so registering an unavailable MAC does not fail.
     */
    public static class MacEntry {
        public final String javaAlgorithm;
        public final int keyLength;
        final AlgorithmFactory factory;
        private static final String nullAlgorithm;

        public MacEntry(AlgorithmFactory factory, String javaAlgorithm, int keyLength) {
            this.factory = factory;
            this.javaAlgorithm = javaAlgorithm;
            this.keyLength = keyLength;
        }

        /**
         * The name in nullAlgorithm yields a NullMac and never uses the key. Any other name gets a
         * new JCE Mac from the factory's current provider, keyed by initMac, and any lookup or key
         * failure becomes TransportException.
         */
        public Mac createMac(byte[] key) throws TransportException {
            if (javaAlgorithm.equals(nullAlgorithm)) {
                return new NullMac();
            }

            try {
                Mac mac;

                if (AlgorithmFactory.providerOf(factory) != null) {
                    mac = Mac.getInstance(javaAlgorithm,
                            AlgorithmFactory.providerOf(factory));
                } else {
                    mac = Mac.getInstance(javaAlgorithm);
                }

                initMac(mac, key);

                return mac;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        /**
         * The key is labelled with the Mac's own algorithm name, so no trimming is needed as in
         * CipherEntry.initCipher.
         */
        private void initMac(Mac mac, byte[] key) throws Exception {
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        }

        static {
            // Decoded once at class load with a key that repeats every five positions. The result
            // is used only in createMac, to decide when to return a NullMac.
            char[] chars = "".toCharArray();

            for (int i = 0, n = chars.length; i < n; i++) {
                int decodeIdx = i % 5;

                chars[i] = (char) (chars[i] ^ (decodeIdx == 0 ? 117
                        : (decodeIdx == 1 ? 6
                        : (decodeIdx == 2 ? 116
                        : (decodeIdx == 3 ? 88 : 92)))));
            }

            nullAlgorithm = new String(chars).intern();
        }
    }
}
