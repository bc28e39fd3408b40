/*
 * Writes a String array as a four-byte count followed by each element in DataOutputStream's
 * modified UTF-8 form, and reads that layout back into a new array.
 */
package com.elrorio.util.serial;

import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StringArraySerializer implements StreamCodec<String[]> {

    @Override
    public void write(String[] items, OutputStream stream) throws IOException {
        DataOutputStream dataOut = new DataOutputStream(stream);
        dataOut.writeInt(items.length);
        for (String item : items)
            dataOut.writeUTF(item);
        dataOut.flush();
    }

    @Override
    public String[] read(InputStream stream) throws IOException {
        DataInputStream dataIn = new DataInputStream(stream);
        try {
            int count = dataIn.readInt();
            List<String> items = new ArrayList<String>();
            for (int i = 0; i < count; ++i)
                items.add(dataIn.readUTF());
            return items.toArray(new String[count]);
        } catch (Throwable t) {
            // Any failure, including NegativeArraySizeException from a negative count reaching
            // toArray, is rethrown as an IOException.
            throw IoUtils.toIOException(t);
        }
    }

}
