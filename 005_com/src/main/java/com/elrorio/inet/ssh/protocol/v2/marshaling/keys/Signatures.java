/*
 * Static helpers. init registers the RSA and DSA signature codecs on a SignatureCodec, and
 * signatureFor obtains a JCA signature engine from an optional provider.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.DsaSignature;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.RsaSignature;

import java.security.Provider;

public class Signatures {

    public static SignatureCodec init(SignatureCodec signatureCodec) {
        // Returns the same instance it was given, so a caller can write init(new
        // SignatureCodec()).
        return signatureCodec.set(
            new SignatureCodec.Entry(KeyType.RSA, RsaSignature.class, new RsaSignatureCodec()),
            new SignatureCodec.Entry(KeyType.DSA, DsaSignature.class, new DsaSignatureCodec()));
    }

    /**
     * A String is treated as a provider name and a Provider as an instance. Any other value,
     * including null, falls back to the platform's default provider lookup.
     */
    public static java.security.Signature signatureFor(String algorithm, Object provider) throws Exception {
        if (provider instanceof String) {
            return java.security.Signature.getInstance(algorithm, (String) provider);
        }
        if (provider instanceof Provider) {
            return java.security.Signature.getInstance(algorithm, (Provider) provider);
        }
        return java.security.Signature.getInstance(algorithm);
    }

    private Signatures() { }

}
