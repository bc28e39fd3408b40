package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An input stream that blocks until queued byte arrays are available to read from.
 */
public class QueuedInputStream extends InputStream {
   /**
    * List of byte buffers.
    */
   private final List chunks = new ArrayList();

   /**
    * Read offset within the first slot.
    */
   private int readOffset;
   private boolean closed;

   /**
    * Constructor.
    */
   public QueuedInputStream() {
   }

   /**
    * Enqueue the specified byte array to the input stream.
    * @param	data		The byte array.
    */
   public synchronized void enqueue(byte[] data) {

      Assert.notNull(data);

      // Ignore if closed or zero length array.
      if (closed || data.length == 0)
         return;

      // Add the array.
      chunks.add(data);

      // notify any waiting readers.
      notifyAll();
   }

   /**
    * Returns the number of bytes available for reading.
    * @return		The number of bytes.
    */
   public synchronized int available() {

      // Get the number of entries.
      int available = 0;
      int entries = chunks.size();

      // Get the total number of bytes available.
      for (int i = 0; i < entries; i++) {
         byte[] data = (byte[]) chunks.get(i);
         available += i == 0 ? data.length - readOffset
                             : data.length;
      }

      return available;
   }

   /**
    * Read and return the next byte.
    * @return			The next byte or -1
    */
   public synchronized int read() {

      // Wait for data to be available.
      if (awaitData() == false)
         return -1;

      // Get the next byte and return.
      byte[] data = (byte[]) chunks.get(0);
      int res = data[readOffset++] & 0xff;

      // Prune any chunk that has been fully read.
      discardConsumedChunk();

      return res;
   }

   /**
    * Read the next set of bytes.
    * @param	b			The buffer to fill.
    * @param	off			The offset into the buffer.
    * @param	len			The length.
    *
    * @return			The number of bytes read.
    */
   public synchronized int read(byte[] b, int off, int len) {

      Assert.isValidArray(b, off, len);

      // Wait for data to be available.
      if (awaitData() == false)
         return -1;

      // Get entry.
      byte[] data = (byte[]) chunks.get(0);

      // Calculate number of bytes remaining within the entry.
      int remain = data.length - readOffset;

      // Transfer as many bytes as will fit.
      int count = len > remain ? remain : len;
      System.arraycopy(data, readOffset, b, off, count);
      readOffset += count;

      // Prune any chunk that has been fully read.
      discardConsumedChunk();

      return count;
   }

   public synchronized void close() {
      closed = true;
      notifyAll();
   }

   ///////////////////////////////////////////////////////////////////////////////
   // private implementation.

   private void discardConsumedChunk() {
      byte[] data = (byte[]) chunks.get(0);
      if (readOffset >= data.length) {
         chunks.remove(0);
         readOffset = 0;
      }
   }

   private boolean awaitData() {
      while (closed == false && chunks.size() == 0) {
         try {
            wait();
         } catch (Exception ignore) {
         }
      }

      return chunks.size() > 0;
   }
}
