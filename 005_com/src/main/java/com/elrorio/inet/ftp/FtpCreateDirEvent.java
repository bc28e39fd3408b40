/*
 * Event carrying a created directory's name and path; accept hands it to a listener's createDir,
 * silently skipping a null listener.
 */
package com.elrorio.inet.ftp;

/**
 Class FtpCreateDirEvent is used to notify ftp listeners that a directory
 was created.
 */
public class FtpCreateDirEvent extends FtpEvent {
    private String directory;
    private String path;
    private static final String[] labels = {
        "", ""
    };

    public FtpCreateDirEvent(Object obj, String directory, String path) {
        super(obj);
        this.directory = directory;
        this.path = path;
    }

    @Override
    public void accept(FtpListener fl) {
        if (fl == null) {
            return;
        }
        fl.createDir(this);
    }

    public String getDirectory() {
        return(directory);
    }

    public String getPath() {
        return(path);
    }

    @Override
    public String toString() {
        // The labels are used in reverse order: labels[1] precedes the directory name and
        // labels[0] separates it from the path.
        return(labels[1] + directory + labels[0] + path);
    }
}
