/*
 * Tracks a flow-control window for one channel and tops it up when it runs low. The window starts
 * at the value given, and each consume subtracts a count of units. Once the value reaches the
 * threshold, refill writes a WindowAdjustMessage for the difference on the channel and resets the
 * window to its full size. consume and getWindow are synchronized on the instance, so a refill and
 * its reset cannot interleave with another consume.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;

public class FlowControlWindow {
   private static final int WINDOW_SIZE = 129472;
   private static final int WINDOW_THRESHOLD = 32368;
   private final AbstractSession2 channel;
   private int window;
   
   private static final String message = decryptString(xorChars(""));
   
   public FlowControlWindow(AbstractSession2 channel, long window) {
      Assert.notNull(channel);
      this.channel = channel;
      Assert.greaterOrEqual(window, 0L, message);
      // The starting value is not refilled here; the first top-up waits for the first consume.
      this.window = (int)window;
   }

   public synchronized int getWindow() {
      return this.window;
   }

   public synchronized void consume(int value) {
      Assert.greaterOrEqual(value, 0L, message);
      // Example: from 129472, consume(100000) leaves 29472, which is at or below 32368, so refill
      // asks for 100000 and restores 129472.
      this.window -= value;
      this.refill();
   }

   // Once the window drops to the threshold, requests enough to restore the full size.
   private void refill() {
      if(this.window <= 32368) {
         int delta = 129472 - this.window;

         try {
            this.channel.write(new WindowAdjustMessage(this.channel.getLocalWindow(), delta));
            // The window is reset only after the write succeeds; after an IOException it stays low
            // and the next consume tries again.
            this.window = 129472;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
   
   // Decodes an obfuscated string constant.
   private static char[] xorChars(String key)
   {
      char[] chars = key.toCharArray();
      if (chars.length == 1)
      {
         chars[0] = (char) (chars[0] ^ 107);
      }
      return chars;
   }
   
   private static String decryptString(char[] chars)
   {
      char[] decodKey = chars;
      for (int i = 0, charsLength = chars.length; i < charsLength; i++)
      {
         switch (i % 5)
         {
            case 0:
               decodKey[i] = (char) (decodKey[i] ^ 57);
               break;
            case 1:
               decodKey[i] = (char) (decodKey[i] ^ 68);
               break;
            case 2:
               decodKey[i] = (char) (decodKey[i] ^ 119);
               break;
            case 3:
               decodKey[i] = (char) (decodKey[i] ^ 54);
               break;
            default:
               decodKey[i] = (char) (decodKey[i] ^ 107);
         }
      }
      return new String(decodKey).intern();
   }
}
