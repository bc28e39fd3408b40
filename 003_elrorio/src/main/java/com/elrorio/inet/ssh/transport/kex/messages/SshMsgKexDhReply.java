/*
 * Models the SSH Diffie-Hellman reply message (type 31), which holds the server's host key blob,
 * its public value f and a signature. readFrom and writeTo handle the three fields in one fixed
 * order: host key string, f as mpint, then signature string. writeTo writes the superclass's
 * output before them, and readFrom expects a stream that is already past that prefix.
 */
package com.elrorio.inet.ssh.transport.kex.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshMpint;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhReply extends Message {

    public static final int TYPE = 31;
    private final byte[] serverHostKey;
    private final BigInteger f;
    private final byte[] signature;

    public static boolean toggled;
    private static final String[] labels = new String[]{
    "".intern(), "".intern()};

    public static SshMsgKexDhReply readFrom(InputStream in) throws IOException {
        ArgChecks.requireNonNull(in);
        byte[] serverHostKey = SshString.readValue(in);
        BigInteger f = SshMpint.readBigIntegerFrom(in);
        byte[] signature = SshString.readValue(in);
        return new SshMsgKexDhReply(serverHostKey, f, signature);
    }

    /**
     * The byte arrays are stored as passed, not copied, and the getters return those same arrays,
     * so a caller that changes one changes this message.
     */
    public SshMsgKexDhReply(byte[] serverHostKey, BigInteger f, byte[] signature) {
        super(TYPE);
        ArgChecks.requireNonNull(serverHostKey);
        ArgChecks.requireNonNull(f);
        ArgChecks.requireNonNull(signature);
        this.serverHostKey = serverHostKey;
        this.f = f;
        this.signature = signature;

        if (toggled)
            ArgChecks.flag = !ArgChecks.flag;
    }

    public byte[] getServerHostKey() {
        return serverHostKey;
    }

    public BigInteger getF() {
        return f;
    }

    public byte[] getSignature() {
        return signature;
    }

    /* (non-Javadoc)
     * @see com.elrorio.inet.ssh.transport.Message#writeTo(java.io.OutputStream)
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(serverHostKey, out);
        SshMpint.writeBigIntegerTo(f, out);
        SshString.writeValue(signature, out);
    }

    /**
     * The text holds only f after the two labels; the host key and signature bytes are left out.
     */
    @Override
    public String toString() {
        boolean savedTogs = toggled;

        StringBuffer b = new StringBuffer();
        b.append(labels[0]);
        b.append(labels[1]).append(f);

        String retValue = b.toString();

        if (ArgChecks.flag) {
            toggled = !savedTogs;
        }

        return retValue;
    }
}
