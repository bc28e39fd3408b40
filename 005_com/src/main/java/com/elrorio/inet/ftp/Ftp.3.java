package com.elrorio.inet.ftp;

import com.elrorio.util.exception.ExceptionTranslator;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;


    private File localDir;

    private FtpImplementation implementation;

    private Vector pendingFiles;

    private static final String[] messages;

    /**
     * Recursive: every call moves both the remote and the local directory into remoteDir and puts
     * them back before returning or rethrowing, so the caller's directories are unchanged
     * afterwards.
     */
    public synchronized void downloadDir(String remoteDir)
            throws FtpException {
        String orgDir = getDir();
        setDir(remoteDir);
        File orgLocalDir = getLocalDir();

        try {

            // Create the directory locally.
            String localDirName = getFileName(remoteDir);

            // When the last path part equals messages[28], no subdirectory is made and files land
            // in the current local directory.
            if (!localDirName.equals(messages[28])) {
                setLocalDir(makeLocalDir(localDirName));
            }


            // Download the directory and any subdirectories.
            Enumeration files = getDirListing();

            // An interrupt stops the walk; entries not yet reached are skipped, but directories
            // are still restored below.
            while (files.hasMoreElements() && !implementation.interrupted()) {
                FtpFile currentFile = (FtpFile) files.nextElement();

                // Skips names that resolve outside the current local directory or to the directory
                // itself, such as "../x" or ".".
                if (!isWithinLocalDir(currentFile.getFilename())) {
                    continue;
                }

                if (!currentFile.isDirectory()) {

                    // Download a file.
                    download(currentFile.getFilename());
                } else {

                    // Recursively download a directory.
                    if (!isDotEntry(currentFile)) {
                        // The nested call restores its own directories, so this loop continues in
                        // the same place.
                        downloadDir(currentFile.getFilename());
                    }
                }
            }

        } catch (Throwable t) {

            // Restore the Ftp directory and local directory.
            setDir(orgDir);
            setLocalDir(orgLocalDir);

            // Built from the whole remoteDir, not just its last part.
            String local = orgLocalDir + File.separator + remoteDir;

            try {
                // Preserve the directory timestamp unless interrupted.
                if (!interrupted() && getPreserveDownloadTimestamp()) {
                    try {
                        // The timestamp lookup needs a live connection, so a dropped one is
                        // reopened first.
                        if (!isConnected()) {
                            connect();
                            reset();
                        }

                        File file = new File(local);
                        file.setLastModified(getFileTimestamp(remoteDir).getTime());
                        if (implementation.getDebug()) {
                            implementation.getDebugStream().println(messages[13] +
                                    file.getAbsolutePath() + messages[22]);
                        }
                    } catch (FtpException e2) {
                        if (implementation.getDebug()) {
                            implementation.getDebugStream().println(messages[13] + local
                                    + messages[34]);
                        }
                    }
                }
            } catch (Exception e2) {
                if (implementation.getDebug()) {
                    implementation.getDebugStream().println(messages[35] + local
                            + messages[34]);
                }
            }
            // Timestamp failures are only logged, so the original Throwable is what reaches the
            // caller.
            throw t;
        }

        // Restore the Ftp directory and local directory.
        setDir(orgDir);
        setLocalDir(orgLocalDir);

        String local = orgLocalDir + File.separator + remoteDir;

        try {
            // Preserve the directory timestamp unless interrupted.
            if (!interrupted() && getPreserveDownloadTimestamp()) {
                try {
                    if (!isConnected()) {
                        connect();
                        reset();
                    }

                    File file = new File(local);
                    file.setLastModified(getFileTimestamp(remoteDir).getTime());
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(messages[30] +
                                file.getAbsolutePath() + messages[9]);
                    }
                } catch (FtpException e2) {
                    if (implementation.getDebug()) {
                        implementation.getDebugStream().println(messages[13] + local
                                + messages[37]);
                    }
                }
            }
        } catch (Exception e2) {
            if (implementation.getDebug()) {
                implementation.getDebugStream().println(messages[18] + local
                        + messages[34]);
            }
        }
    }

    /**
     * Returns false for null, for an unresolvable path, or when the name escapes the base after
     * ".." or links are resolved.
     */
    private boolean isWithinLocalDir(String name) {
        if (name == null) {
            return false;
        }
        try {
            File base = getLocalDir().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            // Path.startsWith compares whole name parts, so "/a/bc" does not count as inside
            // "/a/b".
            return target.toPath().startsWith(base.toPath()) && !target.equals(base);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized void downloadDir(String remoteDir, int attempts, boolean preserveTimestamp)
            throws FtpException {
        downloadDir(remoteDir, attempts, 0, preserveTimestamp);
    }

    public void downloadDir(String remoteDir, int attempts, boolean preserveTimestamp,
                            int threadsPerServer) throws FtpException {
        downloadDir(remoteDir, attempts, 0, preserveTimestamp, threadsPerServer);
    }

    /**
     * Negative thread counts are rejected; 0 or 1 use the single-threaded path.
     */
    public synchronized void downloadDir(String remoteDir, int attempts, int wait, boolean preserveTimestamp,
                                         int threadsPerServer) throws FtpException {
        // Fall back to the single-threaded download for 0 or 1 threads.
        if (threadsPerServer == 0 || threadsPerServer == 1) {
            downloadDir(remoteDir, attempts, wait, preserveTimestamp);
            return;
        }

        // Verify the threadsPerServer is valid
        if (threadsPerServer < 0) {
            throw new FtpException(messages[27] + threadsPerServer + messages[29]);
        }

        String orgDir = getDir();
        setDir(remoteDir);
        File orgLocalDir = getLocalDir();
        boolean completed = false;

        // Create the directory locally.
        String localDirName = getFileName(remoteDir);

        if (!localDirName.equals(messages[28])) {
            setLocalDir(makeLocalDir(localDirName));
        }

        Vector files = getRemoteFileList(remoteDir);

        Vector dirs = listDirectoriesRecursive(remoteDir);

        // The whole local tree is created before any transfer starts, so threads can write into
        // existing directories.
        createDirectories(dirs, new File(remoteDir));

        String rDir = getDir();
        File lDir = getLocalDir();

        // Makes attempts + 1 tries in all; attempts = 2 gives 3 tries.
        for (int cnt = 0; cnt <= attempts; cnt++) {
            if (implementation.interrupted()) {
                return;
            }

            try {
                downloadThreaded(rDir, lDir, preserveTimestamp, files, threadsPerServer);

                // Successfully downloaded directory, get out.
                completed = true;
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the remaining threads before giving up or retrying.
                abortDownloadThreads();

                // If there are no more attempts left, give up.
                if (cnt >= attempts) {
                    // Only the message of the last failure is kept.
                    throw new FtpException(e.getMessage());
                }

                try {
                    // wait is in seconds, e.g. 5 sleeps 5000 ms.
                    Thread.sleep(wait * 1000);
                } catch (InterruptedException exp) {
                    // Retry even if the wait was cut short.
                }

                // Re-connect before the next attempt.
                disconnect();
                connect();
            }

            if (completed) {
                setDir(orgDir);
                setLocalDir(orgLocalDir);
                return;
            }
        }
    }

}
