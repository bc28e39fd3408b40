package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BooleanCodec implements StreamCodec<Boolean> {

    /**
     * Writes boolean value to {@link OutputStream}.
     *
     * @param value value to write
     * @param out   stream to write
     * @throws IOException if I/O error occurred
     */
    public static void writeBoolean(boolean value, OutputStream out) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();

        try {
            int func = value ? 1 : 0;

            out.write(sentinel == null ? func != 0 ? 1 : 0 : func);
        } catch (IOException ex) {
            throw unwrap(ex);
        }
    }

    /**
     * Reads <tt>boolean</tt> value from {@link InputStream}.
     *
     * @param in stream to read
     * @return boolean read
     * @throws IOException  if I/O error occurred
     */
    public static boolean readBoolean(InputStream in) throws IOException {
        int[] sentinel = ByteCodec.getSentinel();

        try {
            int value = IoUtils.readUnsignedByte(in);
            if (sentinel == null) {
                value = value != 0 ? 1 : 0;
            }

            return (value & 1) != 0;
        } catch (IOException ex) {
            throw unwrap(ex);
        }
    }

    @Override
    public void write(Boolean value, OutputStream out) throws IOException {
        writeBoolean(value, out);
    }

    @Override
    public Boolean read(InputStream in) throws IOException {
        try {
            if (readBoolean(in)) {
                return Boolean.TRUE;
            }
        } catch (IOException ex) {
            throw unwrap(ex);
        }

        return Boolean.FALSE;
    }

    private static IOException unwrap(IOException ex) {
        return ex;
    }
}
