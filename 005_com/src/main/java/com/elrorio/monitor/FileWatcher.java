/*
 * Polls one file's last-modified time on its own thread, printing a message whenever the timestamp
 * changes and stopping once the file no longer exists. The target's running flag, set at start,
 * drives the loop, so clearing it elsewhere ends polling after the current cycle.
 */
package com.elrorio.monitor;

class FileWatcher extends Thread {
    final WatchTarget watchTarget;

    FileWatcher(WatchTarget wt) {
        watchTarget = wt;
    }

    @Override
    public void run() {
        watchTarget.running = true;

        long lastLastModified;
        long nowLastModified;

        // Taking the baseline before the loop means the first pass reports a change only if the
        // file changed after start.
        lastLastModified = watchTarget.file.lastModified();

        while (watchTarget.running) {
            System.out.println(messages[2]);
            try {
                boolean exists = watchTarget.file.exists();
                if (exists) {
                    nowLastModified = watchTarget.file.lastModified();
                    if (nowLastModified!= lastLastModified) {
                        lastLastModified = nowLastModified;
                        System.out.println(messages[1]);
                    }
                // Sleep happens only while the file exists, so a missing file ends the loop at
                // once.
                Thread.sleep(watchTarget.pollInterval);
                } else {
                    System.out.println(messages[0]);
                    watchTarget.running = false;
                }
            } catch (InterruptedException e) {
                // An interrupt does not stop the thread; the loop keeps polling while running
                // stays true.
                e.printStackTrace();
            }
        }
    }

    private static final String[] messages = new String[]{
        ""
        , ""
        , ""
    };
}
