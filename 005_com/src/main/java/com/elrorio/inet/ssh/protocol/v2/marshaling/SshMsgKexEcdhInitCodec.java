/*
 * Reads and writes the one field of an ECDH init message, the client's ephemeral elliptic-curve
 * public key, through EcPublicKeyCodec with the curve fixed when the codec is built.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhInit;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class SshMsgKexEcdhInitCodec implements StreamCodec<Message> {

    /**
     * Curve name and params are passed to EcPublicKeyCodec when decoding; encoding passes only the
     * key.
     */
    private final String curveName;
    private final Object curveParams;

    /**
     * Only curveName is checked here; curveParams is stored as given.
     */
    public SshMsgKexEcdhInitCodec(String curveName, Object curveParams) {
        ArgChecks.requireNonNull((Object) curveName);
        this.curveName = curveName;
        this.curveParams = curveParams;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        PublicKey qc = EcPublicKeyCodec.readValue(curveName, curveParams, stream);
        return new SshMsgKexEcdhInit(qc);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        EcPublicKeyCodec.writeValue(((SshMsgKexEcdhInit) message).qc, stream);
    }
}
