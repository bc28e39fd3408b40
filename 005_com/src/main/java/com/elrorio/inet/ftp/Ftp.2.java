package com.elrorio.inet.ftp;

import com.elrorio.util.FileEnumeration;
import com.elrorio.util.IoUtils;
import com.elrorio.util.support.ExceptionTranslator;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

@SuppressWarnings("unused")
public class Ftp implements AutoCloseable {

    private static final ExceptionTranslator exceptionTranslator;

    private File localDir;

    private FtpFileParser fileParser;

    private FtpImplementation implementation;

    private Vector pendingFiles;

    private static final String[] messages;

    /**
     * The local directory is created lazily on first use. Synchronization keeps two threads from
     * initializing it at the same time.
     */
    public synchronized File getLocalDir() {
        File directory = localDir;
        if (directory != null) {
            return localDir;
        } else {
            ensureLocalDir();
            return localDir;
        }
    }

    public synchronized Enumeration getLocalDirListing() {
        return new FileEnumeration(getLocalDir().toString(), "*", false, true, false);
    }

    public Enumeration getMachineDirListing(String path)
            throws FtpException {
        return implementation.getMachineDirListing(path).elements();
    }

    public Enumeration getMachineDirListing(String path, String pattern)
            throws FtpException {
        return implementation.getMachineDirListing(path, pattern).elements();
    }

    public FtpFile getMachineFileListing(String path)
            throws FtpException {
        return implementation.getMachineFileListing(path);
    }

    public synchronized int getMode() {
        return implementation.getTransferMode();
    }

    public synchronized Enumeration getNameListing(String pathName)
            throws FtpException {
        return implementation.getNameListing(pathName).elements();
    }

    public synchronized Enumeration getNameListing()
            throws FtpException {
        return getNameListing("");
    }

    /**
     * The offset and the append or resume flag are passed to the implementation in the opposite
     * order from this method's parameters.
     */
    public synchronized OutputStream getOutputStream(String file, long offset, boolean appendOrResume)
            throws FtpException {
        return implementation.getOutputStream(file, appendOrResume, offset);
    }

    public synchronized void setCompression(boolean value) {
        implementation.setCompression(value);
    }

    public synchronized boolean getCompression() {
        return implementation.getCompression();
    }

    public void setNATAddress(String natAddress)
            throws FtpException {
        implementation.setNATAddress(natAddress);
    }

    public String getNATAddress() {
        return implementation.getNATAddress();
    }

    public synchronized void setPassive(boolean passiveMode) {
        implementation.setPassive(passiveMode);
    }

    public synchronized boolean getPassive() {
        return implementation.isPassive();
    }

    public synchronized void setPassword(String password) {
        implementation.setPassword(password);
    }

    public synchronized String getPassword() {
        return implementation.getPassword();
    }

    public synchronized void setPort(int port) {
        implementation.setPort(port);
    }

    public synchronized int getPort() {
        return implementation.getPort();
    }

    public void setPortAddress(String portAddress) {
        implementation.setPortAddress(portAddress);
    }

    public String getPortAddress() {
        return implementation.getPortAddress();
    }

    public synchronized int getResponseCode() {
        return implementation.getResponseCode();
    }

    public synchronized String getSystemType()
            throws FtpException {
        return implementation.getSystemType();
    }

    public synchronized void setSendBufferSize(int size) {
        implementation.setSendBufferSize(size);
    }

    public synchronized void setReceiveBufferSize(int size) {
        implementation.setReceiveBufferSize(size);
    }

    public synchronized void setTimeout(int timeout) {
        implementation.setTimeout(timeout);
    }

    public synchronized int getTimeout() {
        return implementation.getTimeout();
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        implementation.setKeepAlive(keepAlive);
    }

    public synchronized boolean getKeepAlive() {
        return implementation.getKeepAlive();
    }

    public boolean getTcpNoDelay() {
        return implementation.getTcpNoDelay();
    }

    public void setTcpNoDelay(boolean value) {
        implementation.setTcpNoDelay(value);
    }

    public synchronized void setUsername(String username) {
        implementation.setUser(username);
    }

    public synchronized void setUseEPSV(boolean useEPSV) {
        implementation.setUseEPSV(useEPSV);
    }

    public synchronized boolean getUseEPRT() {
        return implementation.getUseEPRT();
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        implementation.setUseEPRT(useEPRT);
    }

    public synchronized boolean getUseEPSV() {
        return implementation.getUseEPSV();
    }

    public synchronized String getUsername() {
        return implementation.getUser();
    }

    public synchronized void setWireEncoding(String wireEncoding) {
        implementation.setWireEncoding(wireEncoding);
    }

    public synchronized String getWireEncoding() {
        return implementation.getWireEncoding();
    }

    public synchronized void addFtpListener(FtpListener listener) {
        implementation.addListener(listener);
    }

    public synchronized void changePassword(String oldPassword, String newPassword)
            throws FtpException {
        implementation.changePassword(oldPassword, newPassword);
    }

    /**
     * Errors from opening the file and from verification are both wrapped in a new FtpException
     * carrying the original message. Try-with-resources closes the stream in either case.
     */
    public synchronized boolean checksum(File file, String algorithm)
            throws FtpException {
        try {
            try (InputStream ins = Files.newInputStream(file.toPath())) {
                return verifyChecksum(ins, algorithm);
            }
        } catch (Exception exception) {
            throw new FtpException(exception.getMessage(), exception);
        }
    }

    public synchronized boolean checksum(byte[] data, String algorithm)
            throws FtpException {
        return verifyChecksum(new ByteArrayInputStream(data), algorithm);
    }

    /**
     * Returns this instance so calls can be chained.
     */
    public synchronized Ftp connect()
            throws FtpException {
        implementation.connect();
        return this;
    }

    public synchronized Ftp connect(boolean useTLS)
            throws FtpException {
        implementation.connect(useTLS);
        return this;
    }

    public synchronized void deleteDir(String path, boolean recurse)
            throws FtpException {
        implementation.deleteDir(path, recurse);
    }

    public synchronized void deleteDir(String pathname)
            throws FtpException {
        deleteDir(pathname, false);
    }

    public synchronized void deleteFile(String pathname)
            throws FtpException {
        implementation.deleteFile(pathname);
    }

    public synchronized void disconnect() {
        implementation.disconnect();
    }

    /**
     * This method is not synchronized, but disconnect is, so closing still takes the instance
     * lock.
     */
    @Override
    public void close() {
        disconnect();
    }

    public synchronized void download(OutputStream out, String remoteSrcFile)
            throws FtpException {
        // The target file is set only for the length of the transfer. The finally block clears it
        // even when the download throws.
        implementation.setTargetFile(remoteSrcFile);

        try {
            implementation.download(out, remoteSrcFile, 0L);
        } finally {
            implementation.setTargetFile(null);
        }
    }

    public synchronized File download(String localFile, String remoteSrcFile)
            throws FtpException {
        File local = new File(getLocalDir(), localFile);
        prepareDownloadTarget(local);
        OutputStream ins = openOutputStream(local);
        implementation.setTargetPath(local.getAbsolutePath());
        // The remote directory is recorded before the transfer so that a reconnect below can
        // return to it. If it cannot be read, "." is used instead.
        String workingDirectory = getDirSafe();

        try {
            download(ins, remoteSrcFile);
            // The stream is closed before the timestamp is applied, so no later write or close on
            // the file can move its modification time past the remote one.
            IoUtils.closeQuietly(ins);
            // No timestamp is copied when preserving is off or the transfer was interrupted. The
            // file is returned as it stands.
            if (!implementation.getPreserveDownloadTimestamp() || implementation.interrupted()) {
                return local;
            }

            // the remote timestamp lookup needs a live session in the original directory
            if (!implementation.isConnected()) {
                // After a dropped connection the session is reopened and reset, then moved back to
                // the recorded directory, because the remote file name may be relative to it.
                implementation.connect();
                implementation.reset();
                implementation.setDir(workingDirectory);
            }

            // The local file takes the remote modification time. A false result is only reported
            // on the debug stream and does not fail the download.
            boolean timestampSet = local.setLastModified(getFileTimestamp(remoteSrcFile).getTime());

            if (implementation.getDebug()) {
                if (timestampSet) {
                    implementation.getDebugStream().println(messages[4] +
                            local.getAbsolutePath() +
                            messages[10] +
                            new Date(local.lastModified()) +
                            "]");
                } else {
                    implementation.getDebugStream().println(messages[0] +
                            local.getAbsolutePath() +
                            messages[15]);
                }
            }

            return local;
        } catch (FtpException exception) {
            // an empty local file left by a failed transfer is removed
            if ((0L == local.length())) {
                local.delete();
            }

            throw exception;
        } finally {
            // This runs on success and failure alike, so the local stream is always closed and the
            // target path never outlives the call.
            IoUtils.closeQuietly(ins);
            implementation.setTargetPath(null);
        }
    }

    /**
     * Any exception, not just FtpException, turns into ".", so a directory lookup failure never
     * aborts a download.
     */
    private String getDirSafe() {
        try {
            return getDir();
        } catch (Exception exception) {
            return ".";
        }
    }

    /**
     * The same name is used for the remote file and for the local file under the local directory.
     */
    public synchronized File download(String fileName)
            throws FtpException {
        return download(fileName, fileName);
    }

}
