/*
 * Wraps another StreamResource so that bytes read from it are decrypted and bytes written to it
 * are encrypted with a symmetric cipher, while read and write permission come straight from the
 * wrapped resource. Each call to getInputStream or getOutputStream builds a new Cipher from the
 * stored name, key, IV and provider, so two streams never share cipher state. The factory methods
 * fix the cipher name and check key and IV sizes; the public constructor accepts any name and any
 * sizes.
 */
package com.elrorio.util.io;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.crypto.Ciphers;
import com.elrorio.util.crypto.CryptoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import static com.elrorio.util.ArgChecks.notEmpty;
import static com.elrorio.util.ArgChecks.notNull;
import static com.elrorio.util.IoUtil.toIOException;

public class CipherSource implements StreamResource {

    /**
     * Requires a 16-byte key and an 8-byte IV; a wrong length fails in ArgChecks before any object
     * is built.
     */
    public static CipherSource create(StreamResource s, byte[] key, byte[] iv) {
        ArgChecks.checkLength(16L, key.length, strings[4]);
        ArgChecks.checkLength(8L, iv.length, strings[5]);
        return new CipherSource(s, strings[3], key, iv, null);
    }

    public static CipherSource fromPassword(StreamResource s, String password) {
        char[] passwordChars = password.toCharArray();
        try {
            // Key and IV are each derived from the same password characters, requested at 16 and 8
            // bytes to match the lengths create demands; a derivation failure surfaces as an
            // unchecked RuntimeException.
            return create(s, Ciphers.deriveBytes(passwordChars, 16), Ciphers.deriveBytes(passwordChars, 8));
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    private final StreamResource source;
    private final String cipherName;
    private final byte[] key;
    private final byte[] iv;
    private final String provider;

    /**
     * Only provider goes unchecked and may be null. Key and iv are stored as the given arrays, not
     * copied, so changes the caller makes later reach every cipher built afterwards.
     */
    public CipherSource(StreamResource source, String cipherName, byte[] key, byte[] iv, String provider) {
        notNull(source);
        this.source = source;

        notEmpty(cipherName);
        this.cipherName = cipherName;

        notNull(key);
        this.key = key;

        notNull(iv);
        this.iv = iv;

        this.provider = provider;
    }

    @Override
    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    @Override
    public boolean readAllowed() {
        return source.readAllowed();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new CipherInputStream(source.getInputStream(), newDecryptCipher());
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // CipherOutputStream writes the cipher's final block only on close, so callers must close
        // this stream or the last bytes are lost.
        return new CipherOutputStream(source.getOutputStream(), newEncryptCipher());
    }

    @Override
    public String toString() {
        return strings[1] +
                 source +
                 strings[2] +
                 cipherName +
                 '\'' +
                 strings[0] +
                 provider +
                 '\'' +
                 "";
    }

    /**
     * Turns CryptoException into IOException so the stream getters keep their IOException
     * contract.
     */
    private Cipher newEncryptCipher() throws IOException {
        try {
            return Ciphers.encryptCipher(cipherName, key, iv, provider);
        } catch (CryptoException e) {
            throw toIOException(e);
        }
    }

    private Cipher newDecryptCipher() throws IOException {
        try {
            return Ciphers.decryptCipher(cipherName, key, iv, provider);
        } catch (CryptoException e) {
            throw toIOException(e);
        }
    }

    private static final String[] strings    = new String[] {
        "",
        "",
        "",
        "",
        "",
        ""
    };
}
