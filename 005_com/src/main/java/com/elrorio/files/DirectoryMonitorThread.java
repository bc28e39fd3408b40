/*
 * Polls each directory of a DirectoryWatcher on a background thread and prints a line from its
 * message table whenever a file appears, disappears or changes between polls. To do this it keeps
 * per-directory snapshots of file names, File objects and modification times.
 * DirectoryWatcher.start creates and starts the thread, which then reads the watcher's
 * directories, interval and running flag directly, so stop() takes effect at the next loop check.
 * The three map arrays run parallel to watcher.directories, and only this thread touches them.
 */
package com.elrorio.files;

import com.elrorio.inet.ssh.protocol.messages.Message;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class DirectoryMonitorThread extends Thread {

    /**
     * Per-directory map from file name to File for the current poll, cleared and rebuilt on every
     * pass.
     */
    private Map[] currentFiles;
    /**
     * Per-directory names and Files seen in the previous poll, the baseline for detecting
     * additions and removals.
     */
    private Map[] knownFiles;
    /**
     * Previous poll's lastModified value per file name, rebuilt together with knownFiles so every
     * known name has a timestamp.
     */
    private Map[] knownTimestamps;
    final DirectoryWatcher watcher;
    private static final String[] messages;

    // Decodes the encoded string table in two parts with different keys.
    static {
        String[] values = new String[4];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        // Each chunk's length comes from the character just after the previous chunk, which
        // position++ then skips; only the first length is fixed here.
        char chunkLength = '\f';
        int position = -1;
        int key = 44;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 73;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 64;
                        break;
                }
                // Each character is XORed with the current part's key combined with a mask picked
                // by its index modulo 7.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            values[index++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Once the first part is used up, decoding restarts once on a second part with its own
            // first chunk length and key, and lastPart stops it after that.
            data = "";
            dataLength = data.length();
            chunkLength = '\f';
            position = -1;
            key = 54;
            lastPart = true;
        }
        messages = values;
    }

    DirectoryMonitorThread(DirectoryWatcher watcher) {
        this.watcher = watcher;

        currentFiles = new HashMap[watcher.directories.length];
        knownFiles = new HashMap[watcher.directories.length];
        knownTimestamps = new HashMap[watcher.directories.length];
        if (Message.getState() == null) {
            FileRemovedEvent.setState(new String[3]);
        }
    }

    @Override
    public void run() {
        watcher.running = true;

        for (int i = 0; i < watcher.directories.length; i++) {
            // Maps are created in run rather than in the constructor, so each started thread
            // begins with no history and its first poll reports every existing file as added.
            currentFiles[i] = new HashMap();
            knownFiles[i] = new HashMap();
            knownTimestamps[i] = new HashMap();
        }

        while (watcher.running) {
            System.out.println(messages[2]);
            for (int i = 0; i < watcher.directories.length; i++) {
                // listFiles returns null when the path is not a readable directory, which leaves
                // currentFiles empty, so every previously known file is reported as removed on
                // that pass.
                File[] files = watcher.directories[i].listFiles();
                currentFiles[i].clear();

                if (files != null) {
                    for (int j = 0; j < files.length; j++) {
                        // Subdirectories and other non-regular entries are ignored.
                        if (files[j].isFile()) {
                            currentFiles[i].put(files[j].getName(), files[j]);
                        }
                    }
                }

                // Check files currently in directory
                for (Iterator it = currentFiles[i].keySet().iterator(); it.hasNext();) {
                    String fileName = (String) it.next();

                    // If file not known, report it as added.
                    if (!knownFiles[i].containsKey(fileName)) {
                        System.out.println(messages[1]);
                    }
                }

                // Check if any known files have been removed/deleted.
                for (Iterator it = knownFiles[i].keySet().iterator(); it.hasNext();) {
                    String fileName = (String) it.next();

                    if (!currentFiles[i].containsKey(fileName)) {
                        System.out.println(messages[0]);
                    } else {
                        // Check if the file has been updated
                        File file = (File) currentFiles[i].get(fileName);
                        // Never null here, because knownTimestamps is rebuilt from the same names
                        // as knownFiles at the end of each pass.
                        Long timestamp = (Long) knownTimestamps[i].get(fileName);

                        if (timestamp.longValue() != file.lastModified()) {
                            System.out.println(messages[3]);
                        }
                    }
                }

                // The current snapshot becomes the baseline only after both comparisons, so each
                // change is reported on one pass only.
                knownFiles[i].clear();
                knownFiles[i].putAll(currentFiles[i]);

                knownTimestamps[i].clear();
                for (Iterator it = currentFiles[i].keySet().iterator(); it.hasNext();) {
                    String fileName = (String) it.next();
                    File file = (File) currentFiles[i].get(fileName);
                    knownTimestamps[i].put(fileName, Long.valueOf(file.lastModified()));
                }
            }
            try {
                Thread.sleep(watcher.interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
