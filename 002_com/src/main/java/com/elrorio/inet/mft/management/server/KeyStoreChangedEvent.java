/*
 * Carries a key-store change to registered handlers. The constructor takes a certificate map, a
 * public key map, a key pair map and a key material store, and the getters expose them.
 * fireHandlers hands off to the inherited iterateHandlers, and accept passes this event to a
 * handler's onKeyStoreChanged.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.KeyMaterialStore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeyStoreChangedEvent extends Event {

    /**
     * Each argument goes through Assert.notNull before its field is set, so the checks run in
     * parameter order.
     */
    public KeyStoreChangedEvent(EventContext context, CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, KeyMaterialStore keyMaterialStore) {
        super(context);
        Assert.notNull(certificateMap);
        this.certificateMap = certificateMap;
        Assert.notNull(publicKeyMap);
        this.publicKeyMap = publicKeyMap;
        Assert.notNull(keyPairMap);
        this.keyPairMap = keyPairMap;
        Assert.notNull(keyMaterialStore);
        this.keyMaterialStore = keyMaterialStore;
    }

    public CertificateMap getCertificateMap() {
        return certificateMap;
    }

    public PublicKeyMap getPublicKeyMap() {
        return publicKeyMap;
    }

    public KeyPairMap getKeyPairMap() {
        return keyPairMap;
    }

    public KeyMaterialStore getKeyMaterialStore() {
        return keyMaterialStore;
    }

    public void fireHandlers() {
        iterateHandlers();
    }

    /**
     * Every handler that reaches this method must be a CertificateEventHandler, because any other
     * type fails the cast with a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((CertificateEventHandler) handler).onKeyStoreChanged(this);
    }

    private final CertificateMap certificateMap;

    private final PublicKeyMap publicKeyMap;

    private final KeyPairMap keyPairMap;

    private final KeyMaterialStore keyMaterialStore;
}
