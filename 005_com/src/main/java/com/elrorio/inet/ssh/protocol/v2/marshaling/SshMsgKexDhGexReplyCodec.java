/*
 * Converts a group-exchange reply to and from bytes: a host key wrapped in a byte string, the
 * value f as an mpint, then a signature. The two codecs given at construction handle the key and
 * signature formats. Both read and write leave the raw host key bytes on the message in
 * hostKeyBlob.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;

public class SshMsgKexDhGexReplyCodec implements StreamCodec<Message> {

    private final StreamCodec<PublicKey>    hostKeyCodec;
    private final StreamCodec<Signature>    signatureCodec;

    public SshMsgKexDhGexReplyCodec(StreamCodec<PublicKey> hostKeyCodec, StreamCodec<Signature> signatureCodec) {

        ArgChecks.checkNotNull(hostKeyCodec);
        this.hostKeyCodec = hostKeyCodec;

        ArgChecks.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {

        // The key is first taken as a length-prefixed byte string and then parsed from that slice
        // alone, so the key codec cannot read past the blob into f.
        byte[]      hostKeyBlob = StringCodec.readValue(inputStream);
        PublicKey   hostKey     = hostKeyCodec.read(new ByteSliceInputStream(hostKeyBlob));
        BigInteger  f           = MpintCodec.readValue(inputStream);
        // The signature codec reads straight from the stream, so it must consume exactly its own
        // bytes for the message to end in the right place.
        Signature   signature   = signatureCodec.read(inputStream);

        SshMsgKexDhGexReply result = new SshMsgKexDhGexReply(hostKey, f, signature);

        result.hostKeyBlob = hostKeyBlob;
        return result;
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        SshMsgKexDhGexReply x = (SshMsgKexDhGexReply)message;

        // The host key blob is kept exactly as it was written
        GrowableByteArrayOutputStream gbaos = new GrowableByteArrayOutputStream();
        hostKeyCodec.write(x.hostKey, gbaos);
        // The buffer is passed with offset 0 and gbaos.size(), so only the bytes the key codec
        // produced are sent, whatever the array's length.
        StringCodec.writeValue(gbaos.getBuffer(), 0, gbaos.size(), outputStream);
        // write changes the message it is given: hostKeyBlob is replaced by the encoded key, just
        // as read stores the blob it received.
        x.hostKeyBlob = gbaos.toByteArray();

        MpintCodec.writeValue(x.f, outputStream);
        signatureCodec.write(x.signature, outputStream);
    }
}
