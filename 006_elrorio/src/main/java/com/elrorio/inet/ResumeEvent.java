package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

import java.security.MessageDigest;

/**
 * Fired by a key exchange when it is done: the exchange hash, the shared secret and the hash the
 * transport derives its keys with.
 */
public class ResumeEvent extends SessionRequest {

    private final byte[] exchangeData;
    private final byte[] keyMaterial;
    private final MessageDigest digest;

    public ResumeEvent(Session session, byte[] exchangeData, byte[] keyMaterial, MessageDigest digest) {
        super(session);
        this.exchangeData = exchangeData;
        this.keyMaterial = keyMaterial;
        // The arrays and the digest are kept by reference; a handler that updates the digest
        // changes its state for every later handler.
        this.digest = digest;
    }

    public Session getMessageBinding() {
        // The same object as getSession(), under another name.
        return getSession();
    }

    public byte[] getExchangeData() {
        return exchangeData;
    }

    public byte[] getKeyMaterial() {
        return keyMaterial;
    }

    public MessageDigest getDigest() {
        return digest;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handleResume(this);
    }

    public interface Handler extends EventHandler {
        void handleResume(ResumeEvent event);
    }
}
