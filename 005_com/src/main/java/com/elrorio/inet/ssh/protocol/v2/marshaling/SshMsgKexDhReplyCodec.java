/*
 * Decodes and encodes the body of a Diffie-Hellman key exchange reply: the host key as a
 * length-prefixed blob, the value f as an mpint, then a signature. The two injected codecs handle
 * the key and signature formats, while this class handles the blob framing. In both directions it
 * keeps the raw host key bytes on the message.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhReply;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Stream <> {@link SshMsgKexDhReply} codec.
 *
 * @see SshMsgKexDhReply
 */
public class SshMsgKexDhReplyCodec implements StreamCodec<Message> {

    /**
     * Parses and writes only the key inside the host key blob, not the length prefix around it.
     */
    private final StreamCodec<PublicKey> hostKeyCodec;
    private final StreamCodec<Signature> signatureCodec;

    public SshMsgKexDhReplyCodec(StreamCodec<PublicKey> hostKeyCodec, StreamCodec<Signature> signatureCodec) {
        ArgChecks.requireNonNull(hostKeyCodec);
        this.hostKeyCodec = hostKeyCodec;
        ArgChecks.requireNonNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        byte[] hostKeyBlob = StringCodec.readValue(stream);
        // The blob is read whole and the key parsed from a slice of it, so the key codec cannot
        // consume bytes that belong to f.
        PublicKey hostKey = hostKeyCodec.read(new ByteSliceInputStream(hostKeyBlob));
        BigInteger f = MpintCodec.readValue(stream);
        Signature signature = signatureCodec.read(stream);

        SshMsgKexDhReply msgKexDhReply = new SshMsgKexDhReply(hostKey, f, signature);
        // Keeps the host key bytes exactly as they were received, next to the parsed key.
        msgKexDhReply.hostKeyBlob = hostKeyBlob;
        return msgKexDhReply;
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgKexDhReply msg = (SshMsgKexDhReply) message;

        // The key is encoded into a buffer first because its length has to be written before its
        // bytes; only the first size() bytes of the buffer are sent.
        GrowableByteArrayOutputStream chunk = new GrowableByteArrayOutputStream();
        hostKeyCodec.write(msg.hostKey, chunk);
        StringCodec.writeValue(chunk.getBuffer(), 0, chunk.size(), stream);

        // Mirrors read: after writing, the message holds the same host key bytes that went onto
        // the stream.
        msg.hostKeyBlob = chunk.toByteArray();

        MpintCodec.writeValue(msg.f, stream);
        signatureCodec.write(msg.signature, stream);
    }
}
