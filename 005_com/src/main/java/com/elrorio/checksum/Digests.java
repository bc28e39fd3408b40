/*
 * Runs a Digest over a whole file or stream and returns the raw result or a hex string.
 * digestStream does the work: it resets the digest, feeds it in 8 KB chunks until end of stream,
 * then finishes it. The file, limited and string helpers all go through it.
 */
package com.elrorio.checksum;

import com.elrorio.digest.Digest;

import com.elrorio.util.HexByteFormat;
import com.elrorio.util.io.ByteArrayBuffer;
import com.elrorio.util.io.LimitedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class Digests {

    /**
     * try-with-resources closes the file stream even when reading or digesting throws.
     */
    public static byte[] digestFile(File file, Digest digest) throws IOException {
        try (InputStream inputStream = Files.newInputStream(file.toPath())) {
            return digestStream(inputStream, digest);
        }
    }

    public static byte[] digestStream(InputStream inputStream, Digest digest) throws IOException {
        // Resetting discards state left from any earlier use of the same Digest, so the result
        // covers only this stream.
        digest.reset();
        byte[] buffer = new byte[8192];
        int bytesReaded;
        boolean readed = false;
        while ((bytesReaded = inputStream.read(buffer)) != -1) {
            digest.update(buffer, 0, bytesReaded);
            readed = true;
        }
        // A stream that yields no bytes returns a zero-length array instead of the digest of empty
        // input. digestStreamLimited uses that empty array as its stop signal.
        return readed ? digest.digest() : new byte[0];
    }

    /**
     * Each pass wraps the same underlying stream in a new LimitedInputStream and digests what that
     * wrapper yields. It appends each non-empty digest to the buffer, so the result is the
     * concatenation of per-slice digests. The loop ends on the first pass that reads nothing.
     */
    public static byte[] digestStreamLimited(InputStream inputStream, Digest digest, long limit) throws IOException {
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        byte[] bytes;
        while ((bytes = digestStream(new LimitedInputStream(inputStream, limit, false), digest)).length > 0) {
            buffer.write(bytes);
        }
        return buffer.toByteArray();
    }

    public static String digestFileToString(File file, Digest digest) throws IOException {
        // The digest bytes are rendered as hex with an empty separator between bytes.
        return HexByteFormat.toHexString(digestFile(file, digest), "");
    }

    private Digests() {
    }
}
