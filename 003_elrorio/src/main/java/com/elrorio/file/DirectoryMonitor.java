/*
 * Holds a set of directories and a poll interval in milliseconds, and starts a DirectoryPollThread
 * that scans them. The thread sets the running flag itself, and stop clears it so that the
 * thread's loop ends after its current pass.
 */
package com.elrorio.file;

import java.io.File;

public class DirectoryMonitor {
   /**
    * The poll thread writes this through setRunning and stop writes it from the caller's thread;
    * volatile lets the loop see the cleared value.
    */
   volatile boolean        running = false;
   private DirectoryPollThread pollThread;
   private File[]          directories;
   private int             interval;

   public DirectoryMonitor(File[] directory, int interval) {
      this.directories = directory;
      this.interval = interval;
   }

   /**
    * Starts a thread only when FileOperations.counter is zero and no thread has yet marked the
    * monitor running.
    */
   public void start() {
      synchronized (this) {
         if (FileOperations.counter==0) {    
            if (this.running == false) {
               this.pollThread = new DirectoryPollThread(this);
               this.pollThread.start();
            }
         }
      }
   }

   public void stop() {
      this.running = false;
   }

   File[] getDirectories() {
      return this.directories;
   }

   int getInterval() {
      return this.interval;
   }

   /**
    * Static package hook so the poll thread can flip the flag; returns the value it set.
    */
   static boolean setRunning(DirectoryMonitor monitor, boolean running) {
      monitor.running = running;
      return running;
   }
}
