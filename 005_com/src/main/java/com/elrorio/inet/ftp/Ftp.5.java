package com.elrorio.inet.ftp;
import com.elrorio.util.Guard;
import com.elrorio.util.match.ExceptionTranslator;
import com.elrorio.util.match.NamePattern;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;
    private FtpImplementation implementation;
    private Vector pendingFiles;
    private File localDir;
    private static final String[] messages;

    /**
     * Interruption is checked before each entry. Entries handled before it stay deleted. Matching
     * directories go to deleteDir and everything else to deleteFile.
     */
    public synchronized void mdelete(String source) throws FtpException {
        NamePattern filter = createFilter(source);
        for (Enumeration listing = getDirListing(); listing.hasMoreElements(); ) {

            if (implementation.interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) listing.nextElement();
            String name = file.getFilename();
            boolean isDir;
            if (filter.matches(name)) {
                if (file.isDirectory()) {
                    isDir = true;
                } else {
                    isDir = false;
                }
                if (isDir) {
                    deleteDir(name);
                } else {
                    deleteFile(name);
                }
            }
        }
    }

    public synchronized void mdownload(String source) throws FtpException {
        NamePattern filter = createFilter(source);

        for (Enumeration listing = getDirListing(); listing.hasMoreElements(); ) {

            if (implementation.interrupted()) {
                return;
            }
            FtpFile file = (FtpFile) listing.nextElement();
            String name = file.getFilename();
            boolean shouldDownload;
            // Directories are skipped, and so is any matching name that would resolve outside the
            // local dir, such as "../x".
            if (!file.isDirectory() && filter.matches(name) && isWithinLocalDir(name)) {
                shouldDownload = true;
            } else {
                shouldDownload = false;
            }
            if (shouldDownload) {
                download(name);
            }
        }
    }

    /**
     * Both paths are canonicalized so that ".." and symbolic links are resolved before comparing.
     * The separator is appended to the base so that a local dir "/data/dl" does not accept
     * "/data/dl2/x" as inside it.
     */
    private boolean isWithinLocalDir(String name) throws FtpException {
        try {
            String base = getLocalDir().getCanonicalPath();
            String target = new File(getLocalDir(), name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Each element's toString() is taken as a remote name and downloaded without the local-dir
     * check.
     */
    public synchronized void mdownload(Enumeration files) throws FtpException {

        do {
            if (implementation.interrupted()) {
                return;
            }
            if (!files.hasMoreElements()) {
                break;
            }
            String filename = files.nextElement().toString();
            if (filename != null) {
                download(filename);
            }
        } while (true);
    }

    /**
     * Only the direct entries of the local dir are matched against the pattern.
     */
    public synchronized void mupload(String source) throws FtpException {
        NamePattern filter = createFilter(source);
        File files[] = getLocalDir().listFiles();

        File file;
        for (int i = 0; i < files.length; i++) {
            if (implementation.interrupted()) {
                return;
            }
            file = files[i];
            if (filter.matches(file.getName())) {
                upload(file);
            }
        }
    }

    /**
     * Elements must be Strings, or the cast throws ClassCastException.
     */
    public synchronized void mupload(Enumeration files) throws FtpException {

        do {
            if (implementation.interrupted()) {
                return;
            }
            if (!files.hasMoreElements()) {
                break;
            }
            String filename = (String) files.nextElement();
            if (filename != null) {
                upload(filename);
            }
        } while (true);
    }

    public synchronized String noop() throws FtpException {
        return implementation.noop();
    }

    public synchronized void readResponse() throws FtpException {
        implementation.readResponse();
    }

    public synchronized void removeFtpListener(FtpListener listener) {
        implementation.removeListener(listener);
    }

    public synchronized void renameFile(String oldName, String newName) throws FtpException {
        implementation.renameFile(oldName, newName);
    }

    public void reset() {
        implementation.reset();
    }

    public synchronized File resumeDownload(String path, long bytes) throws FtpException {
        return resumeDownload(path, path, bytes);
    }

    public synchronized File resumeDownload(String filename, String path, long bytes) throws FtpException {
        if (bytes == 0) {
            return download(filename, path);
        }
        // A zero offset falls through to a plain download, so the temporary file below is only
        // used for a real resume.
        File file = new File(getLocalDir(), filename);
        // the remainder is fetched into a temporary file and then written into the local file at the offset
        File tmp = new File((new StringBuilder()).append(getLocalDir().getAbsolutePath()).append(File.separator).append(System.currentTimeMillis()).append(messages[33]).toString());
        InputStream fis = null;
        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        // The buffer is 0x7800 = 30720 bytes.
        byte chunk[] = new byte['\u7800'];
        try {
            fos = new FileOutputStream(tmp);
            implementation.setTargetPath(file.getAbsolutePath());
            implementation.setTargetFile(path);
            try {
                // A failed transfer is not rethrown. Whatever reached the temporary file is still
                // written at the offset, so the local file grows by the received part and a later
                // resume can continue from its new length.
                implementation.download(fos, path, bytes);
            } catch (FtpException e) {
                // whatever was received is still appended
            }
            // Seeking to the offset keeps the first bytes of the local file and overwrites or
            // extends from there.
            raf = new RandomAccessFile(file, messages[23]);
            raf.seek(bytes);
            fis = new BufferedInputStream(new FileInputStream(tmp));
            int n = -1;
            while ((n = fis.read(chunk)) != -1) {
                raf.write(chunk, 0, n);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // This runs on success and failure alike. It clears the target and deletes the
            // temporary file, so repeated resumes do not leave leftover files in the local dir.
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            Guard.closeQuietly(fos);
            Guard.closeQuietly(fis);
            Guard.closeQuietly(raf);
            tmp.delete();
        }
        return file;
    }

    public synchronized void resumeUpload(File file, long position) throws FtpException {
        resumeUpload(file, file.getName(), position);
    }

    public synchronized void resumeUpload(File file, String path, long position) throws FtpException {
        InputStream inputStream = openInputStream(file);
        implementation.setTargetPath(file.getAbsolutePath());
        implementation.setTargetFile(path);
        // The timestamp is only set when the upload itself did not throw. When it did throw, its
        // exception still propagates after the cleanup.
        boolean success = true;
        try {
            implementation.upload(inputStream, path, false, position, file.length(), false);
        } catch (FtpException e) {
            success = false;
            throw e;
        } finally {
            try {
                implementation.setTargetPath(null);
                implementation.setTargetFile(null);
                Guard.closeQuietly(inputStream);
                if (success && getPreserveUploadTimestamp()) {
                    // An interrupted transfer skips the timestamp step.
                    boolean canProceedCommandChannel = implementation.interrupted();
                    if (!canProceedCommandChannel) {
                        // reconnect before setting the timestamp if the connection was lost
                        if (!implementation.isConnected()) {
                            implementation.connect();
                            implementation.reset();
                        }
                        Date date = new Date(file.lastModified());
                        setFileTimestamp(path, date);
                        if (implementation.getDebug()) {
                            PrintStream printStream = implementation.getDebugStream();
                            StringBuilder sb = new StringBuilder();
                            String[] messages = Ftp.messages;
                            printStream.println(sb.append(messages[31]).append(path).append(messages[24]).append(date.toString()).append("]").toString());
                        }
                    }
                }
            } catch (FtpException e) {
                if (implementation.getDebug()) {
                    PrintStream printStream = implementation.getDebugStream();
                    StringBuilder sb = new StringBuilder();
                    String[] messages = Ftp.messages;
                    printStream.println(sb.append(messages[31]).append(path).append(messages[26]).toString());
                }
            }

        }
    }

    /**
     * The same name is used for both the local file and the remote path.
     */
    public synchronized void resumeUpload(String path, long position) throws FtpException {
        resumeUpload(path, path, position);
    }

    public synchronized void resumeUpload(String filename, String path, long position) throws FtpException {
        File file = new File(getLocalDir(), filename);
        resumeUpload(file, path, position);
    }
}
