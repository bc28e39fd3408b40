/*
 * Sftp keeps one SftpFileService3 session behind a stateful client. connect builds a
 * SessionConnector from the parameters and configuration, using a plain TCP or proxy connector and
 * the chosen authentication. It then starts the service, records the server's host key and sets
 * the remote directory to the canonical form of ".". Each remote operation resolves its path
 * against that directory and reaches the service through service(), which throws when
 * disconnected; it turns FileService.OperationException into SftpException and fires a matching
 * event to every listener. Tree transfers first collect flat lists of file pairs, then consume
 * them from the head, reconnecting after a failure.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.proxy.Proxies;
import com.elrorio.inet.proxy.Proxy;
import com.elrorio.inet.proxy.ProxyDescriptor;
import com.elrorio.inet.proxy.ProxySocketConnector;
import com.elrorio.inet.sftp.events.SftpChangeDirEvent;
import com.elrorio.inet.sftp.events.SftpConnectedEvent;
import com.elrorio.inet.sftp.events.SftpCreateDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteDirEvent;
import com.elrorio.inet.sftp.events.SftpDeleteFileEvent;
import com.elrorio.inet.sftp.events.SftpDisconnectedEvent;
import com.elrorio.inet.sftp.events.SftpDownloadEvent;
import com.elrorio.inet.sftp.events.SftpEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpRenameFileEvent;
import com.elrorio.inet.sftp.events.SftpUploadEvent;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Clock;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.Time;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.file.PosixFilePermissionsFormat;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.ssl.ConnectionOptions;
import com.elrorio.util.ssl.TcpConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import java.util.regex.Pattern;

/**
 * <b>Sftp</b> is an SFTP client: it logs in to an SSH server, keeps a remote and a local working
 * directory, lists, transfers, renames, removes and changes remote files, and reports each step to
 * its {@link SftpListener}s. The protocol work is done by {@link SftpFileService3}.
 */
public class Sftp {

    private final SshParameters parameters;
    private final SshConfiguration configuration;
    private final SshHostKeys hostKeys;
    /**
     * A CopyOnWriteArrayList lets fireEvent iterate a snapshot, so listeners added or removed
     * during an event do not disturb the loop.
     */
    private final List<SftpListener> listeners;
    /**
     * Anonymous and OFF by default; setDebug switches between OFF and FINEST, setDebugStream
     * attaches the output, and connect passes the logger to the connector and the service.
     */
    private final Logger logger;
    /**
     * Read only by connect, which gives the service the smaller of the two sizes; for example
     * 32768 and 8192 give blocks of 8192.
     */
    private int receiveBufferSize;
    private int sendBufferSize;
    private boolean auto;
    /**
     * True selects text mode, in which upload and download convert line ends in memory.
     */
    private boolean ascii;
    private PrintStream debugStream;
    private StreamHandler debugHandler;
    /**
     * Base for the local names that the String overloads of upload, download and the tree
     * transfers take.
     */
    private File localDir;
    /**
     * Remote working directory; null until the first connect, then the server's canonical path of
     * ".". Each reconnect resets it, and reconnect() restores it afterwards.
     */
    private String dir;
    /**
     * Null while disconnected; connect stores a service only after it has started and the
     * directory has been read.
     */
    private SftpFileService3 fileService;

    public Sftp(SshParameters parameters, SshConfiguration configuration) {
        // The license check runs before anything is built, so a failed check leaves no half-made
        // client.
        checkLicense();
        ArgChecks.checkNotNull(parameters);
        this.parameters = parameters;
        ArgChecks.checkNotNull(configuration);
        this.configuration = configuration;
        this.hostKeys = new SshHostKeys();
        this.listeners = new CopyOnWriteArrayList<SftpListener>();
        this.logger = Logger.getAnonymousLogger();
        this.logger.setLevel(Level.OFF);
        this.receiveBufferSize = SftpFileService3.DEFAULT_BLOCK_SIZE;
        this.sendBufferSize = SftpFileService3.DEFAULT_BLOCK_SIZE;
        // Local names start relative to the JVM's working directory until setLocalDir changes it.
        this.localDir = new File(System.getProperty("user.dir"));
    }

    public Sftp(SshParameters parameters) {
        this(parameters, SshConfiguration.defaultClientConfiguration());
    }

    // -------- settings

    public SshHostKeys getHostKeys() {
        // The same instance is returned each time, so a caller holding it sees the host key that
        // each later connect adds.
        return hostKeys;
    }

    public void addSftpListener(SftpListener listener) {
        ArgChecks.checkNotNull(listener);
        // An add appends even when the listener is already present, so a listener added twice
        // receives each event twice.
        listeners.add(listener);
    }

    public void removeSftpListener(SftpListener listener) {
        listeners.remove(listener);
    }

    public boolean getDebug() {
        // Reports true only at FINEST, which is exactly the level setDebug(true) sets.
        return logger.getLevel() == Level.FINEST;
    }

    public void setDebug(boolean debug) {
        logger.setLevel(debug ? Level.FINEST : Level.OFF);
    }

    /** Block size of downloads in bytes; takes effect at the next connect. */
    public void setReceiveBufferSize(int size) {
        // Zero and negative sizes are rejected; an open session keeps the block size it was built
        // with.
        ArgChecks.checkArgument(size > 0);
        receiveBufferSize = size;
    }

    /** Block size of uploads in bytes; takes effect at the next connect. */
    public void setSendBufferSize(int size) {
        ArgChecks.checkArgument(size > 0);
        sendBufferSize = size;
    }

    /** Automatic transfer mode; SFTP moves every file as it is, so the flag is only kept. */
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    public boolean getAuto() {
        return auto;
    }

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        ArgChecks.checkNotNull(localDir);
        this.localDir = localDir;
    }

    // -------- connection

    public synchronized void connect() throws SftpException {
        // A connected client returns at once without firing an event; a stored service that is no
        // longer available is replaced by a new one.
        if (isConnected()) {
            return;
        }
        // authentication() and rawConnector() are evaluated on every connect, so changed
        // parameters apply to the next session.
        SessionConnector connector = new SessionConnector(rawConnector(), configuration.identificationString,
                configuration.publicKeyAlgorithms, configuration.keyExchangeFactory, configuration.encryptionFactory,
                configuration.macFactory, configuration.compressionFactory, parameters.getHostKeyVerifier(),
                authentication(), configuration.initialWindowSize, configuration.maxPacketSize, logger);
        SftpFileService3 service = new SftpFileService3(connector, Math.min(receiveBufferSize, sendBufferSize),
                SftpFileService3.DEFAULT_MAX_PENDING_REQUESTS, logger);
        try {
            service.start(null);
            // The host key is stored under the remote IP address only after the service has
            // started, because the session exists only then.
            hostKeys.put(service.sessionConnection().remoteAddress().inetAddress(), service.sessionConnection().hostKey());
            // The remote directory becomes the server's canonical form of ".", i.e. the directory
            // the login starts in.
            dir = service.canonicalPath(".");
        } catch (Exception e) {
            // On any failure the new service is stopped if it got that far, and the exception is
            // rethrown before the service is stored.
            if (service.isStarted()) {
                service.stop();
            }
            throw SftpException.wrap(e);
        }
        fileService = service;
        // The connected event follows the assignment, so a listener that calls back into this
        // client finds it connected.
        fireEvent(new SftpConnectedEvent(this, parameters.getHostname()));
    }

    public synchronized void disconnect() {
        // Disconnecting while disconnected does nothing and fires no event.
        if (fileService == null) {
            return;
        }
        fileService.stop();
        // dir is kept, so reconnect() can put it back after connect resets it.
        fileService = null;
        fireEvent(new SftpDisconnectedEvent(this, parameters.getHostname()));
    }

    public synchronized boolean isConnected() {
        // Requires both a stored service and a live session; a dropped session reads as not
        // connected even before disconnect is called.
        return fileService != null && fileService.available();
    }

    // -------- remote directory

    public synchronized String getDir() {
        return dir;
    }

    public synchronized void setDir(String path) throws SftpException {
        try {
            // The target is canonicalised before the directory check, so dir always holds the
            // server's form of the path.
            String target = service().canonicalPath(resolve(path));
            if (!service().infoAbout(target, true).directory()) {
                // A path that exists but is not a directory throws with the canonical path, and
                // dir stays unchanged.
                throw new SftpException(target);
            }
            dir = target;
            fireEvent(new SftpChangeDirEvent(this, dir));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    public synchronized void setDirUp() throws SftpException {
        // ".." is resolved against the current directory and canonicalised by setDir, which moves
        // one level up.
        setDir(PathTools.PARENT_PATH);
    }

    /** The entries of the current remote directory as {@link SftpFile}s. */
    public synchronized Enumeration getDirListing() throws SftpException {
        try {
            // A Vector is used to produce the Enumerations this API returns; the listing event
            // gets its own Enumeration, so a listener consuming it does not drain the caller's.
            // Entries are included as the server lists them, dot entries too.
            Vector<SftpFile> files = new Vector<SftpFile>();
            for (PathInfo info : service().listDirectory(dir)) {
                files.add(new SftpFile(info.name, info.type, info.size, info.owner, info.group, info.permissions,
                        info.accessTime, info.modificationTime));
            }
            fireEvent(new SftpListingEvent(this, files.elements()));
            return files.elements();
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    public synchronized void makeDir(String path) throws SftpException {
        try {
            String target = resolve(path);
            // A null attribute argument is passed, so the server's default attributes apply.
            service().createDirectory(target, null);
            fireEvent(new SftpCreateDirEvent(this, target));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    /** Removes a remote directory; with {@code recursive} its content goes first. */
    public synchronized void deleteDir(String path, boolean recursive) throws SftpException {
        try {
            String target = resolve(path);
            // Depth-first: each subdirectory is emptied and removed through the recursive call,
            // which fires its own delete event, while plain files are removed directly without a
            // file event.
            if (recursive) {
                for (PathInfo info : service().listDirectory(target)) {
                    // "." and ".." must be skipped, or the recursion would re-enter the same
                    // directory or climb to its parent.
                    if (PathTools.CURRENT_PATH.equals(info.name) || PathTools.PARENT_PATH.equals(info.name)) {
                        continue;
                    }
                    String child = PathTools.resolve(target, info.name);
                    if (info.directory()) {
                        deleteDir(child, true);
                    } else {
                        service().removeFile(child);
                    }
                }
            }
            // Without recursive a non-empty directory makes the server refuse, and that refusal
            // comes back wrapped as SftpException.
            service().removeDirectory(target);
            fireEvent(new SftpDeleteDirEvent(this, target));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    public synchronized void deleteFile(String path) throws SftpException {
        try {
            String target = resolve(path);
            service().removeFile(target);
            fireEvent(new SftpDeleteFileEvent(this, target));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    public synchronized void renameFile(String oldPath, String newPath) throws SftpException {
        try {
            // Both names are resolved against the same current directory, so a bare new name
            // renames in place.
            String from = resolve(oldPath);
            String to = resolve(newPath);
            service().rename(from, to);
            fireEvent(new SftpRenameFileEvent(this, from, to));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    /** Sets the permissions; the decimal digits of {@code permissions} are read as octal (755 is rwxr-xr-x). */
    public synchronized void setFilePermissions(String path, int permissions) throws SftpException {
        try {
            // The decimal digits are reread as octal: 755 becomes "755", which is 493 or 0755,
            // i.e. rwxr-xr-x. Digits 8 or 9 make parseInt throw NumberFormatException, which this
            // method does not catch.
            int mode = Integer.parseInt(Integer.toString(permissions), 8);
            service().permissions(resolve(path), PosixFilePermissionsFormat.parse(mode));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    public synchronized void setFileTimestamp(String path, Date modified) throws SftpException {
        try {
            // The time is sent as milliseconds since the epoch, taken from the Date.
            service().modificationTime(resolve(path), modified.getTime());
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    // -------- transfers

    /** Uploads a file of the local directory under the same name. */
    public void upload(String fileName) throws SftpException {
        // Not synchronized here, because the two-argument overload it delegates to is.
        upload(fileName, fileName);
    }

    /** Uploads a file of the local directory to the given remote name. */
    public synchronized void upload(String localName, String remoteName) throws SftpException {
        // The local name is relative to localDir, while the remote name is resolved against the
        // remote directory.
        upload(new File(localDir, localName), remoteName, 0L);
    }

    /** Uploads a local file into the current remote directory under its name. */
    public synchronized void upload(File local) throws SftpException {
        // The local file may sit anywhere; only its simple name is used for the remote side.
        upload(local, local.getName(), 0L);
    }

    /** Uploads the rest of a local file, from {@code offset}, onto the remote file of the same name. */
    public synchronized void resumeUpload(File local, long offset) throws SftpException {
        upload(local, local.getName(), offset);
    }

    /**
     * Shared by every upload overload: open the source, skip to offset, write from offset, then
     * fire the upload event with the elapsed time.
     */
    private void upload(File local, String remoteName, long offset) throws SftpException {
        try {
            String target = resolve(remoteName);
            long start = Clock.now();
            try {
                // Text mode reads the whole file into memory; ISO-8859-1 maps each byte to one
                // char and back, so only CRLF pairs change. For example, the four bytes "a\r\nb"
                // become the three bytes "a\nb".
                InputStream in = ascii ? new ByteArrayInputStream(new String(Files.readAllBytes(local.toPath()), StandardCharsets.ISO_8859_1)
                        .replace("\r\n", "\n").getBytes(StandardCharsets.ISO_8859_1)) : new FileInputStream(local);
                // Skipping keeps the stream position in step with the remote offset that writeFile
                // starts writing at.
                if (offset > 0) {
                    in.skip(offset);
                }
                // The progress total is the local file's length, which in text mode is its size
                // before conversion.
                service().writeFile(in, target, offset, true,
                        progressListener(local.getName(), target, local, SftpProgressEvent.UPLOAD, local.length()));
            } catch (IOException e) {
                throw SftpException.wrap(e);
            }
            // The event fires only after writeFile has returned; its time counts from before the
            // file was opened.
            fireEvent(new SftpUploadEvent(this, local.getName(), target, local.getPath(), local.length(), Clock.elapsedSince(start)));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    /** Downloads a remote file into the local directory under the same name. */
    public void download(String fileName) throws SftpException {
        // The local name is the name part of the remote path, so "logs/a.txt" is saved as "a.txt"
        // in localDir.
        download(fileName, PathTools.nameOf(fileName));
    }

    /** Downloads a remote file into the local directory under the given name. */
    public synchronized void download(String remoteName, String localName) throws SftpException {
        download(remoteName, new File(localDir, localName), 0L);
    }

    /** Appends the remote file from {@code offset} on to the local file of the same name. */
    public synchronized void resumeDownload(String remoteName, long offset) throws SftpException {
        download(remoteName, new File(localDir, PathTools.nameOf(remoteName)), offset);
    }

    /** Appends the remote file from {@code offset} on to the given local file. */
    public synchronized void resumeDownload(String remoteName, String localName, long offset) throws SftpException {
        download(remoteName, new File(localDir, localName), offset);
    }

    private void download(String remoteName, File local, long offset) throws SftpException {
        try {
            String source = resolve(remoteName);
            // The size is read first, as the progress total; a missing remote file fails here,
            // before the local file is opened or truncated.
            long size = service().sizeOf(source, true);
            long start = Clock.now();
            try {
                // Binary mode appends when resuming and truncates otherwise; text mode collects
                // the data in memory and writes it to the file afterwards.
                OutputStream out = ascii ? new ByteArrayOutputStream() : new FileOutputStream(local, offset > 0);
                service().readFile(source, offset, out, !ascii,
                        progressListener(PathTools.nameOf(source), source, local, SftpProgressEvent.DOWNLOAD, size));
                if (ascii) {
                    // Each LF becomes lineSeparator, so "a\nb" with "\r\n" is written as "a\r\nb",
                    // appended when offset is positive.
                    try (FileOutputStream file = new FileOutputStream(local, offset > 0)) {
                        file.write(new String(((ByteArrayOutputStream) out).toByteArray(), StandardCharsets.ISO_8859_1)
                                .replace("\n", lineSeparator).getBytes(StandardCharsets.ISO_8859_1));
                    }
                }
            } catch (IOException e) {
                throw SftpException.wrap(e);
            }
            // The reported size is the local file's whole length after writing, which on a resume
            // includes the part already there.
            fireEvent(new SftpDownloadEvent(this, PathTools.nameOf(source), source, local.getPath(), local.length(), Clock.elapsedSince(start)));
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    /** Size in bytes of a remote file. */
    public synchronized long getFilesize(String remoteName) throws SftpException {
        try {
            return service().sizeOf(resolve(remoteName), true);
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    /**
     * Read only by text-mode downloads; text-mode uploads always turn CRLF into LF, whatever this
     * holds.
     */
    private String lineSeparator = System.lineSeparator();

    /** The local line end that text mode writes. */
    public synchronized void setLineSeparator(String lineSeparator) {
        this.lineSeparator = lineSeparator;
    }

    /** Text mode: line ends are LF on the server and the local line separator here. */
    public synchronized void setAscii() {
        ascii = true;
    }

    /** Binary mode (the default): files move as they are. */
    public synchronized void setBinary() {
        ascii = false;
    }

    /** The entries of the current remote directory whose names match {@code regex} (the whole name). */
    public synchronized Enumeration getDirListingRegex(String regex) throws SftpException {
        // A malformed regex throws PatternSyntaxException here, before any request is sent.
        Pattern pattern = Pattern.compile(regex);
        Vector<SftpFile> files = new Vector<SftpFile>();
        // This goes through getDirListing, so listeners also receive a listing event for the
        // unfiltered entries.
        for (Enumeration e = getDirListing(); e.hasMoreElements(); ) {
            SftpFile file = (SftpFile) e.nextElement();
            // matches() tests the whole name, so "a.*" picks "abc" but not "xabc"; dot entries are
            // dropped, so ".*" cannot select "." or "..".
            if (!isDotEntry(file.getFilename()) && pattern.matcher(file.getFilename()).matches()) {
                files.add(file);
            }
        }
        return files.elements();
    }

    /** Deletes the entries of the current remote directory whose names match {@code regex}; directories with their content. */
    public synchronized void deleteFileRegex(String regex) throws SftpException {
        // The matching list is built completely before anything is removed, so deletions cannot
        // disturb the listing being read.
        for (Enumeration e = getDirListingRegex(regex); e.hasMoreElements(); ) {
            SftpFile file = (SftpFile) e.nextElement();
            if (file.isDirectory()) {
                deleteDir(file.getFilename(), true);
            } else {
                deleteFile(file.getFilename());
            }
        }
    }

    /**
     * Downloads the remote directory tree into the local directory under the directory's name. After a failure
     * the connection is made again and the files not yet fetched are tried again, up to {@code retries} times.
     */
    public synchronized void downloadDir(String remoteDir, int retries) throws SftpException {
        String source = resolve(remoteDir);
        // The local tree is rooted at localDir under the last name of the remote directory.
        File target = new File(localDir, PathTools.nameOf(source));
        List<String> files = new ArrayList<String>();
        List<File> locals = new ArrayList<File>();
        // Collection runs once, outside the retry loop: a failure while listing is thrown without
        // a retry, and the local directories it made stay in place.
        collectRemote(source, target, files, locals);
        // retries counts extra attempts: 2 allows three tries, while 0 or a negative number allows
        // one.
        for (int attempt = 0; ; attempt++) {
            try {
                while (!files.isEmpty()) {
                    download(files.get(0), locals.get(0), 0L);
                    // A pair leaves the lists only after its download succeeds, so after a
                    // reconnect the failed file starts again from offset 0 and overwrites the
                    // partial copy.
                    files.remove(0);
                    locals.remove(0);
                }
                return;
            } catch (SftpException e) {
                if (attempt >= retries) {
                    throw e;
                }
                // A failing reconnect throws out of this catch block, which ends the retries
                // early.
                reconnect();
            }
        }
    }

    /**
     * Uploads the local directory tree into the current remote directory under the directory's name. After a
     * failure the connection is made again and the files not yet sent are tried again, up to {@code retries} times.
     */
    public synchronized void uploadDir(File dirToUpload, int retries) throws SftpException {
        if (!dirToUpload.isDirectory()) {
            throw new SftpException(dirToUpload.getPath());
        }
        String target = resolve(dirToUpload.getName());
        List<File> files = new ArrayList<File>();
        List<String> remotes = new ArrayList<String>();
        // Collection sits inside the loop because it creates remote directories and can fail; the
        // flag and the clears make a retried collection start afresh without duplicate pairs.
        boolean collected = false;
        for (int attempt = 0; ; attempt++) {
            try {
                if (!collected) {
                    files.clear();
                    remotes.clear();
                    collectLocal(dirToUpload, target, files, remotes);
                    collected = true;
                }
                while (!files.isEmpty()) {
                    // Pairs are removed only after a successful upload, so a retry resends the
                    // failed file in full.
                    upload(files.get(0), remotes.get(0), 0L);
                    files.remove(0);
                    remotes.remove(0);
                }
                return;
            } catch (SftpException e) {
                if (attempt >= retries) {
                    throw e;
                }
                reconnect();
            }
        }
    }

    /** The stream {@link #setDebugStream} gave, or null. */
    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    /** Writes the session's log records to {@code stream} (null stops it); {@link #setDebug} sets how much is logged. */
    public synchronized void setDebugStream(PrintStream stream) {
        // The previous handler is detached first, so records go to one stream at most.
        if (debugHandler != null) {
            logger.removeHandler(debugHandler);
            debugHandler = null;
        }
        debugStream = stream;
        if (stream != null) {
            // Flushing after each record makes the output appear as it is logged rather than when
            // the handler's buffer fills.
            debugHandler = new StreamHandler(stream, new SimpleFormatter()) {
                @Override
                public synchronized void publish(LogRecord record) {
                    super.publish(record);
                    flush();
                }
            };
            // The handler passes all levels, so the logger's level that setDebug sets is the only
            // filter.
            debugHandler.setLevel(Level.ALL);
            logger.addHandler(debugHandler);
        }
    }

    /** The debug stream, which callers close after {@link #disconnect()}. */
    public PrintStream getConnection() {
        return getDebugStream();
    }

    /** The debug stream, which callers close after {@link #disconnect()}. */
    public PrintStream getStream() {
        return getDebugStream();
    }

    private void collectRemote(String remoteDir, File localDir, List<String> files, List<File> locals) throws SftpException {
        // Local directories are created while the remote tree is walked, so empty remote
        // directories appear locally too; a path that neither exists as a directory nor can be
        // made throws.
        if (!localDir.isDirectory() && !localDir.mkdirs()) {
            throw new SftpException(localDir.getPath());
        }
        try {
            for (PathInfo info : service().listDirectory(remoteDir)) {
                if (isDotEntry(info.name)) {
                    continue;
                }
                // A listed name that contains a separator is refused, so each entry maps to
                // exactly one path segment below the local root.
                if (info.name.indexOf('/') >= 0 || info.name.indexOf(File.separatorChar) >= 0) {
                    throw new SftpException(info.name);
                }
                String child = PathTools.resolve(remoteDir, info.name);
                if (info.directory()) {
                    // Depth-first: the pairs of a subdirectory are added before the entries listed
                    // after it.
                    collectRemote(child, new File(localDir, info.name), files, locals);
                } else {
                    files.add(child);
                    locals.add(new File(localDir, info.name));
                }
            }
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
    }

    private void collectLocal(File dir, String remoteDir, List<File> files, List<String> remotes) throws SftpException {
        try {
            // A missing remote directory is created and announced, so empty local directories are
            // reproduced on the server as well.
            if (!service().exists(remoteDir)) {
                service().createDirectory(remoteDir, null);
                fireEvent(new SftpCreateDirEvent(this, remoteDir));
            }
        } catch (FileService.OperationException e) {
            throw SftpException.wrap(e);
        }
        File[] children = dir.listFiles();
        // listFiles returns null when the path cannot be read as a directory, which is turned into
        // an SftpException naming the path.
        if (children == null) {
            throw new SftpException(dir.getPath());
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectLocal(child, PathTools.resolve(remoteDir, child.getName()), files, remotes);
            } else {
                files.add(child);
                remotes.add(PathTools.resolve(remoteDir, child.getName()));
            }
        }
    }

    private static boolean isDotEntry(String name) {
        return PathTools.CURRENT_PATH.equals(name) || PathTools.PARENT_PATH.equals(name);
    }

    private void reconnect() throws SftpException {
        // connect resets dir to the login directory, so the saved value is put back; listeners see
        // a disconnect event and then a connect event.
        String current = dir;
        disconnect();
        connect();
        dir = current;
    }

    /** Stops the transfer in progress. */
    public void interrupt() {
        // The field is read once into a local variable, so a concurrent disconnect cannot null it
        // between the check and the call; since this is unsynchronized, it can run while a
        // transfer holds the lock.
        SftpFileService3 service = fileService;
        if (service != null) {
            service.cancelTransferOperation();
        }
    }

    // -------- helpers

    private SftpFileService3 service() throws SftpException {
        // Throws an SftpException without a message when never connected or after disconnect; a
        // stored but dropped service is still returned.
        if (fileService == null) {
            throw new SftpException();
        }
        return fileService;
    }

    private String resolve(String path) {
        return PathTools.resolve(dir, path);
    }

    private FileService.TransferListener progressListener(final String fileName, final String path, final File local,
                                                        final int mode, final long total) {
        // Each transfer gets its own listener, which captures the names, direction and total for
        // every progress event it fires.
        return new FileService.TransferListener() {
            @Override
            public void onTransferProgress(long bytesTransferred) {
                fireEvent(new SftpProgressEvent(Sftp.this, fileName, path, local.getPath(), mode, total, bytesTransferred));
            }
        };
    }

    private void fireEvent(SftpEvent event) {
        // Each event calls the listener's matching method through accept; an exception from a
        // listener reaches the caller, and the listeners after it get nothing.
        for (SftpListener listener : listeners) {
            event.accept(listener);
        }
    }

    private ConnectionFactory<RawConnection> rawConnector() {
        // The route carries the connect timeout, and the options carry the reading timeout
        // converted through Time.millis.
        TransportRoute route = new TransportRoute(new TransportAddress(parameters.getHostname(), parameters.getPort()),
                parameters.getConnectionTimeout());
        ConnectionOptions options = new ConnectionOptions(true, null, null, parameters.getSocketTrafficClass(),
                parameters.getTcpNoDelay(), null, null, Time.millis(parameters.getReadingTimeout()));
        // A proxy is used only when both its type and its host are set; otherwise a direct TCP
        // connection is made.
        if (parameters.getProxyType() == null || parameters.getProxyHost() == null) {
            return new TcpConnector(route, options);
        }
        ProxyDescriptor descriptor = new ProxyDescriptor(parameters.getProxyHost(), parameters.getProxyPort(),
                parameters.getProxyUsername(), parameters.getProxyPassword());
        Proxy proxy = Proxies.proxyFor(parameters.getProxyType());
        return new ProxySocketConnector(descriptor, proxy, route, options);
    }

    private ClientAuthentication authentication() {
        // Order of choice: an explicit authentication; a password, combined with a public key when
        // a key pair is also set; a key pair alone; and finally the none method.
        if (parameters.getClientAuthentication() != null) {
            return parameters.getClientAuthentication();
        }
        if (parameters.getPassword() != null) {
            ClientAuthentication password = PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword());
            if (parameters.getKeyPair() == null) {
                return password;
            }
            return new ComponentClientAuthentication(password, PublicKeyClientAuthentication.defaultAuthentication(
                    parameters.getUsername(), parameters.getPublicKeyAlgorithm(), parameters.getKeyPair()));
        }
        if (parameters.getKeyPair() != null) {
            return PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(),
                    parameters.getPublicKeyAlgorithm(), parameters.getKeyPair());
        }
        return NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
    }

    private static void checkLicense() {
        LicenseChecker checker = new LicenseChecker();
        if (!checker.checkLicense()) {
            // The exception carries the checker's log as its message, which tells the caller why
            // the check failed.
            throw new RuntimeException(checker.getLog());
        }
    }
}
