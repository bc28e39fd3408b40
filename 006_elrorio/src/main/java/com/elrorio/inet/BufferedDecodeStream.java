/*
 * Passes bytes read from a wrapped stream through an InflateState and returns the transformed
 * bytes to callers. The constructor that takes a window size sets the state up to inflate, and the
 * other constructor sets it up to deflate. Raw input is pulled into the 512-byte buf in chunks.
 * The array read then loops over the state with buf as its input and the caller's array as its
 * output, until output appears, the state returns something other than 0, or the source ends. The
 * single-byte read goes through the same loop, and the totals come from the state's counters.
 */
package com.elrorio.inet;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BufferedDecodeStream extends FilterInputStream
{
	protected InflateState buffer =
      new InflateState();
	
	/**
	 * Declared before buf so that buf is created with this length; input.read below asks for
	 * bufferSize bytes into buf, so the two must stay equal.
	 */
	protected int bufferSize = 512;
	
	/**
	 * Passed as the argument of every inflate or deflate call; callers change it through
	 * setBufferOffset.
	 */
	protected int bufferOffset = 0;
    
    protected byte[] buf =
        new byte[bufferSize];

	protected byte[] singleByte =
		new byte[1];
	
	protected boolean inflating;
	
	private InputStream input =
		null;
	
	private boolean eof =
		false;

	public BufferedDecodeStream(
		final InputStream input)
	{
		super(input);
		
		this.input = input;
		
		buffer.deflateInit();
		
		inflating = false;
		
		// The state starts with no pending input, so the first read call refills buf from the
		// source before the state runs.
		buffer.nextIn = buf;
		buffer.nextInIndex = 0;
		buffer.availIn = 0;
	}
	
	public BufferedDecodeStream(
		final InputStream input,
		final int windowSizeBits)
	{
		super(input);
		
		this.input = input;
		
		buffer.inflateInit(windowSizeBits);
		
		inflating = true;
		
		buffer.nextIn = buf;
		buffer.nextInIndex = 0;
		buffer.availIn = 0;
	}

	public int read()
		throws IOException
	{
		// Reuses the array read with a one-byte scratch array, and masks the byte to 0..255 so
		// that bytes above 127 are not confused with the -1 end marker.
		if (read(singleByte, 0, 1) == -1)
		{
			return -1;
		}  
		
		return (singleByte[0] & 0xFF);
	}
	
	public int read(
		final byte[] buffer,
		final int rOffset,
		final int length)
		throws IOException
	{
		// A zero-length request returns 0 without reading the source or running the state.
		if (length == 0)
		{
			return 0;
		}
		
        // Output goes straight into the caller's array, and availOut counts down the room left, so
        // the number of bytes produced is length minus availOut.
        this.buffer.nextOut = buffer;
        this.buffer.nextOutIndex = rOffset;
        this.buffer.availOut = length;

        int ret = -1;
        
        do
		{
		    // Refills only once the state has used up all of buf; a -1 from the source sets eof
		    // and leaves availIn at 0 rather than a negative count.
		    if (this.buffer.availIn == 0 && !eof)
		    {
		        this.buffer.nextInIndex = 0;
		        
		        this.buffer.availIn = 
		        	input.read(buf, 0, bufferSize);
		        
		        if (this.buffer.availIn == -1)
		        {
		        	this.buffer.availIn = 0;
		        	
		            eof = true;
		        }
		    }
		    
		    if (inflating)
		    {
		        ret = this.buffer.inflate(
		        	bufferOffset);
		        
		        if (Flags.enabled)
		        {
		            ret = this.buffer.deflate(
		            	bufferOffset);
		        }
		    }
		    else
		    {
		        ret = this.buffer.deflate(
		        	bufferOffset);
		    }
       		
		    
		    // When the source is exhausted and the state returns -5, the read reports end of
		    // stream instead of an error.
		    if (eof && ret == -5)
		    {
		        return -1;
		    }
		
		    // Any other result besides 0 and 1 becomes a DecodeException whose text is a
		    // direction-dependent fragment, a shared fragment, and the state's own message.
		    if (ret != 0 && ret != 1)
		    {
		        throw new DecodeException((inflating ? 
		        	strings[0] : strings[1]) + strings[2] +
		        		this.buffer.message);
		    }

		    // At end of input with nothing written into the caller's array, the read reports end
		    // of stream.
		    if (eof && this.buffer.availOut == length)
		    {
		        return -1;
		    }
		} while (this.buffer.availOut == length && ret == 0); 
		
		// For example, with length 100 and availOut 60 left, 40 bytes are reported as read.
		return length - this.buffer.availOut;
	}

	public long skip(
		final long n)
		throws IOException
	{
		// Reads into a scratch array of at most 512 bytes and returns whatever read reports for
		// it, so one call discards at most 512 bytes.
		int buflen = 512;
		
		// For example, with n = 100 the array holds 100 bytes, so no more than n bytes are
		// consumed.
		if (n<buflen) buflen = (int)n;

		byte[] tmpbuf = new byte[buflen];
		
		return read(tmpbuf);
	}
		
	public int getBufferOffset()
	{
		return bufferOffset;
	}
	
	public void setBufferOffset(
		final int bufferOffset)
	{
		this.bufferOffset = bufferOffset;
	}
	
	public long getTotalIn()
	{
		return buffer.totalIn;
	}
	
	public long getTotalOut()
	{
		return buffer.totalOut;
	}

	    /**
	     * Closes the wrapped source stream.
	     */
	    public void close() throws IOException {
	        input.close();
	    }

    /**
     * The message fragments for DecodeException: the first or second is chosen by whether the
     * state is inflating, and the third follows it.
     */
    private static final String[] strings =
    {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars(""))
    };
    
    /**
     * A one-character source has its character XORed with 18; longer sources are returned
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 18;
        }
        return data;
    }
    
    /**
     * XORs each character with a value picked by its position modulo 5, then interns the result.
     */
    private static String xorDecode(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 56 : (
                (i % 5 == 1) ? 38 : (
                (i % 5 == 2) ? 100 : (
                (i % 5 == 3) ? 89 : 18)))));
    
        }
        return new String(data).intern();
    }
}
