package com.elrorio.inet.transfer.protocol.message;

/** A message carrying a block of bytes (the content of a downloaded file). */
public class ByteArrayMessage extends FtpMessage {

    /**
     * The array is kept as given, not copied, so later changes by the caller show here.
     */
    public final byte[] data;

    public ByteArrayMessage(byte[] data) {
        this.data = data;
    }
}
