/*
 * Computes an SSH packet MAC with a JCE Mac keyed once in the constructor. setMessageType stores
 * the sequence number, computeMac hashes it with the packet bytes and keeps the tag, and appendMac
 * copies that tag into an output buffer, so the calls must come in that order.
 */
package com.elrorio.inet;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * An SSH MAC done by a JCE MAC: covers the packet sequence number and the packet.
 */
public class BasicMessage implements KeyContext {

    private final Mac mac;
    private int sequence;
    /**
     * Empty until the first computeMac, so an earlier appendMac copies nothing.
     */
    private byte[] result = new byte[0];

    public BasicMessage(String algorithm, String provider, byte[] key) {
        try {
            mac = Mac.getInstance(algorithm, provider);
            mac.init(new SecretKeySpec(key, algorithm));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void setMessageType(int sequence) {
        this.sequence = sequence;
    }

    public void computeMac(byte[] data, int offset, int length) {
        // The sequence is fed as four big-endian bytes, so 258 gives 00 00 01 02. doFinal then
        // resets the Mac for the next packet.
        mac.update((byte) (sequence >>> 24));
        mac.update((byte) (sequence >>> 16));
        mac.update((byte) (sequence >>> 8));
        mac.update((byte) sequence);
        mac.update(data, offset, length);
        result = mac.doFinal();
    }

    public int getMacLength() {
        return mac.getMacLength();
    }

    public void appendMac(byte[] out, int offset) {
        System.arraycopy(result, 0, out, offset, result.length);
    }
}
