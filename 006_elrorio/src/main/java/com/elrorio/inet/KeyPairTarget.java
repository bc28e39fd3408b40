package com.elrorio.inet;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventHandler;

import java.security.KeyPair;

/**
 * Asks a session for the host key pair negotiated for it (KeyPairHolder2 answers): the key exchange
 * signs the exchange hash with it.
 */
public class KeyPairTarget extends Event {

    private KeyPair keyPair;

    public KeyPairTarget(Session session) {
        super(session);
    }

    /**
     * Marks the target handled. A later handler calling this overwrites the key pair.
     */
    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
        setHandled();
    }

    /** null when the session holds no host key. */
    public KeyPair getKeyPair() {
        return keyPair;
    }

    /**
     * There is no check after the handlers, so an unanswered target comes back with getKeyPair()
     * null.
     */
    public KeyPairTarget fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).applyKeyPair(this);
    }

    public interface Handler extends EventHandler {
        void applyKeyPair(KeyPairTarget target);
    }
}
