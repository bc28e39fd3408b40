package com.elrorio.inet.ssh.util.keyreader.openssh;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import static com.elrorio.util.ArgChecks.checkNotNull;

/**
 * A "data" reader.
 */
public class DataReader {
    // Fields
    private final DataInputStream input;
    private static final String[] strings;

    // Decodes the packed string table.
    static {
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char chunkLength = ' ';
        int offset = -1;
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 101;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 17;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (42 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;
    }

    /**
     * Constructs a <code>DataReader</code>.
     *
     * @param in The input stream to read from.
     */
    public DataReader(final InputStream in) {
        checkNotNull(in);

        input = new DataInputStream(in);
    }

    /**
     * Reads one byte from the stream, converting the signed value to an unsigned one.
     *
     * @return An unsigned byte.
     * @throws IOException If a problem is encountered reading from the stream.
     */
    public int readByte() throws IOException {
        return input.readByte() & 0xFF;
    }

    /**
     * Reads a <code>BigInteger</code> object (as per the OpenSSH key file format).
     *
     * @return The read <code>BigInteger</code>
     * @throws IOException If a problem is encountered reading from the stream.
     */
    public BigInteger readBigInteger() throws IOException {
        final int length = readLength();

        try {
            final byte[] bytes = new byte[length];
            input.readFully(bytes);

            return new BigInteger(bytes);
        } catch (OutOfMemoryError memoryError) {
            throw new IOException(strings[0]);
        } catch (NegativeArraySizeException negativeError) {
            throw new IOException(strings[1]);
        }
    }

    /**
     * Reads an encoded byte array length.
     *
     * @return The number of bytes in the byte array.
     * @throws IOException If a problem is encountered reading from the stream.
     */
    public int readLength() throws IOException {
        final String[] tags = OpenSshNewFormat.getTags();
        int length = readByte();

        if (tags == null) {
            return length & 0x80;
        }

        if ((length & 0x80) != 0) {
            final int count = length % 128;

            length = 0;
            for (int decrement = count; decrement > 0; decrement--) {
                length = (length << 8) | readByte();
            }
        }

        return length;
    }
}
