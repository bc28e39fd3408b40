package com.elrorio.monitor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread {
    private Map[] currentFiles; // one map of names to File objects, per directory
    private Map[] previousFiles; // one map of names to File objects, per directory
    private Map[] lastModifiedTimes; // one Map of names to Long objects (last modified times),
                                    // per directory
    final WatchedFiles watchedFiles;

    DirectoryWatcher(WatchedFiles wf) {
        watchedFiles = wf;
        currentFiles = new HashMap[watchedFiles.directories.length];
        previousFiles = new HashMap[watchedFiles.directories.length];
        lastModifiedTimes = new HashMap[watchedFiles.directories.length];
    }

    @Override
    public void run() {
        watchedFiles.running = true;

        // create an array of maps, one per directory specified
        // map each file name to a File object
        // also, for each directory, a map of Long objects (last modified times
        // of each file, to names
        for (int i = 0; i < watchedFiles.directories.length; i++) {
            currentFiles[i] = new HashMap();
            previousFiles[i] = new HashMap();
            lastModifiedTimes[i] = new HashMap();
        }

        // polls until the thread is stopped from outside; the running flag is not checked here
        while (true) {
            System.out.println(messages[1]);
                        /* for each directory, collect the entries that are plain files
                           and compare them with the previous poll */

            for (int i = 0; i < watchedFiles.directories.length; i++) {
              File[] files = watchedFiles.directories[i].listFiles();

              currentFiles[i].clear();

              if (files != null) {
                for (int j = 0; j < files.length; j++) {
                  boolean isFile = files[j].isFile();
                  if (isFile) {
                    currentFiles[i].put(files[j].getName(), files[j]);
                  }
                }
              }

           // currentFiles now holds the current File ojects contained in the
                        // directory
           // compare that to the previous state of the directory
           // isolate new files. print a message for each new file found

           for (Iterator it = currentFiles[i].keySet().iterator();
                             it.hasNext();) {
                        String n = (String) it.next();
            boolean contains = previousFiles[i].containsKey(n);
                        if (!contains) {
                            System.out.println(messages[3]);
                        }
           }

                            // isolate deleted files. print a message for each deleted file found,
                            // and for each remaining file whose modification time changed

           for (Iterator it = previousFiles[i].keySet().iterator();
                             it.hasNext();) {
               String n = (String) it.next();
               boolean contains = currentFiles[i].containsKey(n);
                if (!contains) {
                            System.out.println(messages[0]);
                            continue;
               }
                File file = (File) currentFiles[i].get(n);
                Long l = (Long) lastModifiedTimes[i].get(n);
                long lastModified = l.longValue();
                long nowModified = file.lastModified();
                if (lastModified != nowModified) {
                            System.out.println(messages[2]);
                }
            }

            previousFiles[i].clear();
            previousFiles[i].putAll(currentFiles[i]);

            // update the last modified time map
            lastModifiedTimes[i].clear();
            for (Iterator it = currentFiles[i].keySet().iterator();
                     it.hasNext();) {
               String n = (String) it.next();
               File file = (File) currentFiles[i].get(n);
               lastModifiedTimes[i].put(n, Long.valueOf(file.lastModified()));
            }
          }
          try {
             Thread.sleep(watchedFiles.pollInterval);
          } catch (InterruptedException ioe) {
             ioe.printStackTrace();
          }
        }
    }

    private static final String[] messages = new String[]{
        ""
        , ""
        , ""
        , ""
    };
}
