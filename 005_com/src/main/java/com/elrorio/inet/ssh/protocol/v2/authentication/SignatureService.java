package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.security.SecurityProviders;

import java.security.KeyPair;
import java.security.Provider;
import java.security.PublicKey;

/**
 * Builds the bytes that an SSH public-key authentication signature covers, then signs them or
 * checks a signature against them. signatureFor and assertSignatureValid both go through
 * buildSignedData, so a signature verifies only if both sides use the same session id, username,
 * service, algorithm name and public key. The key is encoded into a blob by the injected codec,
 * and the Signer does the signing and checking; the factory methods take both from one security
 * provider.
 */
public class SignatureService {

    private final StreamCodec<PublicKey> publicKeyCodec;
    private final Signer signer;

    public static SignatureService defaultService() {
        // Uses whatever provider SecurityProviders reports as the default.
        return defaultService(SecurityProviders.getDefaultProvider());
    }

    public static SignatureService defaultService(String providerName) {
        return new SignatureService(
            PublicKeys.init(new PublicKeyCodec(), providerName),
            Signers.init(new ComponentSigner(), providerName)
        );
    }

    public static SignatureService defaultService(Provider provider) {
        return new SignatureService(
            PublicKeys.init(new PublicKeyCodec(), provider),
            Signers.init(new ComponentSigner(), provider)
        );
    }


    /**
     * Both collaborators are required; checkNotNull runs before each assignment.
     */
    public SignatureService(StreamCodec<PublicKey> publicKeyCodec, Signer signer) {
        ArgChecks.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        ArgChecks.checkNotNull(signer);
        this.signer = signer;
    }

    public Signature signatureFor(byte[] sessionId, String username, String serviceName, String algorithmName, KeyPair keyPair) throws Exception {
        byte[] signedData = buildSignedData(sessionId, username, serviceName, algorithmName, keyPair.getPublic());
        // The public half of the pair goes into the signed data and the private half signs it
        // under the given algorithm name.
        return signer.sign(signedData, algorithmName, keyPair.getPrivate());
    }

    public void assertSignatureValid(Signature signature, byte[] sessionId, String username, String serviceName, String algorithmName, PublicKey key) throws Exception {
        byte[] signedData = buildSignedData(sessionId, username, serviceName, algorithmName, key);
        // Validity is reported by throwing; a normal return means the Signer accepted the
        // signature.
        signer.assertSignatureValid(signedData, key, signature);
    }

    /**
     * Fields follow the SSH user-authentication request layout: session id as a length-prefixed
     * string, byte 50 (the request message number, as in the message-50 codec entry), UTF-8
     * username, ASCII service, the method tag, TRUE to mark a signature as present, the algorithm
     * name, and the key blob as a string.
     */
    private byte[] buildSignedData(byte[] sessionId, String username, String serviceName, String algorithmName, PublicKey key) throws Exception {
        GrowableByteArrayOutputStream stream = new GrowableByteArrayOutputStream();
        StringCodec.writeValue(sessionId, stream);
        stream.write(50);
        StringCodec.writeUtf8Value(username, stream);
        StringCodec.writeUsAsciiValue(serviceName, stream);
        StringCodec.writeUsAsciiValue(protocolTag, stream);
        BooleanCodec.writeBoolean(true, stream);
        StringCodec.writeUsAsciiValue(algorithmName, stream);
        StringCodec.writeValue(publicKeyBlob(key), stream);
        return stream.toByteArray();
    }

    /**
     * Protected so that subclasses can change the key encoding; the caller wraps the result in a
     * length prefix.
     */
    protected byte[] publicKeyBlob(PublicKey key) throws Exception {
        GrowableByteArrayOutputStream stream = new GrowableByteArrayOutputStream();
        publicKeyCodec.write(key, stream);
        return stream.toByteArray();
    }

    private static final String protocolTag;

    // Decodes the packed string
    static {
        // Runs once at class load, XORing each char with 16 ^ mask, where the mask is picked by
        // the char's index mod 7.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 83;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 75;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 9;
                    break;
                default:
                    mask = 105;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (16 ^ mask));
        }
        protocolTag = new String(chars).intern();
    }
}
