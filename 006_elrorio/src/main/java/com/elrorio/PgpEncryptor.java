/*
 * Encrypts files, byte arrays or streams into OpenPGP output, using a public key, a private key,
 * algorithm ids and an identity held in final fields. All three entry points go through
 * encryptStreamNamed. That method wraps the destination in a PgpEncryptingStream, copies the input
 * through it and closes it. The armored, compressed and base flags are passed to that stream
 * unchanged.
 */
package com.elrorio;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.buffers.AdaptiveBuffer;
import com.elrorio.util.buffers.BufferInputStream;
import com.elrorio.util.buffers.BufferOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;

class PgpEncryptor implements StreamEncryptor {
    private final int symmetricAlgorithm;
    private final PGPPublicKey publicKey;
    private final PGPPrivateKey privateKey;
    private final int hashAlgorithm;
    private final int keyAlgorithm;
    private final String identity;
    /**
     * Name given to data that has no file of its own; encryptBytes and encryptStream use it.
     */
    private static final String defaultName = decryptToString(stringToChars(""));

    public PgpEncryptor(PGPPublicKey publicKey1, int encryptionAlgorithm, PGPPrivateKey privateKey1, int hashAlgo, int keyAlgo, String id) {
        publicKey = publicKey1;
        symmetricAlgorithm = encryptionAlgorithm;
        privateKey = privateKey1;
        hashAlgorithm = hashAlgo;
        keyAlgorithm = keyAlgo;
        // A null identity fails here; the other arguments are stored without checks.
        Assert.notNull(id);
        identity = id;
    }

    /**
     * Passes the source file's own name along, and closes both files in the finally block whether
     * encryption succeeds or throws.
     */
    public void encryptFile(File source, File target, boolean armored, boolean compressed, boolean base) throws IOException {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);
            encryptStreamNamed(inputStream, outputStream, source.getName(), armored, compressed, base);
        } finally {
            IOTools.close(inputStream);
            IOTools.close(outputStream);
        }
    }

    /**
     * A ByteArrayInputStream's available() is the whole array length, so the size passed
     * downstream is exact.
     */
    public byte[] encryptBytes(byte[] data, boolean armored, boolean compressed, boolean base) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        encryptStreamNamed(inputStream, outputStream, defaultName, armored, compressed, base);
        return outputStream.toByteArray();
    }

    /**
     * For an arbitrary stream, available() is only an estimate of the bytes readable without
     * blocking, and encryptStreamNamed takes its size from available(). The caller's stream is
     * therefore read to its end into memory first, and the buffered copy is encrypted.
     */
    public void encryptStream(InputStream inputStream, OutputStream outputStream, boolean armored, boolean compressed, boolean base) throws IOException {
        InputStream bufferedInputStream = bufferStream(inputStream);
        encryptStreamNamed(bufferedInputStream, outputStream, defaultName, armored, compressed, base);
    }

    protected void encryptStreamNamed(InputStream inputStream, OutputStream outputStream, String filename, boolean armored, boolean compressed, boolean base) throws IOException {
        // The size comes from inputStream.available() at this moment, and the timestamp is the
        // current time.
        PgpEncryptingStream outputStream2 = new PgpEncryptingStream(outputStream, symmetricAlgorithm, publicKey, privateKey, hashAlgorithm, keyAlgorithm, identity, filename, inputStream.available(), new Date(), armored, compressed, base);
        IOTools.copy(inputStream, outputStream2);
        IOTools.close(outputStream2);
    }

    /**
     * Copies the whole input into an AdaptiveBuffer through a BufferOutputStream and returns a
     * stream that reads the same buffer, so the full input is held in memory.
     */
    protected InputStream bufferStream(InputStream inputStream) throws IOException {
        AdaptiveBuffer adaptiveBuffer = new AdaptiveBuffer(0x100000);
        IOTools.copy(inputStream, new BufferOutputStream(adaptiveBuffer));
        return new BufferInputStream(adaptiveBuffer);
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '}');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = '\022';

                    break;
                case 1:
                    f = ')';

                    break;
                case 2:
                    f = 'C';

                    break;
                case 3:
                    f = '\024';

                    break;
                default:
                    f = '}';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
