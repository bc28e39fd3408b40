/*
 * Parses a line-based key record into an EncryptedCredential and turns it into a java.security
 * KeyPair. decodeKeyPair drives the flow: parseRecord reads labelled lines in a fixed order, the
 * credential is reencrypted with the passphrase when it reports that it needs it, and the
 * subclass's convert builds the RsaKeyPair. Subclasses also supply getAlgorithm, which must match
 * the record's algorithm line. Labels, charset and messages are set in the static block, so they
 * exist before any instance is created.
 */
package com.elrorio.inet;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class KeyPairDecoder {

    private static final String algorithmLabel;
    private static final String ownerLabel;
    private static final String commentLabel;
    private static final String publicLengthLabel;
    private static final String privateLengthLabel;
    private static final String passphraseLabel;
    private static final String SEPARATOR = "";
    private static final String charsetName;

    /**
     * Per-instance helpers: base64 decodes the key blocks, and parser is the CipherRegistry handed
     * to reencrypt.
     */
    private final Base64 base64 = new Base64();
    private final CipherRegistry parser = new CipherRegistry();

    /**
     * Static, so a change affects every decoder; readBase64Lines reads it once at the start of
     * each call.
     */
    public static boolean strictMode;

    private static final String[] STRINGS;

    static {
        // All final label fields must be assigned in this block, which runs at class
        // initialization, before the constructor uses STRINGS.
        String[] strings = new String[5];
        ownerLabel = decode(prepareChars(""));
        algorithmLabel = decode(prepareChars(""));
        commentLabel = decode(prepareChars(""));
        publicLengthLabel = decode(prepareChars(""));
        charsetName = decode(prepareChars(""));
        privateLengthLabel = decode(prepareChars(""));
        passphraseLabel = decode(prepareChars(""));
        strings[0] = decode(prepareChars(""));
        strings[1] = decode(prepareChars(""));
        strings[2] = decode(prepareChars(""));
        strings[3] = decode(prepareChars(""));
        strings[4] = decode(prepareChars(""));
        STRINGS = strings;
    }

    protected KeyPairDecoder() {
        // Each instance registers one entry, keyed by two table strings with the value 32, so that
        // reencrypt can use it through parser.
        parser.register(STRINGS[3], STRINGS[2], 32);
    }

    /**
     * Null content or passphrase fails the Assert checks before any parsing. A malformed record
     * surfaces as IllegalArgumentException from parseRecord, while IO and security errors are
     * rewrapped as InetIOException that keeps only the message text.
     */
    public KeyPair decodeKeyPair(byte[] content, String passphrase) throws InetIOException {
        Assert.notNull(content);
        Assert.notNull(passphrase);

        EncryptedCredential encryptedKeyPair = parseRecord(content);

        try {
            // The passphrase is used only on this branch; otherwise it is null-checked and then
            // ignored.
            if (encryptedKeyPair.needsReencrypt()) {
                Passphrase converter = new Passphrase(passphrase);
                encryptedKeyPair = encryptedKeyPair.reencrypt(parser, converter);
            }
            return convert(encryptedKeyPair).toKeyPair();
        } catch (IOException e) {
            throw new InetIOException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new InetIOException(e.getMessage());
        }
    }

    protected abstract RsaKeyPair convert(EncryptedCredential encryptedCredential) throws IOException;

    protected abstract String getAlgorithm();

    /**
     * Expects this exact line order: algorithm, owner, comment, public length, public key lines,
     * private length, private key lines, passphrase. Each length is passed to readBase64Lines as
     * the number of lines to join before base64 decoding. Any exception, including a missing line
     * or a bad number, becomes IllegalArgumentException with the STRINGS[0] message, and the cause
     * is dropped.
     */
    private EncryptedCredential parseRecord(byte[] content) {
        try {
            BufferedReader reader = new BufferedReader(
                    new StringReader(new String(content, charsetName)));

            String algLine = reader.readLine();
            String alg = extractValue(algorithmLabel, algLine);
            // The case of the record's algorithm is ignored when it is compared with getAlgorithm.
            Assert.isTrue(alg.equalsIgnoreCase(getAlgorithm()), STRINGS[1]);

            String ownerLine = reader.readLine();
            String owner = extractValue(ownerLabel, ownerLine);

            String commentLine = reader.readLine();
            String comment = extractValue(commentLabel, commentLine);

            String pubKeyLengthLine = reader.readLine();
            String pubKeyLengthStr = extractValue(publicLengthLabel, pubKeyLengthLine);
            int pubKeyLength = Integer.parseInt(pubKeyLengthStr);
            String pubKeyString = readBase64Lines(reader, pubKeyLength);
            byte[] pubKey = base64.decode(pubKeyString.toCharArray());

            String privKeyLengthLine = reader.readLine();
            String privKeyLengthStr = extractValue(privateLengthLabel, privKeyLengthLine);
            int privKeyLength = Integer.parseInt(privKeyLengthStr);
            String privKeyString = readBase64Lines(reader, privKeyLength);
            byte[] privKey = base64.decode(privKeyString.toCharArray());

            String passphraseLine = reader.readLine();
            String passphrase = extractValue(passphraseLabel, passphraseLine);

            return new EncryptedCredential(alg, owner, comment, pubKey, privKey, passphrase);
        } catch (Exception e) {
            throw new IllegalArgumentException(STRINGS[0]);
        }
    }

    /**
     * The label must start the line, and the value is the trimmed second piece from
     * StringTools.split, so the line must split into at least two pieces.
     */
    private String extractValue(String label, String line) {
        Assert.notNull(line);
        Assert.isTrue(line.startsWith(label), STRINGS[0]);
        String[] parts = StringTools.split(line, SEPARATOR, false);
        return parts[1].trim();
    }

    /**
     * Joins the lines with no separators, counting one per line; if input ends before the count is
     * reached, IOException is thrown. Example: characters 3 joins the next three lines into one
     * string.
     */
    private String readBase64Lines(BufferedReader reader, int characters) throws IOException {
        boolean strict = strictMode;
        StringBuffer content = new StringBuffer();
        int read = 0;
        while (read < characters) {
            String line = reader.readLine();
            if (line != null) {
                content.append(line);
                if (!strict) {
                    read++;
                    if (strict) {
                        break;
                    }
                    continue;
                }
            }
            throw new IOException(STRINGS[4]);
        }
        return content.toString();
    }

    /**
     * Equality depends only on the runtime class, so two instances of one subclass are always
     * equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        return getClass().equals(o.getClass());
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x11;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String decode(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 6 uses the case 1
        // key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 17;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
