/*
 * Turns an armoured OpenSSH key file into a KeyPair. decodeBody removes the armour lines and
 * base64-decodes the rest, restoreKeyPair walks the decoded header, and keySpecFor reads the
 * private integers into JCE key specs. Every length-prefixed field goes through readBytes, which
 * checks the length against the bytes left. Any failure, from a bad header, short data or the JCE,
 * leaves as a FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The OpenSSH private key format of OpenSSH 6.5 and later: an armoured base64 block holding a
 * NUL-terminated magic, cipher, KDF, KDF options, the public keys and the (here unencrypted) private section.
 * RSA and DSA keys are told apart by the number of integers in the public key blob.
 */
public class OpenSshNewFormat implements KeyPairFormat {

    private static String[] tags = new String[0];
    private static String[] strings = new String[0];

    // The JCE key algorithm names were stored as hidden strings and stay blank.
    private static final String RSA_ALGORITHM = "";
    private static final String DSA_ALGORITHM = "";

    public static String[] getTags() {
        return tags;
    }

    public static void setTags(String[] value) {
        tags = value;
    }

    public static String[] getStrings() {
        return strings;
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyPairData, String passphrase) throws FormatException {
        try {
            InputStream in = new ByteArrayInputStream(decodeBody(keyPairData));
            int b;
            // The loop leaves with b == 0 on the terminator, or with b < 0 when the data ends
            // first.
            while ((b = in.read()) > 0) {
                // skips the magic up to its terminating NUL
            }
            if (b < 0) {
                throw new FormatException();
            }
            DataInputStream reader = new DataInputStream(in);
            // The cipher name and the KDF name are read only to get past them; the KDF options
            // check below is what rejects encrypted files.
            readBytes(reader);
            readBytes(reader);
            if (readBytes(reader).length != 0) {
                // key derivation options are present: the private section is encrypted
                throw new FormatException();
            }
            // Only files holding exactly one key are accepted.
            if (reader.readInt() != 1) {
                throw new FormatException();
            }
            // The public key blob is used just to count its integers, which picks RSA or DSA
            // below.
            int publicIntegers = countIntegers(readBytes(reader));
            DataInputStream section = new DataInputStream(new ByteArrayInputStream(readBytes(reader)));
            // The private section opens with two ints that must match.
            if (section.readInt() != section.readInt()) {
                throw new FormatException();
            }
            // Skips the key type name inside the private section, leaving the stream at the first
            // integer.
            readBytes(section);
            return keySpecFor(publicIntegers, section).toKeyPair();
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    /**
     * Expects the integers in the order the count implies: RSA reads n, e, d, iqmp, p, q and DSA
     * reads p, q, g, y, x. Anything after them in the section is left unread.
     */
    private static KeyPairSpec keySpecFor(int publicIntegers, DataInputStream section) throws IOException {
        if (publicIntegers == 2) {
            BigInteger n = readMpint(section);
            BigInteger e = readMpint(section);
            BigInteger d = readMpint(section);
            BigInteger iqmp = readMpint(section);
            BigInteger p = readMpint(section);
            BigInteger q = readMpint(section);
            // The CRT exponents are derived rather than read: with p = 5, q = 11 and d = 27, d mod
            // 4 = 3 and d mod 10 = 7.
            return new KeyPairSpec(RSA_ALGORITHM, new RSAPublicKeySpec(n, e), new RSAPrivateCrtKeySpec(n, e, d, p, q,
                    d.mod(p.subtract(BigInteger.ONE)), d.mod(q.subtract(BigInteger.ONE)), iqmp));
        }
        if (publicIntegers == 4) {
            BigInteger p = readMpint(section);
            BigInteger q = readMpint(section);
            BigInteger g = readMpint(section);
            BigInteger y = readMpint(section);
            BigInteger x = readMpint(section);
            return new KeyPairSpec(DSA_ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
        }
        throw new FormatException();
    }

    /**
     * Skips the leading type name, then counts the strings left: two for an RSA blob (e, n) and
     * four for DSA (p, q, g, y).
     */
    private static int countIntegers(byte[] publicKeyBlob) throws IOException {
        DataInputStream reader = new DataInputStream(new ByteArrayInputStream(publicKeyBlob));
        readBytes(reader);
        int count = 0;
        while (reader.available() > 0) {
            readBytes(reader);
            count++;
        }
        return count;
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        // available() is the byte count left in the array stream, so a corrupt or negative length
        // fails before any array is allocated.
        if (length < 0 || length > in.available()) {
            throw new FormatException();
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static BigInteger readMpint(DataInputStream in) throws IOException {
        // The bytes are read as two's complement; an empty value makes BigInteger throw, and
        // restoreKeyPair wraps that as FormatException.
        return new BigInteger(readBytes(in));
    }

    private static byte[] decodeBody(byte[] keyPairData) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(new String(keyPairData, StandardCharsets.US_ASCII)));
        List<String> lines = new ArrayList<String>();
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Lines are trimmed and blank ones dropped, so the first and last kept lines are
            // treated as the armour lines without being checked.
            if (line.trim().length() > 0) {
                lines.add(line.trim());
            }
        }
        if (lines.size() < 3) {
            throw new FormatException();
        }
        StringBuilder body = new StringBuilder();
        for (String line : lines.subList(1, lines.size() - 1)) {
            body.append(line);
        }
        return new Base64().decode(body.toString().toCharArray());
    }

    @Override
    public boolean equals(Object o) {
        // Instances hold no state, so any two of the same class are equal.
        return o != null && o.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }
}
