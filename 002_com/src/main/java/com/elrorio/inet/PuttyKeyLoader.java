/*
 * Loads a key pair from text-format key data. parseKeyData checks a fixed order of header lines
 * and base64 blocks. loadKeyPair decrypts the private part with a key derived from the passphrase
 * when the data says it is encrypted. Subclasses supply the expected algorithm name and turn the
 * key data into a DsaKeyPair. The charset and header prefixes are static fields set in the static
 * initializer. Each instance owns its own Base64 decoder and CipherRegistry, and the constructor
 * registers an entry in that registry.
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

/**
 * Putty Key Loader implementation.
 */
public abstract class PuttyKeyLoader {

    /**
     * Read by readBase64Lines; with the default 0, that method reads exactly the requested number
     * of lines.
     */
    public static int readFlags = 0;
    private static final String typeHeader;
    private static final String encryptionHeader;
    private static final String commentHeader;
    private static final String publicLengthHeader;
    private static final String privateLengthHeader;
    private static final String macHeader;
    private static final String emptyString = "";
    private static final String charset;

    protected PuttyKeyLoader() {
        // Registration happens per instance, so every loader's registry holds this entry before
        // decrypt receives it.
        cache.register(strings[3], strings[2], 32);
    }

    public KeyPair loadKeyPair(byte[] data, String passphrase) throws KeyException {
        Assert.notNull(data);
        Assert.notNull(passphrase);
        // Parsing runs outside the try block, so malformed data surfaces as
        // IllegalArgumentException rather than KeyException.
        EncryptedKeyData key = parseKeyData(data);
        try {
            if (key.isEncrypted()) {
                KeyDerivation keyDerivation = new KeyDerivation(passphrase);
                // decrypt returns new data that replaces key, so buildKey works on the decrypted
                // result whenever encryption was declared.
                key = key.decrypt(cache, keyDerivation);
            }
            return buildKey(key).toKeyPair();
        } catch (IOException ioe) {
            throw new KeyException(ioe.getMessage());
        } catch (GeneralSecurityException gse) {
            throw new KeyException(gse.getMessage());
        }
    }

    protected abstract DsaKeyPair buildKey(EncryptedKeyData keyData) throws IOException;

    protected abstract String getAlgorithm();

    private EncryptedKeyData parseKeyData(byte[] data) {
        try {
            String str = new String(data, charset);
            BufferedReader reader = new BufferedReader(new StringReader(str));
            // Lines must come in this exact order: type, encryption, comment, public line count,
            // that many base64 lines, private line count, that many base64 lines, then mac. For
            // example, a public count of 4 makes the next four lines one base64 string.
            String type = parseHeaderValue(typeHeader, reader.readLine());
            // The type is compared case-insensitively with the subclass's algorithm name.
            Assert.isTrue(type.equalsIgnoreCase(getAlgorithm()), strings[4]);
            String encryption = parseHeaderValue(encryptionHeader, reader.readLine());
            String comment = parseHeaderValue(commentHeader, reader.readLine());
            String publicLengthHeader = parseHeaderValue(PuttyKeyLoader.publicLengthHeader, reader.readLine());
            int publicLength = Integer.parseInt(publicLengthHeader);
            byte[] publicKey = base64.decode(readBase64Lines(reader, publicLength).toCharArray());
            String privateLengthHeader = parseHeaderValue(PuttyKeyLoader.privateLengthHeader, reader.readLine());
            int privateLength = Integer.parseInt(privateLengthHeader);
            byte[] privateKey = base64.decode(readBase64Lines(reader, privateLength).toCharArray());
            String mac = parseHeaderValue(macHeader, reader.readLine());
            return new EncryptedKeyData(type, encryption, comment, publicKey, privateKey, mac);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[1]);
        }
    }

    /**
     * Needs a non-null line that starts with the given prefix and returns the second split token,
     * trimmed. Running past the end of the input gives a null line and fails the Assert. Too few
     * tokens throws ArrayIndexOutOfBoundsException, which parseKeyData turns into its generic
     * error.
     */
    private String parseHeaderValue(String header, String line) {
        Assert.notNull(line);
        Assert.isTrue(line.startsWith(header), strings[1]);
        String[] tokens = StringTools.split(line, emptyString, false);
        return tokens[1].trim();
    }

    // Reads the given number of lines and joins them
    private String readBase64Lines(BufferedReader reader, int lineCount) throws IOException {
        // With readFlags at 0, each non-null line is appended and counted until lineCount lines
        // are joined. A count of 0 or less returns an empty string without reading anything. End
        // of input before the count is reached throws IOException.
        boolean bitSet = PuttyKeyLoader.readFlags != 0;
        StringBuffer buffer = new StringBuffer();
        int count = 0;
        while (count < lineCount) {
            String line = reader.readLine();
            if (line != null) {
                buffer.append(line);
                if (!bitSet) {
                    count++;
                    if (bitSet) break;
                    continue;
                }
            }
            throw new IOException(strings[0]);
        }
        return buffer.toString();
    }

    /**
     * Two loaders are equal when they share the same runtime class, whatever their registry or
     * decoder state.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        return getClass().equals(obj.getClass());
    }

    private final Base64 base64 = new Base64();
    private final CipherRegistry cache = new CipherRegistry();
    private static final String[] strings;

    // Mask: 0x7
    static {
        // The final static headers are each assigned exactly once here; strings is published only
        // after all five entries are filled.
        String[] s = new String[5];
        charset = decodeXor(toXorChars(""));
        encryptionHeader = decodeXor(toXorChars(""));
        typeHeader = decodeXor(toXorChars(""));
        privateLengthHeader = decodeXor(toXorChars(""));
        commentHeader = decodeXor(toXorChars(""));
        macHeader = decodeXor(toXorChars(""));
        publicLengthHeader = decodeXor(toXorChars(""));
        s[0] = decodeXor(toXorChars(""));
        s[1] = decodeXor(toXorChars(""));
        s[2] = decodeXor(toXorChars(""));
        s[3] = decodeXor(toXorChars(""));
        s[4] = decodeXor(toXorChars(""));
        strings = s;
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x7;
        }
        return c;
    }

    /**
     * In-place XOR by index mod 5; for example, index 6 uses k1 = 0x77, and the result is
     * interned.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 0x5b;
        final int k1 = 0x77;
        final int k2 = 0x2d;
        final int k3 = 9;
        final int k4 = 0x7;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    c[i] ^= k0;
                    break;
                }
                case 1: {
                    c[i] ^= k1;
                    break;
                }
                case 2: {
                    c[i] ^= k2;
                    break;
                }
                case 3: {
                    c[i] ^= k3;
                    break;
                }
                default: {
                    c[i] ^= k4;
                    break;
                }
            }
        }
        return new String(c).intern();
    }
}
