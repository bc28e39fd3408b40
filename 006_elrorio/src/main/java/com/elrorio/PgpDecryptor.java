/*
 * Runs the input through PgpVerifyingInputStream, which decrypts it and checks the signature, and
 * copies the plaintext either into a byte array or into a target file. The key rings and
 * passphrase are kept as given and shared by every call.
 */
package com.elrorio;

import com.elrorio.util.IOTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

/**
 * Decrypts a PGP file and verifies its signature (see {@link PgpVerifyingInputStream}).
 */
public class PgpDecryptor {

    private final PGPSecretKeyRing secretKeys;
    private final char[] passphrase;
    private final PGPPublicKeyRing publicKeys;

    public PgpDecryptor(PGPSecretKeyRing secretKeys, char[] passphrase, PGPPublicKeyRing publicKeys) {
        this.secretKeys = secretKeys;
        this.passphrase = passphrase;
        this.publicKeys = publicKeys;
    }

    public byte[] decrypt(byte[] data) throws IOException {
        // The whole plaintext is collected in memory before it is returned.
        InputStream in = new PgpVerifyingInputStream(new ByteArrayInputStream(data), secretKeys, passphrase, publicKeys);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            IOTools.copy(in, out);
        } finally {
            // The finally block closes the decrypting stream even when the copy throws.
            in.close();
        }
        return out.toByteArray();
    }

    public void decrypt(File source, File target) throws IOException {
        InputStream in = new PgpVerifyingInputStream(new FileInputStream(source), secretKeys, passphrase, publicKeys);
        OutputStream out = null;
        try {
            // The target is created only after the source stream has been set up; a failure during
            // the copy leaves a partly written target.
            out = new FileOutputStream(target);
            IOTools.copy(in, out);
        } finally {
            // out is still null here if creating the target failed; the output is closed before
            // the input.
            IOTools.close(out);
            in.close();
        }
    }
}
