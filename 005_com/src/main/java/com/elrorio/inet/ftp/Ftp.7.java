package com.elrorio.inet.ftp;
import com.elrorio.util.FileListUtil;
import com.elrorio.util.misc.Translator;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * FTP client that can upload whole local directory trees.
 */
public class Ftp implements AutoCloseable {
    private static final Translator exceptionTranslator;
    private FtpImplementation implementation;
    private File localDir;

    private Vector listing;
    private Vector pendingFiles;

    private static final String[] messages;

    /**
     * Uploads a local directory and its subdirectories, creating the directory
     * on the server first. When upload timestamps are preserved, the remote
     * directory gets the local directory's modification time.
     *
     * @param local the directory to upload.
     * @param remote passed on to {@link #upload(String, File)} for each file.
     */
    public synchronized void uploadDir(File local, String remote) throws FtpException {
        String startingDir = getDir();
        // The existence check is made only when no marker is set.
        if (FtpEvent.getMarker() == null) {
            if (!local.exists()) {
                throw new FtpException(Ftp.messages[6] + local.getAbsolutePath()
                        + Ftp.messages[8]);
            }
        }
        try {
            // A failure here is ignored, such as when the directory already exists, and setDir
            // then enters it anyway.
            makeDir(local.getName());
        } catch (FtpException e) {
        }
        setDir(local.getName());
        // Kept so the finally block can restore it; each nested call saves and restores its own
        // value.
        File priorLocalDir = getLocalDir();
        setLocalDir(local);
        FtpException th = null;
        // set once the listing has been walked without an exception
        boolean completed = false;
        try {
            Enumeration e = getLocalDirListing();
            // Once interrupted, the remaining entries are skipped, but the finally block still
            // restores both directories.
            while (e.hasMoreElements() && !implementation.interrupted()) {
                File f = (File) e.nextElement();
                if (f.isFile() == true) {
                    upload(remote, f);
                } else if (isDotEntry(f) == false) {
                    uploadDir(f, remote);
                }
            }
            completed = true;
        } catch (FtpException t) {
            th = t;
        } finally {
            // Restore the starting directory first, so the timestamp below is set on
            // local.getName() inside the directory that contains it.
            setDir(startingDir);
            setLocalDir(priorLocalDir);
            try {
                // If the connection was lost during the upload, reconnect before setting the
                // timestamp.
                if (getPreserveUploadTimestamp() && interrupted() == false) {
                    if (isConnected() == false) {
                        connect();
                        reset();
                    }
                    Date date = new Date(local.lastModified());
                    setFileTimestamp(local.getName(), date);
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(Ftp.messages[completed ? 12 : 3]
                                + local.getName() + Ftp.messages[24]
                                + date + "]");
                    }
                }
            } catch (Exception x) {
                // Timestamp failures are only logged; an exception from the walk is still rethrown
                // after this.
                if (implementation.getDebug()) {
                    implementation.getDebugStream().println(Ftp.messages[3]
                            + local.getName() + Ftp.messages[34]);
                }
            }
        }
        // Rethrown only after both directories are restored and the timestamp attempt is made.
        if (th != null) {
            throw th;
        }
    }

    /**
     * Uploads this directory, retrying without delay after a failure.
     *
     * @param local the directory to upload.
     * @param autoRetry the number of times to retry the upload after a failure.
     * @param recursive passed on to the upload of the file list.
     * @see #uploadDir(File,int,int,boolean,String)
     */
    public synchronized void uploadDir(File local, int autoRetry, boolean recursive) throws FtpException {
        uploadDir(local, autoRetry, 0, recursive, null);
    }

    /**
     * Uploads this directory, retrying after a failure.
     *
     * @param local the directory to upload.
     * @param retry number of times to retry the upload after a failure
     * @param delay number of seconds to wait before next retry
     * @param recursive passed on to the upload of the file list.
     * @param filter the filter passed on to the upload of the file list.
     */
    public synchronized void uploadDir(File local, int retry, int delay, boolean recursive, String filter) throws FtpException {
        boolean xfer = false;
        String startingDir = getDir();
        if (FtpEvent.getMarker() == null) {
            if (!local.exists()) {
                throw new FtpException(Ftp.messages[7]
                        + local.getAbsolutePath()
                        + Ftp.messages[2]);
            }
        }
        try {
            makeDir(local.getName());
        } catch (FtpException m) {
            // ignore failures to create the directory
        }
        setDir(local.getName());
        File priorLocalDir = getLocalDir();
        setLocalDir(local);
        String remoteDir = null;
        Vector fileList = FileListUtil.getFileList(local);
        // Captured once, so every retry uploads into the same remote directory.
        remoteDir = getDir();
        prepareUploadList(FileListUtil.getUploadList(local), local);
        // Runs retry + 1 times, so a retry of 0 means a single attempt.
        for (int i = 0; i <= retry; i++) {
            if (implementation.interrupted()) {
                return;
            }
            try {
                uploadFileList(remoteDir, recursive, filter, fileList, local);
                xfer = true;
            } catch (Exception x) {
                if (i < retry) {
                    try {
                        // The delay is in seconds; for example, 5 gives 5000 ms.
                        Thread.sleep(delay * 1000);
                    } catch (InterruptedException e) {
                    }
                    // A fresh connection is made before each retry.
                    disconnect();
                    connect();
                } else {
                    throw new FtpException(x.getMessage());
                }
            }
            if (xfer == true) {
                setDir(startingDir);
                setLocalDir(priorLocalDir);
                break;
            }
        }
    }
}
