/*
 * Reads big-endian, length-prefixed fields from a byte stream: 32-bit ints, byte strings with a
 * 32-bit length prefix, ASCII strings, and multi-precision integers with a bit-count prefix. The
 * key formats wrap a record's key-pair data in one reader, pull out an inner string, then read
 * mpints through a second reader over it. A bad length that makes allocation fail becomes an
 * IOException whose message comes from a table built once at class load. Some mpint handling
 * depends on the shared message array that SSHComFormat holds.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public class DataReader {

    /**
     * DataInputStream reads ints big-endian, which is the byte order these fields use.
     */
    private final DataInputStream input;
    static private final String[] errorMessages;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = ' ';
        int offset = -1;
        // Each pass takes the next chunk, whose length is the char just before it (the first comes
        // from chunkLength), and XORs each char with a key chosen by its position modulo 7. The
        // loop stops once the offset reaches the encoded length.
        while ( true ) {
            offset++;
            char[] arr = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            for ( int k = 0; k < arr.length; k++ ) {
                int mask;
                switch ( k % 7 ) {
                    case 0:
                        mask = 48;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 37;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 42;
                        break;
                }
                arr[k] = (char) (arr[k] ^ (101 ^ mask));
            }
            decoded[index++] = new String(arr).intern();
            if ( (offset += chunkLength) >= encodedLength ) {
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
        errorMessages = decoded;
    }

    public DataReader(InputStream input) {
        ArgChecks.checkNotNull(input);
        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * The length is a signed 32-bit int read before allocation, so a negative or very large value
     * ends in an IOException. readFully throws EOFException if fewer bytes remain than the prefix
     * claims.
     */
    public byte[] readStringAsByteArray() throws IOException {
        try {
            byte[] b = new byte[input.readInt()];
            input.readFully(b);
            return b;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessages[1]);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessages[0]);
        }
    }

    /**
     * Bytes map to chars as US-ASCII, so any byte above 127 becomes the replacement character.
     */
    public String readString() throws IOException {
        return new String(readStringAsByteArray(), StandardCharsets.US_ASCII);
    }

    /**
     * The prefix counts bits, not bytes: 1024 bits gives (1024+7)/8 = 128 bytes, and 1 to 8 bits
     * give one byte.
     */
    public BigInteger readMpint() throws IOException {
        int bits = readInt();
        Message[] messages = SSHComFormat.getMessages();
        int bytes = (bits + 7) / 8;

        try {
            try {
                // When the shared messages are set and the bit count is zero, this returns zero
                // without reading any payload.
                if ( messages != null && bytes == 0 ) {
                    return new BigInteger(new byte[] { 0 });
                }

                byte[] arr = new byte[bytes];
                input.readFully(arr);
                return new BigInteger(toPositiveBytes(arr));

            } catch (NegativeArraySizeException e) {
                throw new IOException(errorMessages[0]);
            }
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessages[0]);
        }
    }

    // Prepends a zero byte when the leading byte would make the value negative.
    private byte[] toPositiveBytes(byte[] bytes) {
        Message[] messages = SSHComFormat.getMessages();
        try {
            // The array is returned unchanged when the shared messages are unset or the array is
            // empty.
            if ( messages == null || bytes.length < 1 ) {
                return bytes;
            }

            // A leading byte with its top bit set would make BigInteger read the value as
            // negative. Copying into an array one longer leaves a zero first byte, so {0x80}
            // becomes {0x00, 0x80}, which reads as 128.
            if ( bytes[0] < 0 ) {
                byte[] result = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, result, 1, bytes.length);
                return result;
            }

            return bytes;
        } catch (NegativeArraySizeException nasex) {
            throw passThrough(nasex);
        }
    }

    static private NegativeArraySizeException passThrough(NegativeArraySizeException re) {
        return re;
    }
}
