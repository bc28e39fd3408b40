/*
 * Holds the four pieces of key material the management client works with (the key pair,
 * certificate and public key maps plus the key store) and keeps one copy in the client options as
 * a local cache. load first asks the options for a stored instance. Only when that fails does it
 * run a KeyStoreLoadTask, fill a new instance from the task's results and cache it. pushToServer
 * runs a KeyStoreSaveTask with the current fields and then writes the same cache entry. The
 * constructor is private, so callers obtain an instance through load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.KeyMaterialStore;
import com.elrorio.inet.mft.management.KeyStoreLoadTask;
import com.elrorio.inet.mft.management.KeyStoreSaveTask;
import com.elrorio.inet.mft.management.client.BuildFlags;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;
import com.elrorio.util.task.AbstractTask;

public class KeyStoreSettings {

   /**
    * Key under which saveToOptions stores this object and loadFromOptions reads it back, so both
    * sides must use the same key.
    */
   private static final String optionKey = decode(encodeChars(""));
   
   /**
    * Resource keys that StringResource turns into the titles of the load and save task runs.
    */
   private static final String fetchTitle = decode(encodeChars(""));
   private static final String saveTitle = decode(encodeChars(""));

    private final EventContext context;
    private KeyPairMap keyPairMap;
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyMaterialStore keyStore;

    /**
     * Any Exception from the options path falls back to the server fetch: the one thrown on
     * purpose for a missing entry, or a ClassCastException when the stored value has another type.
     * Errors and other Throwables are not caught here.
     */
    public static KeyStoreSettings load(EventContext context) throws Throwable {        
        try {
            return loadFromOptions(context);
        } catch (Exception e) {
            return fetchFromServer(context);
        }
    }

    private static KeyStoreSettings loadFromOptions(EventContext context) throws Exception {
        KeyStoreSettings ksettings = 
            (KeyStoreSettings)new BuildFlags(context)
                .getClient()
                    .getOptions()
                .getOption(optionKey);
        
        // Turns an absent option into an exception, so that the catch in load takes the fallback.
        if (ksettings == null) {
            throw new Exception();            
        }
        return ksettings;
    }


    private static KeyStoreSettings fetchFromServer(EventContext context) throws Throwable {
        KeyStoreLoadTask task = new KeyStoreLoadTask(context);
        new TaskPerformer(new StringResource(context, fetchTitle).toString(),
                          true, new AbstractTask[] { task }).start();

        // The getters are read after start() returns. Each setter hands its value to
        // Assert.notNull, so a result the task leaves null stops the fetch here, before anything
        // is cached.
        KeyStoreSettings keyStoreSettings = new KeyStoreSettings(context);
        keyStoreSettings.setKeyPairMap(task.getKeyPairMap());
        keyStoreSettings.setCertificateMap(task.getCertificateMap());
        keyStoreSettings.setPublicKeyMap(task.getPublicKeyMap());
        keyStoreSettings.setKeyStore(task.getKeyStore());

        // Caching the fresh instance lets the next load skip the server.
        keyStoreSettings.saveToOptions();

        return keyStoreSettings;
    }

    /**
     * Fields stay null until a setter runs; fetchFromServer is the only place in this class that
     * fills all four.
     */
    private KeyStoreSettings(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public void setKeyPairMap(KeyPairMap keyPairMap) {
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public void setCertificateMap(CertificateMap certificateMap) {
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }
    public void setPublicKeyMap(PublicKeyMap publicKeyMap) {
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
    }
    
    public KeyMaterialStore getKeyStore() {
        return keyStore;
    }

    public void setKeyStore(KeyMaterialStore keyStore) {
        Assert.notNull(keyStore);
        this.keyStore = keyStore;
    }
    
    public void pushToServer() throws Throwable { 
        KeyStoreSaveTask saveTask = 
            new KeyStoreSaveTask(
                context, 
                    certificateMap, 
                    publicKeyMap, 
                keyPairMap, 
                keyStore);
    
        new TaskPerformer(new StringResource(context, saveTitle).toString(),
             true, new AbstractTask[] { saveTask }).start();

        // The setOption call is reached only after start() returns without throwing.
        saveToOptions();
    }

    private void saveToOptions() throws HandleException {
        new BuildFlags(context).getClient().getOptions().setOption(optionKey, this);
    }
    
    // First step of decoding a masked string constant.
    private static char[] encodeChars(String s) {
        char[] chars = s.toCharArray();
        // A one-character input is XORed here and again in decode; longer inputs pass through to
        // decode unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x3E;
        }
        return chars;
    }

    // Second step of decoding a masked string constant.
    private static String decode(char[] arr) {
        int n = arr.length;
        for (int i = 0; i<n; ++i) {            
            char c = arr[i];switch (i % 5) {
        case 0:c ^= 0x53;break;
        case 1:c ^= 0x6F;break;
        case 2:c ^= 0x4B;break;
        case 3:c ^= 0x66;break;
        default:
            c ^= 0x3E;break;
        }
            arr[i] = c;
        }
        // Interning makes equal constants share one String instance.
        return new String(arr).intern();
    }

}
