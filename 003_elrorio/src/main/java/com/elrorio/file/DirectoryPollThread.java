/*
 * Polls each directory of a DirectoryMonitor on a fixed interval and compares its plain files with
 * those seen on the previous pass. It prints one fixed message per pass, and one per file that
 * appeared, vanished or has a changed modification time. Three parallel arrays of maps, one slot
 * per directory, hold the current listing, the previous listing and the previous timestamps. run
 * creates them, and each pass rebuilds the last two from the first.
 */
package com.elrorio.file;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class DirectoryPollThread extends Thread {
   /**
    * Messages are picked by index: 1 once per pass, 3 for a new file, 2 for a removed file, 0 for
    * a changed timestamp.
    */
   private static final String[] STRINGS = {
      decode(""), decode(""), decode(""), decode("")
   };

   final DirectoryMonitor        monitor;
   /**
    * Each array is indexed like monitor.getDirectories(). The maps are keyed by file name and hold
    * File values, except timestamps, which holds Long lastModified values; the maps are created in
    * run.
    */
   private Map[]                 currentFiles;
   private Map[]                 knownFiles;
   private Map[]                 timestamps;

   DirectoryPollThread(DirectoryMonitor monitor) {
      this.monitor = monitor;
      this.currentFiles = new HashMap[monitor.getDirectories().length];
      this.knownFiles = new HashMap[monitor.getDirectories().length];
      this.timestamps = new HashMap[monitor.getDirectories().length];
   }

   /**
    * XORs each character with a key picked by its position modulo 5, so the five keys repeat every
    * five characters, then interns the result.
    */
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 31;
               break;
            case 1:
               key = 57;
               break;
            case 2:
               key = 93;
               break;
            case 3:
               key = 50;
               break;
            default:
               key = 62;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   public void run() {
      // Marking the monitor running here makes a later start call see it running.
      DirectoryMonitor.setRunning(this.monitor, true);
      // Fresh maps per run mean nothing is known yet, so the first pass reports every existing
      // file as new.
      for (int i = 0; i < this.monitor.getDirectories().length; i++) {
         this.currentFiles[i] = new HashMap();
         this.knownFiles[i] = new HashMap();
         this.timestamps[i] = new HashMap();
      }
      // Polls until the monitor is stopped
      while (this.monitor.running) {
         System.out.println(STRINGS[1]);
         for (int i = 0; i < this.monitor.getDirectories().length; i++) {
            String fileName;
            // listFiles gives null when the path is not a readable directory. The map then stays
            // empty, and every known file is reported removed.
            File[] files = this.monitor.getDirectories()[i].listFiles();
            this.currentFiles[i].clear();
            if (files != null) {
               for (int j = 0; j < files.length; j++) {
                  // Subdirectories are skipped and keys are bare names, so only one directory
                  // level is compared.
                  if (files[j].isFile()) {
                     this.currentFiles[i].put(files[j].getName(), files[j]);
                  }
               }
            }
            Set fileSet = this.currentFiles[i].keySet();
            Iterator fileIterator = fileSet.iterator();
            while (fileIterator.hasNext()) {
               fileName = (String) fileIterator.next();
               if (!this.knownFiles[i].containsKey(fileName)) {
                  System.out.println(STRINGS[3]);
               }
            }
            // timestamps has an entry for every known name, because both maps are rebuilt together
            // below, so the unboxing never meets null.
            fileIterator = this.knownFiles[i].keySet().iterator();
            while (fileIterator.hasNext()) {
               fileName = (String) fileIterator.next();
               if (!this.currentFiles[i].containsKey(fileName)) {
                  System.out.println(STRINGS[2]);
                  continue;
               }
               File file = (File) this.currentFiles[i].get(fileName);
               Long lastModified =
                  (Long) this.timestamps[i].get(fileName);
               if (lastModified.longValue() != file.lastModified()) {
                  System.out.println(STRINGS[0]);
               }
            }
            // After this block, knownFiles and timestamps mirror this pass's listing for the next
            // comparison.
            this.knownFiles[i].clear();
            this.knownFiles[i].putAll(this.currentFiles[i]);
            this.timestamps[i].clear();
            Iterator keys = this.currentFiles[i].keySet().iterator();
            while (keys.hasNext()) {
               File knownFile = null;
               String key = (String) keys.next();
               knownFile = (File) this.currentFiles[i].get(key);
               this.timestamps[i].put(key,
                  new Long(knownFile.lastModified()));
            }
         }
         // An interrupt only prints its trace; the loop goes on until running is false.
         try {
            Thread.sleep(this.monitor.getInterval());
         } catch (InterruptedException ex) {
            ex.printStackTrace();
         }
      }
   }
}
