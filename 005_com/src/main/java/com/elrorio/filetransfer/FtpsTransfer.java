/*
 * Adapts an Ftps client to the FileTransfer interface. Nearly every method forwards to the wrapped
 * ftps and rethrows its FtpException, or in some methods any Exception, as FileTransferException.
 * Events from ftps reach FtpEventConverter and SslHandshakeEventConverter, which re-raise them as
 * FileTransfer events to a copy-on-write listener set. Download and upload events are held back
 * until the calling method returns from ftps and, when enabled, the checksum check passes.
 * Directory listings choose between MLSD and plain listings using a flag that only the connect
 * methods set, so before a connect the plain listing is always used.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.inet.ftps.FtpsCertificateVerifier;
import com.elrorio.util.ArgChecks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

public class FtpsTransfer implements FileTransfer {

    /**
     * Five strings built once in the static block; createRemoteFileElements uses index 0,
     * safeCheckChecksum 1, the listing methods 2, connect(boolean) 3 and connect() 4.
     */
    private static final String[] lookupStrings;

    // Builds the string table from its encoded form.
    static {
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        // The first chunk is two characters long; each later chunk length is read from the
        // character that follows the previous chunk.
        int chunkLength = 2;
        int position = -1;
        // XOR key for the first segment; the second segment switches to 126 below.
        int key = 72;
        boolean secondPart = false;
        while (true) {
            // Pre-incremented, so the first chunk starts at 0 and each later chunk starts one past
            // its length character. Trace: after the first chunk position becomes 2, charAt(2)
            // gives the next length, and this increment moves to 3.
            position++;
            // Math.min clips the last chunk so substring never runs past the end of the segment.
            char[] chars = encoded.substring(position, Math.min(position + chunkLength, encoded.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                // The mask cycles through seven values by index within the chunk, and restarts at
                // 0 for each new chunk.
                switch (i % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 35;
                        break;
                    case 3:
                        mask = 94;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 116;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // Each character is XORed with key ^ mask; for example, with key 72 and mask 118
                // at index 0 the character is XORed with 62. Applying the same XOR a second time
                // restores the input.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Interned so that each decoded string is the canonical instance for its value.
            decoded[count++] = new String(chars).intern();
            // If characters remain in the segment, the character at the new position holds the
            // next chunk's length, and the loop continues from there.
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // The loop ends only after the second segment is exhausted. Otherwise the state below
            // resets for the second segment, which uses chunk length 4 and key 126.
            if (secondPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            chunkLength = 4;
            position = -1;
            key = 126;
            secondPart = true;
        }
        // Written once, in the static initializer, before any instance can read the table.
        lookupStrings = decoded;
    }

    /**
     * The wrapped client; all protocol work, connection state and settings live here, and this
     * class holds only the listing and checksum flags.
     */
    protected final Ftps ftps;
    /**
     * CopyOnWriteArraySet lets raiseEvent iterate while other threads add or remove listeners
     * without ConcurrentModificationException; the constructor copies the caller's set, so later
     * changes to that set are not seen.
     */
    protected final Set<FileTransferListener> listeners;
    /**
     * Set only by connect() and connect(boolean) from a feature query; it stays false until one of
     * them succeeds.
     */
    protected boolean mlsdSupported;
    /**
     * True by default, from the constructor; only the no-argument getDirListing reads it, and only
     * when MLSD is supported.
     */
    protected boolean useMLSDListing;
    /**
     * When true, plain listings pass a string from the table as the listing argument instead of
     * calling the no-argument form.
     */
    protected boolean useExtendedDirectoryListing;
    /**
     * When true, safeCheckChecksum compares checksums after most file-based transfers and throws
     * on a mismatch.
     */
    private boolean checksumVerificationRequired;
    /**
     * Registered as the ftps listener in the constructor; download and upload methods call it
     * afterwards to release the events it is holding.
     */
    private final FtpEventConverter eventConverter;

    /**
     * Wires the client before any call can happen. The converter is created, then registered, so
     * ftps events have a receiver from the start. The SSL handshake listener is installed at the
     * same time so that handshake events also reach the listeners.
     */
    public FtpsTransfer(String hostname, int port, String username, String password, File localDir, Set<FileTransferListener> listeners) {
        this.ftps = new Ftps(hostname, username, password, port);
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listeners);
        this.useMLSDListing = true;
        this.eventConverter = new FtpEventConverter();
        this.ftps.setLocalDir(localDir);
        this.ftps.addFtpListener(eventConverter);
        this.ftps.setSslHandshakeCompletedListener(new SslHandshakeEventConverter());
    }

    public FtpsTransfer(String hostname, String username, String password, File localDir) {
        // Uses the default FTP control port 21 with no initial listeners.
        this(hostname, 21, username, password, localDir, Collections.<FileTransferListener> emptySet());
    }

    public FtpsTransfer(String hostname, String username, String password, int port) {
        // new File("") is an empty relative path, so local files resolve against the process
        // working directory.
        this(hostname, port, username, password, new File(""), Collections.<FileTransferListener> emptySet());
    }

    /**
     * Unboxing a null port throws NullPointerException before any client is created.
     */
    public FtpsTransfer(String hostname, String username, String password, Integer port) {
        this(hostname, username, password, (int) port);
    }

    public FtpsTransfer(String hostname, String username, String password) {
        this(hostname, username, password, 21);
    }

    public FtpsTransfer() {
        // Empty host and credentials; callers must set them through setHostname, setUsername and
        // setPassword before connecting.
        this("", "", "");
    }

    public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifying) {
        ftps.setFtpsCertificateVerifier(verifying);
    }

    /**
     * Returns this for chaining. The MLSD flag is refreshed on every connect, so a server change
     * after setHostname is picked up on the next connect.
     */
    public FtpsTransfer connect() throws FileTransferException {
        try {
            ftps.connect();
            mlsdSupported = ftps.isFeatureSupported(lookupStrings[4]);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Same as connect() but lets the caller postpone login. The MLSD feature lookup here uses
     * table index 3 rather than index 4.
     */
    public void connect(boolean login) throws FileTransferException {
        try {
            ftps.connect(login);
            mlsdSupported = ftps.isFeatureSupported(lookupStrings[3]);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FileTransfer setPreserveFileUploadTimestamp(boolean preserve) {
        ftps.setPreserveUploadTimestamp(preserve);
        return this;
    }

    public FileTransfer setPreserveFileDownloadTimestamp(boolean preserve) {
        ftps.setPreserveDownloadTimestamp(preserve);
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
        ftps.setTimezone(timeZone);
        return this;
    }

    /**
     * Delegates clearing the command channel to ftps; failures come back as FileTransferException.
     */
    public void clearCommandChannel() throws FileTransferException {
        try {
            ftps.clearCommandChannel();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setCompression(boolean enabled) {
        ftps.setCompression(enabled);
        return this;
    }

    public void login() throws FileTransferException {
        try {
            ftps.login();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Catches every Exception, not just FtpException, so runtime failures from ftps also come back
     * as FileTransferException.
     */
    public void issueCommand(String command) throws FileTransferException {
        try {
            ftps.issueCommand(command);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void changePassword(String username, String newPassword) throws FileTransferException {
        try {
            ftps.changePassword(username, newPassword);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteDir(String dir) throws FileTransferException {
        try {
            ftps.deleteDir(dir);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void deleteDir(String dir, boolean lookup) throws FileTransferException {
        try {
            ftps.deleteDir(dir, lookup);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Probes in three steps and stops at the first success: a size query, then a timestamp query,
     * then a directory test. Errors from the first two probes are discarded, but isDirectory can
     * still throw if reading the current directory fails.
     */
    public boolean exists(String path) throws FileTransferException {
        try {
            getFilesize(path);
            return true;
        } catch (Exception swallowed) {
            try {
                getFileTimestamp(path);
                return true;
            } catch (Exception ignored) {
                return isDirectory(path);
            }
        }
    }

    public void deleteFile(String path) throws FileTransferException {
        try {
            ftps.deleteFile(path);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Catches every Exception, so runtime errors during disconnect are also wrapped.
     */
    public void disconnect() throws FileTransferException {
        try {
            ftps.disconnect();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Suitable for cleanup paths; every failure during disconnect is discarded and nothing is
     * reported.
     */
    public void close() {
        try {
            disconnect();
        } catch (Exception swallowed) {
        }
    }

    /**
     * Stream download: no checksum check is run, and any held download event is not released.
     */
    public void download(OutputStream outputStream, String remoteFilename) throws FileTransferException {
        try {
            ftps.download(outputStream, remoteFilename);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Order matters: the file is downloaded, the checksum is checked, and only then is the held
     * download event raised. A mismatch throws before the event, so listeners see no download
     * event for a file that failed verification.
     */
    public File download(String remoteFilename) throws FileTransferException {
        try {
            File file = ftps.download(remoteFilename);
            safeCheckChecksum(file, remoteFilename);
            eventConverter.raiseDownloadEvent();
            return file;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * As the single-argument download, but the checksum is checked against the local filename.
     */
    public File download(String remoteFilename, String localFilename) throws FileTransferException {
        try {
            File file = ftps.download(remoteFilename, localFilename);
            safeCheckChecksum(file, localFilename);
            eventConverter.raiseDownloadEvent();
            return file;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void downloadDir(String dir) throws FileTransferException {
        try {
            ftps.downloadDir(dir);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Forwards the recursion and path options unchanged to ftps.downloadDir.
     */
    public void downloadDir(String remoteDir, int recursive, boolean absolute) throws FileTransferException {
        try {
            ftps.downloadDir(remoteDir, recursive, absolute);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean getDebug() {
        return ftps.getDebug();
    }

    public PrintStream getDebugStream() {
        return ftps.getDebugStream();
    }

    public String getDir() throws FileTransferException {
        try {
            return ftps.getDir();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean getPerformMLSDListing() {
        return useMLSDListing;
    }

    public FtpsTransfer setPerformMLSDListing(boolean useMLSDListing) {
        this.useMLSDListing = useMLSDListing;
        return this;
    }

    /**
     * With MLSD supported and enabled, a machine listing is fetched and the MLSD parser is
     * installed while the entries are converted. The conversion step reads dates through whatever
     * parser ftps currently holds. The saved parser is put back afterwards. In every other case a
     * plain listing is fetched, in the extended form when that flag is set.
     */
    public Enumeration<FileTransferRemoteFile> getDirListing() throws FileTransferException {
        try {
            FtpFileParser originalParser = null;
            Enumeration listing;
            if (mlsdSupported) {
                if (useMLSDListing) {
                    listing = ftps.getMachineDirListing("");
                    originalParser = ftps.getFtpFileParser();
                    ftps.setFtpFileParser(new MLSDParser());
                } else {
                    listing = (useExtendedDirectoryListing ? ftps.getDirListing(lookupStrings[2]) : ftps.getDirListing());
                }
            } else {
                listing = (useExtendedDirectoryListing ? ftps.getDirListing(lookupStrings[2]) : ftps.getDirListing());
            }
            Vector<FileTransferRemoteFile> elements = createRemoteFileElements(listing);
            if (originalParser != null) {
                ftps.setFtpFileParser(originalParser);
            }
            return elements.elements();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Unlike the no-argument form, this uses MLSD whenever the server supports it and ignores
     * useMLSDListing. The same parser swap and restore applies.
     */
    public Enumeration<FileTransferRemoteFile> getDirListing(String regex) throws FileTransferException {
        try {
            FtpFileParser originalParser = null;
            Enumeration listing;
            if (mlsdSupported) {
                listing = ftps.getMachineDirListing("", regex);
                originalParser = ftps.getFtpFileParser();
                ftps.setFtpFileParser(new MLSDParser());
            } else {
                listing = ftps.getDirListingRegex(regex);
            }
            Vector<FileTransferRemoteFile> elements = createRemoteFileElements(listing);
            if (originalParser != null) {
                ftps.setFtpFileParser(originalParser);
            }
            return elements.elements();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getDirListingAsString() throws FileTransferException {
        try {
            return ftps.getDirListingAsString();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getDirListingAsString(String regex) throws FileTransferException {
        try {
            return ftps.getDirListingRegexAsString(regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Tests for a directory by changing into it. The previous directory is restored in finally on
     * both outcomes, and a failed restore is ignored, so after a failure the session may be left
     * in another directory. A failure to read the current directory at the start is thrown to the
     * caller.
     */
    public boolean isDirectory(String filename) throws FileTransferException {
        String curDir = getDir();
        try {
            setDir(filename);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                setDir(curDir);
            } catch (Exception e1) {
            }
        }
    }

    public long getFilesize(String path) throws FileTransferException {
        try {
            return ftps.getFilesize(path);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Date getFileTimestamp(String filename) throws FileTransferException {
        try {
            return ftps.getFileTimestamp(filename);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FileTransfer setFileTimestamp(String filename, Date timestamp) throws FileTransferException {
        try {
            ftps.setFileTimestamp(filename, timestamp);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FileTransfer setFileModificationTime(String filename, Date timestamp) throws FileTransferException {
        try {
            ftps.setFileModificationTime(filename, timestamp);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * True when ftps reports that the local and remote checksums match; safeCheckChecksum relies
     * on this.
     */
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            return ftps.checksum(localFile, remoteFile);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String getHostname() {
        return ftps.getHostname();
    }

    public File getLocalDir() {
        return ftps.getLocalDir();
    }

    public Enumeration getLocalDirListing() {
        return ftps.getLocalDirListing();
    }

    public int getMode() {
        return ftps.getMode();
    }

    /**
     * The raw enumeration from ftps is returned as is, without conversion to
     * FileTransferRemoteFile.
     */
    public Enumeration getNameListing() throws FileTransferException {
        try {
            return ftps.getNameListing();
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public Enumeration getNameListing(String dir) throws FileTransferException {
        try {
            return ftps.getNameListing(dir);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public boolean getPassive() {
        return ftps.getPassive();
    }

    public String getPassword() {
        return ftps.getPassword();
    }

    public int getPort() {
        return ftps.getPort();
    }

    public long getTimeout() {
        return ftps.getTimeout();
    }

    public String getUsername() {
        return ftps.getUsername();
    }

    public void interrupt() {
        ftps.interrupt();
    }

    public boolean interrupted() {
        return ftps.interrupted();
    }

    public boolean isConnected() {
        return ftps.isConnected();
    }

    public void makeDir(String dir) throws FileTransferException {
        try {
            ftps.makeDir(dir);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void makeDirRecursive(String path) throws FileTransferException {
        try {
            ftps.makeDirRecursive(path);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mdelete(String regex) throws FileTransferException {
        try {
            ftps.mdelete(regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public File makeLocalDir(String dir) {
        return ftps.makeLocalDir(dir);
    }

    public void mdownload(Enumeration files) throws FileTransferException {
        try {
            ftps.mdownload(files);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mdownload(String regex) throws FileTransferException {
        try {
            ftps.mdownload(regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mupload(Enumeration files) throws FileTransferException {
        try {
            ftps.mupload(files);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void mupload(String regex) throws FileTransferException {
        try {
            ftps.mupload(regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void renameFile(String oldname, String newname) throws FileTransferException {
        try {
            ftps.renameFile(oldname, newname);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void reset() {
        ftps.reset();
    }

    /**
     * Download, checksum check, then release the held event, as in download; a checksum mismatch
     * throws before the event.
     */
    public void resumeDownload(String remoteFilename, long startPos) throws FileTransferException {
        try {
            File file = ftps.resumeDownload(remoteFilename, startPos);
            safeCheckChecksum(file, remoteFilename);
            eventConverter.raiseDownloadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeDownload(String remoteFilename, String localFilename, long startPos) throws FileTransferException {
        try {
            File file = ftps.resumeDownload(remoteFilename, localFilename, startPos);
            safeCheckChecksum(file, localFilename);
            eventConverter.raiseDownloadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeDownload(OutputStream outputStream, String remoteFilename, long startPos) throws FileTransferException {
    }

    /**
     * The remote name checked is the local file's name, so this assumes the upload kept that name
     * in the current remote directory.
     */
    public void resumeUpload(File localFile, long startPos) throws FileTransferException {
        try {
            ftps.resumeUpload(localFile, startPos);
            safeCheckChecksum(localFile, localFile.getName());
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The checksum uses the local name resolved against getLocalDir(), the directory ftps reads
     * the file from.
     */
    public void resumeUpload(String localFilename, long startPos) throws FileTransferException {
        try {
            ftps.resumeUpload(localFilename, startPos);
            safeCheckChecksum(new File(getLocalDir(), localFilename), localFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void resumeUpload(InputStream inputStream, long inputFileSize, String remoteFilename, long remoteStartPos) throws FileTransferException {
    }

    /**
     * Any FtpException is discarded, so the caller cannot tell whether the transfer type changed;
     * setAuto and setBinary behave the same way.
     */
    public FileTransfer setAscii() {
        try {
            ftps.setAscii();
        } catch (FtpException swallowed) {
        }
        return this;
    }

    public FileTransfer setAuto(boolean auto) {
        try {
            ftps.setAuto(auto);
        } catch (FtpException swallowed) {
        }
        return this;
    }

    public FileTransfer setBinary() {
        try {
            ftps.setBinary();
        } catch (FtpException swallowed) {
        }
        return this;
    }

    public FileTransfer setDebug(boolean debug) {
        ftps.setDebug(debug);
        return this;
    }

    public FileTransfer setDebugStream(PrintStream debugStream) {
        ftps.setDebugStream(debugStream);
        return this;
    }

    /**
     * Returns this for chaining; isDirectory relies on this method throwing when the change fails.
     */
    public FileTransfer setDir(String dir) throws FileTransferException {
        try {
            ftps.setDir(dir);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FileTransfer setDirUp() throws FileTransferException {
        try {
            ftps.setDirUp();
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setErrorOnSizeCommand(boolean errorOnSizeCommand) {
        ftps.setErrorOnSizeCommand(errorOnSizeCommand);
        return this;
    }

    public boolean getErrorOnSizeCommand() {
        return ftps.getErrorOnSizeCommand();
    }

    public FileTransfer setHostname(String hostname) {
        ftps.setHostname(hostname);
        return this;
    }

    public FileTransfer setPort(int port) {
        ftps.setPort(port);
        return this;
    }

    public FileTransfer setLocalDir(File localDir) {
        ftps.setLocalDir(localDir);
        return this;
    }

    public boolean getTcpNoDelay() {
        return ftps.getTcpNoDelay();
    }

    public FtpsTransfer setTcpNoDelay(boolean tcpNoDelay) {
        ftps.setTcpNoDelay(tcpNoDelay);
        return this;
    }

    /**
     * Unlike most setters this can fail, so it wraps FtpException and returns this only on
     * success.
     */
    public FtpsTransfer setNATAddress(String inetAddr) throws FileTransferException {
        try {
            ftps.setNATAddress(inetAddr);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
        return this;
    }

    public FileTransfer setPassive(boolean passive) {
        ftps.setPassive(passive);
        return this;
    }

    public FileTransfer setPassword(String password) {
        ftps.setPassword(password);
        return this;
    }

    /**
     * These certificate setters return this for chaining and wrap configuration failures from
     * ftps.
     */
    public FtpsTransfer setClientCertificates(KeyStore keyStore, String passphrase) throws FileTransferException {
        try {
            ftps.setClientCertificates(keyStore, passphrase);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setClientCertificates(String keyStoreFile, String passphrase) throws FileTransferException {
        try {
            ftps.setClientCertificates(keyStoreFile, passphrase);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setClientCertificates(String keyStoreFile, String storePassphrase, String keyPassphrase) throws FileTransferException {
        try {
            ftps.setClientCertificates(keyStoreFile, storePassphrase, keyPassphrase);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setServerCertificates(KeyStore trustStore) throws FileTransferException {
        try {
            ftps.setServerCertificates(trustStore);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setServerCertificates(String trustStoreFile, String passphrase) throws FileTransferException {
        try {
            ftps.setServerCertificates(trustStoreFile, passphrase);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public FtpsTransfer setServerCertificates(String trustStoreFile, String storePassphrase, String certPassphrase) throws FileTransferException {
        try {
            ftps.setServerCertificates(trustStoreFile, storePassphrase, certPassphrase);
            return this;
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Narrowed to int. Values outside the int range wrap; for example, 3000000000L becomes
     * -1294967296.
     */
    public FileTransfer setTimeout(long timeout) {
        ftps.setTimeout((int) timeout);
        return this;
    }

    public FileTransfer setUsername(String username) {
        ftps.setUsername(username);
        return this;
    }

    public FtpsTransfer setUseEPSV(boolean useEPSV) {
        ftps.setUseEPSV(useEPSV);
        return this;
    }

    public FtpsTransfer setUseEPRT(boolean useEPRT) {
        ftps.setUseEPRT(useEPRT);
        return this;
    }

    public FtpsTransfer setAutoDetectIpv6(boolean autoDetectIpv6) {
        ftps.setAutoDetectIpv6(autoDetectIpv6);
        return this;
    }

    /**
     * Read only by getDirListing() on its non-MLSD paths.
     */
    public FtpsTransfer setUseExtendedDirectoryListing(boolean useExtendedDirectoryListing) {
        this.useExtendedDirectoryListing = useExtendedDirectoryListing;
        return this;
    }

    public boolean getUseEPSV() {
        return ftps.getUseEPSV();
    }

    public boolean getUseEPRT() {
        return ftps.getUseEPRT();
    }

    public boolean getAutoDetectIpv6() {
        return ftps.getAutoDetectIpv6();
    }

    public FtpsTransfer setConnectBeforeCommand(boolean val) {
        ftps.setConnectBeforeCommand(val);
        return this;
    }

    /**
     * Builds the recursive list through RecursiveFileListOperation applied to this instance, and
     * copies the result into a new Vector that the caller owns.
     */
    public Vector<FileTransferRemoteFile> getRemoteFileList(String dir) throws FileTransferException {
        return new Vector<>(new RecursiveFileListOperation(dir).applyTo(this).files());
    }

    public int getRecursiveDirectoryFileCount(String dir) {
        return ftps.getRecursiveDirectoryFileCount(dir);
    }

    public long getRecursiveDirectorySize(String dir) {
        return ftps.getRecursiveDirectorySize(dir);
    }

    public FileTransfer setWireEncoding(String encoding) {
        ftps.setWireEncoding(encoding);
        return this;
    }

    public String getWireEncoding() {
        return ftps.getWireEncoding();
    }

    /**
     * Unlike the other methods, this and getLocalChecksum let FtpException through without
     * wrapping.
     */
    public String getRemoteFileChecksum(String filename) throws FtpException {
        return ftps.getRemoteFileChecksum(filename);
    }

    public String getLocalChecksum(File file) throws FtpException {
        return ftps.getLocalChecksum(file);
    }

    public void upload(byte[] buffer, String filename) throws FileTransferException {
        try {
            ftps.upload(buffer, filename);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(byte[] buffer, String filename, boolean append) throws FileTransferException {
        try {
            ftps.upload(buffer, filename, append);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(InputStream inputStream, long inputFileSize, String remoteFilename, boolean unique) throws FileTransferException {
    }

    /**
     * The remote directory is read first so that an error event can report where the upload was
     * headed. If getDir itself fails, the event carries a null directory. The error event, with
     * mode 0, goes to error listeners before the exception is rethrown.
     */
    public void upload(File localFile) throws FileTransferException {
        String dir = null;
        try {
            dir = ftps.getDir();
            ftps.upload(localFile);
            safeCheckChecksum(localFile, localFile.getName());
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), dir, localFile.getPath(), 0));
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File localFile, boolean recursive) throws FileTransferException {
        try {
            ftps.upload(localFile, recursive);
            safeCheckChecksum(localFile, localFile.getName());
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Only FtpException is caught here. This overload runs no checksum check and releases no held
     * upload event, but it does raise an error event on failure.
     */
    public void upload(String remoteFilename, File localFile) throws FileTransferException {
        String dir = null;
        try {
            dir = ftps.getDir();
            ftps.upload(remoteFilename, localFile);
        } catch (FtpException e) {
            raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), dir, localFile.getPath(), 0));
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The checksum is compared against the given remote name rather than the local file's name.
     */
    public void upload(File localFile, String remoteFilename) throws FileTransferException {
        try {
            ftps.upload(localFile, remoteFilename);
            safeCheckChecksum(localFile, remoteFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(File localFile, String remoteFilename, boolean recursive) throws FileTransferException {
        try {
            ftps.upload(localFile, remoteFilename, recursive);
            safeCheckChecksum(localFile, remoteFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The local name is resolved against getLocalDir() for the checksum and also used as the
     * remote name.
     */
    public void upload(String localFilename) throws FileTransferException {
        try {
            ftps.upload(localFilename);
            safeCheckChecksum(new File(getLocalDir(), localFilename), localFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String localFilename, boolean recursive) throws FileTransferException {
        try {
            ftps.upload(localFilename, recursive);
            safeCheckChecksum(new File(getLocalDir(), localFilename), localFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String localFilename, String remoteFilename) throws FileTransferException {
        try {
            ftps.upload(localFilename, remoteFilename);
            safeCheckChecksum(new File(getLocalDir(), localFilename), remoteFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void upload(String localFilename, String remoteFilename, boolean recursive) throws FileTransferException {
        try {
            ftps.upload(localFilename, remoteFilename, recursive);
            safeCheckChecksum(new File(getLocalDir(), localFilename), remoteFilename);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Returns whatever filename ftps reports for the uniquely stored upload.
     */
    public String uploadUnique(String localFilename) throws FileTransferException {
        try {
            return ftps.uploadUnique(localFilename);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(File localFile) throws FileTransferException {
        try {
            return ftps.uploadUnique(localFile);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public String uploadUnique(InputStream inputStream, String suggestedFilename) throws FileTransferException {
        try {
            return ftps.uploadUnique(inputStream, suggestedFilename);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File dir) throws FileTransferException {
        try {
            ftps.uploadDir(dir);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File dir, String regex) throws FileTransferException {
        try {
            ftps.uploadDir(dir, regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Forwards the recursion level, the preserve flag and the name filter unchanged to
     * ftps.uploadDir.
     */
    public void uploadDir(File dir, int recursive, boolean preserve, String regex) throws FileTransferException {
        try {
            ftps.uploadDir(dir, recursive, preserve, regex);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Null is rejected before it can reach the set; adding a listener that is already registered
     * changes nothing.
     */
    public void addFileTransferListener(FileTransferListener listener) {
        ArgChecks.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeFileTransferListener(FileTransferListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only IOException is wrapped here; the stream starts at the given byte position.
     */
    public InputStream getInputStream(String filename, long pos) throws FileTransferException {
        try {
            return ftps.getInputStream(filename, pos);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Exposes the wrapped client for operations this adapter does not forward; changes made
     * through it affect this instance.
     */
    public Object getImplementation() {
        return ftps;
    }

    /**
     * Always passes false as the third argument to ftps.getOutputStream.
     */
    public OutputStream getOutputStream(String filename, long pos) throws FileTransferException {
        try {
            return ftps.getOutputStream(filename, pos, false);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * The new instance gets a fresh client built from host, port, username, password and local
     * dir, plus a copy of the current listeners and the debug settings. No other setting is
     * carried over, and the copy starts unconnected with mlsdSupported false.
     */
    public FileTransfer copy() {
        Ftps original = ftps;
        FtpsTransfer transfer = new FtpsTransfer(original.getHostname(), original.getPort(), original.getUsername(), original.getPassword(), original.getLocalDir(), listeners);
        transfer.setDebugStream(getDebugStream());
        transfer.setDebug(getDebug());
        return transfer;
    }

    public FileTransfer setBlockTransferSize(int size) {
        ftps.setBlockTransferSize(size);
        return this;
    }

    public int getBlockTransferSize() {
        return ftps.getBlockTransferSize();
    }

    public FtpsTransfer setShutdownCCC(boolean shutdownCCC) {
        ftps.setShutdownCCC(shutdownCCC);
        return this;
    }

    public boolean getShutdownCCC() {
        return ftps.getShutdownCCC();
    }

    public FileTransfer setProxyAuthentication(String proxyUserId, String proxyPassword) {
        ftps.setProxyAuthentication(proxyUserId, proxyPassword);
        return this;
    }

    public FileTransfer setProxyHost(String proxyHost, int proxyPort) {
        ftps.setProxyHost(proxyHost, proxyPort);
        return this;
    }

    public FileTransfer setProxyType(String proxyType) {
        ftps.setProxyType(proxyType);
        return this;
    }

    public void clearProxySettings() {
        ftps.clearProxySettings();
    }

    /**
     * Wraps every Exception from the feature query, not only FtpException.
     */
    public boolean isFeatureSupported(String feature) throws FileTransferException {
        try {
            return ftps.isFeatureSupported(feature);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Any result ftps.checksum returns is dropped here; use sameChecksum to get the comparison.
     */
    public void checksum(File file, String remoteFile) throws FileTransferException {
        try {
            ftps.checksum(file, remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void abortDownloadThread(String filename) {
        ftps.abortDownloadThread(filename);
    }

    public void abortDownloadThreads() {
        ftps.abortDownloadThreads();
    }

    public void abortUploadThread(String filename) {
        ftps.abortUploadThread(filename);
    }

    public void abortUploadThreads() {
        ftps.abortUploadThreads();
    }

    /**
     * Forwards the thread limit to ftps; the abort methods above stop the per-file threads this
     * may start.
     */
    public void downloadDir(String dir, int recursive, boolean preserve, int maxThreads) throws FileTransferException {
        try {
            ftps.downloadDir(dir, recursive, preserve, maxThreads);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void uploadDir(File dir, int recursive, boolean preserve, String regex, int maxThreads) throws FileTransferException {
        try {
            ftps.uploadDir(dir, recursive, preserve, regex, maxThreads);
        } catch (FtpException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Same reporting pattern as upload(File): the remote directory is captured first, an error
     * event is raised on any failure, and then the exception is rethrown.
     */
    public void resumeUpload(File localFile, String remoteFile, long remoteFileSize) throws FileTransferException {
        String dir = null;
        try {
            dir = ftps.getDir();
            ftps.resumeUpload(localFile, remoteFile, remoteFileSize);
            safeCheckChecksum(localFile, remoteFile);
            eventConverter.raiseUploadEvent();
        } catch (Exception e) {
            raiseErrorEvent(new FileTransferErrorEvent(this, localFile.getName(), dir, localFile.getPath(), 0));
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Each event picks its own listener callback through accept, so this loop needs no knowledge
     * of event types.
     */
    protected void raiseEvent(FileTransferEvent event) {
        for (FileTransferListener fileTransferListener : listeners) {
            event.accept(fileTransferListener);
        }
    }

    /**
     * Error events go only to listeners that also implement FileTransferErrorListener; other
     * listeners never see them.
     */
    protected void raiseErrorEvent(FileTransferErrorEvent event) {
        for (FileTransferListener listener : listeners) {
            if (listener instanceof FileTransferErrorListener) {
                ((FileTransferErrorListener) listener).error(event);
            }
        }
    }

    /**
     * Converts listing entries in order into FileTransferRemoteFile values. Entries whose name is
     * empty or equal to table string 0 are skipped. Dates come from the parser ftps holds at this
     * moment, which is why getDirListing swaps in the MLSD parser first. A date parse failure
     * aborts the whole conversion. Any element that is not an FtpFile throws ClassCastException.
     */
    protected Vector<FileTransferRemoteFile> createRemoteFileElements(Enumeration objects) throws FileTransferException {
        Vector<FileTransferRemoteFile> elements = new Vector<FileTransferRemoteFile>();
        try {
            while (objects.hasMoreElements()) {
                FtpFile ftpFile = (FtpFile) objects.nextElement();
                if ("".equals(ftpFile.getFilename()) || lookupStrings[0].equals(ftpFile.getFilename())) {
                    continue;
                }
                FileTransferRemoteFile file = new FileTransferRemoteFile();
                file.setFilename(ftpFile.getFilename());
                file.setDirectory(ftpFile.isDirectory());
                file.setLink(ftpFile.isLink());
                file.setFilesize(ftpFile.getFilesize());
                file.setLinkTarget(ftpFile.getLinkTarget());
                file.setFileDate(ftps.getFtpFileParser().getDateTime(ftpFile));
                elements.addElement(file);
            }
            return elements;
        } catch (ParseException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /**
     * Does nothing unless checksum verification is enabled. On a mismatch it throws a plain
     * Exception whose message is table format string 1, filled with the local file and the remote
     * name. Callers wrap that exception as FileTransferException.
     */
    protected void safeCheckChecksum(File localFile, String remoteFile) throws Exception {
        if (checksumVerificationRequired) {
            boolean valid = sameChecksum(localFile, remoteFile);
            if (!valid) {
                throw new Exception(String.format(lookupStrings[1], localFile, remoteFile));
            }
        }
    }

    /**
     * Turns each completed SSL handshake into a FileTransferSslHandshakeEvent that carries the
     * original handshake event.
     */
    protected class SslHandshakeEventConverter implements HandshakeCompletedListener {

        public void handshakeCompleted(HandshakeCompletedEvent event) {
            raiseEvent(new FileTransferSslHandshakeEvent(FtpsTransfer.this, event));
        }

    }

    /**
     * Maps each ftps callback to the matching FileTransfer event. Download and upload callbacks
     * are stored instead of raised, and the outer transfer methods release them once their checks
     * pass.
     */
    protected class FtpEventConverter implements FtpErrorListener {

        /**
         * Holds only the latest event. A newer callback replaces an earlier one that was never
         * released, so at most one event of each kind is waiting.
         */
        private final AtomicReference<FtpDownloadEvent> pendingDownload = new AtomicReference<FtpDownloadEvent>();
        private final AtomicReference<FtpUploadEvent> pendingUpload = new AtomicReference<FtpUploadEvent>();

        public void changeDir(FtpChangeDirEvent event) {
            raiseEvent(new FileTransferChangeDirEvent(FtpsTransfer.this, event.getDirectory()));
        }

        public void deleteFile(FtpDeleteFileEvent event) {
            raiseEvent(new FileTransferDeleteFileEvent(FtpsTransfer.this, event.getFile(), event.getPath()));
        }

        public void deleteDir(FtpDeleteDirEvent event) {
            raiseEvent(new FileTransferDeleteDirEvent(FtpsTransfer.this, event.getDirectory(), event.getPath()));
        }

        public void renameFile(FtpRenameFileEvent event) {
            raiseEvent(new FileTransferRenameFileEvent(FtpsTransfer.this, event.getOldName(), event.getNewName(), event.getPath()));
        }

        public void createDir(FtpCreateDirEvent event) {
            raiseEvent(new FileTransferCreateDirEvent(FtpsTransfer.this, event.getDirectory(), event.getPath()));
        }

        public void commandSent(FtpCommandEvent event) {
            raiseEvent(new FileTransferCommandEvent(FtpsTransfer.this, event.getCommand()));
        }

        public void connected(FtpConnectedEvent event) {
            raiseEvent(new FileTransferConnectedEvent(FtpsTransfer.this, event.getHostname()));
        }

        public void connectionLost(FtpConnectionLostEvent event) {
        }

        public void disconnected(FtpDisconnectedEvent event) {
            raiseEvent(new FileTransferDisconnectedEvent(FtpsTransfer.this, event.getHostname()));
        }

        /**
         * Stored rather than raised, so a failed checksum can stop listeners from seeing a
         * completed download.
         */
        public void download(FtpDownloadEvent event) {
            pendingDownload.set(event);
        }

        public void listing(FtpListingEvent event) {
        }

        /**
         * Progress is forwarded at once with its byte counts; it is not held back like download
         * and upload events.
         */
        public void progress(FtpProgressEvent event) {
            raiseEvent(new FileTransferProgressEvent(FtpsTransfer.this, event.getFilename(), event.getAbsolutePath(), event.getLocalFilePath(), event.getMode(), event.getBytes(), event.getReadBytes(), event.getTotalBytes()));
        }

        public void responseReceived(FtpResponseEvent event) {
            raiseEvent(new FileTransferResponseEvent(FtpsTransfer.this, event.getResponse()));
        }

        public void upload(FtpUploadEvent event) {
            pendingUpload.set(event);
        }

        public void error(FtpErrorEvent event) {
            // Maps the mode to 0 or 1: 0 stays 0 and any other value becomes 1, so a mode of 2 is
            // reported as 1.
            raiseErrorEvent(new FileTransferErrorEvent(FtpsTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getMode() == 0L ? 0 : 1));
        }

        /**
         * getAndSet(null) hands each stored event out at most once; nothing is raised if no
         * download callback arrived.
         */
        public void raiseDownloadEvent() {
            FtpDownloadEvent e = pendingDownload.getAndSet(null);
            if (e != null) {
                raiseEvent(new FileTransferDownloadEvent(FtpsTransfer.this, e.getFilename(), e.getPath(), e.getLocalPath(), e.getSize(), e.getTime(), false));
            }
        }

        /**
         * Same release rule as raiseDownloadEvent, applied to the held upload event.
         */
        public void raiseUploadEvent() {
            FtpUploadEvent e = pendingUpload.getAndSet(null);
            if (e != null) {
                raiseEvent(new FileTransferUploadEvent(FtpsTransfer.this, e.getFilename(), e.getPath(), e.getLocalPath(), e.getSize(), e.getTime()));
            }
        }

    }

}
