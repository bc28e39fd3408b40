/*
 * Polling thread that watches one file of its FileMonitor for a change in modification time and
 * sleeps for the monitor's interval between checks. It marks the monitor running when it starts.
 * It prints a fixed message on every pass and another when lastModified changes. It stops itself
 * once the file no longer exists. Another thread can end it by clearing the monitor's running
 * flag, which is checked at the top of each pass.
 */
package com.elrorio;

class FileWaiter extends Thread {
    private final FileMonitor owner;
    private static final String[] messages = {decryptToString(stringToChars("")), decryptToString(stringToChars("")), decryptToString(stringToChars(""))};

    FileWaiter(FileMonitor monitor) {
        owner = monitor;
    }

    public void run() {
        int err = CipherException.stopFlag;
        FileMonitor.setRunning(owner, true);
        // The baseline is read before the first pass, so a file that is already there is not
        // reported as changed at start.
        long lastModified = FileMonitor.getFile(owner).lastModified();
        while (FileMonitor.isRunning(owner)) {
            System.out.println(messages[0]);
            try {
                if (FileMonitor.getFile(owner).exists()) {
                    long currentModified = FileMonitor.getFile(owner).lastModified();
                    // Any difference counts, an older time included, and the new value becomes the
                    // baseline.
                    if (currentModified != lastModified) {
                        lastModified = currentModified;
                        System.out.println(messages[1]);
                    }
                    if (err == 0) {
                        Thread.sleep(FileMonitor.getInterval(owner));
                    }
                } else {
                    // The missing-file case clears the running flag, so isRunning turns false for
                    // other callers as well, and then ends the thread.
                    System.out.println(messages[2]);
                    FileMonitor.setRunning(owner, false);
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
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
            chars[0] = (char) (chars[0] ^ '\035');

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
                    f = ' ';

                    break;
                case 1:
                    f = 'm';

                    break;
                case 2:
                    f = 'k';

                    break;
                case 3:
                    f = '\024';

                    break;
                default:
                    f = '\035';
            }

            c = (char) (c ^ f);
            chars[i] = c;
        }


        return new String(chars).intern();
    }
}
