/*
 * Deflates or inflates byte chunks through one DecodeState and a fixed output buffer. The
 * direction is set in the constructor and can be switched with startCompression or
 * startDecompression, each of which runs the matching init on the shared stream. transformRange
 * points the stream at one chunk, makes a single deflate or inflate call with argument 1, and
 * returns a copy of what came out. The same DecodeState is reused across calls, so chunks should
 * be passed in stream order.
 */
package com.elrorio.inet;

public class CompressionFilter extends CipherBase {

    public static final String NAME = xorDecode(xorPrepare(""));

    // true: transformed data is deflated, false: it is inflated
    private boolean compress = false;

    private final DecodeState stream;
    /**
     * One call returns at most 131072 bytes (128*1024), because availOut starts at the buffer
     * length.
     */
    private static final int BUFFER_SIZE = 128*1024;
    private final byte buffer[];

    public CompressionFilter(boolean compress) {
        super(NAME);
        this.stream = new DecodeState();
        this.buffer = new byte[CompressionFilter.BUFFER_SIZE];
        this.compress = compress;
        if ( compress ) {
            stream.deflateInit(-1);
            if ( !DecodeState.guard ) {
                return;
            }
        }
        stream.inflateInit();
    }

    /**
     * Runs deflateInit on the shared stream before setting the flag, so the next transform starts
     * a new deflate sequence.
     */
    public void startCompression() {
        stream.deflateInit(-1);
        this.compress = true;
    }

    public void startDecompression() {
        stream.inflateInit();
        this.compress = false;
    }

    public String getName() {
        return NAME;
    }

    public byte[] transform(byte[] bytes) {
        // Transforms the whole array; a null array throws NullPointerException at bytes.length.
        return transformRange(bytes, 0, bytes.length);
    }

    public byte[] transformRange(byte[] bytes, int offset, int length) {
        // The input and output positions are reset on every call, so the buffer's earlier contents
        // are overwritten.
        stream.nextIn = bytes;
        stream.nextInIndex = offset;
        stream.availIn = length;
        stream.nextOut = buffer;
        stream.nextOutIndex = 0;
        stream.availOut = buffer.length;
        int err = compress ? stream.deflate(1) : stream.inflate(1);
        // Any non-zero status becomes an unchecked RuntimeException, so this method declares no
        // IOException.
        if ( err != 0 ) {
            throw new RuntimeException(decoded);
        }
        // The bytes produced are the capacity minus what is left in availOut. For example, if
        // availOut falls from 131072 to 131000, 72 bytes are copied out. The copy lets the next
        // call reuse the shared buffer.
        byte result[] = new byte[buffer.length - stream.availOut];
        System.arraycopy(buffer, 0, result, 0, result.length);
        return result;
    }

    private static final String decoded = xorDecode(xorPrepare(""));
    private static char[] xorPrepare(String s) {
        char chars[] = s.toCharArray();
        if ( chars.length == 1 ) {
            chars[0] = (char) (chars[0] ^ 0x15); 
        }
        return chars;
    }

    /**
     * Applies a position-keyed XOR with keys 21, 55, 97, 39 and 21, then interns the result.
     */
    private static String xorDecode(char[] chars) {
        for ( int index = 0; index < chars.length; index++ ) {
            switch ( index % 5 ) {
                case 0: {
                    chars[index] = (char) (chars[index]^21);
                    break;
                }
                case 1: {
                    chars[index] = (char) (chars[index]^55);
                    break;
                }
                case 2: {
                    chars[index] = (char) (chars[index]^97);
                    break;
                }
                case 3: {
                    chars[index] = (char) (chars[index]^39);
                    break;
                }
                default: {
                    chars[index] = (char) (chars[index]^21);
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
    
}
