/*
 * Models the SSH Diffie-Hellman init message (type 30), which carries the client's public value e
 * as an mpint. readFrom parses only that mpint, while writeTo writes the superclass's output
 * first, so the stream given to readFrom must already be past that prefix.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInit extends Message {

    public static final int TYPE = 30;
    private final BigInteger publicValue;
    private static final String typeLabel = "".intern();

    public static SshMsgKexDhInit readFrom(InputStream in) throws IOException {
        ArgChecks.requireNonNull(in);
        return new SshMsgKexDhInit(SshMpint.readBigIntegerFrom(in));
    }

    /**
     * A null value is rejected here, so getE, writeTo and toString never see null.
     */
    public SshMsgKexDhInit(BigInteger publicValue) {
        super(TYPE);
        ArgChecks.requireNonNull(publicValue);
        this.publicValue = publicValue;
    }

    public BigInteger getE() {
        return publicValue;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.transport.Message#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshMpint.writeBigIntegerTo(publicValue, out);
    }

    @Override
    public String toString() {
        return typeLabel.concat(publicValue.toString());
    }

}
