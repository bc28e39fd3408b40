/*
 * Polls a single file for a FileWatcher on a background thread, printing one message when its
 * modification time changes and another when the file is gone. The baseline timestamp is taken
 * once before the loop, so a file left untouched since start produces no change message. When the
 * file no longer exists, the thread clears the watcher's running flag and exits without sleeping.
 * Otherwise it sleeps the watcher's interval between checks, and each change is reported once
 * because the baseline moves to the new timestamp.
 */
package com.elrorio.files;

class FileMonitorThread extends Thread {

    final FileWatcher watcher;
    private static final String[] messages;

    // Decodes the encoded string table.
    static {
        String[] values = new String[3];
        int index = 0;
        String data = "";
        int dataLength = data.length();
        // Single-part table: one fixed key, 46, is combined with the index-based mask, and chunk
        // lengths are read inline from the data.
        char chunkLength = '\u001c';
        int position = -1;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 115;
                        break;
                    case 1:
                        mask = 73;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 122;
                        break;
                    case 5:
                        mask = 88;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (46 ^ mask));
            }
            values[index++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            break;
        }
        messages = values;
    }

    FileMonitorThread(FileWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        watcher.running = true;

        // If the file is already missing here, the first pass finds it absent and ends the thread
        // without any change message.
        long timestamp = watcher.file.lastModified();

        while (watcher.running) {
            try {
                System.out.println(messages[2]);

                if (watcher.file.exists()) {
                    long newTimestamp = watcher.file.lastModified();

                    if (newTimestamp != timestamp) {
                        timestamp = newTimestamp;
                        System.out.println(messages[0]);
                    }

                    Thread.sleep(watcher.interval);
                } else {
                    System.out.println(messages[1]);
                    watcher.running = false;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
