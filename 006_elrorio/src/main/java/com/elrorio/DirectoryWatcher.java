/*
 * Polling thread that watches every directory of its DirectoryMonitor for regular files that
 * appear, disappear or change modification time. For each directory it keeps three maps: the
 * latest listing by name, the previous listing, and the previous lastModified values. Each pass
 * lists a directory and compares that listing with the previous one, printing a fixed message for
 * each difference. It then makes the new listing the baseline and, after all directories, sleeps
 * for the monitor's interval. The outer loop has no exit condition.
 */
package com.elrorio;

import com.elrorio.inet.mft.monitor.DirectoryMonitor;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryWatcher extends Thread {
    private final DirectoryMonitor owner;
    /**
     * Index k of these three arrays belongs to directory k of
     * DirectoryMonitor.getDirectories(owner), so that array must keep the length it had at
     * construction.
     */
    private Map[] currentFiles;
    private Map[] lastFiles;
    private Map[] lastModifiedTimes;
    private static final String[] messages = {
            decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars(""))};

    DirectoryWatcher(DirectoryMonitor monitor) {
        owner = monitor;
        currentFiles = new HashMap[DirectoryMonitor.getDirectories(owner).length];
        lastFiles = new HashMap[DirectoryMonitor.getDirectories(owner).length];
        lastModifiedTimes = new HashMap[DirectoryMonitor.getDirectories(owner).length];
    }

    public void run() {
        // When CipherException.stopFlag is nonzero, each loop below ends after one element.
        int flag = CipherException.stopFlag;
        DirectoryMonitor.setRunning(owner, true);
        // The maps are created here on the watcher thread, before the first pass reads them.
        for (int index = 0; index < DirectoryMonitor.getDirectories(owner).length; index++) {
            currentFiles[index] = new HashMap();
            lastFiles[index] = new HashMap();
            lastModifiedTimes[index] = new HashMap();
            if (flag != 0) {
                break;
            }
        }

        while (true) {
            System.out.println(messages[0]);
            for (int index = 0; index < DirectoryMonitor.getDirectories(owner).length; index++) {
                // listFiles returns null when the path is not a readable directory; the listing
                // then stays empty, so every file from the previous pass counts as removed.
                File[] folderFiles = DirectoryMonitor.getDirectories(owner)[index].listFiles();
                currentFiles[index].clear();
                if (folderFiles != null) {
                    int fileIndex = 0;
                    do {
                        if (fileIndex >= folderFiles.length) {
                            break;
                        }
                        // Only regular files are tracked; subdirectories are skipped.
                        if (folderFiles[fileIndex].isFile()) {
                            currentFiles[index].put(folderFiles[fileIndex].getName(), folderFiles[fileIndex]);
                        }
                        fileIndex++;
                    } while (flag == 0);
                }

                // A name in this listing but not in the last one is new. On the first pass the
                // last listing is empty, so every file is reported. Only the fixed message is
                // printed, without the name.
                Iterator keysIterator = currentFiles[index].keySet().iterator();
                while (keysIterator.hasNext()) {
                    String key = (String) keysIterator.next();
                    if (!lastFiles[index].containsKey(key))
                        System.out.println(messages[3]);

                    if (flag != 0)
                        break;
                }

                // A name from the last listing that is missing now was removed. One present in
                // both has a stored time, so the Long lookup is not null, and a different
                // lastModified means it was modified.
                keysIterator = lastFiles[index].keySet().iterator();
                while (keysIterator.hasNext()) {
                    String key = (String) keysIterator.next();
                    if (!currentFiles[index].containsKey(key)) {
                        System.out.println(messages[1]);
                    } else {
                        File file = (File) currentFiles[index].get(key);
                        if (((Long) lastModifiedTimes[index].get(key)).longValue() != file.lastModified()) {
                            System.out.println(messages[2]);
                        }
                    }
                    if (flag != 0)
                        break;
                }

                // The baseline is replaced only after both comparisons, and the times are read
                // again from the current File objects for the next pass.
                lastFiles[index].clear();
                lastFiles[index].putAll(currentFiles[index]);
                lastModifiedTimes[index].clear();
                keysIterator = currentFiles[index].keySet().iterator();
                while (keysIterator.hasNext()) {
                    String key = (String) keysIterator.next();
                    File file = (File) currentFiles[index].get(key);
                    lastModifiedTimes[index].put(key, new Long(file.lastModified()));
                    if (flag != 0)
                        break;
                }
                if (flag != 0)
                    break;
            }

            // An interrupt only prints its stack trace, and polling goes on.
            try {
                Thread.sleep(DirectoryMonitor.getInterval(owner));
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
    }

    /**
     * One-character input gets an extra XOR with the index-4 key; other input is returned
     * unchanged.
     */
    private static char[] stringToChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ '|');

        return chars;
    }

    /**
     * XORs each char with one of five keys chosen by index modulo 5 and interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int n = chars.length; i < n; i++) {
            char c = chars[i];
            int f = 0;

            switch (i % 5) {
                case 0:
                    f = '2';

                    break;
                case 1:
                    f = 'y';

                    break;
                case 2:
                    f = '_';

                    break;
                case 3:
                    f = 'M';

                    break;
                default:
                    f = '|';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
