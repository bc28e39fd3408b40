/*
 * Collects the certificate map, public-key map, key-pair map and key-store configuration from
 * whichever handler answers the event. A caller creates the event and calls fire, which offers it
 * to every bound handler and then asserts that it was handled. A handler answers by calling
 * setMaps, which stores all four values and marks the event handled.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.ConfigurationValues;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class CertificateMapEvent extends Event {
    
    private CertificateMap certificateMap;
    private PublicKeyMap publicKeyMap;
    private KeyPairMap keyPairMap;
    private ConfigurationValues keyStore;

    public CertificateMapEvent(EventContext context) {
        super(context);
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

    public ConfigurationValues getKeyStore() {
        return keyStore;
    }

    /**
     * Each argument goes through Assert.notNull before its field is assigned, and setHandled runs
     * only after all four fields are stored.
     */
    public void setMaps(CertificateMap certificates, PublicKeyMap publicKeys, KeyPairMap keyPairs, ConfigurationValues store) {
        Assert.notNull(certificates);
        this.certificateMap = certificates;
        Assert.notNull(publicKeys);
        this.publicKeyMap = publicKeys;
        Assert.notNull(keyPairs);
        this.keyPairMap = keyPairs;
        Assert.notNull(store);
        this.keyStore = store;
        setHandled();
    }

    /**
     * fire returns this, so a caller can chain it, for example new
     * CertificateMapEvent(context).fire().getKeyStore().
     */
    public CertificateMapEvent fire() throws HandleException {
        iterateHandlers();
        assertHandled();

        return this;
    }

    /**
     * Every handler bound for this event must implement CertificateMapEventHandler, or this cast
     * throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((CertificateMapEventHandler) eventHandler).handleCertificateMap(this);
    }
}
