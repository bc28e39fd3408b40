/*
 * Declares the operations a client uses on a remote file server: connecting, listing, directory
 * changes, single, multiple, recursive and resumed uploads and downloads, timestamps, checksums
 * and session settings. Setters return a FileTransfer, so calls can be chained before connect.
 * Every remote operation declares FileTransferException. Listeners added through
 * addFileTransferListener are the FileTransferListener instances whose methods events such as
 * FileTransferCreateDirEvent call from their accept method.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * A connection to a remote file server with the operations the transfer tools use: listing,
 * directories, uploads and downloads (single, multiple, recursive, resumed), timestamps,
 * checksums and the session settings. Setters return the transfer so calls can be chained.
 */
public interface FileTransfer {

    /**
     * Returns a FileTransfer, so it can end a chain of setters such as setHostname, setPort,
     * setUsername and setPassword.
     */
    FileTransfer connect() throws FileTransferException;

    FileTransfer setPreserveFileUploadTimestamp(boolean b);

    FileTransfer setPreserveFileDownloadTimestamp(boolean b);

    boolean isChecksumVerificationRequired();

    FileTransfer setChecksumVerificationRequired(boolean checksumVerificationRequired);

    FileTransfer setTimeZone(TimeZone timeZone);

    void deleteDir(String s) throws FileTransferException;

    void deleteDir(String s, boolean b) throws FileTransferException;

    boolean exists(String f) throws FileTransferException;

    void deleteFile(String s) throws FileTransferException;

    void disconnect() throws FileTransferException;

    void close();

    void download(OutputStream outputStream, String s) throws FileTransferException;

    File download(String s) throws FileTransferException;

    File download(String from, String to) throws FileTransferException;

    void downloadDir(String s) throws FileTransferException;

    void downloadDir(String s, int i, boolean b) throws FileTransferException;

    boolean getDebug();

    PrintStream getDebugStream();

    String getDir() throws FileTransferException;

    /**
     * Each element of the listing is a FileTransferRemoteFile; the next overload takes a regexp
     * string.
     */
    Enumeration<FileTransferRemoteFile> getDirListing() throws FileTransferException;

    Enumeration<FileTransferRemoteFile> getDirListing(String regexp) throws FileTransferException;

    String getDirListingAsString() throws FileTransferException;

    String getDirListingAsString(String s) throws FileTransferException;

    boolean isDirectory(String s) throws FileTransferException;

    long getFilesize(String s) throws FileTransferException;

    Date getFileTimestamp(String s) throws FileTransferException;

    FileTransfer setFileTimestamp(String s, Date date) throws FileTransferException;

    FileTransfer setFileModificationTime(String s, Date date) throws FileTransferException;

    /**
     * Compares a local File with a remote path; isChecksumVerificationRequired and its setter hold
     * the matching session setting.
     */
    boolean sameChecksum(File file, String remoteFile) throws FileTransferException;

    String getHostname();

    File getLocalDir();

    /**
     * Unlike the remote listings, this Enumeration is untyped, so its elements need a cast.
     */
    Enumeration getLocalDirListing();

    int getMode();

    Enumeration getNameListing() throws FileTransferException;

    Enumeration getNameListing(String s) throws FileTransferException;

    boolean getPassive();

    String getPassword();

    int getPort();

    long getTimeout();

    String getUsername();

    void interrupt();

    boolean interrupted();

    boolean isConnected();

    void makeDir(String dir) throws FileTransferException;

    void makeDirRecursive(String s) throws FileTransferException;

    void mdelete(String s) throws FileTransferException;

    File makeLocalDir(String s) throws FileTransferException;

    void mdownload(Enumeration enumeration) throws FileTransferException;

    void mdownload(String s) throws FileTransferException;

    void mupload(Enumeration enumeration) throws FileTransferException;

    void mupload(String s) throws FileTransferException;

    void renameFile(String from, String to) throws FileTransferException;

    void reset();

    void resumeDownload(String remote, long skipBytes) throws FileTransferException;

    void resumeDownload(String s, String s1, long l) throws FileTransferException;

    void resumeUpload(File file, long skipBytes) throws FileTransferException;

    void resumeUpload(String filename, long offset) throws FileTransferException;

    /**
     * TransferMode.applyTo calls exactly one of the next three setters: ASCII calls setAscii, AUTO
     * calls setAuto(true) and BINARY calls setBinary.
     */
    FileTransfer setAscii();

    FileTransfer setAuto(boolean b);

    FileTransfer setBinary();

    FileTransfer setDebug(boolean b);

    FileTransfer setDebugStream(PrintStream printStream);

    FileTransfer setDir(String s) throws FileTransferException;

    FileTransfer setDirUp() throws FileTransferException;

    FileTransfer setHostname(String s);

    FileTransfer setLocalDir(File file);

    FileTransfer setPassive(boolean b);

    FileTransfer setPassword(String s);

    FileTransfer setProxyAuthentication(String s, String s1);

    FileTransfer setProxyHost(String s, int i);

    FileTransfer setProxyType(String s);

    void clearProxySettings();

    FileTransfer setTimeout(long timeout);

    FileTransfer setUsername(String s);

    FileTransfer setWireEncoding(String s);

    String getWireEncoding();

    void upload(byte[] b, String s) throws FileTransferException;

    void upload(byte[] b, String s, boolean b1) throws FileTransferException;

    void upload(File file) throws FileTransferException;

    void upload(File file, boolean b) throws FileTransferException;

    void upload(String s, File file) throws FileTransferException;

    void upload(File file, String s) throws FileTransferException;

    void upload(File file, String s, boolean b) throws FileTransferException;

    void upload(String s) throws FileTransferException;

    void upload(String s, boolean i) throws FileTransferException;

    void upload(String s, String s1) throws FileTransferException;

    void upload(String s, String s1, boolean b) throws FileTransferException;

    /**
     * Each uploadUnique overload returns a String, unlike the void upload overloads.
     */
    String uploadUnique(String s) throws FileTransferException;

    String uploadUnique(File file) throws FileTransferException;

    String uploadUnique(InputStream inputStream, String s) throws FileTransferException;

    void uploadDir(File file) throws FileTransferException;

    void uploadDir(File file, String s) throws FileTransferException;

    void uploadDir(File file, int i, boolean b, String s) throws FileTransferException;

    /**
     * Listeners given here are what FileTransferEvent subclasses pass to the listener method
     * matching their kind, such as createDir, deleteDir, changeDir or commandSent.
     */
    void addFileTransferListener(FileTransferListener fileTransferListener);

    void removeFileTransferListener(FileTransferListener fileTransferListener);

    /**
     * Stream access with a skipBytes offset; getOutputStream below is its counterpart for writing.
     */
    InputStream getInputStream(String s, long skipBytes) throws FileTransferException;

    /**
     * Returns Object, so callers must cast to whatever type they expect.
     */
    Object getImplementation();

    OutputStream getOutputStream(String s, long skipBytes) throws FileTransferException;

    FileTransfer copy();

    FileTransfer setBlockTransferSize(int i);

    int getBlockTransferSize();

    /**
     * Stream-based resume overloads take byte counts as long values next to the remote name.
     */
    void resumeDownload(OutputStream outputStream, String s, long l) throws FileTransferException;

    void resumeUpload(InputStream inputStream, long l, String s, long l1) throws FileTransferException;

    void upload(InputStream inputStream, long l, String s, boolean b) throws FileTransferException;

    FileTransfer setPort(int port);

    /**
     * The abort methods come in pairs: one stops all threads of a direction, the other one thread
     * named by a string.
     */
    void abortDownloadThreads();

    void abortDownloadThread(String s);

    void abortUploadThread(String s);

    void abortUploadThreads();

    /**
     * This overload adds a maxDepth int to the three-argument downloadDir above.
     */
    void downloadDir(String from, int maxThreads, boolean preserve, int maxDepth) throws FileTransferException;

    /**
     * Returns a Vector of FileTransferRemoteFile, not an Enumeration like getDirListing.
     */
    Vector<FileTransferRemoteFile> getRemoteFileList(String base) throws FileTransferException;

    int getRecursiveDirectoryFileCount(String s) throws FileTransferException;

    /**
     * getRecursiveDirectorySize returns a long, while the file count above is an int.
     */
    long getRecursiveDirectorySize(String s) throws FileTransferException;

    void uploadDir(File file, int i, boolean b, String s, int i1) throws FileTransferException;

    void resumeUpload(File localFile, String remotePath, long resumePosition) throws FileTransferException;
}
