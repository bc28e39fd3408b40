/*
 * Reads and writes a public-key OK body: the algorithm name as a US-ASCII string, then the public
 * key wrapped in a length-prefixed blob. The injected key codec handles the blob's contents.
 * Unlike the key exchange reply codecs, this one does not keep the raw blob on the message.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * Stream <> {@link SshMsgUserAuthPkOk} codec.
 *
 * @see SshMsgUserAuthPkOk
 */
public class SshMsgUserAuthPkOkCodec implements StreamCodec<Message> {

    /**
     * Handles only the key format inside the blob, not the length prefix around it.
     */
    private final StreamCodec<PublicKey> publicKeyCodec;

    public SshMsgUserAuthPkOkCodec(StreamCodec<PublicKey> publicKeyCodec) {
        ArgChecks.requireNonNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
    }

    @Override
    public Message read(InputStream stream) throws IOException {
        String publicKeyAlgorithm = StringCodec.readUsAsciiValue(stream);
        byte[] publicKeyBlob = StringCodec.readValue(stream);
        // Parsed from a slice of the blob so that the key codec cannot read beyond the blob's end.
        PublicKey publicKey = publicKeyCodec.read(new ByteSliceInputStream(publicKeyBlob));

        return new SshMsgUserAuthPkOk(publicKeyAlgorithm, publicKey);
    }

    @Override
    public void write(Message message, OutputStream stream) throws IOException {
        SshMsgUserAuthPkOk msg = (SshMsgUserAuthPkOk) message;
        StringCodec.writeUsAsciiValue(msg.publicKeyAlgorithm, stream);

        // The key is encoded into a buffer first so its length can be written before it; only the
        // first size() bytes of the buffer are sent.
        GrowableByteArrayOutputStream publicKeyBlob = new GrowableByteArrayOutputStream();
        publicKeyCodec.write(msg.publicKey, publicKeyBlob);
        StringCodec.writeValue(publicKeyBlob.getBuffer(), 0, publicKeyBlob.size(), stream);
    }
}
