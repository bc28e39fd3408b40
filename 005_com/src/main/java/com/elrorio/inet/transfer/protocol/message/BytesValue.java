package com.elrorio.inet.transfer.protocol.message;

/** A reply carrying one byte array value. */
public class BytesValue extends FtpMessage {

    /**
     * The array is kept as given, not copied, so later changes by the caller show here.
     */
    public final byte[] value;

    public BytesValue(byte[] value) {
        this.value = value;
    }
}
