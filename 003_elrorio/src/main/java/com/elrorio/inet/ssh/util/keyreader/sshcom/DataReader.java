/*
 * Reads big-endian values from an InputStream: 32-bit integers, byte strings prefixed by their
 * length, and multi-precision integers prefixed by their bit count. A length that would give a
 * negative or oversized array is turned into an IOException with one shared message, and
 * readString decodes a byte string with a fixed charset.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.ArgChecks;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {
    private final DataInputStream input;
    private static final String errorMessage = unmask("");
    private static final String charsetName = unmask("");

    // Restores a string kept in masked form.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 67;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 120;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    public DataReader(InputStream in) {
        ArgChecks.checkNotNull(in);
        input = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // The length is a signed 4-byte value. A negative one throws
            // NegativeArraySizeException and a huge one can exhaust memory, and both become
            // IOException. If fewer bytes remain than the length, readFully throws EOFException.
            byte[] result = new byte[input.readInt()];
            input.readFully(result);
            return result;
        }
        catch(NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        }
        catch(OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charsetName);
    }

    public BigInteger readMpint() throws IOException {
        int bitCount = readInt();
        // Rounds bits up to whole bytes: 1023 or 1024 bits give 128 bytes and 1025 bits give 129.
        // Division truncates toward zero, so bit counts from -14 to 0 give 0 bytes. A count of -15
        // or less, or one near Integer.MAX_VALUE that overflows when 7 is added, gives a negative
        // size.
        int byteCount = (bitCount + 7) / 8;
        if(!SSHComFormat.controlFlag) {
            // With the flag clear, a zero length returns zero without reading any bytes.
            if(byteCount == 0) {
                return new BigInteger(new byte[1]);
            }
        }
        try {
            byte[] result = new byte[byteCount];
            input.readFully(result);
            return new BigInteger(toPositiveBytes(result));
        }
        catch(NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        }
        catch(OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    private byte[] toPositiveBytes(byte[] result) {
        if(!SSHComFormat.controlFlag) {
            if(result.length >= 1) {
                // BigInteger reads two's complement, so {0x80} alone would be -128, while {0x00,
                // 0x80} is 128.
                if(result[0] < 0) {
                    // prepend a zero byte so the value is read as positive
                    byte[] newResult = new byte[result.length + 1];
                    System.arraycopy(result, 0, newResult, 1, result.length);
                    return newResult;
                }
            }
        }
        return result;
    }
}
