/*
 * Computes and parses public key fingerprints. Each hash serialises the key with one shared
 * PublicKeyCodec2 writer and hashes the bytes: an MD5 form shown as hex, and a second form whose
 * MessageDigest algorithm name is a decoded string, shown as Base64 inside a decoded format
 * pattern. The parse methods turn the text forms back into raw hash bytes. The static block
 * decodes all of these strings once, at class load.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.digest.Md5Digest;
import com.elrorio.util.Base64Format;
import com.elrorio.util.HexCodec;
import com.elrorio.util.keys.PublicKeyCodec2;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.PublicKey;

public class KeyFingerprintFormat {

    private static final String[] messages = new String[5];

    static {
        int count = unpack("", 7, 116, messages, 0);
        // Appends after the entries written by the first call.
        unpack("", 6, 7, messages, count);
    }

    /**
     * One writer is shared by every call in this class.
     */
    private static final PublicKeyCodec2 keyWriter = new PublicKeyCodec2(null);

    public static String format(PublicKey key) {
        // Hex-encodes the MD5 digest using the same "" separator argument that parseMd5 passes
        // when parsing.
        return HexCodec.toHexString(md5HashOf(key), "");
    }

    public static byte[] md5HashOf(PublicKey key) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyWriter.write(key, out);
            return Md5Digest.create().digest(out.toByteArray());
        } catch (Exception e) {
            // Any failure in writing or hashing becomes this exception, and the original cause is
            // not attached.
            throw new IllegalArgumentException(messages[1]);
        }
    }

    public static byte[] parseMd5(String md5String) {
        return HexCodec.parseHex(md5String, "");
    }

    public static String formatSha256(PublicKey key) {
        byte[] hash = sha256HashOf(key);
        // messages[2] is a format pattern, and the Base64 text fills its placeholder.
        return String.format(messages[2], Base64Format.formatData(hash));
    }

    public static byte[] sha256HashOf(PublicKey key) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            keyWriter.write(key, out);
            // The algorithm name comes from messages[3], and an unknown name ends in the
            // IllegalArgumentException below.
            MessageDigest md = MessageDigest.getInstance(messages[3]);
            return md.digest(out.toByteArray());
        } catch (Exception e) {
            throw new IllegalArgumentException(messages[4]);
        }
    }

    public static byte[] parseSha256(String sha256String) {
        // Input that does not start with messages[0] is parsed whole as Base64.
        if (sha256String.startsWith(messages[0])) {
            // The 7 matches the first-segment length that unpack is given for messages[0].
            sha256String = sha256String.substring(7);
        }
        return Base64Format.parseData(sha256String);
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private KeyFingerprintFormat() {
    }

    /**
     * Decodes the length-prefixed, XOR-masked segments of {@code packed} into {@code out},
     * starting at {@code index}; returns the next free index.
     */
    private static int unpack(String packed, int firstLength, int key, String[] out, int index) {
        // Same decoding scheme as KeyExchangeResult.unpack, with a different seven-value mask.
        int[] mask = {50, 31, 55, 93, 105, 12, 19};
        int length = firstLength;
        int pos = 0;
        while (true) {
            char[] chars = packed.substring(pos, Math.min(pos + length, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            out[index++] = new String(chars).intern();
            pos += length;
            if (pos >= packed.length()) {
                return index;
            }
            length = packed.charAt(pos);
            pos++;
        }
    }
}
