/*
 * Receiving side for a single stream. It acknowledges the start, then optionally reads a timestamp
 * message and records its time as the offset. Next it expects a header message whose offset gives
 * the byte count, acknowledges it, and copies that many bytes into the output stream. Finally it
 * checks the trailing message and acknowledges it. Each expected message type is checked by exact
 * class; the class is loaded by name on first use and cached in static fields.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.Message;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.FileAttributes;
import com.elrorio.inet.serial.TransferContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.OutputStream;

public final class OutputStreamTransferTask extends TransferTask
{
   private static final String label = decodeString(decodeChars(""));
   private OutputStream output;
   private long offset;
   /**
    * Static caches filled lazily in execute; each stays null until the first check that needs it.
    */
   static Class rangePacketClass;
   static Class filePacketClass;

    private static final String[] messages = new String[]
   {
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars("")),
      decodeString(decodeChars(""))
    };

    public OutputStreamTransferTask(TransferSession session)
    {
        super(session);
    }

    public OutputStream getOutput()
    {
        return output;
    }

    public void setOutput(OutputStream output)
    {
        Assert.notNull(output);
        this.output = output;
    }

    public long getOffset()
    {
        return offset;
    }

    public boolean isConfigured()
    {
        return super.isConfigured() && output != null;
    }

    public void execute(TransferContext context) throws IOException
   {
      boolean _flipped = flipped;

      Assert.isValidState(isConfigured(), messages[0]);
      FileStorage storage = new FileStorage(context, qualifyName(label), session);
        storage.setFileName(path);
        storage.setReceiveRetryCount(retryCount);
        storage.setHandler(handler);
        try
        {
            storage.sendMessage(NULL_MESSAGE);
            Message message = storage.readMessage();
            if (enabled)
            {
                // Exact class equality is required, so a subclass of the expected message type is
                // rejected just as a missing message is.
                if (message == null || (rangePacketClass == null ? (rangePacketClass = OutputStreamTransferTask.loadClass(messages[2])) : OutputStreamTransferTask.rangePacketClass).equals(message.getClass()) == false)
                    throw new IOException(messages[3]);

                // The received message is read as FileAttributes, and its time becomes the value
                // getOffset returns afterwards.
                offset = ((FileAttributes) message).getTime();
                storage.sendMessage(NULL_MESSAGE);
                message = storage.readMessage();
            }

            if (message == null || (filePacketClass == null ? (filePacketClass = OutputStreamTransferTask.loadClass(messages[1])) : OutputStreamTransferTask.filePacketClass).equals(message.getClass()) == false)
                throw new IOException(messages[3]);

            storage.sendMessage(NULL_MESSAGE);
            // The header's offset is the number of bytes to receive into the output stream; for
            // example, a header offset of 4096 asks for 4096 bytes.
            storage.receiveData(output, ((NamedOffset)message).getOffset());
            storage.checkReply(storage.readMessage());
            storage.sendMessage(NULL_MESSAGE);
        }
        finally
        {
            storage.close();
        }
        // Runs only after a completed transfer; when the flag captured at the start was set, the
        // global toggle is inverted.
        if (_flipped)
            Event.toggled = !Event.toggled;
   }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            // A missing class is rethrown as an error that carries the original exception as its
            // cause, so callers need not declare a checked exception.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x78;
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
               key = 73;
               break;
            case 1:
               key = 109;
               break;
            case 2:
               key = 13;
               break;
            case 3:
               key = 50;
               break;
            default:
               key = 120;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }
}
