package com.elrorio.util.keycodec;

import com.elrorio.util.io.Serializer2;

import java.io.IOException;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;

/**
 * Codec for PublicKey objects. Can handle both RSA and DSA keys.
 */
public class PublicKeyCodec2 implements Serializer2<PublicKey> {

    private final RsaPublicKeyCodec rsaCodec;
    private final DsaPublicKeyCodec dsaCodec;

    private static final String[] strings = {
            decode(""),
            decode("")
    };

    /**
     * Creates RSA and DSA public key codec instances with the following provider that will create/load keys.
     * @param provider provider to be used to load keys with.
     */
    public PublicKeyCodec2(String provider) {
        this.rsaCodec = new RsaPublicKeyCodec(provider);
        this.dsaCodec = new DsaPublicKeyCodec(provider);
    }

    /**
     * Writes public key to output stream. The RSA or DSA codec will be chosen first, based on {@code key} type.
     * @param key public key.
     * @param stream output stream (not {@code null}).
     *
     * @throws IOException in case of I/O related issues.
     */
    public void write(PublicKey key, OutputStream stream) throws IOException {
        (key instanceof RSAPublicKey ? rsaCodec : dsaCodec).write(key, stream);
    }

    /**
     * Returns string with the codec attributes.
     * @return string.
     */
    public String toString() {
        return strings[0] + rsaCodec + strings[1] + dsaCodec + '}';
    }

    // XOR-decodes a string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
