/*
 * Signs and verifies SSH DSA signatures through a JCA java.security.Signature. Each call builds a
 * new instance from the algorithmFormat template and the signature algorithm that
 * PublicKeyAlgorithm maps the key algorithm to. As a result, no signature state carries over
 * between calls.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public class JceDsaSigner implements Signer {

    /**
     * Format template with one slot for the signature algorithm name. The static block below fills
     * it.
     */
    private static final String algorithmFormat;

    // Decodes the algorithm format.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 115;
                    break;
                case 2:
                    mask = 101;
                    break;
                case 3:
                    mask = 43;
                    break;
                case 4:
                    mask = 124;
                    break;
                case 5:
                    mask = 70;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (122 ^ mask));
        }
        algorithmFormat = new String(chars).intern();
    }

    /**
     * Passed to Signatures.signatureFor on every call to choose where instances come from.
     */
    private final Object provider;

    public JceDsaSigner(Object provider) {
        this.provider = provider;
    }

    @Override
    public Signature sign(byte[] data, String keyAlgorithm, PrivateKey key) throws Exception {
        java.security.Signature dsa = createSignature(keyAlgorithm);
        dsa.initSign(key);
        dsa.update(data);

        byte[] sig = dsa.sign();
        // The result is always tagged with the DSA identifier, whatever keyAlgorithm was passed
        // in.
        return new Signature(PublicKeyAlgorithm.DSA.identifier, sig);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        // The algorithm is chosen from the signature's own identifier, not from key.
        java.security.Signature dsa = createSignature(signature.identifier);
        dsa.initVerify(key);
        dsa.update(data);

        // A false result becomes an InvalidSignatureException, so a normal return means the
        // signature verified.
        if (!dsa.verify(signature.blob)) {
            throw new InvalidSignatureException();
        }
    }

    private java.security.Signature createSignature(String keyAlgorithm) throws Exception {
        String algorithm = String.format(algorithmFormat, PublicKeyAlgorithm.signatureAlgorithmFor(keyAlgorithm));
        return Signatures.signatureFor(algorithm, provider);
    }

}
