/*
 * Watches one file of a FileWatcher, printing a fixed message each pass and another when the
 * modification time differs from the last one seen. If the file no longer exists, it prints a
 * third message, clears the watcher's running flag and ends.
 */
package com.elrorio.file;

class FileWatchThread extends Thread {
   private static final String[] STRINGS = {
      decode(""), decode(""), decode("")
   };

   final FileWatcher monitor;

   FileWatchThread(FileWatcher monitor) {
      this.monitor = monitor;
   }

   /**
    * Same position-based XOR scheme as the other decode methods, with its own five keys, and the
    * result is interned.
    */
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 110;
               break;
            case 1:
               key = 50;
               break;
            case 2:
               key = 14;
               break;
            case 3:
               key = 99;
               break;
            default:
               key = 34;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public void run() {
      FileWatcher.setRunning(this.monitor, true);
      // The baseline is taken before the first pass, so an unchanged file prints no change
      // message. A missing file gives 0 here, and the exists check then ends the thread.
      long lastModified = this.monitor.getFile().lastModified();
      while (this.monitor.isRunning()) {
         System.out.println(STRINGS[0]);
         try {
            if (this.monitor.getFile().exists()) {
               long time = this.monitor.getFile().lastModified();
               if (time != lastModified) {
                  lastModified = time;
                  System.out.println(STRINGS[2]);
               }
               // Sleeps only on the exists branch; after an interrupt, the trace is printed and
               // the loop checks again at once.
               Thread.sleep(this.monitor.getInterval());
            } else {
               System.out.println(STRINGS[1]);
               FileWatcher.setRunning(this.monitor, false);
               return;
            }
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }
   }
}
