/*
 * Runs as a background thread that repeatedly lists the plain files in every directory from a
 * DirectoryWatcher and compares each listing with the one before, printing a message for each new,
 * deleted or changed file. Each directory index has three maps keyed by file name: the current
 * listing, the previous listing, and the last-modified times taken from the previous listing.
 * After the checks, the current listing becomes the previous one and its times are stored. The
 * thread then sleeps for the watcher's interval and starts again, with no exit from the loop.
 */
package com.elrorio;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryPoller extends Thread {

    /**
     * One map per watched directory, at the same index as in the watcher's directory array; it
     * maps file name to File for the scan in progress.
     */
    private Map [] currentFiles;
    private Map [] previousFiles;
    /**
     * Holds Long times for exactly the keys of previousFiles, because both are refilled from
     * currentFiles at the end of each pass, so the lookup for a still-present file always finds a
     * value.
     */
    private Map [] modifiedTimes;
    private final DirectoryWatcher watchedDirs;
    /**
     * Decoded once at class load; by use, index 0 starts a pass, 1 reports a modified file, 2 a
     * deleted file and 3 a new file.
     */
    private static final String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    DirectoryPoller(DirectoryWatcher dirsToWatch) {
        super();

        this.watchedDirs = dirsToWatch;

        // The arrays are sized from the directory count here, while run indexes them by the count
        // read on every pass, so that count must not grow after construction.
        this.currentFiles =
            new HashMap[DirectoryWatcher.getDirectories(this.watchedDirs).length];
        this.previousFiles =
            new HashMap[DirectoryWatcher.getDirectories(this.watchedDirs).length];
        this.modifiedTimes =
            new HashMap[DirectoryWatcher.getDirectories(this.watchedDirs).length];

    }

    public void run() {

        DirectoryWatcher.setRunning(this.watchedDirs, true);

        // Every directory starts with empty maps, so on the first pass each file present is
        // reported as new.
        for (int i = 0; i < DirectoryWatcher.getDirectories(this.watchedDirs).length; i++) {
            this.currentFiles[i] = new HashMap();
            this.previousFiles[i] = new HashMap();
            this.modifiedTimes[i] = new HashMap();
        }

        while (true) {
            System.out.println(messages[0]);
            for (int i = 0; i < DirectoryWatcher.getDirectories(this.watchedDirs).length; i++) {
                // listFiles returns null when the path is not a readable directory; the current
                // map then stays empty and every file seen before is reported as deleted.
                File[] dirFiles = DirectoryWatcher.getDirectories(this.watchedDirs)[i].listFiles();
                this.currentFiles[i].clear();

                if (dirFiles != null) {
                    for (int j = 0; j < dirFiles.length; j++) {
                        File file = dirFiles[j];

                        // Subdirectories and other non-file entries are ignored.
                        if (file.isFile()) {
                            this.currentFiles[i].put(file.getName(), file);
                        }
                    }
                }

                Iterator currentKeys = this.currentFiles[i].keySet().iterator();

                while (currentKeys.hasNext()) {
                    String key = (String) currentKeys.next();

                    // A name missing from the previous scan means the file appeared since the last
                    // pass.
                    if(!this.previousFiles[i].containsKey(key)) {
                        System.out.println(messages[3]);
                    }
                }

                // check for modified and deleted files
                Iterator previousKeys = this.previousFiles[i].keySet().iterator();

                while (previousKeys.hasNext()) {
                    String key = (String) previousKeys.next();

                    if (!this.currentFiles[i].containsKey(key)) {
                        System.out.println(messages[2]);
                    } else {
                        File file = (File) this.currentFiles[i].get(key);
                        Long oldLastModified = (Long) this.modifiedTimes[i].get(key);

                        // For example, a stored time of 1000 and a current time of 2000 report a
                        // modification; equal times report nothing.
                        if (oldLastModified.longValue() != file.lastModified()) {
                            System.out.println(messages[1]);
                        }
                    }
                }

                // This must come after both comparison loops, which need the old listing.
                this.previousFiles[i].clear();
                this.previousFiles[i].putAll(this.currentFiles[i]);

                // store the last modified time for all of the files
                this.modifiedTimes[i].clear();
                Iterator keys = this.currentFiles[i].keySet().iterator();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    File file = (File) this.currentFiles[i].get(key);
                    this.modifiedTimes[i].put(key, new Long(file.lastModified()));
                }
            }

            try {
                // An interrupt only prints a stack trace; the loop carries on with the next pass.
                sleep(DirectoryWatcher.getInterval(this.watchedDirs));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For a single-character string, XORs that character with a fixed value; longer strings come
     * back unchanged as an array.
     */
    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 22;
	    }
	    return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5; for example, index 7 uses the
     * key for case 2. The result is interned.
     */
    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 112; break;
			    case 1: m = 77; break;
			    case 2: m = 34; break;
			    case 3: m = 79; break;
			    default: m = 22; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }
}
