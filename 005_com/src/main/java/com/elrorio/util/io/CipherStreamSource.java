/*
 * Wraps another StreamResource so that bytes read through it are decrypted and bytes written
 * through it are encrypted. The cipher is built from a stored algorithm name, key, IV and optional
 * provider. Read and write permissions come straight from the wrapped resource. Each stream
 * request makes a new Cipher through Crypto and wraps the wrapped resource's stream in a
 * javax.crypto cipher stream.
 */
package com.elrorio.util.io;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.crypto.Crypto;
import com.elrorio.util.crypto.CryptoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Component that encrypts/decrypts the underlying input/output stream of another StreamResource.
 */
public class CipherStreamSource implements StreamResource {

    private final StreamResource source;
    private final String algorithm;
    private final byte[] key;
    private final byte[] iv;
    private final String provider;
    /**
     * Built once by the static block and used by index: 3 is the algorithm name that create uses,
     * 4 and 5 are the IV and key length-check messages, and 0 to 2 are toString pieces.
     */
    private static final String[] messages;

    // decodes the obfuscated string constants
    static {
        String[] encoded = {"", "", "", "", "", ""};
        messages = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask repeats every five characters, so index 7 (7 % 5 = 2) is XORed with
                // 115.
                switch (i % 5) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 102;
                        break;
                    case 2:
                        mask = 115;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ mask);
            }
            messages[n] = new String(chars).intern();
        }
    }

    /**
     * The 16-byte key and 8-byte IV lengths are checked before anything is built, and the provider
     * is left null.
     */
    public static CipherStreamSource create(StreamResource source, byte[] key, byte[] iv) {
        ArgChecks.checkLength(16L, key.length, messages[5]);
        ArgChecks.checkLength(8L, iv.length, messages[4]);
        return new CipherStreamSource(source, messages[3], key, iv, null);
    }

    /**
     * Hex text is parsed by Crypto.hexToBytes into a 16-byte key and an 8-byte IV, and a
     * CryptoException is rethrown unchecked.
     */
    public static CipherStreamSource fromHex(StreamResource source, String key) {

        char[] chars = key.toCharArray();
        try {
            byte[] skey = Crypto.hexToBytes(chars, 16);
            byte[] iv = Crypto.hexToBytes(chars, 8);
            return create(source, skey, iv);
        } catch (CryptoException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The provider is the only argument that may be null.
     */
    public CipherStreamSource(StreamResource source, String algorithm, byte[] key, byte[] iv, String provider) {

        ArgChecks.checkNotNull(source);
        this.source = source;
        ArgChecks.checkNotNull(algorithm);
        this.algorithm = algorithm;
        ArgChecks.checkNotNull(key);
        this.key = key;
        ArgChecks.checkNotNull(iv);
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

    /**
     * Each call gets its own Cipher, so each stream starts from the same key and IV with no state
     * shared between streams.
     */
    @Override
    public InputStream getInputStream() throws IOException {
        return new CipherInputStream(source.getInputStream(), newDecryptCipher());
    }

    /**
     * The returned stream must be closed, because CipherOutputStream writes the cipher's final
     * block on close.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
        return new CipherOutputStream(source.getOutputStream(), newEncryptCipher());
    }

    @Override
    public String toString() {

        return new StringBuilder().append(messages[2])
                .append(source).append(messages[1])
                .append(algorithm).append('\'').append(messages[0])
                .append(provider).append('\'').append("").toString();
    }

    /**
     * Wraps CryptoException as IOException so stream callers face a single exception type.
     */
    private Cipher newEncryptCipher() throws IOException {

        try {
            return Crypto.createEncryptCipher(algorithm, key, iv, provider);
        } catch (CryptoException e) {
            throw IoUtils.toIOException(e);
        }
    }

    private Cipher newDecryptCipher() throws IOException {

        try {
            return Crypto.createDecryptCipher(algorithm, key, iv, provider);
        } catch (CryptoException e) {
            throw IoUtils.toIOException(e);
        }
    }
}
