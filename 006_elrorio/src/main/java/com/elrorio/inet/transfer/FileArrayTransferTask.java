/*
 * Sending side for a set of local files and directories. execute waits for the peer's first reply,
 * optionally sends timestamps, opens the remote target directory named by path, then sends each
 * entry. sendEntry recurses through directories via sendDirectory, which brackets the children
 * between start and end messages. sendFileContents sends a name-and-length header, the bytes and a
 * closing empty message. A reply check follows each message sent on the same FileStorage, so the
 * peer must answer every step in this order.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.DirectoryEndMessage;
import com.elrorio.inet.DirectoryStartMessage;
import com.elrorio.inet.Message;
import com.elrorio.inet.NamedOffset;
import com.elrorio.inet.serial.TransferContext;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileArrayTransferTask extends TransferTask
{
   private static final String label = decodeString(decodeChars(""));
   private File[] files;
    private static final String stateMessage =
       decodeString(decodeChars(""));
    
    public FileArrayTransferTask(TransferSession session)
    {
        super(session);
    }

    public File[] getFiles()
    {
        // Callers receive a copy; calling this before setFiles throws NullPointerException because
        // files is still null.
        return (File[])this.files.clone();
    }

    public void setFiles(File[] files)
    {
        Assert.notNull(files);
        // Stores a copy of the array, so later edits to the caller's array do not affect the task;
        // the File objects themselves are shared.
        this.files = ((File[]) files.clone());
    }

    public boolean isConfigured()
    {
        return super.isConfigured() && files != null;
    }
    
    public void execute(TransferContext context) throws IOException
    {
        boolean _flipped = flipped;

        Assert.isValidState(isConfigured(), stateMessage);
        FileStorage storage = new FileStorage(context, qualifyName(label), session);
        storage.setSendRetryCount(retryCount);
        storage.setHandler(handler);
        try
        {
            Message message = storage.readMessage();
            storage.checkReply(message);
            // The first file's timestamp is sent before the directory start; writeRange does
            // nothing unless the task is enabled. An empty array throws
            // ArrayIndexOutOfBoundsException here.
            writeRange(files[0].lastModified(), storage);

            message = storage.sendAndReceive(new DirectoryStartMessage(path));
            storage.checkReply(message);
            for (int i = 0; i < files.length; i++)
            {
                sendEntry(files[i], storage);
                // When the captured flag is set, only the first entry is sent.
                if (_flipped)
                    break;
            }
        }
        finally
        {
            storage.close();
        }
    }

    private void sendEntry(File file, FileStorage storage)
       throws IOException
    {
        writeRange(file.lastModified(), storage);
        if (file.isDirectory())
        {
            sendDirectory(file, storage);
            if (!flipped) return;
        }
        sendFileContents(file, storage);
    }

    private void sendDirectory(File directory, FileStorage storage)
       throws IOException
    {
      boolean _flipped = flipped;

      Message message = storage.sendAndReceive(new DirectoryStartMessage(directory.getName()));
        storage.checkReply(message);
        // listFiles returns entries in no guaranteed order, so children are sent in whatever order
        // the file system reports.
        File[] files = directory.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            sendEntry(files[i], storage);
            if (_flipped)
                break;
        }
        // The end message is sent even when the loop stopped early, so every start sent here is
        // matched by an end.
        message = storage.sendAndReceive(new DirectoryEndMessage());
        storage.checkReply(message);
    }

    private void sendFileContents(File file, FileStorage storage)
       throws IOException
    {
        Message message = storage.sendAndReceive(new NamedOffset(file.getName(), file.length()));
        storage.checkReply(message);
        InputStream input = new FileInputStream(file);
        storage.setFileName(file.getName());
        try
        {
            int available = input.available();
            storage.sendData(input, available);
            message = storage.sendAndReceive(NULL_MESSAGE);
            storage.checkReply(message);
        }
        finally
        {
            IOTools.close(input);
        }
    }

   private static char[] decodeChars(String s)
   {
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x21;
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
               key = 33;
               break;
            case 1:
               key = 114;
               break;
            case 2:
               key = 43;
               break;
            case 3:
               key = 49;
               break;
            default:
               key = 33;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }

}
