/*
 * Event carrying a deleted file's name and its path; accept forwards it to a listener's deleteFile
 * unless the listener is null.
 */
package com.elrorio.inet.ftp;

public class FtpDeleteFileEvent extends FtpEvent {
    private String file;
    private String path;
    private static final String[] labels = {
        "", ""
    };

    public FtpDeleteFileEvent(Object obj, String file, String path) {
        super(obj);
        this.file = file;
        this.path = path;
    }

    public String getPath() {
        return(path);
    }

    @Override
    public void accept(FtpListener fl) {
        if (fl == null) {
            return;
        }
        fl.deleteFile(this);
    }

    public String getFile() {
        return(file);
    }

    @Override
    public String toString() {
        // Same layout as the directory events: labels[1], file, labels[0], path.
        return(labels[1] + file + labels[0] + path);
    }
}
