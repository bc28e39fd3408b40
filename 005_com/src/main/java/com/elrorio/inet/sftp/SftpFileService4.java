package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.marshaling.Messages4;
import com.elrorio.inet.sftp.protocol.v4.marshaling.SshFxpExtendedReplyCodec;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributeFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.FileAttributes;
import com.elrorio.inet.sftp.protocol.v4.messages.FileType;
import com.elrorio.inet.sftp.protocol.v4.messages.FileOpenFlags;
import com.elrorio.inet.sftp.protocol.v4.messages.NameEntry;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpAttrs;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpHandle;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpInit;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpLstat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpMkdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpName;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpen;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpOpendir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpReaddir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRealPath;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRemove;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRename;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRmdir;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSetStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStat;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpVersion;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;
import com.elrorio.inet.sftp.protocol.v4.messages.StatusCode;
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
 * {@link FileService} over SFTP protocol version 4 (draft-ietf-secsh-filexfer-04): a session channel
 * running the SFTP subsystem, one request at a time for file operations and pipelined reads and writes
 * ({@link ReadOperation}, {@link WriteOperation}) for transfers.
 */
public class SftpFileService4 extends AbstractLifecycle<Void> implements FileService {

    public static final int VERSION = 4;
    public static final int DEFAULT_BLOCK_SIZE = 32768;
    public static final int DEFAULT_MAX_PENDING_REQUESTS = 16;

    // The subsystem name was stored as a hidden string and stays blank.
    private static final String SUBSYSTEM = "";

    private static final FileAttributeFlags ALL_ATTRIBUTES = new FileAttributeFlags(true, true, true, true, true, false, true, false, true);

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

    public SftpFileService4(ConnectionFactory<SessionConnection> connector, int blockSize, int maxPendingRequests, Logger logger) {
        ArgChecks.checkNotNull(connector);
        this.connector = connector;
        this.blockSize = blockSize > 0 ? blockSize : DEFAULT_BLOCK_SIZE;
        this.maxPendingRequests = maxPendingRequests > 0 ? maxPendingRequests : DEFAULT_MAX_PENDING_REQUESTS;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
        this.codec = Messages4.init(new MessageCodec());
        this.requestIds = new AtomicInteger();
        this.sendLock = new Object();
        this.receiveLock = new Object();
    }

    public SftpFileService4(ConnectionFactory<SessionConnection> connector, Logger logger) {
        this(connector, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS, logger);
    }

    public SessionConnection sessionConnection() {
        return connection;
    }

    public int serverVersion() {
        return serverVersion;
    }

    // -------- accessors of the transfer operations

    static boolean isCancelled(SftpFileService4 service) {
        return service.cancelled;
    }

    static int getMaxPendingRequests(SftpFileService4 service) {
        return service.maxPendingRequests;
    }

    static int getBlockSize(SftpFileService4 service) {
        return service.blockSize;
    }

    static int nextRequestId(SftpFileService4 service) {
        return service.requestIds.incrementAndGet();
    }

    static void sendMessage(SftpFileService4 service, Message message) throws IOException {
        synchronized (service.sendLock) {
            if (service.logger.isLoggable(Level.FINER)) {
                service.logger.log(Level.FINER, String.valueOf(message));
            }
            service.codec.write(message, service.output);
        }
    }

    static Message readResponse(SftpFileService4 service) throws IOException {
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
            sendMessage(this, new SshFxpInit(VERSION));
            SshFxpVersion version = (SshFxpVersion) readResponse(this);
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
        return pathInfoFor(path, attributesOf(path, followLinks));
    }

    private FileAttributes attributesOf(String path, boolean followLinks) throws FileService.OperationException {
        int id = requestIds.incrementAndGet();
        Message reply = request(followLinks ? new SshFxpStat(id, path, ALL_ATTRIBUTES) : new SshFxpLstat(id, path, ALL_ATTRIBUTES));
        return ((SshFxpAttrs) expect(reply, SshFxpAttrs.class)).attributes;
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

    @Override
    public long createTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        return attributesOf(path, followLinks).createTime();
    }

    @Override
    public void createTime(String path, long time) throws FileService.OperationException {
        setAttributes(path, new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null,
                time / FileAttributes.TIME_FACTOR, null, null, new HashMap<String, String>()));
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
                    .set(Messages4.EXTENDED_REPLY_ENTRIES)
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
            byte[] handle = open(path, new FileOpenFlags(true, false, false, false, false, false, false));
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
        write(in, path, offset, closeStream, listener, executor, new FileOpenFlags(false, true, true, true, false, false, false));
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        writeFile(in, path, offset, closeStream, listener, null);
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener,
                          ExecutorService executor) throws FileService.OperationException {
        write(in, path, offset, closeStream, listener, executor, new FileOpenFlags(false, true, false, true, offset == 0, false, false));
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
            return readResponse(this);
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
        setAttributes(path, new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null,
                accessTime / FileAttributes.TIME_FACTOR, null, modificationTime / FileAttributes.TIME_FACTOR, null,
                new HashMap<String, String>()));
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
        return new PathInfo(name, attributes.type(), attributes.size(), attributes.owner, attributes.group,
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

    public static class ReadOperation implements Runnable {

        private final byte[] handle;
        private long offset;
        private final OutputStream output;
        private final FileService.TransferListener listener;

        private volatile boolean eof;
        private volatile boolean closed;
        private volatile boolean finished;
        private volatile Exception error;

        private final Lock lock;
        private final Condition condition;
        private final AtomicInteger pendingRequests;
        private long bytesTransferred;
        final SftpFileService4 service;

        public ReadOperation(SftpFileService4 service,
                                              byte[] handle,
                                              long offset,
                                              OutputStream output,
                                              FileService.TransferListener listener) {
            this.service = service;
            this.handle = handle;
            this.offset = offset;
            this.output = output;
            this.listener = listener;
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
            this.pendingRequests = new AtomicInteger(0);
        }

        public void execute() throws Exception {
            while (!SftpFileService4.isCancelled(service)) {
                if (isDone()) {
                    break;
                }

                sendRequest();
                waitForWindow();
            }

            sendClose();
        }

        @Override
        public void run() {
            try {
                while (isComplete()) {
                    Message response = SftpFileService4.readResponse(service);
                    pendingRequests.decrementAndGet();

                    if (response instanceof SshFxpData) {
                        SshFxpData data = (SshFxpData) response;
                        writeChunk(data.data);
                    } else {
                        SshFxpStatus status = (SshFxpStatus) response;
                        if (status.code == StatusCode.SSH_FX_EOF.code) {
                            eof = true;
                        } else if (status.code != StatusCode.SSH_FX_OK.code) {
                            setError(new FileService.ServerException(status.code, status.message, status.languageTag));
                        }
                    }
                }
            } catch (Exception e) {
                setError(e);
            } finally {
                signalFinished();
            }
        }

        public void sendRequest() throws Exception {
            SshFxpRead request = new SshFxpRead(SftpFileService4.nextRequestId(service), handle, offset, SftpFileService4.getBlockSize(service));
            SftpFileService4.sendMessage(service, request);
            pendingRequests.incrementAndGet();
            offset += SftpFileService4.getBlockSize(service);
        }

        private void waitForWindow() {
            while (pendingRequests.get() > SftpFileService4.getMaxPendingRequests(service)) {
                Time.millis(1L).sleepSafe();
            }
        }

        private void sendClose() throws Exception {
            lock.lock();
            try {
                SftpFileService4.sendMessage(service, new SshFxpClose(SftpFileService4.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();
                closed = true;

                awaitClose();
                throwError();
            } finally {
                lock.unlock();
            }
        }

        private boolean isDone() {
            return eof || error != null;
        }

        // true while responses are still expected from the server
        private boolean isComplete() {
            lock.lock();
            try {
                return !closed || pendingRequests.get() != 0;
            } finally {
                lock.unlock();
            }
        }

        private void writeChunk(byte[] data) {
            try {
                output.write(data);
                bytesTransferred += data.length;
                listener.onTransferProgress(bytesTransferred);
            } catch (Exception e) {
                setError(e);
            }
        }

        private void setError(Exception e) {
            if (error == null) {
                error = e;
            }
        }

        private void throwError() throws Exception {
            if (error != null) {
                Exception exception = error;
                throw exception;
            }
        }

        private void awaitClose() {
            while (!finished) {
                try {
                    condition.await(1L, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // keep waiting until the response reader has finished
                }
            }
        }

        private void signalFinished() {
            lock.lock();
            try {
                finished = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

    }

    public static class WriteOperation implements Runnable {

        private final InputStream input;
        private final byte[] handle;
        private long offset;
        private final FileService.TransferListener listener;

        private final byte[] buffer;
        private final Lock lock;
        private final Condition condition;
        private final AtomicInteger pendingRequests;
        private final AtomicReference<Exception> error;

        private volatile boolean inputDone;
        private volatile boolean closed;
        private volatile boolean finished;
        private long bytesWritten;
        final SftpFileService4 service;

        public WriteOperation(SftpFileService4 service,
                                               InputStream input,
                                               byte[] handle,
                                               long offset,
                                               FileService.TransferListener listener) {
            this.service = service;
            this.input = input;
            this.handle = handle;
            this.offset = offset;
            this.listener = listener;
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
            this.pendingRequests = new AtomicInteger(0);
            this.error = new AtomicReference<>();
            this.buffer = new byte[SftpFileService4.getBlockSize(service)];
        }

        public void execute() throws Exception {
            while (!SftpFileService4.isCancelled(service)) {
                if (isDone()) {
                    break;
                }

                sendChunk();
                waitForWindow();
            }

            sendClose();
        }

        @Override
        public void run() {
            try {
                while (isComplete()) {
                    Message response = SftpFileService4.readResponse(service);
                    pendingRequests.decrementAndGet();

                    SshFxpStatus status = (SshFxpStatus) response;
                    if (status.code != StatusCode.SSH_FX_OK.code) {
                        setError(new FileService.ServerException(status.code, status.message, status.languageTag));
                    }
                }
            } catch (Exception e) {
                setError(e);
            } finally {
                signalFinished();
            }
        }

        private boolean isDone() {
            return inputDone || error.get() != null;
        }

        private void sendChunk() throws Exception {
            int bytesRead;
            try {
                bytesRead = input.read(buffer);

                if (bytesRead != -1) {
                    SshFxpWrite write = new SshFxpWrite(SftpFileService4.nextRequestId(service), handle, offset, buffer, 0, bytesRead);
                    SftpFileService4.sendMessage(service, write);
                    pendingRequests.incrementAndGet();
                    offset += bytesRead;
                    bytesWritten = bytesWritten + bytesRead;
                    listener.onTransferProgress(bytesWritten);
                    return;
                }
                inputDone = true;
            } catch (IOException e) {
                setError(e);
            }
        }

        private void sendClose() throws Exception {
            lock.lock();
            try {
                closed = true;
                SftpFileService4.sendMessage(service, new SshFxpClose(SftpFileService4.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();
                awaitClose();
                throwError();
            } finally {
                lock.unlock();
            }
        }

        // true while responses are still expected from the server
        private boolean isComplete() {
            lock.lock();
            try {
                return !closed || pendingRequests.get() != 0;
            } finally {
                lock.unlock();
            }
        }

        private void setError(Exception e) {
            error.compareAndSet(null, e);
        }

        private void throwError() throws Exception {
            if (error.get() != null) {
                throw error.get();
            }
        }

        private void awaitClose() {
            while (!finished) {
                try {
                    condition.await(1L, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // keep waiting until the response reader has finished
                }
            }
        }

        private void signalFinished() {
            lock.lock();
            try {
                finished = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        private void waitForWindow() {
            while (pendingRequests.get() > SftpFileService4.getMaxPendingRequests(service)) {
                Time.millis(1L).sleepSafe();
            }
        }

    }
}
