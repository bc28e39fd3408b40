package com.elrorio.inet.ftp;
import com.elrorio.util.PathUtils;
import com.elrorio.util.misc.ExceptionTranslator;
import com.elrorio.util.misc.ThreadUtils;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;
    private File localDir;
    private FtpImplementation implementation;
    private Vector pendingFiles;
    private HashMap<String, FtpDownloadItem> downloadItems;

    private static final String[] messages;

    /**
     * Splits fileList over at most threadCount download items, starts them all, then blocks until
     * none is connected. Only the last error seen is rethrown, after all items have finished.
     */
    private void downloadFileListParallel(String remoteDir, File localDirectory, boolean overwrite, Vector fileList, int threadCount) throws IOException, FtpException {
        pendingFiles.clear();
        downloadItems.clear();
        int fileCount = fileList.size();
        Vector groups = new Vector();
        for (int i = 0; i < threadCount; i++) {
            groups.add(new Vector());
        }
        // spread the files round-robin over the groups
        int groupIndex = 0;
        for (int i = 0; i < fileCount; i++) {
            // Round-robin assignment: 5 files over 2 groups gives files 0,2,4 and 1,3.
            if (groupIndex >= groups.size()) {
                groupIndex = 0;
            }
            Vector group = (Vector) groups.get(groupIndex);
            group.add(fileList.get(i));
            groups.setElementAt(group, groupIndex++);
        }
        for (int i = 0; i < groups.size(); i++) {
            Vector group = (Vector) groups.get(i);
            // With more threads than files some groups stay empty, and no item is made for them.
            if (group.size() == 0) {
                continue;
            }
            FtpDownloadItem item = new FtpDownloadItem(this, group, overwrite, remoteDir, localDir);
            pendingFiles.add(item);
            for (int j = 0; j < group.size(); j++) {
                // Maps each file name to its item so abortDownloadThread can find the thread
                // handling that file.
                downloadItems.put(group.get(j).toString(), item);
            }
        }
        for (int i = 0; i < pendingFiles.size(); i++) {
            ((FtpDownloadItem) pendingFiles.get(i)).start();
        }
        boolean errorOccurred = false;
        String errorMessage = null;
        // wait on each item in turn until it is no longer connected
        for (int i = 0; i < pendingFiles.size(); i++) {
            FtpDownloadItem item = (FtpDownloadItem) pendingFiles.get(i);
            if (item.error()) {
                errorOccurred = true;
                errorMessage = item.getErrorMessage();
            }
            // On interrupt every item is cancelled and the wait ends without checking the
            // remaining items.
            if (interrupted()) {
                abortDownloadThreads();
                break;
            }
            if (item.getConnected()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                }
                // Stays on the same item until it disconnects; its error flag is read again on
                // each pass.
                i--;
            }
        }
        if (errorOccurred) {
            throw new FtpException(errorMessage);
        }
    }

    /**
     * fileName must be an entry from the most recent parallel batch.
     */
    public void abortDownloadThread(String fileName) {
        FtpDownloadItem downloadItem = (FtpDownloadItem) downloadItems.get(fileName);
        downloadItem.interruptTransfer();
    }

    public void abortDownloadThreads() {
        for (int i = 0; i < pendingFiles.size(); i++) {
            ((FtpDownloadItem) pendingFiles.get(i)).cancelTransfer();
        }
    }

    public synchronized void downloadDir(String remoteDir, int numOfTries, int timeBetweenTries, boolean overwrite) throws FtpException {
        String previousRemoteDir = getDir();
        setDir(remoteDir);
        File previousLocalDir = getLocalDir();
        boolean errorOccurred = false;
        String subdir = getFileName(remoteDir);
        if (!subdir.equals(messages[28])) {
            setLocalDir(makeLocalDir(subdir));
        }
        Vector fileNameList = getRemoteFileList(remoteDir);
        Vector dirs = listDirectoriesRecursive(remoteDir);
        File localDir = new File(remoteDir);
        createLocalDirectories(dirs, localDir);
        String originalRemoteDir = getDir();
        File originalLocalDir = getLocalDir();
        // Runs numOfTries + 1 attempts, so 0 still makes one attempt.
        for (int tryCount = 0; tryCount <= numOfTries; tryCount++) {
            // Returns without restoring the previous remote and local directories.
            if (ThreadUtils.interrupted()) {
                return;
            }
            try {
                // fileNameList is shared across attempts, so a retry resumes at the first file not
                // yet completed.
                downloadFileList(originalRemoteDir, originalLocalDir, overwrite, fileNameList);
                errorOccurred = true;
                break;
            } catch (Exception exception) {
                if (tryCount >= numOfTries) {
                    throw new FtpException(exception.getMessage());
                }
                if (tryCount < numOfTries) {
                    try {
                        // timeBetweenTries is in seconds.
                        Thread.sleep(timeBetweenTries * 1000);
                    } catch (InterruptedException e) {
                    }
                }
                // Reconnects before the next attempt.
                disconnect();
                connect();
            }
        }
        // The previous directories are restored only when an attempt completed.
        if (errorOccurred == true) {
            setDir(previousRemoteDir);
            setLocalDir(previousLocalDir);
        }
    }

    private void downloadFileList(String remoteDir, File localDir, boolean overwrite, Vector fileList) throws IOException, FtpException {
        File ftpFile = new File(remoteDir);
        while (fileList.size() > 0) {
            if (implementation.interrupted()) {
                return;
            }
            // Reset on every pass, because the previous file may have changed into a subdirectory.
            setDir(remoteDir);
            setLocalDir(localDir);
            String oldfile = (String) fileList.elementAt(0);
            File file = new File(oldfile);
            String file_name = PathUtils.relativePath(ftpFile, file);
            File baseDir = (localDir == null ? new File("") : localDir).getAbsoluteFile();
            File targetDir = (file_name == null || file_name.equals("")) ? baseDir : new File(baseDir, file_name);
            // Checked before any transfer, so an entry whose relative path resolves outside
            // baseDir is never written.
            if (!isWithinDir(baseDir, new File(targetDir, file.getName()))) {
                throw new FtpException("Invalid remote file path: " + oldfile);
            }
            if (file_name == null || file_name.equals("")) {
                download(file.getName());
            } else {
                setDir(file_name);
                setLocalDir(makeLocalDir(file_name));
                download(file.getName());
            }
            File localFile = new File(getLocalDir() + "/" + file.getName());
            // The checksum is compared only for a non-empty file, when overwrite is set and the
            // server reports the feature.
            if (localFile.length() > 0L && overwrite && isFeatureSupported(messages[17])) {
                String dir = getDir();
                if (!dir.endsWith("/") && !dir.endsWith("\\")) {
                    dir = dir + "/";
                }
                if (!checksum(localFile, dir + file.getName())) {
                    throw new FtpException(messages[5]);
                }
            }
            // An entry is removed only after its download and checksum succeed.
            fileList.remove(0);
        }
    }

    private static boolean isWithinDir(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps "/data/ab" from matching the base "/data/a".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return targetPath.startsWith(prefix);
    }

    public void interrupt() {
        implementation.interrupt();
    }

    public boolean interrupted() {
        return implementation.interrupted();
    }

    public synchronized String issueCommand(String command) throws FtpException {
        return implementation.issueCommand(command);
    }

    public synchronized String issueCommandCheck(String command) throws FtpException {
        return implementation.issueCommandCheck(command);
    }

    public synchronized void login() throws FtpException {
        implementation.login();
    }

    public synchronized void makeDir(String dirName) throws FtpException {
        implementation.makeDir(dirName);
    }

    public synchronized void makeDirRecursive(String dirName) throws FtpException {
        String currentFTPDir = getDir();
        String subDirName;
        // Strips the current directory prefix: with current "/a", "/a/b/c" becomes "b/c".
        if (dirName.indexOf(currentFTPDir) == 0) {
            subDirName = dirName.substring(currentFTPDir.length());
        } else {
            subDirName = dirName;
        }
        StringTokenizer tokenizer = new StringTokenizer(subDirName, "/");
        while (tokenizer.hasMoreElements()) {
            String currentDir = (String) tokenizer.nextElement();
            try {
                // Each component is entered relative to the previous one and created only if
                // entering it fails.
                setDir(currentDir);
            } catch (FtpException exception) {
                try {
                    makeDir(currentDir);
                    setDir(currentDir);
                } catch (FtpException e) {
                    throw e;
                }
            }
        }
        // Returns to the starting remote directory.
        setDir(currentFTPDir);
    }

    public synchronized File makeLocalDir(String name) {
        File dir = new File(getLocalDir(), name);
        ensureLocalDir(dir);
        if (!dir.exists()) {
            // mkdir creates only the last path level.
            dir.mkdir();
        }
        return dir;
    }
}
