/*
 * Decompresses bytes from a wrapped stream. Compressed data is pulled in chunks of up to
 * bufferSize bytes into inputBuffer and handed to a ZStreamState, which inflates straight into the
 * caller's array. Both constructors point the inflater's input at inputBuffer with nothing
 * available, so the first read triggers a refill. The one-argument form calls initialize, while
 * the two-argument form calls initializeRaw and makes read use inflateRaw. The inflater's input
 * position and count persist between calls, so compressed bytes left over from one read are used
 * by the next before the source is read again.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecompressingInputStream extends FilterInputStream {
    /**
     * Holds the input and output cursors across calls; the constructors set its input fields and
     * read sets its output fields each time.
     */
    protected ZStreamState inflater = new ZStreamState();
    protected int bufferSize = 512;
    /**
     * Passed unchanged to every inflate call and changed only through setFlushMode.
     */
    protected int flushMode = 0;
    protected byte[] inputBuffer = new byte[bufferSize];
    /**
     * Scratch array that lets read() reuse the bulk read path for a single byte.
     */
    protected byte[] singleByte = new byte[1];
    protected boolean nowrap;
    
    private InputStream source = null;
    /**
     * Set once the source returns -1; after that the source is not read again.
     */
    private boolean endOfStream = false;
    private static final String[] lookupStrings = new String[]{
    													xorDecode(toXorBuffer("")),
                                      					xorDecode(toXorBuffer("")),
                                      					xorDecode(toXorBuffer(""))
	                                                                    };
    
    public DecompressingInputStream(InputStream in) {
        super(in);
        source = in;
        inflater.initialize();
        nowrap = false;
        inflater.nextIn = inputBuffer;
        inflater.nextInIndex = 0;
        inflater.availIn = 0;
    }
    
    public DecompressingInputStream(InputStream in, int nowrapValue) {
        super(in);
        source = in;
        inflater.initializeRaw(nowrapValue);
        nowrap = true;
        inflater.nextIn = inputBuffer;
        inflater.nextInIndex = 0;
        inflater.availIn = 0;
    }

    /**
     * Masking with 0xFF turns a byte such as 0xFF into 255, keeping it distinct from the
     * end-of-stream value -1.
     */
    public int read() throws IOException {
        if (read(singleByte, 0, 1) == -1) {
            return -1;
        }
        return singleByte[0] & 0xFF;
    }

    /**
     * Returns the number of bytes inflated into inBuffer, 0 when len is 0, or -1 once the source
     * is exhausted and no output was produced.
     */
    public int read(byte[] inBuffer, int off, int len) throws IOException {
        boolean debug = ZStreamState.debug;    
        if (len == 0) {
            return 0;
        }
        int outputByteCount;
        inflater.nextOut = inBuffer;
        inflater.nextOutIndex = off;
        inflater.availOut = len;
        do {
            // Refills only after the inflater has consumed every buffered byte, restarting at
            // index 0 of inputBuffer.
            if (inflater.availIn == 0 && (!endOfStream)) {
                
                inflater.nextInIndex = 0;
                inflater.availIn = source.read(inputBuffer, 0, bufferSize);
                // A source result of -1 is stored as zero available bytes so the inflater never
                // sees a negative count.
                if (inflater.availIn == -1) {
                    inflater.availIn = 0;
                        endOfStream = true;
                }
            }
            
            if (nowrap) {
                outputByteCount = inflater.inflateRaw(flushMode);
                if (debug) {
                    outputByteCount = inflater.inflate(flushMode);
                }
            } else {
                outputByteCount = inflater.inflate(flushMode);
            }
            
            // -5: buffer error, no progress possible
            if (endOfStream && outputByteCount == -5) {
                return -1;
            }
            
            // 0: ok, 1: stream end
            if (outputByteCount != 0 && outputByteCount != 1) {
                // Any status other than 0 or 1 is fatal; the message joins lookup text chosen by
                // mode with the inflater's own message.
                throw new DecompressionException((nowrap ? lookupStrings[2] : lookupStrings[1]) + lookupStrings[0] +
                                              inflater.message);
            }
            
            // availOut still equal to len means nothing was written on this pass, so with the
            // source exhausted the stream reports its end.
            if (endOfStream && inflater.availOut == len) {
                return -1;
            }
            
        } while (inflater.availOut == len && outputByteCount == 0);
       
        // Example: len 100 with availOut left at 60 returns 40.
        return (len - inflater.availOut);
    
        }

    /**
     * Reads once into a scratch buffer of min(bytes, 512) bytes and returns that read's result, so
     * one call discards at most 512 bytes.
     */
    public long skip(long bytes) throws IOException {
        int buflen = 512;
        if (bytes < buflen) {
            buflen = (int)bytes;
        }
        byte[] buf = new byte[buflen];
        long count = read(buf);
        return (count);
    }

    public int getFlushMode() {
        return(flushMode);
    }

    public void setFlushMode(int newFlushMode) {
        flushMode = newFlushMode;
    }

    /**
     * Running totals kept by the inflater: compressed bytes consumed here and decompressed bytes
     * produced below.
     */
    public long getTotalIn() {
        return(inflater.totalIn);
    }

    public long getTotalOut() {
        return(inflater.totalOut);
    }

    /**
     * Closes the wrapped source; the inflater itself is not ended here.
     */
    public void close() throws IOException {

        source.close();
    }
	  /**
	   * XORs each character with one of five fixed keys picked by its index modulo 5, modifying
	   * the array in place, and returns the interned string.
	   */
	  private static String xorDecode(char[] a) {
		for (int i = 0, n = a.length; i < n; i++) {
			switch (i % 5) {
			case 0:
				a[i] ^= 'U';
				break;
			case 1:
				a[i] ^= 'd';
				break;
			case 2:
				a[i] ^= 23;
				break;
			case 3:
				a[i] ^= 21;
				break;
			default:
				a[i] ^= 66;
			}
		}
		return new String(a).intern();
  }
 /**
  * A one-character input is XORed with 'B' first; longer input passes through as its char array.
  */
 private static char[] toXorBuffer(String s) {
		 char[] a = s.toCharArray();
			if(a.length==1)
				a[0] ^=  'B';
			return a;
	}}
