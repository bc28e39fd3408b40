package com.elrorio.util.codec;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.ByteConverter;
import com.elrorio.util.IoUtils;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Special encoding for byte arrays, where the length of the data is written
 * with the byte block itself.  ({@link ShortFormat} is used for this purpose).
 */
public class ByteArrayFormat implements StreamCodec<byte[]> {

    private final ByteConverter codec;

    private static final String[] labels;

    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0010';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 4;
                        break;
                    case 1:
                        key = 102;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 51;
                        break;
                    case 4:
                        key = 105;
                        break;
                    case 5:
                        key = 1;
                        break;
                    default:
                        key = 71;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (100 ^ key));
            }
            decoded[index++] = new String(chars).intern();
            if ((offset += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(offset);
                continue;
            }
            labels = decoded;
            break;
        }
    }

    /**
     * Writes a block of bytes to an output stream.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param off        offset in <code>data</code> to start writing from
     * @param len        number of bytes to write
     * @param codec      to use for endian issues
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeBlock(byte[] data, int off, int len, ByteConverter codec, OutputStream out) throws IOException {
        ArgChecks.checkMax(len, 65536L, labels[1]);
        ShortFormat.writeShort((short) len, codec, out);
        out.write(data, off, len);
    }

    /**
     * Writes a block of bytes to an output stream.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param codec      to use for endian issues
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeBlock(byte[] data, ByteConverter codec, OutputStream out) throws IOException {
        writeBlock(data, 0, data.length, codec, out);
    }

    /**
     * Writes a chunk of bytes to an output stream.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param off        offset in <code>data</code> to start writing from
     * @param len        number of bytes to write
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeChunk(byte[] data, int off, int len, OutputStream out) throws IOException {
        ArgChecks.checkMax(len, 65536L, labels[0]);
        ShortFormat.writeShort((short) len, out);
        out.write(data, off, len);
    }

    /**
     * Writes a chunk of bytes to an output stream.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeChunk(byte[] data, OutputStream out) throws IOException {
        writeChunk(data, 0, data.length, out);
    }

    /**
     * Writes a chunk of bytes to an output stream using little endian 16 bit unsigned ints.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param off        offset in <code>data</code> to start writing from
     * @param len        number of bytes to write
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeChunkLittleEndian(byte[] data, int off, int len, OutputStream out) throws IOException {
        ArgChecks.checkMax(len, 65536L, labels[0]);
        ShortFormat.writeShortLittleEndian((short) len, out);
        out.write(data, off, len);
    }

    /**
     * Writes a chunk of bytes to an output stream using little endian 16 bit unsigned ints.  <b>Note:</b> This call
     * is just a convenience, the data can be written directly using
     * <code>write()</code> if the length is known in the calling code.
     *
     * @param data       byte data to write to the stream
     * @param out        where to write the block data to
     * @throws IOException if an error occurs writing the data
     */
    public static void writeChunkLittleEndian(byte[] data, OutputStream out) throws IOException {
        writeChunkLittleEndian(data, 0, data.length, out);
    }

    /**
     * Reads a block of bytes from an input stream.  This will block until
     * all data is available.
     *
     * @param codec             to use for endian issues
     * @param in              where to read the block data from
     * @return byte[]         data that was read
     * @throws IOException if an error occurs reading the data
     */
    public static byte[] readBlock(ByteConverter codec, InputStream in) throws IOException {
        byte[] data = new byte[ShortFormat.readShort(codec, in) & 0x0000FFFF];
        return IoUtils.readFully(data, in);
    }

    /**
     * Reads a chunk of bytes from an input stream.  This will block until
     * all data is available.
     *
     * @param in              where to read the block data from
     * @return byte[]         data that was read
     * @throws IOException if an error occurs reading the data
     */
    public static byte[] readChunk(InputStream in) throws IOException {
        byte[] data = new byte[ShortFormat.readShort(in) & 0x0000FFFF];
        return IoUtils.readFully(data, in);
    }

    /**
     * Reads a chunk of bytes from an input stream, lengths using little endian 16 bit unsigned ints.  This will block until
     * all data is available.
     *
     * @param in              where to read the block data from
     * @return byte[]         data that was read
     * @throws IOException if an error occurs reading the data
     */
    public static byte[] readChunkLittleEndian(InputStream in) throws IOException {
        byte[] data = new byte[ShortFormat.readShortLittleEndian(in) & 0x0000FFFF];
        return IoUtils.readFully(data, in);
    }

    /**
     * Creates a new format with the given endian sensitive codec.
     *
     * @param codec to use for endian issues
     */
    public ByteArrayFormat(ByteConverter codec) {
        this.codec = codec;
    }

    @Override
    public void write(byte[] bytes, OutputStream outputStream) throws IOException {
        writeBlock(bytes, codec, outputStream);
    }

    @Override
    public byte[] read(InputStream inputStream) throws IOException {
        return readBlock(codec, inputStream);
    }
}
