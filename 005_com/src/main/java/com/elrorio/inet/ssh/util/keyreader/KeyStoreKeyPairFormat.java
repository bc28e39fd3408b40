/*
 * Restores a key pair from serialized key store bytes. The bytes are loaded as a key store of the
 * configured type and provider, opened with the passphrase, and an alias holding a key entry is
 * chosen. That alias's private key is paired with the public key of the first certificate in its
 * chain. Any exception raised while loading or looking up entries is rethrown as a
 * FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.keys.KeyStoreSerializer;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Enumeration;

public class KeyStoreKeyPairFormat implements KeyPairFormat {
    private final String storeType;
    private final Provider provider;

    /**
     * The store type must be non-null, while the provider is passed to the loader exactly as
     * given.
     */
    public KeyStoreKeyPairFormat(String storeType, Provider provider) {
        ArgChecks.checkNotNull((Object) storeType);
        this.storeType = storeType;
        this.provider = provider;
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String keyPairPassphrase) throws FormatException {
        boolean disabled = FormatException.isDisabled();
        KeyPair result;
        try {
            KeyStore keyStore = KeyStoreSerializer.load(new ByteSliceInputStream(keyPairData), storeType, keyPairPassphrase, provider);
            String alias = findKeyAlias(keyStore);
            // The same passphrase opens the store and unlocks the key entry, so a null passphrase
            // throws here and the catch below wraps it.
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, keyPairPassphrase.toCharArray());
            // Only the first certificate of the chain supplies the public key; an alias without a
            // chain yields null here and the resulting exception is wrapped.
            PublicKey publicKey = keyStore.getCertificateChain(alias)[0].getPublicKey();
            result = new KeyPair(publicKey, privateKey);
        } catch (Exception e) {
            throw new FormatException(e);
        }
        if (disabled) {
            Message.setTag("");
        }
        return result;
    }

    /**
     * Scans aliases in the store's enumeration order and stops at the first key entry; with none
     * found the empty result makes the lookups in restoreKeyPair fail, which surfaces as a
     * FormatException.
     */
    private String findKeyAlias(KeyStore keyStore) throws Exception {
        boolean disabled = FormatException.isDisabled();
        String result = "";
        for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements(); ) {
            String alias = (String) aliases.nextElement();
            if (disabled) {
                return alias;
            }
            if (keyStore.isKeyEntry(alias)) {
                result = alias;
                break;
            }
        }
        return result;
    }
}
