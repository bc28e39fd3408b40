/*
 * Decodes and encodes the body of an ECDH key exchange reply: the host key as a length-prefixed
 * blob, the server's ephemeral elliptic-curve key, then a signature. It follows the same steps as
 * the Diffie-Hellman reply codec, but an EC point on the curve given at construction takes the
 * place of the mpint. It keeps the raw host key bytes on the message both after reading and after
 * writing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.EcPublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexEcdhReply;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * Stream <> {@link SshMsgKexEcdhReply} codec.
 *
 * @see SshMsgKexEcdhReply
 */
public class SshMsgKexEcdhReplyCodec implements StreamCodec<Message> {

    private final StreamCodec<PublicKey> hostKeyCodec;
    private final StreamCodec<Signature> signatureCodec;

    /**
     * Used only when reading the ephemeral key; the write path passes EcPublicKeyCodec nothing but
     * the key.
     */
    private final String curveName;
    private final Object curveParams;

    public SshMsgKexEcdhReplyCodec(StreamCodec<PublicKey> hostKeyCodec, StreamCodec<Signature> signatureCodec, String curveName, Object curveParams) {
        ArgChecks.requireNonNull(hostKeyCodec);
        this.hostKeyCodec = hostKeyCodec;
        ArgChecks.requireNonNull(signatureCodec);
        this.signatureCodec = signatureCodec;
        ArgChecks.requireNonNull((Object) curveName);
        this.curveName = curveName;
        this.curveParams = curveParams;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        byte[] hostKeyBlob = StringCodec.readValue(stream);
        // Parsed from a slice of the blob so that the key codec stops at the blob's end and leaves
        // the EC key that follows unread.
        PublicKey hostKey = hostKeyCodec.read(new ByteSliceInputStream(hostKeyBlob));
        PublicKey qc = EcPublicKeyCodec.readValue(curveName, curveParams, stream);
        Signature signature = signatureCodec.read(stream);

        SshMsgKexEcdhReply msgKexEcdhReply = new SshMsgKexEcdhReply(hostKey, qc, signature);
        // Keeps the host key bytes as they appeared on the wire.
        msgKexEcdhReply.hostKeyBlob = hostKeyBlob;
        return msgKexEcdhReply;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexEcdhReply msg = (SshMsgKexEcdhReply) message;

        // Buffered so that the blob's length prefix can be written ahead of it; only the first
        // size() bytes of the backing buffer are sent.
        GrowableByteArrayOutputStream chunk = new GrowableByteArrayOutputStream();
        hostKeyCodec.write(msg.hostKey, chunk);
        StringCodec.writeValue(chunk.getBuffer(), 0, chunk.size(), stream);

        // Set after writing, so the message holds exactly the host key bytes that were sent.
        msg.hostKeyBlob = chunk.toByteArray();

        EcPublicKeyCodec.writeValue(msg.qs, stream);
        signatureCodec.write(msg.signature, stream);
    }
}
