/*
 * Copies bytes between two streams in chunks through buffered wrappers, with optional deflate
 * compression on the wire side. When compress is set, send compresses what it writes and receive
 * inflates what it reads, so both ends must use the same flag. Each copy reports every chunk and
 * one final completion to a TransferListener, with the running byte total and any throwable
 * caught. An instance holds only immutable sizes and the flag, and each call allocates its own
 * buffer and wrappers.
 */
package com.elrorio.inet;

import com.elrorio.inet.s.TransferListener;

import com.elrorio.inet.s.StreamCopier;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class BufferedStreamTransfer {
  
  private final static int DEFAULT_CHUNK_SIZE = 1024;
  private final static int DEFAULT_BUFFER_SIZE = 8092;
  private final int chunkSize;
  private final int bufferSize;
  private final boolean compress;
  
  /**
   * Both sizes must be positive. bufferSize sets the capacity of the buffered wrappers, and
   * chunkSize sets the read array; the two are checked and used independently.
   */
  public BufferedStreamTransfer(final int bufferSize, final int chunkSize, final boolean compress)
  {
    Assert.greater(bufferSize, 0L, strings[1]);
    this.bufferSize = bufferSize;
    Assert.greater(chunkSize, 0L, strings[0]);
    this.chunkSize = chunkSize;
    this.compress = compress;
  }
  
  public BufferedStreamTransfer(final boolean flag)
  {
    // Uses an 8092-byte buffer and 1024-byte chunks, and leaves only compression to the caller.
    this(8092, 1024, flag);
  }
  
  public BufferedStreamTransfer()
  {
    // Same sizes with compression off, so send and receive are plain buffered copies.
    this(8092, 1024, false);
  }
  
  public boolean isSupported()
  {
    return true;
  }
  
  // Copies plain input to the (optionally compressed) output; closes the input when done
  public void send(InputStream inputstream, final OutputStream outputstream, final TransferListener transferlistener)
  {
    // Any failure, Errors included, is caught rather than thrown, so callers learn of it only
    // through transferCompleted.
    Throwable error = null;
    long total = 0L;
    try
    {
      // The source is never inflated here; only the output side gets deflated, and only when
      // compress is true.
      inputstream = wrapInput(inputstream, false);
      OutputStream target = wrapOutput(outputstream, compress);
      byte[] buffer = new byte[chunkSize];
      int count;
      // A read may return fewer than chunkSize bytes, so only count bytes are written and added.
      // For example, a 2500-byte input read in 1024-byte chunks could arrive as 1024, 1024 and
      // 452, giving totals of 1024, 2048 and 2500.
      while ((count = inputstream.read(buffer)) != -1)
      {
        target.write(buffer, 0, count);
        total += (long)count;
        transferlistener.dataTransferred(this, count, total);
      }
      // The deflate trailer must be finished before the flush, or the receiver gets a truncated
      // compressed stream; the caller's output stream is flushed but not closed.
      finishOutput(target);
    }
    catch(Throwable throwable)
    {
      error = throwable;
    }
    finally
    {
      // Only the input is closed here. transferCompleted fires even after a failure and carries
      // the bytes counted so far.
      IOTools.close(inputstream);
      transferlistener.transferCompleted(this, total, error);
    }
  }
    
  // Copies the (optionally compressed) input to plain output; closes the output when done
  public void receive(final InputStream inputstream, OutputStream outputstream, final TransferListener transferlistener)
  {
    Throwable error = null;
    long total = 0L;
    try
    {
      // Mirrors send, so data is inflated on read here only when this instance's compress flag is
      // set.
      InputStream source = wrapInput(inputstream, compress);
      outputstream = wrapOutput(outputstream, false);
      byte buffer[] = new byte[chunkSize];
      int count;
      while ((count = source.read(buffer)) != -1)
      {
        outputstream.write(buffer, 0, count);
        total += (long)count;
        transferlistener.dataTransferred(this, count, total);
      }
      // Pushes the buffered bytes to the caller's stream before the close in finally.
      outputstream.flush();
    }
    catch(Throwable throwable)
    {
      error = throwable;
    }
    finally
    {
      // Only the output is closed here; the input stays open for the caller.
      IOTools.close(outputstream);
      transferlistener.transferCompleted(this, total, error);
    }
  }
  
  private InputStream wrapInput(final InputStream inputstream, final boolean flag)
  {
    BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream, bufferSize);
    return flag ? new InflaterInputStream(bufferedinputstream) : bufferedinputstream;
  }
  
  private OutputStream wrapOutput(final OutputStream outputstream, final boolean flag)
  {
    BufferedOutputStream bufferedoutputstream = new BufferedOutputStream(outputstream, bufferSize);
    return flag ? new DeflaterOutputStream(bufferedoutputstream) : bufferedoutputstream;
  }
  
  /**
   * A DeflaterOutputStream from wrapOutput gets finish before flush; a plain buffered stream is
   * just flushed.
   */
  private void finishOutput(final OutputStream outputstream)
  throws IOException
  {
    if(outputstream instanceof DeflaterOutputStream)
    {
      DeflaterOutputStream deflateroutputstream = (DeflaterOutputStream)outputstream;
      deflateroutputstream.finish();
    }
    outputstream.flush();
  }
  
  /**
   * Holds the assertion messages for the constructor checks: index 0 is for chunkSize and index 1
   * for bufferSize. They are built once at class initialization.
   */
  private final static String[] strings = {
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };
    
    /**
     * Only a one-character input has its character XORed with a fixed value; inputs of any other
     * length come back unchanged.
     */
    private static char[] decodeChars(String string) {
      final char chars[] = string.toCharArray();
      if (1 == chars.length)
      {
        chars[0] ^= 0x29;
      }
      return chars;
    }
  
    // Undoes the XOR masking of the string constants
    private static String decodeString(char chars[])
    {
      // The key for each character is picked by index mod 5, so the five keys repeat in a cycle;
      // index 7, for example, uses the case 2 key.
      for (int i = 0; i < chars.length; i++)
      {
        int k = 0;
        switch (i % 5)
        {
          case 0:
            k = 78;
            break;

          case 1:
            k = 40;
            break;

          case 2:
            k = 114;
            break;

          case 3:
            k = 32;
            break;

          default:
            k = 41;
            break;
        }
        chars[i] = (char)(chars[i] ^ k);
      }
      return new String(chars).intern();
    }
}
