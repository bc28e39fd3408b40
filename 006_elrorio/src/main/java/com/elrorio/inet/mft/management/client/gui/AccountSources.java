/*
 * Holds a client's key pairs, certificate map, public key map and the ConfigurationValues returned
 * by getPgpKeys, and caches the whole instance as a connection option so later calls can reuse it.
 * load first looks the instance up under OPTION_KEY in the session connection's options. If that
 * lookup fails or finds nothing, it runs FetchKeystore in a TaskPerformer, copies the four results
 * into a new instance and stores it as the option. persist runs a KeyStoreSaveTask with the
 * current four values and then stores this instance again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.ConfigurationValues;
import com.elrorio.inet.mft.management.FetchKeystore;
import com.elrorio.inet.mft.management.KeyStoreSaveTask;
import com.elrorio.inet.mft.management.client.ClientSession;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.task.AbstractTask;

public class AccountSources {

    /**
     * Option key shared by loadFromOption and storeOption, so the cached instance is read and
     * written under the same name.
     */
    private static final String OPTION_KEY;
    private static final String LOAD_TITLE = decodeString(decodeChars(""));
    private static final String SAVE_TITLE;
    /**
     * Kept so that persist and storeOption can build StringResource and ClientSession objects
     * after construction.
     */
    private final EventContext context;

    /**
     * Stays null until its setter runs; loadFromTask sets all four fields before the instance is
     * cached.
     */
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private ConfigurationValues keyStore;

    static {
        OPTION_KEY = decodeString(decodeChars(""));
        SAVE_TITLE = decodeString(decodeChars(""));
    }

    /**
     * Only Exception is caught, so an Error raised while reading the option propagates instead of
     * falling back to a fetch.
     */
    public static AccountSources load(EventContext context)
            throws Throwable {
        try {
            return loadFromOption(context);
        }
        catch (Exception ignore) {
            return loadFromTask(context);
        }
    }

    private static AccountSources loadFromOption(EventContext context)
            throws Exception {
        // If some other kind of object sits under OPTION_KEY, the cast throws ClassCastException,
        // and load treats that like an empty cache.
        AccountSources keys = (AccountSources) new ClientSession(context).getConnection().getOptions().getOption(OPTION_KEY);
        // A missing option is turned into an exception so that it takes the same fallback path as
        // a failed lookup.
        if (keys == null)
            throw new Exception();
        return keys;
    }

    private static AccountSources loadFromTask(EventContext context)
            throws Throwable {
        FetchKeystore fetchKeystore = new FetchKeystore(context);
        // The fetched values are read right after start returns.
        new TaskPerformer(new StringResource(context, LOAD_TITLE).toString(), true, new AbstractTask[]{fetchKeystore}).start();
        AccountSources keys = new AccountSources(context);
        // Each setter asserts non-null, so a null fetch result fails here before anything is
        // cached.
        keys.setKeyPairMap(fetchKeystore.getKeyPairs());
        keys.setCertificateMap(fetchKeystore.getCertificates());
        keys.setPublicKeyMap(fetchKeystore.getPublicKeys());
        keys.setKeyStore(fetchKeystore.getPgpKeys());
        // Caches the new instance so the next load returns it from the options instead of fetching
        // again.
        keys.storeOption();
        return keys;
    }

    /**
     * Private, so instances come only from load.
     */
    private AccountSources(EventContext context) {
        super();
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return this.keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return this.certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return this.publicKeyMap;
    }

    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }

    public ConfigurationValues getKeyStore() {
        return this.keyStore;
    }

    public void setKeyStore(ConfigurationValues keyStore) {
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }

    /**
     * The save task runs before the option is rewritten; if starting the task throws, storeOption
     * is skipped.
     */
    public void persist()
            throws Throwable {
        new TaskPerformer(new StringResource(this.context, SAVE_TITLE)
                .toString(), true, new AbstractTask[]{
                new KeyStoreSaveTask(this.context, this.certificateMap,
                                     this.publicKeyMap, this.keyPairMap, this.keyStore)}).start();
        storeOption();
    }

    /**
     * Replaces whatever was stored under OPTION_KEY with this instance.
     */
    private void storeOption()
            throws HandleException {
        new ClientSession(this.context).getConnection().getOptions().setOption(OPTION_KEY, this);
    }

    // First decoding step for the encoded string constants.
    private static char[] decodeChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x13;
        }
        return chars;
    }

    // Second decoding step: XORs each character with a key that repeats every five positions.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5, so index 7 uses key 60, the same as index 2. A one-character
        // string is XORed with 0x13 and then with 28, a net key of 15.
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] ^= 28;
                }
                break;
                case 1: {
                    chars[i] ^= 82;
                }
                break;
                case 2: {
                    chars[i] ^= 60;
                }
                break;
                case 3: {
                    chars[i] ^= 89;
                }
                break;
                default: {
                    chars[i] ^= 19;
                }
            }
        }
        String str = new String(chars);
        // Interning makes equal decoded constants share one String instance.
        return str.intern();
    }
}
