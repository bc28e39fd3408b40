/*
 * Event carrying the new directory name; accept dispatches it to a listener's changeDir, and
 * toString puts a fixed label before the name.
 */
package com.elrorio.inet.ftp;

/**
 Class FtpChangeDirEvent defines an event which occurs when the directory
 is changed.
 */
public class FtpChangeDirEvent extends FtpEvent {
    private String directory;
    private static final String prefix = "";

    public FtpChangeDirEvent(Object obj, String directory) {
        super(obj);
        this.directory = directory;
    }

    @Override
    public void accept(FtpListener fl) {
        // A null listener is silently ignored.
        if (fl == null) {
            return;
        }
        fl.changeDir(this);
    }

    public String getDirectory() {
        return(directory);
    }

    @Override
    public String toString() {
        return(prefix + directory);
    }
}
