package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

/** SSH mpint (RFC 4251, 5): a string holding the two's complement value, zero as an empty string. */
public final class SshMpint {

    /**
     * An empty value is zero. Other values are signed two's complement, so FF gives -1 and 00 80
     * gives 128.
     */
    public static BigInteger readBigIntegerFrom(InputStream in) throws IOException {
        byte[] bytes = SshString.readValue(in);
        return bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
    }

    /**
     * Zero is written as an empty string, because toByteArray would give a single 00 byte.
     */
    public static void writeBigIntegerTo(BigInteger value, OutputStream out) throws IOException {
        SshString.writeValue(value.signum() == 0 ? new byte[0] : value.toByteArray(), out);
    }

    private SshMpint() {
    }
}
