/*
 * Polls a single file held by a FileWatcher, printing a message on each pass and another when the
 * file's last-modified time changes. The run state, file and interval are all read through
 * FileWatcher's static accessors, so another thread can stop the loop by clearing the running
 * flag. The thread also clears that flag and returns when the file no longer exists.
 */
package com.elrorio;

class FileWatchThread extends Thread {

    private final FileWatcher watchedFile;
    private static final String[] messages = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};

    FileWatchThread(FileWatcher fileToWatch) {
        super();

        this.watchedFile = fileToWatch;
    }

    public void run() {

        FileWatcher.setRunning(this.watchedFile, true);

        // The baseline is taken before the loop, so only changes made after the thread starts are
        // reported.
        long lastModified = FileWatcher.getFile(this.watchedFile).lastModified();

        // The flag is read once per pass, so clearing it elsewhere takes effect after the current
        // sleep.
        while (FileWatcher.isRunning(this.watchedFile)) {
            System.out.println(messages[2]);

            try {
                if (FileWatcher.getFile(this.watchedFile).exists()) {
                    long now = FileWatcher.getFile(this.watchedFile).lastModified();

                    // For example, with a baseline of 500 and a current time of 900, a change is
                    // reported and 900 becomes the new baseline.
                    if (now != lastModified) {
                        lastModified = now;

                        System.out.println(messages[0]);
                    }
                } else {
                    // When the file is missing, the flag is cleared and the method returns at
                    // once, without sleeping.
                    System.out.println(messages[1]);
                    FileWatcher.setRunning(this.watchedFile, false);
                    return;
                }
                sleep(FileWatcher.getInterval(this.watchedFile));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static char[] decodeChars(String s) {
	    char[] chars = s.toCharArray();
	    if (chars.length == 1) {
		    chars[0] ^= 116;
	    }
	    return chars;
    }

    private static String decodeString(char[] chars) {
	    int len = chars.length;
        for (int i = 0; i < len; i ++) {
		    int m;
		    switch (i % 5) {
			    case 0: m = 109; break;
			    case 1: m = 109; break;
			    case 2: m = 8; break;
			    case 3: m = 27; break;
			    default: m = 116; break;
		    }
		    chars[i] ^= m;
	    }
	    return new String(chars).intern();
    }
}
