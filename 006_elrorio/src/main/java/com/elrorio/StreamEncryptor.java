/*
 * Declares three PGP encryption entry points that differ only in where the data comes from and
 * goes to: files, a byte array returned as the result, or caller-owned streams, each taking the
 * same three output flags.
 */
package com.elrorio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts files, byte arrays and streams (see {@link PgpEncryptor}).
 */
public interface StreamEncryptor {

    void encryptFile(File source, File target, boolean armored, boolean compressed, boolean base) throws IOException;

    byte[] encryptBytes(byte[] data, boolean armored, boolean compressed, boolean base) throws IOException;

    void encryptStream(InputStream inputStream, OutputStream outputStream, boolean armored, boolean compressed, boolean base) throws IOException;
}
