/*
 * Chooses the JCA signature algorithm for an EC key from the bit size of its curve's field and
 * returns a java.security.Signature already set up to sign or verify. The size maps to a hash
 * name, and that hash name is formatted into a signature-name template. Which hash a given size
 * gets also depends on the shared flag in PublicKeyCodec.Entry. All names come from the table that
 * the static block fills.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;

public class EcSignatures {

    /**
     * Table of up to four strings. Index 3 is a format template; the other entries are hash names
     * chosen by field size.
     */
    private static final String[] names;

    // Decodes the string table, read from two packed strings.
    static {
        String[] decoded = new String[4];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 6;
        int position = -1;
        int key = 5;
        boolean secondPart = false;
        // Each pass takes one chunk of packed text and XORs it into a table entry. It then reads
        // the next chunk's length from the character right after the chunk. The position++ at the
        // top of the loop skips past that length character.
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 57;
                        break;
                    case 3:
                        mask = 61;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            // When the first packed string runs out, the loop restarts once on the second, with a
            // new key and chunk length, so the table holds entries from both.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = 6;
            position = -1;
            key = 54;
            secondPart = true;
        }
        names = decoded;
    }

    private EcSignatures() {}

    /**
     * Returns an instance already in verify mode with key, so callers only need update and verify.
     */
    public static java.security.Signature signatureFor(PublicKey key, Object provider) throws Exception {
        String algorithm = signatureAlgorithmFor(key);
        java.security.Signature sig = Signatures.signatureFor(algorithm, provider);
        sig.initVerify(key);
        return sig;
    }

    /**
     * Works like the public-key variant, but the instance is in sign mode with privateKey.
     */
    public static java.security.Signature signatureFor(PrivateKey privateKey, Object provider) throws Exception {
        String algorithm = signatureAlgorithmFor(privateKey);
        java.security.Signature sig = Signatures.signatureFor(algorithm, provider);
        sig.initSign(privateKey);
        return sig;
    }

    /**
     * The key must be an ECPublicKey, or the cast throws ClassCastException. For a 256-bit prime
     * curve, the field size is 256.
     */
    public static String signatureAlgorithmFor(PublicKey key) {
        ECPublicKey ecKey = (ECPublicKey) key;
        return signatureAlgorithmForSize(ecKey.getParams().getCurve().getField().getFieldSize());
    }

    public static String hashAlgorithmFor(PublicKey key) {
        ECPublicKey ecKey = (ECPublicKey) key;
        return hashAlgorithmForSize(ecKey.getParams().getCurve().getField().getFieldSize());
    }

    public static String signatureAlgorithmFor(PrivateKey key) {
        ECPrivateKey ecKey = (ECPrivateKey) key;
        return signatureAlgorithmForSize(ecKey.getParams().getCurve().getField().getFieldSize());
    }

    private static String signatureAlgorithmForSize(int size) {
        String hashAlgorithm = hashAlgorithmForSize(size);
        // names[3] has a %s slot that receives the hash name.
        return String.format(names[3], hashAlgorithm);
    }

    /**
     * With the flag at its default of 0, disabled() is true. Then a size up to 256 gives names[2],
     * 257 to 384 gives names[0], and anything larger gives names[1]. With any other flag value, a
     * size up to 256 gives names[0] and anything larger gives names[1]. For example, field size
     * 521 with flag 0 gives names[1].
     */
    private static String hashAlgorithmForSize(int size) {
        if (disabled()) {
            if (size <= 256) {
                return names[2];
            }
            if (size <= 384) {
                return names[0];
            }
        } else if (size <= 256) {
            return names[0];
        }
        return names[1];
    }

    /**
     * True while PublicKeyCodec.Entry's flag is 0, which is its initial value.
     */
    private static boolean disabled() {
        return PublicKeyCodec.Entry.flagDisabledValue() != 0;
    }

}
