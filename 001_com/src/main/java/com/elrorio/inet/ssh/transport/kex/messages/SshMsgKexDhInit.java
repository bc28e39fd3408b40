/*
 * Holds the client's Diffie-Hellman public value e for a key-exchange message of type 30. readFrom
 * decodes the body as one SSH mpint and wraps it in a new message. writeTo lets the superclass
 * write its part first and then appends the same mpint, so the body it writes is what readFrom
 * reads.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit
        extends Message {

    public static final int TYPE = 30;

    private static String prefix = "".intern();
    private final BigInteger clientPublicValue;


    /**
     * Reads only the mpint body and reads no type field, so the stream must already be positioned
     * at e.
     */
    public static SshMsgKexDhInit readFrom(InputStream is) throws IOException {
        ArgChecks.checkNotNull(is);
        BigInteger clientPublicValue = SshMpint.readBigIntegerFrom(is);
        return new SshMsgKexDhInit(clientPublicValue);
    }


    public SshMsgKexDhInit(BigInteger clientPublicValue) {
        super(TYPE);
        ArgChecks.checkNotNull(clientPublicValue);
        this.clientPublicValue = clientPublicValue;
    }


    public BigInteger getE() {
        return clientPublicValue;
    }


    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        SshMpint.writeBigIntegerTo(clientPublicValue, os);
    }


    public String toString() {
        return prefix + clientPublicValue;
    }

}
