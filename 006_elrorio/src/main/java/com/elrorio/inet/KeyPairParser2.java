/*
 * Loads an RSA key pair from a text key file. parseRecord checks the begin and end markers, reads
 * two labelled header lines with the salt in hex, and Base64-decodes the body into an
 * EncryptedSecret. If the record reports a non-default state, loadKeyPair derives a key from the
 * password and salt and re-encrypts the record through the registered cipher. A subclass's
 * parseKeyData then builds the pair. Subclasses also supply the format id, which must appear in
 * both marker lines.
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
import java.util.ArrayList;
import java.util.List;

public abstract class KeyPairParser2 {
    public static int breakFlag;
    private static final String algorithmLabel;
    private static final String beginMarker;
    private static final String endMarker;
    private static final String keyLabel;
    private static final String headerSuffix;
    private static final String defaultValue = "";
    private final Base64 base64Codec;
    /**
     * Holds the cipher entry registered in the constructor, which loadKeyPair passes to reencrypt.
     */
    private final CipherRegistry cipherSpec;
    private static final String charsetName;
    private static final String emptyValue = "";
    private static final String[] strings;

    static {
        String[] array = new String[4];
        algorithmLabel = xorDecode(toXorChars(""));
        beginMarker = xorDecode(toXorChars(""));
        endMarker = xorDecode(toXorChars(""));
        keyLabel = xorDecode(toXorChars(""));
        headerSuffix = xorDecode(toXorChars(""));
        charsetName = xorDecode(toXorChars(""));
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        array[2] = xorDecode(toXorChars(""));
        array[3] = xorDecode(toXorChars(""));
        strings = array;
    }

    protected KeyPairParser2() {
        base64Codec = new Base64();
        cipherSpec = new CipherRegistry();
        // Every instance registers this same single entry, so all subclasses share one cipher
        // setup.
        cipherSpec.register(strings[2], strings[3], 24);
    }

    /**
     * keyData and password must be non-null. Format errors come out as an unchecked
     * IllegalArgumentException from parseRecord. IOException and GeneralSecurityException from the
     * later steps become InetIOException carrying only the original message.
     */
    public KeyPair loadKeyPair(byte[] keyData, String password) throws InetIOException {
        Assert.notNull(keyData);
        Assert.notNull(password);
        EncryptedSecret privateRecord = parseRecord(keyData);
        try {
            // The password is used only for non-default records. For any other record it is
            // ignored, and the parsed record goes straight to parseKeyData.
            if (privateRecord.isNonDefault()) {
                PasswordKey passwordKey = new PasswordKey(password, privateRecord.getSalt());
                privateRecord = privateRecord.reencrypt(cipherSpec, passwordKey);
            }
            RsaKeyPair rsaKeypair = parseKeyData(privateRecord);
            return rsaKeypair.getKeyPair();
        } catch (IOException e) {
            throw new InetIOException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new InetIOException(e.getMessage());
        }
    }

    /**
     * The returned id is matched between beginMarker and headerSuffix on the first and last lines,
     * and is stored in the resulting EncryptedSecret.
     */
    protected abstract String getFormatId();

    protected abstract RsaKeyPair parseKeyData(EncryptedSecret privateRecord) throws IOException;

    /**
     * Any exception here becomes the same IllegalArgumentException. That includes a null first
     * line, too few lines, a salt with odd length or non-hex digits, and an unsupported charset.
     */
    private EncryptedSecret parseRecord(byte[] keyData) {
        try {
            String text = new String(keyData, charsetName);
            String[] lines = splitLines(text);
            String algorithmText = findValue(algorithmLabel, lines);
            String[] algorithmValues = StringTools.split(algorithmText, defaultValue, false);
            // Both header values are split on defaultValue. With fewer than two parts the
            // algorithm falls back to emptyValue, the encoding to strings[1], and the salt to an
            // empty array.
            String rawAlgorithm = algorithmValues.length >= 2 ? algorithmValues[0] : emptyValue;
            String keyText = findValue(keyLabel, lines);
            String[] keyValues = StringTools.split(keyText, defaultValue, false);
            String encodingName = keyValues.length >= 2 ? keyValues[0] : strings[1];
            String hexSalt = keyValues.length >= 2 ? keyValues[1].trim() : emptyValue;
            byte[] salt = keyValues.length >= 2 ? hexToBytes(hexSalt) : new byte[0];
            byte[] encryptedBytes = decodeBody(lines);
            return new EncryptedSecret(getFormatId(), rawAlgorithm, encodingName, salt, encryptedBytes);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    // Checks the begin and end marker lines and returns the lines between them.
    private String[] splitLines(String text) throws IOException {
        boolean loopFlag = breakFlag != 0;
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String firstLine = reader.readLine();
        Assert.isTrue(firstLine.startsWith(new StringBuffer().append(beginMarker).append(getFormatId()).append(headerSuffix).toString()), strings[0]);
        List lines = new ArrayList();
        String line = reader.readLine();
        while (line != null) {
            lines.add(line);
            line = reader.readLine();
            if (loopFlag) break;
        }
        // The last collected line must be the end marker, and it is removed so that only the inner
        // lines are returned. If nothing follows the first line, remove(-1) throws and parseRecord
        // reports a format error.
        String lastLine = (String) lines.remove(lines.size() - 1);
        Assert.isTrue(lastLine.startsWith(new StringBuffer().append(endMarker).append(getFormatId()).append(headerSuffix).toString()), strings[0]);
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    private String findValue(String prefix, String[] lines) {
        boolean loopFlag = breakFlag != 0;
        for (int n = 0; n < lines.length; n++) {
            // Only the first line starting with the prefix counts, and its value is the trimmed
            // remainder. For example, prefix "Key:" on the line "Key: ab " gives "ab". If no line
            // matches, emptyValue is returned.
            if (lines[n].startsWith(prefix)) {
                String value = lines[n].substring(prefix.length());
                value = value.trim();
                return value;
            }
            if (loopFlag) break;
        }
        return emptyValue;
    }

    private byte[] hexToBytes(String hexString) {
        boolean loopFlag = breakFlag != 0;
        // Each pair of hex digits gives one byte, so "0aFF" becomes {0x0a, (byte) 0xFF}. An odd
        // length makes the last substring run past the end and throw.
        byte[] bytes = new byte[hexString.length() / 2];
        for (int n = 0; n < hexString.length(); n += 2) {
            String substring = hexString.substring(n, n + 2);
            int value = Integer.parseInt(substring, 16);
            bytes[n / 2] = (byte) value;
            if (loopFlag) break;
        }
        return bytes;
    }

    // Skips the header lines and Base64-decodes the remaining body lines.
    private byte[] decodeBody(String[] lines) {
        boolean loopFlag = breakFlag != 0;
        StringBuffer body = new StringBuffer();
        int lineNumber = 0;
        // Leading lines are skipped while they contain emptyValue. From the first line that does
        // not, every remaining line is joined with no separator, so wrapped Base64 decodes as one
        // block.
        while ((lineNumber < lines.length) && (lines[lineNumber].indexOf(emptyValue) >= 0)) {
            lineNumber++;
            if (loopFlag) break;
        }
        while (lineNumber < lines.length) {
            body.append(lines[lineNumber]);
            lineNumber++;
            if (loopFlag) break;
        }
        return base64Codec.decode(body.toString().toCharArray());
    }

    /**
     * Two parsers are equal exactly when they have the same runtime class. Each instance only
     * holds the codec and the cipher entry that the constructor always sets up.
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        return getClass().equals(obj.getClass());
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x2e;
        return c;
    }

    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            // The XOR key is chosen by index mod 5, and the string is interned.
            chars[i] ^= i % 5 == 0 ? 0x3b : i % 5 == 1 ? 0x65 : i % 5 == 2 ? 0x73 : i % 5 == 3 ? 0x34 : 0x2e;
        }
        return new String(chars).intern();
    }
}
