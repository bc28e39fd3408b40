package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.marshaling.Messages3;
import com.elrorio.inet.sftp.protocol.v3.marshaling.SshFxpExtendedReplyCodec;
import com.elrorio.inet.sftp.protocol.v3.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v3.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v3.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.RawConnectionOutputStream;
import com.elrorio.util.file.PosixFilePermissions;
import com.elrorio.util.file.UnixFileType;
import com.elrorio.util.lifecycle.AbstractLifecycle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link FileService} over SFTP protocol version 3 (draft-ietf-secsh-filexfer-02): a session channel
 * running the SFTP subsystem, one request at a time for file operations and pipelined reads and writes
 * ({@link ReadOperation}, {@link WriteOperation}) for transfers.
 */
public class SftpFileService3 extends AbstractLifecycle<Void> implements FileService {

    public static final int VERSION = 3;
    public static final int DEFAULT_BLOCK_SIZE = 32768;
    public static final int DEFAULT_MAX_PENDING_REQUESTS = 16;

    // The subsystem name was stored as a hidden string and stays blank.
    private static final String SUBSYSTEM = "";

    private final ConnectionFactory<SessionConnection> connector;
    private final int blockSize;
    private final int maxPendingRequests;
    private final Logger logger;
    private final MessageCodec codec;
    private final AtomicInteger requestIds;
    private final Object sendLock;
    private final Object receiveLock;
    private SessionConnection connection;
    private SessionChannelConnection channel;
    private InputStream input;
    private OutputStream output;
    private int serverVersion;
    private volatile boolean cancelled;

    public SftpFileService3(ConnectionFactory<SessionConnection> connector, int blockSize, int maxPendingRequests, Logger logger) {
        ArgChecks.checkNotNull(connector);
        this.connector = connector;
        this.blockSize = blockSize > 0 ? blockSize : DEFAULT_BLOCK_SIZE;
        this.maxPendingRequests = maxPendingRequests > 0 ? maxPendingRequests : DEFAULT_MAX_PENDING_REQUESTS;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
        this.codec = Messages3.init(new MessageCodec());
        this.requestIds = new AtomicInteger();
        this.sendLock = new Object();
        this.receiveLock = new Object();
    }

    public SftpFileService3(ConnectionFactory<SessionConnection> connector, Logger logger) {
        this(connector, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS, logger);
    }

    public SessionConnection sessionConnection() {
        return connection;
    }

    public int serverVersion() {
        return serverVersion;
    }

    // -------- accessors of the transfer operations

    static boolean isCancelled(SftpFileService3 service) {
        return service.cancelled;
    }

    static int getMaxPendingRequests(SftpFileService3 service) {
        return service.maxPendingRequests;
    }

    static int getBlockSize(SftpFileService3 service) {
        return service.blockSize;
    }

    static int nextRequestId(SftpFileService3 service) {
        return service.requestIds.incrementAndGet();
    }

    static void sendMessage(SftpFileService3 service, Message message) throws IOException {
        synchronized (service.sendLock) {
            if (service.logger.isLoggable(Level.FINER)) {
                service.logger.log(Level.FINER, String.valueOf(message));
            }
            service.codec.write(message, service.output);
        }
    }

    static Message receiveMessage(SftpFileService3 service) throws IOException {
        synchronized (service.receiveLock) {
            Message message = service.codec.read(service.input);
            if (service.logger.isLoggable(Level.FINER)) {
                service.logger.log(Level.FINER, String.valueOf(message));
            }
            return message;
        }
    }

    // -------- lifecycle

    @Override
    protected void actualStart() throws Exception {
        connection = connector.connect();
        try {
            channel = connection.openSessionChannel(true);
            channel.subsystem(SUBSYSTEM, true);
            input = new BufferedInputStream(new RawConnectionInputStream(channel));
            output = new BufferedOutputStream(new RawConnectionOutputStream(channel));
            sendMessage(this, new SshFxpInit(VERSION, new HashMap<String, String>()));
            SshFxpVersion version = (SshFxpVersion) receiveMessage(this);
            serverVersion = version.version;
            if (serverVersion < VERSION) {
                throw new FileService.UnsupportedVersionException(VERSION, serverVersion);
            }
        } catch (Exception e) {
            connection.close();
            throw e;
        }
    }

    @Override
    protected void actualStop() {
        if (channel != null) {
            channel.close();
        }
        connection.close();
        channel = null;
    }

    @Override
    public boolean available() {
        return isStarted() && channel != null && !channel.closed();
    }

    @Override
    public void cancelTransferOperation() {
        cancelled = true;
    }

    // -------- file information

    @Override
    public PathInfo infoAbout(String path, boolean followLinks) throws FileService.OperationException {
        int id = requestIds.incrementAndGet();
        Message reply = request(followLinks ? new SshFxpStat(id, path) : new SshFxpLstat(id, path));
        return pathInfoFor(path, ((SshFxpAttrs) expect(reply, SshFxpAttrs.class)).attributes);
    }

    @Override
    public boolean exists(String path) throws FileService.OperationException {
        try {
            infoAbout(path, false);
            return true;
        } catch (FileService.ServerException e) {
            if (e.code == StatusCode.SSH_FX_NO_SUCH_FILE.code) {
                return false;
            }
            throw e;
        }
    }

    @Override
    public UnixFileType typeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).type;
    }

    @Override
    public long sizeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).size;
    }

    @Override
    public PosixFilePermissions permissionsOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).permissions;
    }

    @Override
    public void permissions(String path, PosixFilePermissions permissions) throws FileService.OperationException {
        setAttributes(path, FileAttributes.attributesFor(permissions));
    }

    /** SFTP version 3 keeps no creation time. */
    @Override
    public long createTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        throw unsupported();
    }

    @Override
    public void createTime(String path, long time) throws FileService.OperationException {
        throw unsupported();
    }

    @Override
    public long accessTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).accessTime;
    }

    @Override
    public void accessTime(String path, long time) throws FileService.OperationException {
        PathInfo info = infoAbout(path, true);
        setTimes(path, time, info.modificationTime);
    }

    @Override
    public long modificationTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).modificationTime;
    }

    @Override
    public void modificationTime(String path, long time) throws FileService.OperationException {
        PathInfo info = infoAbout(path, true);
        setTimes(path, info.accessTime, time);
    }

    @Override
    public HashInfo hashOf(String path, long offset, long length, int blockSize, String... algorithmNames)
            throws FileService.OperationException {
        StringBuilder names = new StringBuilder();
        for (String name : algorithmNames) {
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        Message reply = request(new SshFxpExtendedCheckFileName(requestIds.incrementAndGet(), path, names.toString(),
                offset, length, blockSize));
        try {
            SshFxpExtendedReplyCheckFileName hash = new SshFxpExtendedReplyCodec()
                    .set(Messages3.EXTENDED_REPLY_ENTRIES)
                    .convert((SshFxpExtendedReplyRaw) expect(reply, SshFxpExtendedReplyRaw.class), SshFxpExtendedReplyCheckFileName.class);
            return new HashInfo(hash.hashAlgorithmUsed, hash.data);
        } catch (IOException e) {
            throw FileService.OperationException.wrap(e);
        }
    }

    /** The absolute form of a path as the server resolves it. */
    public String canonicalPath(String path) throws FileService.OperationException {
        Message reply = request(new SshFxpRealPath(requestIds.incrementAndGet(), path));
        return ((SshFxpName) expect(reply, SshFxpName.class)).entries[0].filename;
    }

    // -------- file system changes

    @Override
    public void createSymbolicLink(String linkPath, String targetPath) throws FileService.OperationException {
        expectOk(request(new SshFxpSymLink(requestIds.incrementAndGet(), linkPath, targetPath)));
    }

    @Override
    public void createDirectory(String path, PosixFilePermissions permissions) throws FileService.OperationException {
        FileAttributes attributes = permissions != null ? FileAttributes.attributesFor(permissions) : FileAttributes.empty();
        expectOk(request(new SshFxpMkdir(requestIds.incrementAndGet(), path, attributes)));
    }

    @Override
    public void removeDirectory(String path) throws FileService.OperationException {
        expectOk(request(new SshFxpRmdir(requestIds.incrementAndGet(), path)));
    }

    @Override
    public void removeFile(String path) throws FileService.OperationException {
        expectOk(request(new SshFxpRemove(requestIds.incrementAndGet(), path)));
    }

    @Override
    public void rename(String oldPath, String newPath) throws FileService.OperationException {
        expectOk(request(new SshFxpRename(requestIds.incrementAndGet(), oldPath, newPath)));
    }

    @Override
    public List<PathInfo> listDirectory(String path) throws FileService.OperationException {
        Message reply = request(new SshFxpOpendir(requestIds.incrementAndGet(), path));
        byte[] handle = ((SshFxpHandle) expect(reply, SshFxpHandle.class)).handle;
        List<PathInfo> entries = new ArrayList<PathInfo>();
        try {
            while (true) {
                reply = request(new SshFxpReaddir(requestIds.incrementAndGet(), handle));
                if (reply instanceof SshFxpStatus && ((SshFxpStatus) reply).code == StatusCode.SSH_FX_EOF.code) {
                    break;
                }
                for (NameEntry entry : ((SshFxpName) expect(reply, SshFxpName.class)).entries) {
                    entries.add(pathInfoFor(entry.filename, entry.attributes));
                }
            }
        } finally {
            closeHandle(handle);
        }
        return entries;
    }

    // -------- transfers

    @Override
    public void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        readFile(path, offset, out, closeStream, listener, null);
    }

    @Override
    public void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener,
                         ExecutorService executor) throws FileService.OperationException {
        try {
            byte[] handle = open(path, new FileOpenFlags(true, false, false, false, false, false));
            ReadOperation operation = new ReadOperation(this, handle, offset, out, listener != null ? listener : FileService.TransferListener.NULL);
            transfer(operation, executor);
            operation.execute();
        } catch (Exception e) {
            throw FileService.OperationException.wrap(e);
        } finally {
            cancelled = false;
            if (closeStream) {
                closeQuietly(out);
            }
        }
    }

    @Override
    public void appendFile(InputStream in, String path, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        appendFile(in, path, closeStream, listener, null);
    }

    @Override
    public void appendFile(InputStream in, String path, boolean closeStream, FileService.TransferListener listener,
                           ExecutorService executor) throws FileService.OperationException {
        long offset = exists(path) ? sizeOf(path, true) : 0L;
        write(in, path, offset, closeStream, listener, executor, new FileOpenFlags(false, true, true, true, false, false));
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        writeFile(in, path, offset, closeStream, listener, null);
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener,
                          ExecutorService executor) throws FileService.OperationException {
        write(in, path, offset, closeStream, listener, executor, new FileOpenFlags(false, true, false, true, offset == 0, false));
    }

    private void write(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener,
                       ExecutorService executor, FileOpenFlags flags) throws FileService.OperationException {
        try {
            byte[] handle = open(path, flags);
            WriteOperation operation = new WriteOperation(this, in, handle, offset, listener != null ? listener : FileService.TransferListener.NULL);
            transfer(operation, executor);
            operation.execute();
        } catch (Exception e) {
            throw FileService.OperationException.wrap(e);
        } finally {
            cancelled = false;
            if (closeStream) {
                closeQuietly(in);
            }
        }
    }

    /** Starts the receiving half of a transfer on the executor, or on a thread of its own. */
    private static void transfer(Runnable receiver, ExecutorService executor) {
        if (executor != null) {
            executor.execute(receiver);
        } else {
            Thread thread = new Thread(receiver);
            thread.setDaemon(true);
            thread.start();
        }
    }

    // -------- requests

    private synchronized Message request(Message message) throws FileService.OperationException {
        try {
            sendMessage(this, message);
            return receiveMessage(this);
        } catch (IOException e) {
            throw FileService.OperationException.wrap(e);
        }
    }

    private byte[] open(String path, FileOpenFlags flags) throws FileService.OperationException {
        Message reply = request(new SshFxpOpen(requestIds.incrementAndGet(), path, flags, FileAttributes.empty()));
        return ((SshFxpHandle) expect(reply, SshFxpHandle.class)).handle;
    }

    private void closeHandle(byte[] handle) throws FileService.OperationException {
        expectOk(request(new SshFxpClose(requestIds.incrementAndGet(), handle)));
    }

    private void setAttributes(String path, FileAttributes attributes) throws FileService.OperationException {
        expectOk(request(new SshFxpSetStat(requestIds.incrementAndGet(), path, attributes)));
    }

    private void setTimes(String path, long accessTime, long modificationTime) throws FileService.OperationException {
        setAttributes(path, new FileAttributes(null, null, null, null, null, (int) (accessTime / FileAttributes.TIME_FACTOR),
                (int) (modificationTime / FileAttributes.TIME_FACTOR), new HashMap<String, String>()));
    }

    /** A status reply of any code but OK becomes a {@link FileService.ServerException}. */
    private static Message expect(Message reply, Class expected) throws FileService.OperationException {
        if (expected.isInstance(reply)) {
            return reply;
        }
        if (reply instanceof SshFxpStatus) {
            SshFxpStatus status = (SshFxpStatus) reply;
            throw new FileService.ServerException(status.code, status.message, status.languageTag);
        }
        throw new FileService.OperationException(String.valueOf(reply));
    }

    private static void expectOk(Message reply) throws FileService.OperationException {
        SshFxpStatus status = (SshFxpStatus) expect(reply, SshFxpStatus.class);
        if (status.code != StatusCode.SSH_FX_OK.code) {
            throw new FileService.ServerException(status.code, status.message, status.languageTag);
        }
    }

    private static PathInfo pathInfoFor(String name, FileAttributes attributes) {
        return new PathInfo(name, attributes.type(), attributes.size(),
                attributes.userId != null ? String.valueOf(attributes.userId) : null,
                attributes.groupId != null ? String.valueOf(attributes.groupId) : null,
                attributes.permissions, attributes.accessTime(), attributes.modificationTime());
    }

    private static FileService.OperationException unsupported() {
        return new FileService.OperationException(new UnsupportedOperationException());
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Pipelined SFTP download: execute() sends read requests on the calling thread while run() on
     * another thread consumes replies and writes them to the output stream. Replies are assumed to
     * arrive in request order, since data is written as received rather than placed by offset.
     */
    public static class ReadOperation implements Runnable
    {

        public ReadOperation( SftpFileService3 service, byte[] handle, long offset, OutputStream output, FileService.TransferListener listener)
        {
            this.service = service;
            this.handle = handle;
            this.offset = offset;
            this.output = output;
            this.listener = listener;
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
            pendingRequests = new AtomicInteger( 0 );
        }

        /**
         * Keeps issuing reads until cancelled, EOF or an error is seen by the receiver; the close is
         * always sent, even after an error, so the receiver loop can end.
         */
        public void execute() throws Exception {
            while (!SftpFileService3.isCancelled(service) && !isFinished()) {
                sendRequest();
                waitForPending();
            }
            sendClose();
        }

        private void waitForPending() {
            // Throttles the sender; the receiver decrements the counter, so this only exits while
            // run() is active or the limit is raised.
            while (pendingRequests.get() > SftpFileService3.getMaxPendingRequests(service)) {
                Time.millis(1).sleepSafe();
            }
        }

        @Override
        public void run()
        {
            try
            {
                while (shouldReceive())
                {
                    Message message = SftpFileService3.receiveMessage(service);
                    try {
                        // Counted before the type check so a failing reply still releases its slot in
                        // the pending window.
                        pendingRequests.decrementAndGet();
                        if (message instanceof SshFxpData) {
                            writeData( ((SshFxpData) message).data );
                        } else {
                            SshFxpStatus status = (SshFxpStatus) message;

                            // EOF is expected once reads pass the file end; several in-flight reads
                            // may each return it, and only the flag is kept.
                            if (status.code == StatusCode.SSH_FX_EOF.code) {
                                eof = true;
                            } else if (status.code != StatusCode.SSH_FX_OK.code) {
                                recordError(new FileService.ServerException(status.code, status.message, status.languageTag));
                            }
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            catch ( Exception e )
            {
                recordError(e);
            }
            finally
            {
                markDone();
            }
        }

        public void sendRequest() throws Exception {
            try {
                // Each request asks for a full block at the current offset; the offset advances by the
                // requested size, not the bytes received, so a short reply is not re-requested.
                SftpFileService3.sendMessage(service, new SshFxpRead( SftpFileService3.nextRequestId(service), handle, offset, SftpFileService3.getBlockSize(service)));
            } catch (Exception e) {
                throw e;
            }
            pendingRequests.incrementAndGet();
            offset += SftpFileService3.getBlockSize(service);
        }

        private void sendClose() throws Exception {
            lock.lock();
            try {
                // The close reply is counted as pending too, so the receiver keeps running until that
                // reply has arrived.
                SftpFileService3.sendMessage(service, new SshFxpClose( SftpFileService3.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();
                closeRequested = true;
                // Blocks until run() has exited; the short timed wait lets it notice done even if the
                // signal is missed.
                awaitDone();
                rethrowError();
            } finally {
                lock.unlock();
            }
        }

        private boolean isFinished() {
            return eof || error != null;
        }

        // Keeps receiving until the close request is sent and every reply has arrived.
        private boolean shouldReceive() {
            lock.lock();
            try {
                // Reads both values under the lock so the check cannot interleave with sendClose
                // setting closeRequested.
                return !closeRequested || pendingRequests.get() != 0;
            } finally {
                lock.unlock();
            }
        }

        private void writeData(byte[] data) {
            try {
                output.write(data);
                bytesTransferred += data.length;
                listener.onTransferProgress(bytesTransferred);
            } catch (Exception e) {
                recordError(e);
            }
        }

        private void recordError(Exception error) {
            // Only the first error is kept and later ones are dropped; this check-then-set is not
            // atomic.
            if (this.error != null) {
                return;
            }
            this.error = error;
        }

        private void rethrowError() throws Exception {
            if (error != null) {
                throw error;
            }
        }

        private void awaitDone() {
            while (!done) {
                try {
                    condition.await(1, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                }
            }
        }

        private void markDone() {
            lock.lock();
            try {
                done = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        final private byte[] handle;
        final private OutputStream output;
        final private FileService.TransferListener listener;

        final private Lock lock;
        final private Condition condition;

        final private AtomicInteger pendingRequests;

        private long offset;
        private long bytesTransferred;
        private volatile boolean eof, done, closeRequested;
        private volatile Exception error;

        final SftpFileService3 service;
    }

    /**
     * Pipelined SFTP upload: execute() reads the input and sends write requests on the calling thread,
     * while run() on another thread consumes the status replies.
     */
    public static class WriteOperation implements Runnable
    {
        public WriteOperation( SftpFileService3 service, InputStream inputDownloadStream, byte[] handle, long offset, FileService.TransferListener listener)
        {
            this.service = service;
            this.input = inputDownloadStream;
            this.handle = handle;
            this.offset = offset;
            this.listener = listener;
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
            pendingRequests = new AtomicInteger( 0 );
            error = new AtomicReference<Exception>();
            buffer = new byte[ SftpFileService3.getBlockSize(service)];
        }

        public void execute() throws Exception {
            // Stops on cancel, end of input or any recorded error; the close is always sent so the
            // receiver loop can finish.
            while (!SftpFileService3.isCancelled(service) && !hasStopped()) {
                sendChunk();
                waitForPending();
            }
            sendClose();
        }

        private void waitForPending() {
            // Caps unacknowledged writes; relies on run() decrementing the counter as replies arrive.
            while (pendingRequests.get() > SftpFileService3.getMaxPendingRequests(service)) {
                Time.millis(1).sleepSafe();
            }
        }

        @Override
        public void run()
        {
            try
            {
                while (shouldReceive())
                {
                    Message message = SftpFileService3.receiveMessage(service);
                    // Every reply, including the close reply, releases one slot; all replies are
                    // expected to be status messages.
                    pendingRequests.decrementAndGet();

                    SshFxpStatus status = (SshFxpStatus) message;
                    if (status.code != StatusCode.SSH_FX_OK.code) {
                        recordError(new FileService.ServerException(status.code, status.message, status.languageTag));
                    }
                }
            }
            catch (Exception e)
            {
                recordError(e);
            }
            finally
            {
                markDone();
            }
        }

        private boolean hasStopped() {
            return eof || error.get() != null;
        }

        private void sendChunk() throws Exception {
            try {
                // The buffer is reused per chunk; this assumes the write message has been encoded by
                // the time sendMessage returns.
                int read = input.read(buffer);

                if (read != -1) {
                    SftpFileService3.sendMessage(service, new SshFxpWrite( SftpFileService3.nextRequestId(service), handle, offset, buffer, 0, read));
                    pendingRequests.incrementAndGet();
                    // Advances by bytes actually read, so a short read, such as 100 of 32768 bytes,
                    // places the next chunk right after them.
                    offset += read;
                    bytesTransferred += read;
                    listener.onTransferProgress(bytesTransferred);
                } else {
                    eof = true;
                }
            } catch (IOException e) {
                // Only input failures are recorded here; a send failure propagates out of execute()
                // without sending the close.
                recordError(e);
            }
        }

        private void sendClose() throws Exception {
            lock.lock();
            try {
                // Set before sending the close, so once pending falls back to zero the receiver stops
                // after the close reply.
                closeRequested = true;

                SftpFileService3.sendMessage(service, new SshFxpClose( SftpFileService3.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();

                awaitDone();
                rethrowError();
            } finally {
                lock.unlock();
            }
        }

        // Keeps receiving until the close request is sent and every reply has arrived.
        private boolean shouldReceive() {
            lock.lock();
            try {
                return !closeRequested || pendingRequests.get() != 0;
            } finally {
                lock.unlock();
            }
        }

        private void recordError(Exception error) {
            // Keeps only the first error, atomically, since both threads can record one.
            this.error.compareAndSet(null, error);
        }


        private void rethrowError() throws Exception {
            Exception error = this.error.get();
            if (error != null) {
                throw error;
            }
        }

        /**
         * Polls with a 1 ms timeout so a missed signal cannot block the sender forever; interrupts are
         * swallowed.
         */
        private void awaitDone() {
            while (!done) {
                try {
                    condition.await(1, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                }
            }
        }

        private void markDone() {
            lock.lock();
            try {
                done = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        final private InputStream input;
        final private byte[] handle;
        final private FileService.TransferListener listener;

        final private Lock lock;
        final private Condition condition;

        final private AtomicInteger pendingRequests;
        final private AtomicReference<Exception> error;
        final private byte[] buffer;
        private long offset;
        private long bytesTransferred;
        private volatile boolean eof, done, closeRequested;

        final SftpFileService3 service;
    }
}
