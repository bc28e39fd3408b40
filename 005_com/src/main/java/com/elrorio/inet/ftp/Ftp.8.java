package com.elrorio.inet.ftp;

import com.elrorio.util.Guard;
import com.elrorio.util.misc.ExceptionTranslator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <code>Ftp</code> class contains a suite of methods for uploading, listing
 * and manipulating files and directories on an FTP server.
 */
public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;
    private static final String[] messages;
    private File localDir;
    private Vector pendingFiles;
    private FtpFileParser fileParser;
    private FtpImplementation implementation;

    /**
     * Uploads a file with a unique name to the remote FTP server and returns
     * the name of it on the remote server.
     *
     * @param file Source file to upload to FTP server
     * @param useExistingFileName whether the local file name is passed to the server
     * @return Name of file on remote FTP server
     * @throws FtpException if upload fails or if cannot read input file
     */
    public synchronized String uploadUnique(File file, boolean useExistingFileName) throws FtpException {
        String result = null;
        {
            InputStream fin = openInputStream(file);
            // Passing null instead of the local name leaves the choice of name to the server.
            result = useExistingFileName ? uploadUnique(fin, file.getName()) : uploadUnique(fin, null);
        }
        return result;
    }

    /**
     * Uploads an InputStream with a unique name to the remote FTP server and returns
     * the name of it on the remote server. The stream is closed afterwards.
     *
     * @param input InputStream of data to upload to FTP server
     * @param filename name passed to the server, may be null
     * @return Name of file on remote FTP server
     * @throws FtpException if unable to upload
     */
    public synchronized String uploadUnique(InputStream input, String filename) throws FtpException {
        // The target name is set only for the duration of this upload and cleared in the finally
        // block, so it never carries over into a later transfer.
        implementation.setTargetFile(filename);
        try {
            return implementation.uploadUnique(input, filename);
        } finally {
            // The caller's stream is closed whether the upload succeeds or throws.
            Guard.closeQuietly(input);
            implementation.setTargetFile(null);
        }
    }

    private static boolean isDotEntry(FtpFile file) {
        String fileName = file.getFilename();
        return fileName.equals(".") || fileName.equals(messages[16]);
    }

    private static boolean isDotEntry(File file) {
        String fileName = file.getName();
        return fileName.equals(".") || fileName.equals(messages[28]);
    }

    /**
     * Get the filename component of a full pathname
     */
    private static String getFileName(String path) {
        // Examples: "/a/b/" gives "b", "C:\dir\f.txt" gives "f.txt", and "/" or "\" alone comes
        // back unchanged. Only one trailing separator is stripped.
        path = path.trim();

        if (path.equals("/")) {
            return path;
        } else if (path.equals("\\")) {
            return path;
        } else if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        } else if (path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }


        // Forward slashes take precedence: for "a\b/c" the result is "c", and backslashes are not
        // considered.
        if (path.indexOf("/") != -1) {
            path = path.substring(path.lastIndexOf("/") + 1);
        } else if (path.indexOf("\\") != -1) {
            path = path.substring(path.lastIndexOf("\\") + 1);
        }

        return path;
    }

    private static InputStream openInputStream(File file) throws FtpException {
        try {
            return Files.newInputStream(file.toPath());
        } catch (Exception exception) {
            throw new FtpException(exception);
        }
    }

    // True when the remote directory holds nothing but dot entries
    private boolean isEmptyDirectory(FtpFile directory) throws FtpException {
        boolean result = true;

        // The listing covers only the current directory, so we change into the target and change
        // back afterwards.
        String originalDirectory = getDir();
        setDir(directory.getFilename());
        for (Enumeration list = getDirListing(); list.hasMoreElements(); ) {
            FtpFile file = (FtpFile) list.nextElement();
            if (!isDotEntry(file)) {
                result = false;
                // The first entry that is not a dot entry decides the result, so the rest of the
                // listing is not read.
                break;
            }
        }
        setDir(originalDirectory);
        return result;
    }

    private static OutputStream openOutputStream(File file) throws FtpException {
        OutputStream result;
        try {
            result = new FileOutputStream(file);
        } catch (IOException exception) {
            throw new FtpException(exception.getMessage(), exception);
        }

        return result;
    }

    // Collects the paths of all empty remote directories below the current one
    private Vector listDirectoriesRecursive(String path) throws FtpException {
        Vector result = new Vector();
        // Ensures child names join as "path/name".
        if (!path.endsWith("/") && !path.endsWith("\\")) {
            path += "/";
        }

        Enumeration i = getDirListing();
        while (i.hasMoreElements()) {
            FtpFile file = (FtpFile) i.nextElement();
            if (file.isDirectory() && !isDotEntry(file)) {
                // Only empty directories are recorded. A non-empty one is entered and searched,
                // but it is not added itself.
                if (isEmptyDirectory(file)) {
                    result.add(path + file.getFilename());
                } else {
                    String oldDir = getDir();
                    setDir(file.getFilename());
                    result.addAll(listDirectoriesRecursive(path + file.getFilename()));
                    setDir(oldDir);
                }
            }
        }

        return result;
    }

    public synchronized int getRecursiveDirectoryFileCount(String localDirectory) {
        int fileCount = 0;

        // Any FtpException is swallowed, and the method returns 0.
        try {
            String oldLocalDirectory = getDir();

            setDir(localDirectory);

            // The argument is ignored by getRemoteFileList. Listing starts from the directory just
            // selected.
            fileCount = getRemoteFileList("").size();

            setDir(oldLocalDirectory);
        } catch (FtpException exception) {
            // go on
        }
        return fileCount;
    }

    public synchronized long getRecursiveDirectorySize(String localDirectory) {
        long size = 0;

        // On an FtpException, the sizes summed so far are returned.
        try {
            String oldLocalDirectory = getDir();

            setDir(localDirectory);
            Vector remoteList = getRemoteFileList("");

            for (int j = 0; j < remoteList.size(); j++) {
                size += getFilesize(remoteList.elementAt(j).toString());
            }

            setDir(oldLocalDirectory);
        } catch (FtpException exception) {
            // go on
        }

        return size;
    }

    /**
     * Used to get a list of all files contained within the current remote directory
     * and its subdirectories.
     *
     * @param path not used; the current remote directory is listed
     * @throws FtpException if cannot get dir listing
     */
    public synchronized Vector getRemoteFileList(String path) throws FtpException {
        Vector rList = new Vector();

        Enumeration i = getDirListing();
        // Read after each setDir, this gives the full remote path of the current level. The path
        // parameter is not used.
        String oldDir = getDir();

        // Adds a separator so each entry becomes "dir/name".
        if (!oldDir.endsWith("/") && !oldDir.endsWith("\\")) {
            oldDir += "/";
        }


        // ---- Iterate through the directory listing and expand

        while (i.hasMoreElements()) {
            FtpFile file = (FtpFile) i.nextElement();
            if (file.isDirectory()) {
                if (!isDotEntry(file)) {
                    String oldLocalDirectory = getDir();

                    // Descends into the subdirectory, where the recursive call reads its own path,
                    // and the next line restores the previous directory.
                    setDir(file.getFilename());
                    rList.addAll(getRemoteFileList(oldDir));
                    setDir(oldLocalDirectory);
                }
            } else {
                rList.add(oldDir + file.getFilename());
            }
        }

        return rList;
    }
}
