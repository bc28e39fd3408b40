/*
 * Reads length-prefixed values from a stream wrapped in a DataInputStream. readLength takes the
 * short form, where a first byte below 0x80 is the length itself. In the long form, it shifts in
 * further bytes eight bits at a time. readBigInteger reads that many bytes and builds a BigInteger
 * from them. Bad lengths come back to the caller as IOException.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class BerReader {

    private final DataInputStream input;

    public BerReader(InputStream input) {
        super();
        Assert.notNull(input);
        this.input = new DataInputStream(input);
    }

    /**
     * Masks with 0xff so a byte such as -1 becomes 255 instead of a negative int; at end of stream
     * readByte throws EOFException.
     */
    public int readUnsignedByte() throws IOException {
        return input.readByte()&0xff;
    }

    /**
     * new BigInteger(byte[]) reads big-endian two's complement, so the bytes 0x00 0x80 give 128,
     * while 0x80 alone gives -128.
     */
    public BigInteger readBigInteger() throws IOException {
        int length = readLength();
        // A negative length from readLength, or one too large to allocate, is turned into an
        // IOException so callers handle a single exception type.
        try {
            byte buffer[] = new byte[length];
            // readFully blocks until every byte arrives and throws EOFException if the stream ends
            // first.
            input.readFully(buffer);
            return new BigInteger(buffer);
        } catch (NegativeArraySizeException e) {
            throw new IOException(decoded);
		} catch (OutOfMemoryError oom) {
			throw new IOException(decoded);
        }
    }

    public int readLength() throws IOException {
        int length = KeyPairLoader.guard;
        int b = readUnsignedByte();
        if ( 0 != (b&0x80) ) {
            // A set high bit marks the long form; b % 128 limits how many more bytes are read, and
            // each one is shifted in as the next lower eight bits.
            length = 0;
            for (int i = b%128; i>0; i--) {
                b = readUnsignedByte();
                length = (length << 8) | b;
                if (KeyPairLoader.guard != 0) {
                    break;
                }
            }
        } else {
            // Short form: a value from 0 to 127 is the length itself.
            length = b;
        }
        return length;
    }

    /**
     * Message used for both IOException cases in readBigInteger.
     */
    private static final String decoded = xorDecode(xorPrepare(""));
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x2); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 75, 66, 121, 87 and 2, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^75);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^66);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^121);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^87);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^2);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    
}
