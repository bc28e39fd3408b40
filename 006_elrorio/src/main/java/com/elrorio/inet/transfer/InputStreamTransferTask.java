/*
 * Sends the contents of one input stream to the remote path. After the peer's first reply it
 * optionally sends the offset as a timestamp pair. It then sends a header with the path and the
 * stream's available byte count, that many bytes, and a closing empty message, checking a reply
 * after each step.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.serial.TransferContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.InputStream;

public final class InputStreamTransferTask extends TransferTask
{
   private static final String label = decodeString(decodeChars(""));
   private InputStream input;
   private long offset;

    private static final String stateMessage = decodeString(decodeChars(""));
    
    public InputStreamTransferTask(TransferSession session)
    {
        super(session);
    }

    public InputStream getInput()
    {
        return input;
    }

    public void setInput(InputStream input)
    {
        // Null is accepted here; isConfigured then reports false and execute fails its state
        // check.
        this.input = input;
    }

    public long getOffset()
    {
        return offset;
    }

    /**
     * The value is sent only when the task is enabled, through writeRange, which places it in both
     * time fields.
     */
    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public boolean isConfigured()
    {
        return super.isConfigured() && input != null;
    }

    public void execute(TransferContext context) throws IOException
    {
        boolean _flipped = flipped;

        Assert.isValidState(isConfigured(), stateMessage);
        FileStorage storage = new FileStorage(context, qualifyName(label), session);
        storage.setSendRetryCount(retryCount);
        storage.setFileName(path);
        storage.setHandler(handler);
        try
        {
            Message message = storage.readMessage();
            storage.checkReply(message);
            writeRange(offset, storage);

            // The length announced to the peer is the estimate available() returns at this moment,
            // and sendData is given the same count.
            long available = input.available();
            message = storage.sendAndReceive(new NamedOffset(path, available));
            storage.checkReply(message);
            storage.sendData(input, available);
            message = storage.sendAndReceive(NULL_MESSAGE);
            storage.checkReply(message);
        }
        finally
        {
            // The storage is closed, but the input stream is left open for the caller.
            storage.close();
        }
        // Reached only when the transfer completes without throwing. If the global toggle is set,
        // the shared flag becomes the opposite of the value captured at the start.
        if (Event.toggled)
            flipped = !_flipped;
    }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x7b;
      return chars;
   }

   // Strings are stored XOR-masked with a repeating five-value key.
   private static String decodeString(final char[] chars)
   {
      int n = chars.length;
      char[] charArray = chars;
      for (int i = 0; i < n; ++i)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 5;
               break;
            case 1:
               key = 57;
               break;
            case 2:
               key = 68;
               break;
            case 3:
               key = 94;
               break;
            default:
               key = 123;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }

}
