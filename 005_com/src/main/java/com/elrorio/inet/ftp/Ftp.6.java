package com.elrorio.inet.ftp;
import com.elrorio.util.Guard;
import com.elrorio.util.TextUtil;
import com.elrorio.util.exception.ExceptionTranslator;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Vector;

public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;

    private File localDir;
    private FtpImplementation implementation;
    private Vector pendingFiles;

    /**
     * Uploads a local file under the given remote name, or hands a directory to uploadDir. If
     * timestamp preservation is on, it then copies the local modification time to the remote file.
     */
    public synchronized void upload(File localFile, String remoteFileName, boolean discardData) throws FtpException {
        InputStream input;
        if (!localFile.isFile()) {
            uploadDir(localFile);
            return;
        }

        input = openInputStream(localFile);
        boolean uploadFailed = false;
        // The target path and file are set only for the length of the transfer and are cleared on
        // every exit path.
        implementation.setTargetPath(localFile.getAbsolutePath());
        implementation.setTargetFile(remoteFileName);
        // The remote directory is saved so a reconnect before the timestamp step can return to it.
        String prevRemoteDir = implementation.getDir();
        try {
            try {
                implementation.upload(input, remoteFileName, discardData, 0, localFile.length(), false);
            } catch (FtpException e) {
                // An FtpException from the transfer itself skips the timestamp step. Any other
                // Throwable still reaches it before being rethrown.
                uploadFailed = true;
                throw e;
            }
        } catch (Throwable e) {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
            Guard.closeQuietly(input);

            // Preserve the local modification time on the remote file, reconnecting first if needed
            try {
                // The timestamp is set only after an upload that did not fail and was not
                // interrupted, and only when preservation is enabled.
                if (!uploadFailed && implementation.getPreserveUploadTimestamp() && !implementation.interrupted()) {
                    if (!implementation.isConnected()) {
                        implementation.connect();
                        implementation.reset();
                        implementation.setDir(prevRemoteDir);
                    }
                    Date modificationTime = new Date(localFile.lastModified());
                    implementation.setFileModificationTime(remoteFileName, modificationTime);
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
                }
            } catch (FtpException e1) {
                // A failed first attempt is retried once without reconnecting. A second failure is
                // only logged, so the original exception is still the one rethrown.
                try {
                    Date modificationTime = new Date(localFile.lastModified());
                    implementation.setFileModificationTime(remoteFileName, modificationTime);
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
                } catch (FtpException e2) {
                    if (implementation.getDebug())
                        implementation.getDebugStream().println(messages[31] + remoteFileName + messages[26]);
                }
            }
            throw e;
        }
        implementation.setTargetPath(null);
        implementation.setTargetFile(null);
        Guard.closeQuietly(input);

        try {
            if (!uploadFailed && implementation.getPreserveUploadTimestamp() && !implementation.interrupted()) {
                if (!implementation.isConnected()) {
                    implementation.connect();
                    implementation.reset();
                    implementation.setDir(prevRemoteDir);
                }
                Date modificationTime = new Date(localFile.lastModified());
                implementation.setFileModificationTime(remoteFileName, modificationTime);
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[32] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
            }
        } catch (FtpException e) {
            // The timestamp is retried once. A second failure is only logged and never reaches the
            // caller.
            try {
                Date modificationTime = new Date(localFile.lastModified());
                implementation.setFileModificationTime(remoteFileName, modificationTime);
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[31] + remoteFileName + (messages[24] + modificationTime.toString() + ']'));
            } catch (FtpException e1) {
                if (implementation.getDebug())
                    implementation.getDebugStream().println(messages[31] + remoteFileName + messages[19]);
            }
        }
    }

    public synchronized void upload(InputStream input, String remoteFileName, boolean discardData) throws FtpException {
        implementation.setTargetPath(null);
        implementation.setTargetFile(remoteFileName);
        // -1 marks the size as unknown when available() cannot be read.
        int available = -1;
        try {
            // available() is only what can be read without blocking, so this is a size hint, not a
            // guaranteed total length.
            available = input.available();
        } catch (IOException e) {
            // size stays unknown
        }
        try {
            implementation.upload(input, remoteFileName, discardData, 0, available, false);
        } finally {
            implementation.setTargetPath(null);
            implementation.setTargetFile(null);
        }
    }

    public synchronized void upload(InputStream input, String remoteFileName) throws FtpException {
        upload(input, remoteFileName, false);
    }

    public synchronized void upload(File localFile, boolean discardData) throws FtpException {
        upload(localFile, localFile.getName(), discardData);
    }

    public synchronized void upload(File localFile, String as) throws FtpException {
        upload(localFile, as, false);
    }

    public synchronized void upload(File localFile) throws FtpException {
        upload(localFile, false);
    }

    /**
     * An empty or null suffix falls back to a plain upload under the local name.
     */
    public synchronized void upload(String as, File localFile) throws FtpException {
        if (!TextUtil.hasText(as)) {
            upload(localFile, false);
            return;
        }

        // Upload under a temporary name, then replace the target file with it
        String tempFileName;
        // For local file report.csv, the suffix ".part" gives report.csv.part and "tmp" gives
        // report.csv.tmp.
        if (as.startsWith(".")) {
            tempFileName = localFile.getName() + as;
        } else {
            tempFileName = localFile.getName() + "." + as;
        }
        String rememberRemoteDir = getDir();
        upload(localFile, tempFileName);
        // After a dropped connection, the saved directory is restored so the delete and rename act
        // where the temp file was written.
        if (!isConnected()) {
            connect();
            reset();
            setDir(rememberRemoteDir);
        }
        // The final name is always the local file name, not the suffix.
        if (!implementation.interrupted()) {
            String fileName = localFile.getName();
            // Errors from the delete and the rename are both swallowed, so the temp file can
            // remain if the rename does not succeed.
            try {
                deleteFile(fileName);
            } catch (FtpException e) {
            }
            try {
                renameFile(tempFileName, fileName);
            } catch (FtpException e) {
            }
        }
    }

    public synchronized void upload(String localFileName, String remoteFileName, boolean discardData) throws FtpException {
        // A relative local name is resolved against the local directory.
        upload(new File(getLocalDir(), localFileName), remoteFileName, discardData);
    }

    public synchronized void upload(String localFileName, String remoteFileName) throws FtpException {
        upload(localFileName, remoteFileName, false);
    }

    public synchronized void upload(String fileName, boolean discardData) throws FtpException {
        upload(fileName, fileName, discardData);
    }

    public synchronized void upload(String fileName) throws FtpException {
        upload(fileName, false);
    }

    public synchronized void upload(byte data[], String remoteFileName, boolean discardData) throws FtpException {
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        implementation.setTargetFile(remoteFileName);
        try {
            // The byte array gives an exact length, unlike the stream overload.
            implementation.upload(input, remoteFileName, discardData, 0, data.length, false);
        } finally {
            implementation.setTargetFile(null);
            Guard.closeQuietly(input);
        }
    }

    public synchronized void upload(byte data[], String remoteFileName) throws FtpException {
        upload(data, remoteFileName, false);
    }

    public synchronized void uploadDir(File localDir) throws FtpException {
        uploadDir(localDir, null);
    }
    private static final String[] messages;


}
