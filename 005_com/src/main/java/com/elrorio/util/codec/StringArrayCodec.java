/*
 * Encodes a string array as an int count followed by each element in DataOutputStream's writeUTF
 * form, and decodes the same layout.
 */
package com.elrorio.util.codec;

import com.elrorio.util.StreamUtils;
import com.elrorio.util.io.Codec2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringArrayCodec implements Codec2<String[]> {

    @Override
    public void write(String[] array, OutputStream out) throws IOException {
        final DataOutputStream dataOut = new DataOutputStream(out);
        dataOut.writeInt(array.length);
        for (final String s : array) {
            dataOut.writeUTF(s);
        }
        // This pushes the bytes through to out. dataOut is not closed, so out stays usable after
        // the call.
        dataOut.flush();
    }

    @Override
    public String[] read(InputStream in) throws IOException {
        final DataInputStream dataIn = new DataInputStream(in);
        try {
            // A negative count throws NegativeArraySizeException here. Like any failure in this
            // block, it goes through StreamUtils.toIOException, and the result is thrown.
            final String[] array = new String[dataIn.readInt()];
            for (int i = 0; i < array.length; ++i) {
                array[i] = dataIn.readUTF();
            }
            return array;
        } catch (Throwable t) {
            throw StreamUtils.toIOException(t);
        }
    }
}
