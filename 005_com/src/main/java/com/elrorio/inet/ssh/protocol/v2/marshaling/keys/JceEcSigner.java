/*
 * Signs and verifies ECDSA signatures through the JCA. Algorithm choice is left to EcSignatures,
 * which picks it from the key's curve size and returns an instance that is already initialized.
 * The blob is passed to and from the JCA unchanged; EcSignatureCodec converts it to and from the
 * SSH wire form.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public class JceEcSigner implements Signer {

    /**
     * Returned by toString and set by the static block.
     */
    private static final String name;

    // Decodes the name.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 68;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 64;
                    break;
                case 4:
                    mask = 15;
                    break;
                case 5:
                    mask = 111;
                    break;
                default:
                    mask = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (107 ^ mask));
        }
        name = new String(chars).intern();
    }

    private final Object provider;

    public JceEcSigner(Object provider) {
        this.provider = provider;
    }

    @Override
    public Signature sign(byte[] data, String keyAlgorithm, PrivateKey key) throws Exception {
        // No initSign call is needed here, because EcSignatures.signatureFor has already put the
        // instance in sign mode.
        java.security.Signature ecdsa = EcSignatures.signatureFor(key, provider);
        ecdsa.update(data);

        byte[] sig = ecdsa.sign();
        // The result is tagged with the caller's keyAlgorithm, unlike the DSA signer, which always
        // uses a fixed identifier.
        return new Signature(keyAlgorithm, sig);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        java.security.Signature ecdsa = EcSignatures.signatureFor(key, provider);
        ecdsa.update(data);
        // A failed check throws InvalidSignatureException instead of returning false.
        if (!ecdsa.verify(signature.blob)) {
            throw new InvalidSignatureException();
        }
    }

    @Override
    public String toString() {
        return name;
    }

}
