package com.elrorio.inet;

/**
 * The "none" MAC of an SSH transport: adds no bytes.
 */
public class NullMac2 implements KeyContext {

    /**
     * The sequence number is ignored because no MAC is computed.
     */
    public void setMessageType(int sequence) {
    }

    public void computeMac(byte[] data, int offset, int length) {
    }

    public int getMacLength() {
        return 0;
    }

    public void appendMac(byte[] out, int offset) {
    }
}
