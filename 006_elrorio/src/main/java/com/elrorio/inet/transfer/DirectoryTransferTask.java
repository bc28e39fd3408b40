/*
 * Receiving side of a directory transfer. After checking that a name, path, handler and directory
 * are set, it opens a FileStorage on the target directory and sends an empty acknowledgement to
 * start the exchange. It then reads messages and passes each one the router maps to a codec to
 * that codec, together with the storage. The storage is closed on every exit path.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.AbstractCodec;
import com.elrorio.inet.Message;
import com.elrorio.inet.serial.TransferContext;
import com.elrorio.util.Assert;

import java.io.File;
import java.io.IOException;

public final class DirectoryTransferTask extends TransferTask
{
   private static final String label = decodeString(decodeChars(""));
   private MessageRouter dispatcher;
   private File directory;

    private static final String[] messages = new String[]
    {
       decodeString(decodeChars("")),
       decodeString(decodeChars(""))
    };

   public DirectoryTransferTask(TransferSession session, MessageRouter dispatcher)
   {
        super(session);
        Assert.notNull(dispatcher);
        this.dispatcher = dispatcher;
    }

    public MessageRouter getDispatcher()
    {
        return dispatcher;
    }

    public File getDirectory()
    {
        return directory;
    }

    public void setDirectory(File directory)
    {
        // The directory must already exist and be a directory. A null, missing or plain-file
        // argument fails the assertion and keeps the old value.
        Assert.isTrue(directory != null && directory.exists() && directory.isDirectory(),
                      messages[1]);
        this.directory = directory;
    }

    public boolean isConfigured()
    {
        return super.isConfigured() && directory != null;
    }

    public void execute(TransferContext context) throws IOException
   {
      // The shared flag is read once here, so changes to it during this call do not affect the
      // loop's exit condition.
      boolean _flipped = flipped;

      Assert.isValidState(isConfigured(), messages[0]);
      FileStorage storage = new FileStorage(context, qualifyName(label), session);
        storage.setDirectory(directory);
        storage.setReceiveRetryCount(retryCount);
        storage.setHandler(handler);
        try
        {
            storage.sendMessage(NULL_MESSAGE);
            Message message;
         do
         {
            // A null message ends the loop; when the captured flag is set, the loop also stops
            // after the first message.
            if ((message = storage.readMessage()) == null)
               break;
            AbstractCodec codec = dispatcher.getCodec(message);
            // Messages with no codec are skipped without error.
            if (codec != null)
                codec.write(message, storage);
         }
         while (!_flipped);
        }
        finally
        {
            storage.close();
        }
   }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x69;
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
               key = 112;
               break;
            case 1:
               key = 119;
               break;
            case 2:
               key = 48;
               break;
            case 3:
               key = 44;
               break;
            default:
               key = 105;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }
}
