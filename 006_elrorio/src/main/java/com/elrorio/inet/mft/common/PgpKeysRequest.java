package com.elrorio.inet.mft.common;

import com.elrorio.ConfigurationValues;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks the server's key store (KeystoreService.providePgpKeys) for the PGP key rings. */
public class PgpKeysRequest extends Event {

    private ConfigurationValues pgpKeys;

    public PgpKeysRequest(EventContext context) {
        super(context);
    }

    public void setPgpKeys(ConfigurationValues pgpKeys) {
        this.pgpKeys = pgpKeys;
        // Marks the request answered; a null answer still reads as empty key rings.
        setHandled();
    }

    /** Empty key rings when no key store answered. */
    public ConfigurationValues getPgpKeys() {
        // An unanswered request yields a new empty object on each call, so changes to it are not
        // kept.
        return pgpKeys == null ? new ConfigurationValues() : pgpKeys;
    }

    public PgpKeysRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((PgpKeysRequestHandler) handler).providePgpKeys(this);
    }
}
