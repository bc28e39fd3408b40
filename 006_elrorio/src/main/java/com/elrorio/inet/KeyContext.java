package com.elrorio.inet;

/**
 * The MAC of one direction of an SSH transport: computed over the sequence number and the packet.
 */
public interface KeyContext {

    /** Sets the packet sequence number the next MAC covers. */
    void setMessageType(int sequence);

    void computeMac(byte[] data, int offset, int length);

    /**
     * The number of bytes appendMac writes; 0 for the none MAC.
     */
    int getMacLength();

    void appendMac(byte[] out, int offset);
}
