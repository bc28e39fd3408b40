/*
 * Signs and verifies SSH RSA signatures through the JCA. The algorithm name comes from a format
 * template plus the signature algorithm that PublicKeyAlgorithm maps the identifier to, and each
 * call makes a new instance. Before verifying, adjust may prepend zero bytes to the received blob
 * so it comes closer to the modulus length.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.PublicKeyAlgorithm;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.ArrayUtils;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;

public class JceRsaSigner implements Signer {

    private static final String algorithmFormat;

    // Decodes the algorithm format.
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 26;
                    break;
                case 1:
                    mask = 58;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 99;
                    break;
                case 4:
                    mask = 40;
                    break;
                case 5:
                    mask = 88;
                    break;
                default:
                    mask = 34;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (58 ^ mask));
        }
        algorithmFormat = new String(chars).intern();
    }

    private final Object provider;

    public JceRsaSigner(Object provider) {
        this.provider = provider;
    }

    @Override
    public Signature sign(byte[] data, String keyAlgorithm, PrivateKey key) throws Exception {
        java.security.Signature rsa = createSignature(keyAlgorithm);
        rsa.initSign(key);
        rsa.update(data);

        byte[] sig = rsa.sign();
        return new Signature(keyAlgorithm, sig);
    }

    @Override
    public void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception {
        // The identifier carried by the signature selects the algorithm, not the key.
        java.security.Signature rsa = createSignature(signature.identifier);
        rsa.initVerify(key);
        rsa.update(data);

        // Padding happens after update and before verify.
        byte[] sig = adjust(signature.blob, key);
        if (!rsa.verify(sig)) {
            throw new InvalidSignatureException();
        }
    }

    private java.security.Signature createSignature(String keyAlgorithm) throws Exception {
        String algorithm = String.format(algorithmFormat, PublicKeyAlgorithm.signatureAlgorithmFor(keyAlgorithm));
        return Signatures.signatureFor(algorithm, provider);
    }

    // Pads a signature shorter than the RSA modulus with leading zero bytes.
    public byte[] adjust(byte[] sig, PublicKey key) {
        // Only the combination of flag 0 and a key that is not an RSAKey returns early with sig
        // unchanged.
        int flag = PublicKeyCodec.Entry.getFlag();
        if (flag == 0 && !(key instanceof RSAKey)) {
            return sig;
        }
        RSAKey rsa = (RSAKey) key;
        int bitLength = rsa.getModulus().bitLength();
        // Padding happens only when the shared flag is 0.
        if (flag == 0) {
            int sigBitLength = sig.length * 8;
            if (sigBitLength < bitLength) {
                int bitDiff = bitLength - sigBitLength;
                // Only whole bytes are added. A 2048-bit modulus with a 255-byte (2040-bit)
                // signature gives bitDiff 8 and byteDiff 1, producing a 256-byte array with sig
                // copied at offset 1. A 2047-bit modulus with the same signature gives byteDiff 0,
                // so no leading byte is added.
                int byteDiff = bitDiff / 8;

                int adjustedLength = sig.length + byteDiff;
                // New Java arrays are zero-filled, so the bytes before offset byteDiff stay zero.
                byte[] adjusted = new byte[adjustedLength];

                return ArrayUtils.copy(sig, 0, adjusted, byteDiff, sig.length);
            }
        }

        return sig;
    }

}
