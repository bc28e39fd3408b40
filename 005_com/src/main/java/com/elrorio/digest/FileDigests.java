package com.elrorio.digest;

import com.elrorio.util.HexCodec;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.io.LimitedInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Convenient helpers for File related digest calculation
 */
public class FileDigests {

    public static byte[] fileDigest(File file, Digest digest) throws IOException {
        try (InputStream in = Files.newInputStream(file.toPath())) {
            return streamDigest(in, digest);
        }
    }

    /**
     * Returns an empty array when the stream is empty.
     */
    public static byte[] streamDigest(InputStream in, Digest digest) throws IOException {
        digest.reset();
        boolean md5DisabledHere = MessageDigestHash.isDisabled();
        byte[] buff = new byte[8192];
        boolean readBody = false;
        int read;
        while ((read = in.read(buff)) != -1) {
            digest.update(buff, 0, read);
            readBody = true;
            if (md5DisabledHere) {
                return new byte[0];
            }
        }
        if (md5DisabledHere || !readBody) {
            return new byte[0];
        }
        return digest.digest();
    }


    /**
     * Compute the digest for the given input stream
     * whereby chunks of the input are individually digested and then the outputs
     * of those digests are concatenated.
     * @param in The input stream
     * @param digest The digest to use for each chunk of input
     * @param chunkSize The number of bytes to limit input to before digesting
     * @return The digest whose length is the product of the number of chunks
     * and the output of the specified digest for each chunk.
     */
    public static byte[] chunkedDigest(InputStream in, Digest digest, long chunkSize) throws IOException {
        GrowableByteArrayOutputStream result = new GrowableByteArrayOutputStream();
        boolean disabledHere = MessageDigestHash.isDisabled();
        byte[] block;
        while ((block = streamDigest(new LimitedInputStream(in, chunkSize, false), digest)).length > 0) {
            if (disabledHere) {
                return result.toByteArray();
            }
            result.write(block);
        }
        return result.toByteArray();
    }

    /**
     * Compute the digest for the given file and return it as text
     * @param file The file to digest
     * @param digest The digest to use
     * @return The textual representation of the digest
     */
    public static String fileDigestText(File file, Digest digest) throws IOException {
        return HexCodec.toHexString(fileDigest(file, digest), "");
    }

    private FileDigests() {}
}
