package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * This interface encapsulates an object reader that allows reading objects from input streams. The following
 * example demonstrates how to implement a simple reader that is capable of reading strings:
 *
 * <pre>
 * public class SimpleStringReader implements {@linkplain ObjectReader}<String> {
 *
 * public String read(InputStream is) throws IOException {
 * {@linkplain DataInputStream} eis = new DataInputStream(is);
 * int length = eis.readInt();
 * byte[] data = new byte[length];
 * eis.readFully(data);
 * return new String(data, "UTF-8");
 * }
 * }
 * </pre>
 *
 * @param <T> type of object that can be read. Can be any type of object handled in Java.
 *
 * @see ObjectWriter
 * @see ObjectCodec
 */
public interface ObjectReader<T> {

    /**
     * Reads an object from the specified input stream.
     *
     * @param is input stream to read an object from
     *
     * @return T An object read from the input stream
     *
     * @throws java.io.IOException if an I/O error occurs.
     */
    public T read(InputStream is) throws IOException;

}
