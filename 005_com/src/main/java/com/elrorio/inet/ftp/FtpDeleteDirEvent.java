/*
 * Event carrying a deleted directory's name and path; accept passes it to a listener's deleteDir,
 * doing nothing for a null listener.
 */
package com.elrorio.inet.ftp;

/**
 Class FtpDeleteDirEvent is used to notify ftp listeners that a directory
 was deleted.
 */
public class FtpDeleteDirEvent extends FtpEvent {
    private String directory;
    private String path;
    private static final String[] labels = {
        "", ""
    };

    public FtpDeleteDirEvent(Object obj, String directory, String path) {
        super(obj);
        this.directory = directory;
        this.path = path;
    }

    @Override
    public void accept(FtpListener fl) {
        if (fl == null) {
            return;
        }
        fl.deleteDir(this);
    }

    public String getPath() {
        return(path);
    }

    public String getDirectory() {
        return(directory);
    }

    @Override
    public String toString() {
        // labels[1] goes before the directory and labels[0] between it and the path, so the
        // indices run backwards.
        return(labels[1] + directory + labels[0] + path);
    }
}
