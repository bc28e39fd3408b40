/*
 * Turns a marker-delimited text key block into a KeyPair. loadKeyPair first parses the raw bytes
 * into an EncryptedKeyInfo: readEnvelope checks the begin and end lines that carry
 * getFormatName(), findHeaderValue pulls out the cipher and IV header values, and decodeBody
 * base64-decodes the remaining lines. If the info reports encryption, it is run through the cipher
 * registry with the passphrase. It is then handed to the subclass's parseKeyFile. Subclasses
 * supply the format name and the key-file parsing, and each instance sets up its own registry in
 * the constructor.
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

public abstract class KeyPairLoader implements KeyLoader {

    private static final String beginMarker;
    private static final String endMarker;
    private static final String markerSuffix;
    private static final String separator = "";
    private static final String cipherHeader;
    private static final String ivHeader;
    private static final String emptyValue = "";
    private static final String charset;
    private static final String[] strings;

    private final Base64 base64 = new Base64();
    private final CipherRegistry keyDecrypter = new CipherRegistry();

    protected KeyPairLoader() {
        // Registers the one cipher entry, built from strings[3], strings[2] and 24, that
        // loadKeyPair uses for encrypted keys.
        keyDecrypter.register(strings[3], strings[2], 24);
    }

    public KeyPair loadKeyPair(byte[] keyData, String passphrase) throws KeyException {
        Assert.notNull(keyData);
        Assert.notNull(passphrase);
        // Parse failures leave as IllegalArgumentException from here, outside the try block, so
        // they are not turned into KeyException.
        EncryptedKeyInfo keyInfo = parseKeyData(keyData);
        try {
            if (keyInfo.isEncrypted()) {
                DecryptKey key = new DecryptKey(passphrase, keyInfo.getKeyBytes());
                // The info is replaced by the result of encrypt, given the registry and a
                // DecryptKey built from the passphrase and the key bytes. parseKeyFile then sees
                // the changed bytes.
                keyInfo = keyInfo.encrypt(keyDecrypter, key);
            }
            return parseKeyFile(keyInfo).getKeyPair();
        } catch (IOException e) {
            // Only the message text is kept; the caught exception is not attached as a cause.
            throw new KeyException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new KeyException(e.getMessage());
        }
    }

    protected abstract String getFormatName();

    protected abstract DsaKeyPair parseKeyFile(EncryptedKeyInfo keyInfo) throws IOException;

    /**
     * Any exception inside, whether from charset decoding, a missing line, hex parsing or base64,
     * is rethrown as IllegalArgumentException with strings[0] as its message.
     */
    private EncryptedKeyInfo parseKeyData(byte[] keyData) {
        try {
            String[] envelope = readEnvelope(new String(keyData, charset));
            String[] cipher = StringTools.split(findHeaderValue(cipherHeader, envelope), separator, false);
            // A header split into fewer than two parts gives emptyValue as the cipher name. For
            // the IV header it gives strings[1] and an empty byte array.
            String cipherName = cipher.length >= 2 ? cipher[0] : emptyValue;
            String[] iv = StringTools.split(findHeaderValue(ivHeader, envelope), separator, false);
            String alg = iv.length >= 2 ? iv[0] : strings[1];
            byte[] ivBytes = iv.length >= 2 ? hexToBytes(iv[1].trim()) : new byte[0];
            byte[] format = decodeBody(envelope);
            return new EncryptedKeyInfo(getFormatName(), cipherName, alg, ivBytes, format);
        } catch (Exception e) {
            throw new IllegalArgumentException(strings[0]);
        }
    }

    /**
     * The first line must start with beginMarker, the format name and markerSuffix. All later
     * lines are collected, and the last one is removed and must start with endMarker, the format
     * name and markerSuffix. Empty input makes readLine return null, and a lone begin line makes
     * remove(-1) throw. Both end up as IllegalArgumentException in parseKeyData.
     */
    private String[] readEnvelope(String key) throws IOException {
        int guard = KeyPairLoader.guard;
        BufferedReader reader = new BufferedReader(new StringReader(key));
        String buf = reader.readLine();
        Assert.isTrue(buf.startsWith(beginMarker + getFormatName() + markerSuffix), strings[0]);

        List body = new ArrayList();
        buf = reader.readLine();

        while (buf != null) {
            body.add(buf);
            buf = reader.readLine();
            if (guard != 0)
                break;
        }

        String footLine = (String) body.remove(body.size() - 1);
        Assert.isTrue(footLine.startsWith(endMarker + getFormatName() + markerSuffix), strings[0]);
        return (String[]) (String[]) body.toArray(new String[body.size()]);
    }

    /**
     * Returns the trimmed text after header on the first line that starts with it, or "" when no
     * line matches.
     */
    private String findHeaderValue(String header, String[] key) {
        int guard = KeyPairLoader.guard;

        for (int i = 0; i < key.length; i++) {
            if (key[i].startsWith(header))
                return key[i].substring(header.length()).trim();
            if (guard != 0)
                break;
        }

        return "";
    }

    /**
     * Turns each pair of hex digits into one byte; for example, "0aff" gives {10, -1}. An odd
     * length such as 3 makes substring(2, 4) throw, and parseKeyData catches that.
     */
    private byte[] hexToBytes(String hexString) {
        int guard = KeyPairLoader.guard;
        byte[] result = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i += 2) {
            result[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
            if (guard != 0)
                break;
        }

        return result;
    }

    /**
     * Skips leading lines that contain emptyValue. It then joins the rest with no line breaks and
     * base64-decodes the result.
     */
    private byte[] decodeBody(String[] envelope) {
        int guard = KeyPairLoader.guard;
        StringBuffer body = new StringBuffer();

        int i = 0;
        while (i < envelope.length && envelope[i].indexOf(emptyValue) >= 0) {
            ++i;
            if (guard != 0)
                break;
        }

        while (i < envelope.length) {
            body.append(envelope[i]);
            ++i;
            if (guard != 0)
                break;
        }

        return base64.decode(body.toString().toCharArray());
    }

    /**
     * Two loaders are equal when their runtime classes match, whatever their registries hold.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        return getClass().equals(o.getClass());
    }

    // XOR-decodes a string constant
    private static String xorToString(char[] chars) {
        int length = chars.length;

        int i;
        for (i = 0; length > i; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ 76);
                    break;
                case 1:
                    chars[i] = (char) (chars[i] ^ 48);
                    break;
                case 2:
                    chars[i] = (char) (chars[i] ^ 79);
                    break;
                case 3:
                    chars[i] = (char) (chars[i] ^ 109);
                    break;
                default:
                    chars[i] = (char) (chars[i] ^ 31);
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toCharArrayXor(String s) {
        char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '\u001f';
        }

        return charArray;
    }


    public static int guard;

    static {
        String[] array = new String[4];
        markerSuffix = xorToString(toCharArrayXor(""));
        endMarker = xorToString(toCharArrayXor(""));
        charset = xorToString(toCharArrayXor(""));
        beginMarker = xorToString(toCharArrayXor(""));
        cipherHeader = xorToString(toCharArrayXor(""));
        ivHeader = xorToString(toCharArrayXor(""));
        array[0] = xorToString(toCharArrayXor(""));
        array[1] = xorToString(toCharArrayXor(""));
        array[2] = xorToString(toCharArrayXor(""));
        array[3] = xorToString(toCharArrayXor(""));
        strings = array;
    }
}
