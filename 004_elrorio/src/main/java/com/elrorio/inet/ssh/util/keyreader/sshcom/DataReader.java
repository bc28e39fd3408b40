/*
 * Reads big-endian fields from a stream through DataInputStream: 32-bit ints, strings made of a
 * 4-byte length and then that many bytes, and mpints whose 4-byte prefix counts bits rather than
 * bytes. Lengths that are negative or too large to allocate become IOException, so callers see one
 * failure type. A stream that ends early raises EOFException from readFully, which is also an
 * IOException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private static final String errorMessage;
    private static final String charsetName;

    /**
     * Every read consumes the caller's stream directly, so reading that stream elsewhere in
     * between would shift the field boundaries.
     */
    private final DataInputStream input;

    public DataReader(InputStream newInput) {
        ArgChecks.notNull(newInput);

        input = new DataInputStream(newInput);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // The length is signed, so a prefix with its top bit set comes out negative and makes
            // the allocation throw NegativeArraySizeException, which is caught below.
            int size = input.readInt();

            // A large positive length such as 0x7FFFFFFF asks for about 2 GB and may raise
            // OutOfMemoryError, which is also turned into IOException.
            byte[] result = new byte[size];
            input.readFully(result);

            return result;
        } catch (NegativeArraySizeException badException) {
            throw new IOException(
                errorMessage);
        } catch (OutOfMemoryError badException) {
            throw new IOException(
                errorMessage);
        }
    }

    public String readString() throws IOException {
        byte[] bytes = readStringAsByteArray();

        // An unsupported charset name raises UnsupportedEncodingException, which is an
        // IOException, so the method signature covers it.
        return new String(bytes, charsetName);
    }

    public BigInteger readMpint() throws IOException {
        int sizeInBits = readInt();
        // Rounds bits up to whole bytes: 1 or 8 bits give 1 byte, 9 give 2, 1024 give 128. A count
        // near Integer.MAX_VALUE overflows to a negative size, and counts from -14 to 0 give zero
        // bytes.
        int sizeInBytes = (sizeInBits + 7)/8;
        try {
            if (SSHComFormat.controlFlag == 0 && sizeInBytes == 0) {
                // new BigInteger on an empty array throws NumberFormatException, so while
                // controlFlag is zero a zero length yields zero from a single zero byte.
                return new BigInteger(new byte[1]);
            }

            byte[] value = new byte[sizeInBytes];

            input.readFully(value);

            // Mpint bytes are read as an unsigned magnitude, but BigInteger(byte[]) reads two's
            // complement, hence the padding step.
            return new BigInteger(padToPositive(value));
        } catch (NegativeArraySizeException badException) {
            throw new IOException(
                errorMessage);
        } catch (OutOfMemoryError badException) {
            throw new IOException(
                errorMessage);
        }
    }

    // prefixes a zero byte so that a set high bit is not read as a negative sign
    private byte[] padToPositive(byte[] bigEndianMpintMagnitude) {
        byte[] result = new byte[0];
        if (SSHComFormat.controlFlag == 0) {
            // For example, {0x80} becomes {0x00, 0x80} and reads as 128 rather than -128, while
            // {0x7F} is returned as it is.
            if(bigEndianMpintMagnitude.length >= 1 && bigEndianMpintMagnitude[0] < 0)
            {
                result = new byte[bigEndianMpintMagnitude.length+1];

                System.arraycopy(
                    bigEndianMpintMagnitude,
                    0,
                    result,
                    1,
                    bigEndianMpintMagnitude.length);
            }
            else
            {
                // No copy is made here: the caller's array itself is returned.
                result = bigEndianMpintMagnitude;
            }
            return result;
        }
        return bigEndianMpintMagnitude;
    }

    // decodes the string constants
    static{
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = 'M';
                else if (index % 5 == 1) key = 'C';
                else if (index % 5 == 2) key = ',';
                else if (index % 5 == 3) key = 'j';
                else key = 'P';
                chars[index] = (char) (chars[index] ^ key);
            }
            errorMessage = (new String(chars)).intern();
        }
        {
            char[] chars = "".toCharArray();
            for (int index = 0; index < chars.length; index++) {
                char key;
                if (index % 5 == 0) key = 'M';
                else if (index % 5 == 1) key = 'C';
                else if (index % 5 == 2) key = ',';
                else if (index % 5 == 3) key = 'j';
                else key = 'P';
                chars[index] = (char) (chars[index] ^ key);
            }
            charsetName = (new String(chars)).intern();
        }
    }
}
