/*
 * Holds the connection, proxy, transfer-mode, timestamp, checksum and local-directory settings
 * that concrete transfer clients share, and builds the convenience operations on a few abstract
 * remote calls such as getDirListing, resumeDownload, resumeUpload, deleteFile, getFilesize and
 * getFileTimestamp. Setters change fields and return this, so calls can be chained. Relative local
 * paths resolve against currentLocalDirectory. Batch loops check the volatile interrupted flag
 * between items, and streaming calls hand a piped stream to executorService. Many loops read
 * FileTransferEvent.flowFlags() once and stop after one element when it is null.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.SizeFormat;
import com.elrorio.util.FileUtils;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.logging.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractFileTransfer implements FileTransfer {
    protected static final File DEFAULT_LOCAL_DIRECTORY;
    /**
     * Set from entry 2 of the unpacked message table during static initialization.
     */
    protected static final String FILE_LISTING_TEMPLATE;

    protected String proxyType;
    protected String proxyHost;
    /**
     * Reset to 0, with the proxy strings set to null, by clearProxySettings.
     */
    protected int proxyPort;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String hostname;
    protected int port;
    protected long timeout;
    protected String username;
    protected String password;
    protected int transferBufferSizeBytes;
    protected boolean passiveTransferModeRequired;
    /**
     * Set to 1 by setAscii and 2 by setBinary; setAuto picks 0, 1 or 2 as described there.
     */
    protected int transferMode;
    protected String wireEncoding;
    protected boolean uploadedFileTimestampPreservingRequired;
    protected boolean downloadedFileTimestampPreservingRequired;
    protected boolean checksumVerificationRequired;
    protected TimeZone timeZone;
    /**
     * Always stored normalized and absolute; resolveLocalPathFor, getLocalDir and the local
     * listings all start from it.
     */
    protected Path currentLocalDirectory;
    protected final Logger logger;
    /**
     * Copy-on-write, so raiseEvent can iterate while listeners are added or removed on other
     * threads.
     */
    protected final Set<FileTransferListener> listeners;
    /**
     * Used by getInputStream and getOutputStream, which need it to be non-null;
     * disposeExecutorService sets it back to null.
     */
    protected ExecutorService executorService;
    protected boolean connected;
    /**
     * Volatile, so a call to interrupt() on another thread is seen by a running batch loop; it
     * stays set until reset().
     */
    protected volatile boolean interrupted;
    /**
     * Filled once by the static initializer; its eight entries serve as the default listing path,
     * the default local filter, format patterns, argument-check messages and the log message.
     */
    private static final String[] messages;

    static {
        // Unpacks the message table: two packed blocks of length-prefixed, XOR-masked entries.
        String[] decoded = new String[8];
        // Index of the next free slot in decoded.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first entry of a block uses this fixed length; each later length is read from
        // the char that follows the previous entry.
        int chunkLength = 2;
        int offset = -1;
        // Each block has its own key; the second block switches to 110 in the reset below.
        int key = 45;
        boolean secondBlock = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles through seven values by position within the entry, so character
                // i uses mask i % 7 combined with the block key.
                switch (i % 7) {
                    case 0:
                        mask = 78;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 90;
                        break;
                    case 3:
                        mask = 5;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 79;
                        break;
                }
                // XOR with the same combined value is its own inverse, so this one step both masks
                // and unmasks.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interned so equal strings share one instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            // A remaining char means another entry follows: it becomes the next length and is
            // skipped by the increment at the top of the loop.
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // Running out of the first block moves on to the second; running out of the second
            // ends the loop.
            if (secondBlock) {
                break;
            }
            // Resets the cursor for the second block, with its own first-entry length and key.
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 16;
            offset = -1;
            key = 110;
        }
        messages = decoded;
        FILE_LISTING_TEMPLATE = messages[2];
        DEFAULT_LOCAL_DIRECTORY = new File("");
    }

    /**
     * Stores each setting as given. It rejects a null timeZone, logger or listeners and requires
     * localDirectory to be an existing directory; a null localDirectory fails on the isDirectory()
     * call. The directory is stored normalized and absolute. The listeners are copied into a
     * CopyOnWriteArraySet, so later changes to the caller's set do not reach this instance.
     */
    protected AbstractFileTransfer(String proxyType, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword, String hostname, int port, long timeout, String username, String password, int transferBufferSizeBytes, boolean passiveTransferModeRequired, int transferMode, String wireEncoding, boolean preserveUploadedFileTimestampRequired, boolean preserveDownloadedFileTimestampRequired, boolean checksumVerificationRequired, TimeZone timeZone, File localDirectory, Logger logger, Set<FileTransferListener> listeners) {
        super();
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        this.hostname = hostname;
        this.port = port;
        this.timeout = timeout;
        this.username = username;
        this.password = password;
        this.transferBufferSizeBytes = transferBufferSizeBytes;
        this.passiveTransferModeRequired = passiveTransferModeRequired;
        this.transferMode = transferMode;
        this.wireEncoding = wireEncoding;
        this.uploadedFileTimestampPreservingRequired = preserveUploadedFileTimestampRequired;
        this.downloadedFileTimestampPreservingRequired = preserveDownloadedFileTimestampRequired;
        this.checksumVerificationRequired = checksumVerificationRequired;
        ArgChecks.checkNotNull(timeZone);
        this.timeZone = timeZone;
        ArgChecks.checkArgument(localDirectory.isDirectory(), messages[7]);
        this.currentLocalDirectory = localDirectory.toPath().normalize().toAbsolutePath();
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
        ArgChecks.checkNotNull(listeners);
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listeners);
    }

    public FileTransfer setProxyType(String proxyType) {
        this.proxyType = proxyType;
        return this;
    }

    public FileTransfer setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        return this;
    }

    public FileTransfer setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
        return this;
    }

    /**
     * Clears only the five proxy fields; hostname, port and login credentials are kept.
     */
    public void clearProxySettings() {
        proxyType = null;
        proxyHost = null;
        proxyPort = 0;
        proxyUsername = null;
        proxyPassword = null;
    }

    public String getHostname() {
        return hostname;
    }

    /**
     * Unlike most setters here, this one rejects null.
     */
    public FileTransfer setHostname(String hostname) {
        ArgChecks.checkNotNull(hostname);
        this.hostname = hostname;
        return this;
    }

    public int getPort() {
        return port;
    }

    public FileTransfer setPort(int port) {
        this.port = port;
        return this;
    }

    public long getTimeout() {
        return timeout;
    }

    public FileTransfer setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public FileTransfer setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public FileTransfer setPassword(String password) {
        this.password = password;
        return this;
    }

    public int getBlockTransferSize() {
        return transferBufferSizeBytes;
    }

    public FileTransfer setBlockTransferSize(int transferBufferSizeBytes) {
        this.transferBufferSizeBytes = transferBufferSizeBytes;
        return this;
    }

    public boolean getPassive() {
        return passiveTransferModeRequired;
    }

    public FileTransfer setPassive(boolean passiveTransferModeRequired) {
        this.passiveTransferModeRequired = passiveTransferModeRequired;
        return this;
    }

    public int getMode() {
        return transferMode;
    }

    public FileTransfer setAscii() {
        transferMode = 1;
        return this;
    }

    public FileTransfer setBinary() {
        transferMode = 2;
        return this;
    }

    /**
     * When FileTransferEvent.flowFlags() is non-null, true gives 0 and false gives 2, the same
     * value setBinary stores. When it is null, true gives 1 and false gives 0. For example,
     * setAuto(true) with flags present yields mode 0.
     */
    public FileTransfer setAuto(boolean autoTransferModeRequired) {
        transferMode = FileTransferEvent.flowFlags() != null ? autoTransferModeRequired ? 0 : 2 : autoTransferModeRequired ? 1 : 0;
        return this;
    }

    public String getWireEncoding() {
        return wireEncoding;
    }

    public FileTransfer setWireEncoding(String wireEncoding) {
        this.wireEncoding = wireEncoding;
        return this;
    }

    public FileTransfer setPreserveFileUploadTimestamp(boolean preserveUploadedFileTimestampRequired) {
        this.uploadedFileTimestampPreservingRequired = preserveUploadedFileTimestampRequired;
        return this;
    }

    public FileTransfer setPreserveFileDownloadTimestamp(boolean preserveDownloadedFileTimestampRequired) {
        this.downloadedFileTimestampPreservingRequired = preserveDownloadedFileTimestampRequired;
        return this;
    }

    public boolean isChecksumVerificationRequired() {
        return checksumVerificationRequired;
    }

    public FileTransfer setChecksumVerificationRequired(boolean checksumVerificationRequired) {
        this.checksumVerificationRequired = checksumVerificationRequired;
        return this;
    }

    public FileTransfer setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
        return this;
    }

    /**
     * True only when the level is exactly FINEST, so a level such as ALL or FINE set elsewhere
     * reads as false.
     */
    public boolean getDebug() {
        return logger.getLevel() == Level.FINEST;
    }

    public FileTransfer setDebug(boolean debug) {
        // Turning debug off sets the level to OFF, which also silences the WARNING output of
        // logError.
        logger.setLevel(debug ? Level.FINEST : Level.OFF);
        return this;
    }

    public PrintStream getDebugStream() {
        // With flow flags present, a logger that is not an AppLogger yields null; with none
        // present, the logger is cast to AppLogger unconditionally.
        return FileTransferEvent.flowFlags() != null ? logger instanceof AppLogger ? (PrintStream) ((AppLogger) logger).getOutput() : null : (PrintStream) ((AppLogger) logger).getOutput();
    }

    public FileTransfer setDebugStream(PrintStream debugStream) {
        // The stream is only applied when flow flags are present and the logger is an AppLogger;
        // otherwise the argument is ignored and this is still returned.
        if (FileTransferEvent.flowFlags() != null && this.logger instanceof AppLogger) {
            ((AppLogger) logger).setOutput(debugStream);
        }
        return this;
    }

    public void addFileTransferListener(FileTransferListener listener) {
        // Null is rejected; adding a listener that is already registered changes nothing, because
        // the field is a set.
        ArgChecks.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    public File getLocalDir() {
        return currentLocalDirectory.toFile();
    }

    public FileTransfer setLocalDir(File localDirectory) {
        // Uses the same normalize-then-absolute form as the constructor, so later relative paths
        // resolve from the new directory.
        ArgChecks.checkArgument(localDirectory.isDirectory(), messages[1]);
        currentLocalDirectory = localDirectory.toPath().normalize().toAbsolutePath();
        return this;
    }

    /**
     * The filter is a regular expression that String.matches checks against the whole file name,
     * so ".*\\.txt" accepts "a.txt" but "txt" does not. The result is a one-time snapshot of the
     * directory contents.
     */
    public Enumeration getLocalDirListing(final String filter) {
        File localDirectory = getLocalDir();
        String[] flags = FileTransferEvent.flowFlags();
        File[] files = localDirectory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                return pathname.getName().matches(filter);
            }
        });
        // File.listFiles returns null when the path is not a readable directory; with flow flags
        // present that case gives an empty enumeration.
        if (flags != null && files == null) {
            return new Vector().elements();
        }
        return Collections.enumeration(Arrays.asList(files));
    }

    public Enumeration getLocalDirListing() {
        // Uses the stored default filter from entry 5 of the message table.
        return getLocalDirListing(messages[5]);
    }

    public File makeLocalDir(String dir) throws FileTransferException {
        // The name is resolved against the current local directory, so "sub" becomes a child of
        // it; FileUtils.ensureDirectory failures are rethrown through FileTransferException.wrap.
        File localDir = resolveLocalPathFor(dir);

        try {
            return FileUtils.ensureDirectory(localDir);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Any Exception from disconnect is discarded, so close does not throw for a failed or already
     * closed connection.
     */
    public void close() {
        try {
            disconnect();
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Each entry is rendered by formatRemoteFile and appended directly, with nothing inserted
     * between entries.
     */
    public String getDirListingAsString(String path) throws FileTransferException {
        Enumeration elements = getDirListing(path);
        String[] flags = FileTransferEvent.flowFlags();
        StringBuilder sb = new StringBuilder();
        while (elements.hasMoreElements()) {
            sb.append(formatRemoteFile((FileTransferRemoteFile) elements.nextElement()));
            if (flags == null) {
                break;
            }
        }

        return sb.toString();
    }

    public Enumeration<FileTransferRemoteFile> getDirListing() throws FileTransferException {
        // Entry 0 of the message table is the default remote path shared by the no-argument
        // listing methods.
        return getDirListing(messages[0]);
    }

    public String getDirListingAsString() throws FileTransferException {
        return getDirListingAsString(messages[0]);
    }

    public Enumeration getNameListing(String path) throws FileTransferException {
        // Collects only file names from the full listing; with flow flags null, the loop ends
        // before any name is added.
        Enumeration elements = getDirListing(path);
        String[] flags = FileTransferEvent.flowFlags();
        Vector names = new Vector();
        while (elements.hasMoreElements()) {
            FileTransferRemoteFile file = (FileTransferRemoteFile) elements.nextElement();
            if (flags == null) {
                break;
            }
            names.add(file.getFilename());
        }

        return names.elements();
    }

    public Enumeration getNameListing() throws FileTransferException {
        return getNameListing(messages[0]);
    }

    public Vector<FileTransferRemoteFile> getRemoteFileList(String baseDir) throws FileTransferException {
        // RecursiveFileListOperation walks the tree from baseDir using this client; its result is
        // copied into a fresh Vector.
        return new Vector<FileTransferRemoteFile>(new RecursiveFileListOperation(baseDir).applyTo(this).files());
    }

    /**
     * Adds up getFilesize over the recursive listing; for example, files of 100 and 250 bytes give
     * 350.
     */
    public long getRecursiveDirectorySize(String base) throws FileTransferException {
        Enumeration elements = getRemoteFileList(base).elements();
        String[] flags = FileTransferEvent.flowFlags();
        long size = 0L;

        while (elements.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) elements.nextElement();
            size += remoteFile.getFilesize();
            if (flags == null) {
                break;
            }
        }

        return size;
    }

    /**
     * Counts only entries that are not directories; with flow flags null, the first entry decides
     * a result of 1 or 0.
     */
    public int getRecursiveDirectoryFileCount(String base) throws FileTransferException {
        Enumeration elements = getRemoteFileList(base).elements();
        String[] flags = FileTransferEvent.flowFlags();
        int fileNumber = 0;

        while (elements.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) elements.nextElement();
            if (flags == null) {
                return remoteFile.isDirectory() ? 1 : 0;
            }
            if (!remoteFile.isDirectory()) {
                ++fileNumber;
            }
        }

        return fileNumber;
    }

    /**
     * Delegates to setFileTimestamp and returns this so it can be chained.
     */
    public FileTransfer setFileModificationTime(String filename, Date modtime) throws FileTransferException {
        setFileTimestamp(filename, modtime);
        return this;
    }

    public void makeDir(String dir) throws FileTransferException {
        // Directory creation always goes through the recursive variant.
        makeDirRecursive(dir);
    }

    public void deleteDir(String dir) throws FileTransferException {
        // Passes false as the boolean argument; mdelete passes true for directories.
        deleteDir(dir, false);
    }

    /**
     * Deletes each entry of the remote listing for path, sending directories to deleteDir with
     * true and everything else to deleteFile.
     */
    public void mdelete(String path) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        Enumeration elements = getDirListing(path);

        while (elements.hasMoreElements()) {
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) elements.nextElement();
            if (flags != null && remoteFile.isDirectory()) {
                deleteDir(remoteFile.getFilename(), true);
            } else {
                deleteFile(remoteFile.getFilename());
            }
            if (flags == null) {
                break;
            }
        }
    }

    public void download(OutputStream out, String remoteFile) throws FileTransferException {

        // A full download is a resume from offset 0, so both share one code path.
        resumeDownload(out, remoteFile, 0L);
    }

    public File download(String remoteFile) throws FileTransferException {
        // Passes the remote name as both the remote and the local name.
        return download(remoteFile, remoteFile);
    }

    public void resumeDownload(String remoteFile, long resumeOffset) throws FileTransferException {

        resumeDownload(remoteFile, remoteFile, resumeOffset);
    }

    /**
     * Elements are remote file names cast to String. The interrupted flag is checked before each
     * file, so an interrupt takes effect once the current download returns.
     */
    public void mdownload(Enumeration files) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        while (files.hasMoreElements()) {
            if (flags != null && interrupted) {
                return;
            }
            // without flow flags no element is taken and the cast below fails
            Object next = flags != null ? files.nextElement() : this;
            download((String) next);
            if (flags == null) {
                break;
            }
        }
    }

    /**
     * The path selects a remote listing; directories in it are skipped, and each plain file is
     * downloaded under its own name.
     */
    public void mdownload(String path) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        Enumeration elements = getDirListing(path);

        while (elements.hasMoreElements()) {
            if (flags != null && interrupted) {
                return;
            }
            // without flow flags no element is taken and the cast below fails
            Object next = flags != null ? elements.nextElement() : this;
            FileTransferRemoteFile remoteFile = (FileTransferRemoteFile) next;
            if (!remoteFile.isDirectory()) {
                download(remoteFile.getFilename());
            }
            if (flags == null) {
                break;
            }
        }

    }

    public void downloadDir(String path, int fileType, boolean recursive) throws FileTransferException {
        // The trailing 0 is passed on to the four-argument downloadDir.
        downloadDir(path, fileType, recursive, 0);
    }

    public void downloadDir(String path) throws FileTransferException {
        downloadDir(path, 0, false);
    }

    /**
     * With append set, the transfer resumes at the current remote size, so a 1024-byte remote file
     * resumes at offset 1024. If that size lookup fails, safeSizeOf yields 0 and the upload starts
     * from the beginning.
     */
    public void upload(InputStream contentStream, long contentLength, String toFile, boolean append) throws FileTransferException {
        long resumeOffset = 0L;
        if (append) {
            resumeOffset = safeSizeOf(toFile);
        }

        resumeUpload(contentStream, contentLength, toFile, resumeOffset);
    }

    public void upload(byte[] contents, String toFile, boolean append) throws FileTransferException {
        // The array length is the content length; the in-memory stream does not need closing.
        ByteArrayInputStream is = new ByteArrayInputStream(contents);
        this.upload(is, (long) contents.length, toFile, append);
    }

    public void upload(byte[] contents, String toFile) throws FileTransferException {

        upload(contents, toFile, false);
    }

    public void upload(File localFile, String toFile) throws FileTransferException {

        upload(localFile, toFile, false);
    }

    public void upload(File localFile, boolean append) throws FileTransferException {

        upload(localFile, localFile.getName(), append);
    }

    /**
     * Uploads to the name plus the suffix and then renames it. For example, "data.csv" with
     * ".part" is written as "data.csv.part" and renamed to "data.csv", so the final name appears
     * only after the upload returns.
     */
    public void upload(String tempSuffix, File localFile) throws FileTransferException {

        String tempFile = localFile.getName() + tempSuffix;
        upload(localFile, tempFile);
        renameFile(tempFile, localFile.getName());
    }

    public void upload(File localFile) throws FileTransferException {

        upload(localFile, false);
    }

    public void upload(String localFilePath, String toFile, boolean append) throws FileTransferException {

        // The local path is resolved against the current local directory before the File overload
        // runs.
        upload(resolveLocalPathFor(localFilePath), toFile, append);
    }

    public void upload(String localFilePath, String toFile) throws FileTransferException {

        upload(localFilePath, toFile, false);
    }

    public void upload(String localFilePath, boolean append) throws FileTransferException {
        // The remote name is the last component of the resolved local path.
        File fp = resolveLocalPathFor(localFilePath);
        upload(fp, fp.getName(), append);
    }

    public void upload(String localFilePath) throws FileTransferException {

        upload(localFilePath, false);
    }

    public void resumeUpload(File localFile, long resumeOffset) throws FileTransferException {

        // Resumes into a remote file with the same name as the local file.
        resumeUpload(localFile, localFile.getName(), resumeOffset);
    }

    public void resumeUpload(String localFilePath, long resumeOffset) throws FileTransferException {
        File fp = resolveLocalPathFor(localFilePath);
        resumeUpload(fp, resumeOffset);
    }

    /**
     * Opens the file, hands the stream to the stream-based uploadUnique and closes it in the
     * finally block. A close error is attached as suppressed to an upload error. Any exception is
     * rethrown through FileTransferException.wrap, and the remote name chosen by the stream
     * variant is returned.
     */
    public String uploadUnique(File file) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        try {
            InputStream is = Files.newInputStream(file.toPath());
            Throwable throwable = null;
            String remoteName;
            try {
                remoteName = this.uploadUnique(is, file.getName());
            } catch (Throwable uploadError) {
                throwable = uploadError;
                throw uploadError;
            } finally {
                if (is != null) {
                    if (throwable != null) {
                        try {
                            is.close();
                        } catch (Throwable closeError) {
                            throwable.addSuppressed(closeError);
                            // without flow flags the stream is closed once more
                            if (flags == null) {
                                is.close();
                            }
                        }
                    } else {
                        is.close();
                    }
                }

            }

            return remoteName;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(String localFilePath) throws FileTransferException {
        File file = resolveLocalPathFor(localFilePath);
        return uploadUnique(file);
    }

    /**
     * Elements are local path strings, each resolved against the current local directory by
     * upload(String); interruption is checked before each file.
     */
    public void mupload(Enumeration files) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        while (files.hasMoreElements()) {
            if (flags != null && interrupted) {
                return;
            }
            // without flow flags no element is taken and the cast below fails
            Object next = flags != null ? files.nextElement() : this;
            this.upload((String) next);
            if (flags == null) {
                break;
            }
        }

    }

    /**
     * The path is used as a regex filter over the current local directory, not as a directory to
     * list; directories that match are skipped.
     */
    public void mupload(String path) throws FileTransferException {
        String[] flags = FileTransferEvent.flowFlags();
        Enumeration elements = getLocalDirListing(path);

        while (elements.hasMoreElements()) {
            if (flags != null && interrupted) {
                return;
            }
            // without flow flags no element is taken and the cast below fails
            Object next = flags != null ? elements.nextElement() : this;
            File file = (File) next;
            if (!file.isDirectory()) {
                this.upload(file);
            }
            if (flags == null) {
                break;
            }
        }

    }

    public void uploadDir(File dir, int fileType, boolean recursive, String remoteDirectory) throws FileTransferException {
        // The trailing 0 is passed on to the five-argument uploadDir.
        uploadDir(dir, fileType, recursive, remoteDirectory, 0);
    }

    public void uploadDir(File dir, String remoteDirectory) throws FileTransferException {

        uploadDir(dir, 0, false, remoteDirectory);
    }

    public void uploadDir(File dir) throws FileTransferException {

        uploadDir(dir, "");
    }

    /**
     * The piped stream is submitted to executorService, so the transfer runs on another thread
     * while the caller reads. A null executorService raises NullPointerException, which is
     * rethrown through FileTransferException.wrap.
     */
    public InputStream getInputStream(String remoteFile, long resumeOffset) throws FileTransferException {
        try {
            FileTransferPipedInputStream stream = FileTransferPipedInputStream.streamFor(this, remoteFile, resumeOffset);
            executorService.submit(stream);
            return stream;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Same pattern as getInputStream: the caller writes into the pipe while the submitted task
     * performs the upload.
     */
    public OutputStream getOutputStream(String remoteFile, long resumeOffset) throws FileTransferException {
        try {
            FileTransferPipedOutputStream stream = FileTransferPipedOutputStream.streamFor(this, remoteFile, resumeOffset, 0L);
            executorService.submit(stream);
            return stream;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Only sets the flag; the batch loops here act on it at their next check.
     */
    public void interrupt() {
        interrupted = true;
    }

    public boolean interrupted() {
        return interrupted;
    }

    public void reset() {
        // Needed before a new batch after interrupt(), because nothing here clears the flag
        // automatically.
        interrupted = false;
    }

    /**
     * With flow flags present, calling this again is harmless. shutdownNow interrupts running pipe
     * tasks, and the null left behind makes later getInputStream and getOutputStream calls fail.
     */
    protected void disposeExecutorService() {
        if (FileTransferEvent.flowFlags() != null && this.executorService == null) {
            return;
        }

        this.executorService.shutdownNow();
        this.executorService = null;
    }

    protected File resolveLocalPathFor(String string) {
        // Path.resolve keeps an absolute argument as it is and appends a relative one; normalize
        // then folds "..". For example, from /home/u the input "../x" gives /home/x.
        return this.currentLocalDirectory.resolve(string).normalize().toAbsolutePath().toFile();
    }

    protected void safeSetModificationTime(File file, long timestamp) {
        // Applies only when downloaded timestamps are to be preserved; a failure is logged, not
        // thrown.
        if (downloadedFileTimestampPreservingRequired) {
            try {
                Files.setLastModifiedTime(file.toPath(), FileTime.fromMillis(timestamp));
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    protected void safeSetModificationTime(String remote, File local) {
        // Fetches the remote timestamp with getFileTimestamp and copies it onto the local file;
        // errors from either step are logged.
        if (FileTransferEvent.flowFlags() != null && !downloadedFileTimestampPreservingRequired) {
            return;
        }
        try {
            Date timestamp = getFileTimestamp(remote);
            Files.setLastModifiedTime(local.toPath(), FileTime.fromMillis(timestamp.getTime()));
        } catch (Exception e) {
            logError(e);
        }
    }

    protected void safeSetModificationTime(File local, String remote) {
        // Applies only when uploaded timestamps are to be preserved; the local lastModified value
        // is sent through setFileTimestamp.
        if (uploadedFileTimestampPreservingRequired) {
            try {
                setFileTimestamp(remote, new Date(local.lastModified()));
            } catch (Exception e) {
                logError(e);
            }
        }
    }

    /**
     * With flow flags present, the check is skipped unless verification is required. A
     * FileTransferException from sameChecksum is logged and treated as no mismatch. A mismatch
     * throws with the local file and the remote name formatted into entry 3 of the message table.
     * With flow flags null, no comparison runs and the configured flag itself is the result.
     */
    protected void safeCheckChecksum(File file, String remote) throws Exception {
        String[] flags = FileTransferEvent.flowFlags();
        boolean checksumMatches = checksumVerificationRequired;
        if (flags != null) {
            if (!checksumVerificationRequired) {
                return;
            }
            try {
                checksumMatches = sameChecksum(file, remote);
            } catch (FileTransferException e) {
                logError(e);
                return;
            }
        }
        if (!checksumMatches) {
            throw new Exception(String.format(messages[3], file, remote));
        }
    }

    protected long safeSizeOf(String remote) {
        try {
            // Any failure, such as a missing remote file, gives 0, so callers that append fall
            // back to starting at offset 0.
            return getFilesize(remote);
        } catch (Exception e) {
            return 0L;
        }
    }

    protected String formatRemoteFile(FileTransferRemoteFile file) {
        // the flag values are passed as 0/1
        int directory = file.isDirectory() ? 1 : 0;
        String filename = file.getFilename();
        int readable = file.isReadable() ? 1 : 0;
        int writable = file.isWritable() ? 1 : 0;
        // Fills pattern arguments {0} to {5} in order: directory, name, readable, writable,
        // human-readable size and date. MessageFormat treats apostrophes in the pattern as
        // quoting.
        return MessageFormat.format(
                messages[4],
                directory,
                filename,
                readable,
                writable,
                SizeFormat.formatSize(file.getFilesize()),
                file.getFileDate()
        );
    }

    /**
     * Each listener receives the event through event.accept. Iterating the copy-on-write set works
     * on a snapshot, so listeners may add or remove others during dispatch.
     */
    protected void raiseEvent(FileTransferEvent event) {
        String[] flags = FileTransferEvent.flowFlags();
        for (FileTransferListener listener : listeners) {
            event.accept(listener);
            if (flags == null) {
                break;
            }
        }

    }

    protected void logError(Exception e) {
        // Skips the call when WARNING is not loggable, for example after setDebug(false) has set
        // the level to OFF.
        if (FileTransferEvent.flowFlags() != null && !logger.isLoggable(Level.WARNING)) {
            return;
        }
        // The exception is passed as the log record's thrown value, so handlers can print its
        // stack trace.
        logger.log(Level.WARNING, messages[6], e);

    }
}
