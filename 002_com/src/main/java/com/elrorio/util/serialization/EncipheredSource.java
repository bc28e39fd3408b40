/*
 * Wraps another DataSource so that bytes read from it are deciphered and bytes written to it are
 * enciphered with a symmetric cipher. The two factory methods build a Blowfish source, from raw
 * key material or from a password. The constructor keeps the algorithm, key, IV and provider. Each
 * call to getInputStream or getOutputStream then asks CipherUtil for a new Cipher and wraps the
 * base stream in a javax.crypto cipher stream. Availability comes straight from the base source,
 * so no cipher work happens until a stream is opened.
 */
package com.elrorio.util.serialization;

import com.elrorio.util.Assert;
import com.elrorio.util.crypto.CipherUtil;
import com.elrorio.util.crypto.CryptoException;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class EncipheredSource implements DataSource {

    private final DataSource base;
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;
    private final String provider;

    /**
     * The key must be exactly 16 bytes and the IV exactly 8 bytes, which is the Blowfish block
     * size; both lengths are checked before the source is built. The provider is left null.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, byte[] key, byte[] iv) {
        Assert.areEqual(16L, key.length, strings[3]);
        Assert.areEqual(8L, iv.length, strings[4]);
        String algorithm = strings[5];
        return new EncipheredSource(base, algorithm, key, iv, null);
    }

    /**
     * The key (16 bytes) and the IV (8 bytes) are both derived from the same password characters.
     * A CryptoException is rethrown unchecked, so this factory declares no checked exception.
     */
    public static EncipheredSource createBlowfishSource(DataSource base, String password) {
        char[] pass = password.toCharArray();
        try {
            byte[] key = CipherUtil.deriveKey(pass, 16);
            byte[] iv = CipherUtil.deriveKey(pass, 8);
            return createBlowfishSource(base, key, iv);
        } catch(CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key and IV arrays are stored by reference, not copied, so a caller must not change them
     * after passing them in. The provider is not checked and may be null; it is passed as is to
     * CipherUtil.
     */
    public EncipheredSource(DataSource base, String algorithm, byte[] key, byte[] iv, String provider) {
        boolean guard = FileSource.guardFlag;
        Assert.notNull(base);
        this.base = base;
        Assert.isValidString(algorithm);
        this.algorithm = algorithm;
        Assert.notNull(key);
        this.key = key;
        Assert.notNull(iv);
        this.iv = iv;
        this.provider = provider;
        // toggles the guard flags shared between classes
        if (Event.guardFlag) {
            FileSource.guardFlag = !guard;
        }
    }

    public boolean isAvailable() {
        return base.isAvailable();
    }

    /**
     * A new decipher is built on each call, because a Cipher holds per-stream state and cannot be
     * shared between two open streams.
     */
    public InputStream getInputStream() throws IOException {
        return new CipherInputStream(base.getInputStream(), createDecipher());
    }

    /**
     * CipherOutputStream writes the final padded block only when it is closed, so a caller must
     * close this stream or the last bytes never reach the base source.
     */
    public OutputStream getOutputStream() throws IOException {
        return new CipherOutputStream(base.getOutputStream(), createEncipher());
    }

    public String toString() {
        boolean guard = FileSource.guardFlag;
        String result = new StringBuffer()
                .append(strings[1]).append(base)
                .append(strings[2]).append(algorithm).append('\'')
                .append(strings[0]).append(provider).append('\'')
                .append("").toString();
        if (guard) {
            Event.guardFlag = !Event.guardFlag;
        }
        return result;
    }

    /**
     * A CryptoException becomes an IOException carrying only its message, which lets the stream
     * getters keep their IOException signatures.
     */
    private Cipher createEncipher() throws IOException {
        try {
            return CipherUtil.createEncryptCipher(algorithm, key, iv, provider);
        } catch(CryptoException e) {
            throw new IOException(e.getMessage());
        }
    }

    private Cipher createDecipher() throws IOException {
        try {
            return CipherUtil.createDecryptCipher(algorithm, key, iv, provider);
        } catch(CryptoException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Only a one-character input is changed, by a single XOR; a longer or empty input is returned
     * as its character array unchanged.
     */
    private static char[] toScrambledChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1) {
            ca[0] ^= 9;
        }
        return ca;
    }

    /**
     * Each character is XORed with one of five values chosen by its index modulo 5, so index 5
     * uses the same value as index 0. The array is changed in place and the result is interned.
     */
    private static String decodeString(char[] ca) {
        for(int i = 0; ca.length > i; i++) {
            ca[i] ^= (i % 5) == 0 ? 0x1c : (i % 5) == 1 ? 0x33 : (i % 5) == 2 ? 0x6 : (i % 5) == 3 ? 0x2f : 0x9;
        }
        return new String(ca).intern();
    }

    private static final String[] strings = {
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars("")),
        decodeString(toScrambledChars(""))
    };

}
