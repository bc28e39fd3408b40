package com.elrorio.lines;

/**
 * FileWatchThread watches the file and checks its time
 * stamp. If time stamp has been changed, the change is reported.
 */
class FileWatchThread extends Thread {

    final FileWatcher watcher;

    // instance methods
    // constructors

    /**
     * FileWatchThread constructor
     *
     */
    FileWatchThread(FileWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    /**
     * Checks the file at time
     * period defined in the FileWatcher.depth field
     */
    @Override
	public void run() {
        watcher.running = true;
        long lastModifiedTime = watcher.file.lastModified();
        while (watcher.running) {
            System.out.println(strings[0]);
            try {
                if (watcher.file.exists()) {
                    long time = watcher.file.lastModified();
                    if (time != lastModifiedTime) {
                        lastModifiedTime = time;
                        System.out.println(strings[1]);
                    }
                    Thread.sleep(watcher.depth);
                } else {
                    // if file does not exist or was deleted
                    // report it and stop the thread
                    System.out.println(strings[2]);
                    watcher.running = false;
                    break;
                } // end of if (watcher.file.exists())
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } // end of try-catch
        } // end of while (running)
    } // enf of run()
    

private final static String[] strings = {"", "", ""};
} // end of class
