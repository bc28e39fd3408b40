/*
 * Common state and helpers for the transfer tasks: a session fixed at construction, plus a name,
 * path, handler, retry count and enabled switch set through setters before execute runs.
 * isConfigured requires the name, path and handler, and subclasses add their own requirement.
 * qualifyName builds the storage label from these fields. writeRange sends a timestamp pair only
 * when the task is enabled.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.serial.TransferContext;


import com.elrorio.inet.FileAttributes;
import com.elrorio.inet.Message;
import com.elrorio.inet.NullMessage;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class TransferTask
{
   /**
    * A single empty message instance is shared by all tasks for acknowledgements and end markers.
    */
   protected static final Message NULL_MESSAGE = new NullMessage();

   protected static final String separator = decodeString(decodeChars(""));
   protected TransferSession session;
   protected String name;
   protected String path;
   protected int retryCount;
   protected boolean enabled;
   protected TransferHandler handler;

   // Shared control-flow flag captured at the start of each transfer.
   public static boolean flipped;

   private static final String retryMessage = decodeString(decodeChars(""));

   protected TransferTask(TransferSession session)
   {
      Assert.notNull(session);
      this.session = session;
      retryCount = 0;
   }

   public TransferSession getSession()
   {
      return session;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String value)
   {
      Assert.notNull(value);
      name = value;
   }

   public String getPath()
   {
      return path;
   }

   public void setPath(String path)
   {
      Assert.isValidString(path);
      this.path = path;
   }

   public int getRetryCount()
   {
      return retryCount;
   }

   public void setRetryCount(int retryCount)
   {
      // Accepts zero or any positive count; negative values fail the assertion.
      Assert.isTrue(retryCount > 0 || retryCount == 0, retryMessage);
      this.retryCount = retryCount;
   }

   public boolean isEnabled()
   {
      return enabled;
   }

   public void setEnabled(boolean enabled)
   {
      this.enabled = enabled;
   }

   public TransferHandler getHandler()
   {
      return handler;
   }

   public void setHandler(TransferHandler handler)
   {
      Assert.notNull(handler);
      this.handler = handler;
   }

   public boolean isConfigured()
   {
      // The session is not checked here because the constructor already rejects null.
      return name != null && path != null && handler != null;
   }

   public abstract void execute(TransferContext context) throws IOException;

   protected String qualifyName(String base)
   {
      // The separator is inserted only when the task is enabled; with it disabled, base "L", name
      // "n" and path "/p" give "Ln/p".
      return base + (enabled ? separator : "") + "" + name + path + "";
   }

   protected void writeRange(long dateTime, FileStorage storage) throws IOException
   {
      if (enabled == false)
         return;
      // The same time fills both fields, and the peer's reply must pass checkReply or its
      // exception propagates to the caller.
      storage.checkReply(storage.sendAndReceive(new FileAttributes(dateTime, dateTime)));
   }

   private static char[] decodeChars(String s)
   {
      // Only a one-character string is pre-masked here, so its single char is XORed twice: once
      // here and once by decodeString.
      char chars[] = s.toCharArray();
      if (chars.length == 1)
         chars[0] ^= 0x41;
      return chars;
   }

   // Strings are stored XOR-masked with a repeating five-value key.
   private static String decodeString(char[] chars)
   {
      int n = chars.length;
      char[] charArray = chars;
      for (int i = 0; i < n; ++i)
      {
         int key;
         switch (i % 5)
         {
            case 0:
               key = 58;
               break;
            case 1:
               key = 87;
               break;
            case 2:
               key = 104;
               break;
            case 3:
               key = 47;
               break;
            default:
               key = 65;
               break;
         }
         charArray[i] ^= key;
      }
      return new String(charArray).intern();
   }
}
