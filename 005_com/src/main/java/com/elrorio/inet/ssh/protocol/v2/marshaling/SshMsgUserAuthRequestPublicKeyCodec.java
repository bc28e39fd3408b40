/*
 * Handles the body of a public key authentication request. A boolean flag comes first, then the
 * key algorithm name and the encoded key, and, when the flag is true, a signature. The key and
 * signature formats are delegated to the two codecs given to the constructor.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.io.ByteSliceInputStream;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKeyCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    /**
     * Reads and writes the key's own encoding, which is carried inside a length-prefixed string.
     */
    private final StreamCodec<PublicKey> keyCodec;
    /**
     * Reads and writes the signature directly on the message stream, so its framing is up to this
     * codec.
     */
    private final StreamCodec<Signature> signatureCodec;

    public SshMsgUserAuthRequestPublicKeyCodec(StreamCodec<PublicKey> keyCodec, StreamCodec<Signature> signatureCodec) {
        ArgChecks.checkNotNull(keyCodec);
        this.keyCodec = keyCodec;
        ArgChecks.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public SshMsgUserAuthRequest read(InputStream is, String user, String serviceName) throws IOException {
        // True means a signature follows the key; false means the request carries only the key.
        boolean signaturePresent = BooleanCodec.readBoolean(is);

        if(signaturePresent) {
            String publicKeyAlgorithm = StringCodec.readUsAsciiValue(is);
            // The key is read as a whole length-prefixed blob and then decoded from its own
            // stream, so keyCodec cannot read past the blob into the signature.
            byte[] publicKeyData = StringCodec.readValue(is);
            PublicKey publicKey = keyCodec.read(new ByteSliceInputStream(publicKeyData));
            Signature signature = signatureCodec.read(is);

            return new SshMsgUserAuthRequestPublicKeySignature(user, serviceName, publicKeyAlgorithm, publicKey, signature);   
        }

        String publicKeyAlgorithm = StringCodec.readUsAsciiValue(is);
        byte[] publicKeyData = StringCodec.readValue(is);
        PublicKey publicKey = keyCodec.read(new ByteSliceInputStream(publicKeyData));

        return new SshMsgUserAuthRequestPublicKey(user, serviceName, publicKeyAlgorithm, publicKey);
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream os) throws IOException {
        if(message instanceof SshMsgUserAuthRequestPublicKeySignature) {
            SshMsgUserAuthRequestPublicKeySignature m = (SshMsgUserAuthRequestPublicKeySignature) message;

            BooleanCodec.writeBoolean(true, os);
            StringCodec.writeUsAsciiValue(m.publicKeyAlgorithm, os);

            // The key is encoded into a temporary buffer first so its length is known before the
            // length-prefixed string is written. Only the first size() bytes of the buffer are
            // copied out.
            GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();
            keyCodec.write(m.publicKey, bos);
            StringCodec.writeValue(bos.getBuffer(), 0, bos.size(), os);

            signatureCodec.write(m.signature, os);
        } else {
            // Anything other than the signature form is cast to SshMsgUserAuthRequestPublicKey,
            // and an unrelated type throws ClassCastException.
            SshMsgUserAuthRequestPublicKey m = (SshMsgUserAuthRequestPublicKey) message;

            BooleanCodec.writeBoolean(false, os);
            StringCodec.writeUsAsciiValue(m.publicKeyAlgorithm, os);

            GrowableByteArrayOutputStream bos = new GrowableByteArrayOutputStream();
            keyCodec.write(m.publicKey, bos);
            StringCodec.writeValue(bos.getBuffer(), 0, bos.size(), os);
        }
    }

}
