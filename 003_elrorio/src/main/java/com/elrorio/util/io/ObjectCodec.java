package com.elrorio.util.io;

/**
 * This interface encapsulates an object codec that allows writing objects to output
 * streams and reading them from input streams. The following example demonstrates
 * how to implement a simple codec that is capable of reading and writing strings:
 *
 * <pre>
 * public class SimpleStringCodec implements {@linkplain ObjectCodec}<String> {
 *
 * public void write(String s, OutputStream os) throws IOException {
 * {@linkplain DataOutputStream} es = new DataOutputStream(os);
 * byte[] data = s.getBytes("UTF-8");
 * es.writeInt(data.length);
 * es.write(data);
 * }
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
 * @param <T> type of object that can be processed with this codec. Can be any object type in Java.
 *
 * @see ObjectReader
 * @see StreamWriter
 */
public interface ObjectCodec<T> extends StreamWriter<T>, ObjectReader<T> {
}
