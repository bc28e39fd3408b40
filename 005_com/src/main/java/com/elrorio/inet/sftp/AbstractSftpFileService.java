/*
 * Connects an SSH session, starts the SFTP subsystem on a session channel and trades the init
 * message for the server's version, which must be at least the version this service was built for.
 * File operations send one request and read one reply through request(), which is synchronized on
 * the service. A transfer opens a handle and then splits the work between two threads. run() of a
 * ReadOperation or WriteOperation consumes replies on an executor or a daemon thread, while
 * execute() on the caller sends requests within the pending window, then sends the close and waits
 * for run() to end. The cancelled flag, the request id counter and the send and receive locks are
 * shared by all these paths, and the static accessors let the nested operations reach them.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.IoUtils;
import com.elrorio.inet.sftp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.sftp.protocol.messages.Message;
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
 * What an SFTP {@link FileService} does the same in every protocol version: a session channel
 * running the SFTP subsystem, one request at a time for file operations and pipelined reads and writes
 * ({@link ReadOperation}, {@link WriteOperation}) for transfers. A subclass builds the requests of its
 * version and reads its replies ({@link SftpFileService3}, {@link SftpFileService4}).
 */
public abstract class AbstractSftpFileService extends AbstractLifecycle<Void> implements FileService {

    /**
     * Bytes asked for in each read request, and the buffer size for write requests. Used when the
     * constructor gets 0 or less.
     */
    public static final int DEFAULT_BLOCK_SIZE = 32768;
    /**
     * Window of requests in flight during a transfer. Used when the constructor gets 0 or less.
     */
    public static final int DEFAULT_MAX_PENDING_REQUESTS = 16;

    // Status codes, the same in every protocol version.
    static final int SSH_FX_OK = 0;
    /**
     * Answers a read past the end of the file; ReadOperation treats it as the end of the transfer.
     */
    static final int SSH_FX_EOF = 1;
    /**
     * exists() maps this code to false.
     */
    static final int SSH_FX_NO_SUCH_FILE = 2;

    // The subsystem name was stored as a hidden string and stays blank.
    private static final String SUBSYSTEM = "";

    /**
     * Lowest server version that actualStart accepts.
     */
    private final int version;
    private final ConnectionFactory<SessionConnection> connector;
    private final int blockSize;
    private final int maxPendingRequests;
    private final Logger logger;
    private final MessageCodec codec;
    /**
     * The first id handed out is 1, since incrementAndGet runs before use.
     */
    private final AtomicInteger requestIds;
    /**
     * Separate locks let one thread write a request while another blocks waiting for a reply. Each
     * lock keeps messages on its stream from interleaving.
     */
    private final Object sendLock;
    private final Object receiveLock;
    /**
     * Set by actualStart, so these are null until the service starts; actualStop clears channel
     * again.
     */
    private SessionConnection connection;
    private SessionChannelConnection channel;
    private InputStream input;
    private OutputStream output;
    /**
     * Version taken from the server's reply to the init message.
     */
    private int serverVersion;
    /**
     * Set by cancelTransferOperation from any thread and read by the sending loops. Each transfer
     * clears it in its finally block.
     */
    private volatile boolean cancelled;

    protected AbstractSftpFileService(int version, MessageCodec codec, ConnectionFactory<SessionConnection> connector,
                                      int blockSize, int maxPendingRequests, Logger logger) {
        ArgChecks.checkNotNull(connector);
        this.version = version;
        this.connector = connector;
        // Example: a blockSize of 0 or -1 gives 32768.
        this.blockSize = blockSize > 0 ? blockSize : DEFAULT_BLOCK_SIZE;
        this.maxPendingRequests = maxPendingRequests > 0 ? maxPendingRequests : DEFAULT_MAX_PENDING_REQUESTS;
        ArgChecks.checkNotNull(logger);
        this.logger = logger;
        this.codec = codec;
        this.requestIds = new AtomicInteger();
        this.sendLock = new Object();
        this.receiveLock = new Object();
    }

    public SessionConnection sessionConnection() {
        return connection;
    }

    public int serverVersion() {
        return serverVersion;
    }

    // -------- the messages of the version

    protected abstract Message initRequest();

    /**
     * Takes the version number from the server's reply to initRequest.
     */
    protected abstract int versionOf(Message reply);

    /**
     * Builds a read request for length bytes at offset in the opened handle, tagged with id.
     */
    protected abstract Message readRequest(int id, byte[] handle, long offset, int length);

    /**
     * Only the first length bytes of data belong to the chunk; WriteOperation passes its reusable
     * buffer here.
     */
    protected abstract Message writeRequest(int id, byte[] handle, long offset, byte[] data, int length);

    protected abstract Message closeRequest(int id, byte[] handle);

    /** Opens a file for reading, or else for writing (created if missing). */
    protected abstract byte[] open(String path, boolean read, boolean append, boolean truncate) throws FileService.OperationException;

    /**
     * Both times are set together, so the single-time setters below first read the time they keep.
     */
    protected abstract void setTimes(String path, long accessTime, long modificationTime) throws FileService.OperationException;

    /** The data of a data reply, null for any other reply. */
    protected abstract byte[] dataOf(Message reply);

    /** The code of a status reply; any other reply fails the cast. */
    protected abstract int statusOf(Message reply);

    /** A status reply as a {@link FileService.ServerException}, null for any other reply. */
    protected abstract FileService.ServerException errorOf(Message reply);

    // -------- accessors of the transfer operations

    static boolean isCancelled(AbstractSftpFileService service) {
        // These static accessors give the nested operations access to their service's private
        // state.
        return service.cancelled;
    }

    static int getMaxPendingRequests(AbstractSftpFileService service) {
        return service.maxPendingRequests;
    }

    static int getBlockSize(AbstractSftpFileService service) {
        return service.blockSize;
    }

    /**
     * Each call gives the next id, shared by plain requests and transfers.
     */
    static int nextRequestId(AbstractSftpFileService service) {
        return service.requestIds.incrementAndGet();
    }

    /**
     * Holding sendLock keeps a message from interleaving with one written by another thread.
     * Logging at FINER happens inside the lock, so the log shows messages in send order.
     */
    static void sendMessage(AbstractSftpFileService service, Message message) throws IOException {
        synchronized (service.sendLock) {
            if (service.logger.isLoggable(Level.FINER)) {
                service.logger.log(Level.FINER, String.valueOf(message));
            }
            service.codec.write(message, service.output);
        }
    }

    /**
     * Holding receiveLock makes each read take one whole message while other threads wait.
     */
    static Message receiveMessage(AbstractSftpFileService service) throws IOException {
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
        // The catch below closes this connection if any later step fails, so a failed start leaves
        // no session open.
        connection = connector.connect();
        try {
            channel = connection.openSessionChannel(true);
            // Starts the subsystem on the channel; the init message below is written only after
            // this.
            channel.subsystem(SUBSYSTEM, true);
            input = new BufferedInputStream(new RawConnectionInputStream(channel));
            output = new BufferedOutputStream(new RawConnectionOutputStream(channel));
            // The version exchange is a plain send then receive, done before any transfer thread
            // can use the streams.
            sendMessage(this, initRequest());
            serverVersion = versionOf(receiveMessage(this));
            // Example: a service built for version 4 rejects a server that answers 3 but accepts
            // one that answers 6.
            if (serverVersion < version) {
                throw new FileService.UnsupportedVersionException(version, serverVersion);
            }
        } catch (Exception e) {
            // The original exception is rethrown after closing, so the caller sees the real cause.
            connection.close();
            throw e;
        }
    }

    @Override
    protected void actualStop() {
        // The null check covers a channel that was never opened. Clearing it afterwards makes
        // available() report false.
        if (channel != null) {
            channel.close();
        }
        connection.close();
        channel = null;
    }

    @Override
    public boolean available() {
        // True only while started and the channel is open; a channel closed from the other side
        // makes this false even before stop.
        return isStarted() && channel != null && !channel.closed();
    }

    @Override
    public void cancelTransferOperation() {
        // Only stops the sending loop. The current transfer still closes its handle and waits for
        // outstanding replies before returning.
        cancelled = true;
    }

    // -------- file information

    @Override
    public boolean exists(String path) throws FileService.OperationException {
        // A successful info request means the path exists. Only SSH_FX_NO_SUCH_FILE turns into
        // false; every other error is rethrown.
        try {
            infoAbout(path, false);
            return true;
        } catch (FileService.ServerException e) {
            if (e.code == SSH_FX_NO_SUCH_FILE) {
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
    public long accessTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).accessTime;
    }

    @Override
    public void accessTime(String path, long time) throws FileService.OperationException {
        // Reads the current modification time first, so setTimes keeps it while changing only the
        // access time; links are followed.
        PathInfo info = infoAbout(path, true);
        setTimes(path, time, info.modificationTime);
    }

    @Override
    public long modificationTimeOf(String path, boolean followLinks) throws FileService.OperationException {
        return infoAbout(path, followLinks).modificationTime;
    }

    @Override
    public void modificationTime(String path, long time) throws FileService.OperationException {
        // Reads the current access time first, so only the modification time changes.
        PathInfo info = infoAbout(path, true);
        setTimes(path, info.accessTime, time);
    }

    // -------- transfers

    @Override
    public void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        // A null executor makes the receiving half run on a new daemon thread.
        readFile(path, offset, out, closeStream, listener, null);
    }

    @Override
    public void readFile(String path, long offset, OutputStream out, boolean closeStream, FileService.TransferListener listener,
                         ExecutorService executor) throws FileService.OperationException {
        try {
            // Opened for reading only: append and truncate are both false.
            byte[] handle = open(path, true, false, false);
            // A null listener becomes TransferListener.NULL, so the operations never check for
            // null.
            ReadOperation operation = new ReadOperation(this, handle, offset, out, listener != null ? listener : FileService.TransferListener.NULL);
            // The receiver must start before execute() sends, so replies are consumed while
            // requests keep going out. execute() then blocks until run() has ended.
            transfer(operation, executor);
            operation.execute();
        } catch (Exception e) {
            // Any failure, whether from open, the executor or the transfer, comes out as an
            // OperationException.
            throw FileService.OperationException.wrap(e);
        } finally {
            // Clearing the flag here keeps a cancel from carrying over into the next transfer.
            cancelled = false;
            if (closeStream) {
                // The stream is closed even when the transfer failed.
                IoUtils.closeQuietly(out);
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
        // Appending starts at the current size, e.g. a 100-byte file gets its first new byte at
        // offset 100. A missing path starts at 0.
        long offset = exists(path) ? sizeOf(path, true) : 0L;
        write(in, path, offset, closeStream, listener, executor, true, false);
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener)
            throws FileService.OperationException {
        writeFile(in, path, offset, closeStream, listener, null);
    }

    @Override
    public void writeFile(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener,
                          ExecutorService executor) throws FileService.OperationException {
        // Truncates only when offset is 0. Writing at 0 replaces the whole file; writing at 100
        // keeps the existing bytes that the writes do not cover.
        write(in, path, offset, closeStream, listener, executor, false, offset == 0);
    }

    private void write(InputStream in, String path, long offset, boolean closeStream, FileService.TransferListener listener,
                       ExecutorService executor, boolean append, boolean truncate) throws FileService.OperationException {
        try {
            // Opened for writing, with the append and truncate choices of the caller.
            byte[] handle = open(path, false, append, truncate);
            WriteOperation operation = new WriteOperation(this, in, handle, offset, listener != null ? listener : FileService.TransferListener.NULL);
            // Same order as in readFile: receiver first, then the sending loop on this thread.
            transfer(operation, executor);
            operation.execute();
        } catch (Exception e) {
            throw FileService.OperationException.wrap(e);
        } finally {
            cancelled = false;
            if (closeStream) {
                IoUtils.closeQuietly(in);
            }
        }
    }

    /** Starts the receiving half of a transfer on the executor, or on a thread of its own. */
    private static void transfer(Runnable receiver, ExecutorService executor) {
        if (executor != null) {
            executor.execute(receiver);
        } else {
            Thread thread = new Thread(receiver);
            // A daemon thread does not keep the JVM alive if a transfer is left hanging.
            thread.setDaemon(true);
            thread.start();
        }
    }

    // -------- requests

    protected synchronized Message request(Message message) throws FileService.OperationException {
        // synchronized pairs each reply with its request among callers of request(), since the
        // next request cannot be sent until this reply is read.
        try {
            sendMessage(this, message);
            return receiveMessage(this);
        } catch (IOException e) {
            throw FileService.OperationException.wrap(e);
        }
    }

    /**
     * Closing needs a status reply with code OK; anything else throws.
     */
    protected void closeHandle(byte[] handle) throws FileService.OperationException {
        expectOk(request(closeRequest(nextRequestId(this), handle)));
    }

    /** A status reply of any code but OK becomes a {@link FileService.ServerException}. */
    protected Message expect(Message reply, Class expected) throws FileService.OperationException {
        if (expected.isInstance(reply)) {
            return reply;
        }
        // A status reply in place of the expected type is thrown as its ServerException.
        FileService.ServerException error = errorOf(reply);
        if (error != null) {
            throw error;
        }
        // Neither the expected type nor a status: the reply's text becomes the error message.
        throw new FileService.OperationException(String.valueOf(reply));
    }

    protected void expectOk(Message reply) throws FileService.OperationException {
        // errorOf gives null only for a non-status reply, which is an error here. A status with
        // code OK returns normally.
        FileService.ServerException error = errorOf(reply);
        if (error == null) {
            throw new FileService.OperationException(String.valueOf(reply));
        }
        if (error.code != SSH_FX_OK) {
            throw error;
        }
    }

    /** The algorithm names of a hash request, comma-separated. */
    protected static String joined(String... algorithmNames) {
        // Example: joined("md5", "sha1") gives "md5,sha1".
        StringBuilder names = new StringBuilder();
        for (String name : algorithmNames) {
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        return names.toString();
    }

    /**
     * What the pipelined transfers share: execute() sends requests on the calling thread while run()
     * on another thread consumes the replies, and the window of pending requests between them.
     */
    abstract static class PipelinedOperation implements Runnable
    {
        /**
         * pendingRequests starts at 0 and counts requests sent whose replies have not yet been
         * read.
         */
        PipelinedOperation( AbstractSftpFileService service)
        {
            this.service = service;
            this.lock = new ReentrantLock();
            this.condition = lock.newCondition();
            pendingRequests = new AtomicInteger( 0 );
        }

        /**
         * Handles one reply on the receiving thread; an exception from it ends run().
         */
        abstract void received(Message message) throws Exception;

        /**
         * Keeps a failure for the sender, which checks it in its loop and rethrows it after the
         * close.
         */
        abstract void recordError(Exception error);

        @Override
        public void run()
        {
            try
            {
                // Each pass blocks in receiveMessage until one reply arrives.
                while (shouldReceive())
                {
                    Message message = AbstractSftpFileService.receiveMessage(service);
                    // Every reply, including the close reply, releases one slot; counted before the
                    // type check so a failing reply still releases its slot in the pending window.
                    pendingRequests.decrementAndGet();
                    received(message);
                }
            }
            catch ( Exception e )
            {
                // Any failure is recorded and ends receiving, including a reply that fails
                // statusOf's cast.
                recordError(e);
            }
            finally
            {
                // Always marks done, so awaitDone and waitForPending return even after a failure.
                markDone();
            }
        }

        void waitForPending() {
            // Throttles the sender; the receiver decrements the counter, so this exits once the
            // window has room, the limit is raised, or run() has ended.
            while (!done && pendingRequests.get() > AbstractSftpFileService.getMaxPendingRequests(service)) {
                // Example: with the default limit of 16, sending pauses when 17 requests are
                // pending and resumes once a reply brings the count to 16.
                Time.millis(1).sleepSafe();
            }
        }

        // Keeps receiving until the close request is sent and every reply has arrived.
        boolean shouldReceive() {
            lock.lock();
            try {
                // Example: if 3 replies are still due when the close is counted, this returns true
                // three more times and then false.
                return !closeRequested || pendingRequests.get() != 0;
            } finally {
                lock.unlock();
            }
        }

        /**
         * Blocks until run() has exited; polls with a 1 ms timeout so a missed signal cannot block the
         * sender forever; interrupts are swallowed.
         */
        void awaitDone() {
            // The caller must hold lock, since Condition.await requires it; both sendClose methods
            // do. await releases the lock while waiting, which lets shouldReceive and markDone in
            // run() take it.
            while (!done) {
                try {
                    condition.await(1, TimeUnit.MILLISECONDS);
                } catch (Exception ignore) {
                }
            }
        }

        /**
         * Setting done under the lock and signalling wakes a sender waiting in awaitDone.
         */
        void markDone() {
            lock.lock();
            try {
                done = true;
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        final Lock lock;
        final Condition condition;

        /**
         * The sender increments this after each send and the receiver decrements it for each
         * reply.
         */
        final AtomicInteger pendingRequests;

        /**
         * volatile because each thread reads what the other writes: done is set by the receiver,
         * closeRequested by the sender.
         */
        volatile boolean done, closeRequested;

        final AbstractSftpFileService service;
    }

    /**
     * Downloads a file by sending read requests for consecutive blocks and writing each data reply
     * to output.
     */
    public static class ReadOperation extends PipelinedOperation
    {

        public ReadOperation( AbstractSftpFileService service, byte[] handle, long offset, OutputStream output, FileService.TransferListener listener)
        {
            super(service);
            this.handle = handle;
            this.offset = offset;
            this.output = output;
            this.listener = listener;
        }

        /**
         * Sends one block request per pass until cancelled, end of file or an error, then always
         * closes the handle.
         */
        public void execute() throws Exception {
            while (!AbstractSftpFileService.isCancelled(service) && !isFinished()) {
                sendRequest();
                waitForPending();
            }
            // Reached on cancel too, so the handle is closed and the outstanding replies are
            // received.
            sendClose();
        }

        @Override
        void received(Message message) {
            // Data replies are written in arrival order; any other reply must be a status.
            byte[] data = service.dataOf(message);
            if (data != null) {
                writeData( data );
            } else {
                int status = service.statusOf(message);

                // EOF stops the sending loop, and requests already sent past the end just answer
                // EOF again. OK, as the close reply gives, is ignored.
                if (status == SSH_FX_EOF) {
                    eof = true;
                } else if (status != SSH_FX_OK) {
                    // Any other status is kept as the first error.
                    recordError(service.errorOf(message));
                }
            }
        }

        public void sendRequest() throws Exception {
            // Asks for a full block at the current offset.
            AbstractSftpFileService.sendMessage(service, service.readRequest( AbstractSftpFileService.nextRequestId(service), handle, offset, AbstractSftpFileService.getBlockSize(service)));
            // Counted only after the send returns; if sendMessage throws, the count is left
            // unchanged.
            pendingRequests.incrementAndGet();
            // offset moves by a full block whatever the reply holds, e.g. 0, 32768, 65536 with the
            // default size.
            offset += AbstractSftpFileService.getBlockSize(service);
        }

        private void sendClose() throws Exception {
            // The lock is held from before the close is sent until awaitDone's await releases it.
            // So shouldReceive cannot see closeRequested before the close reply is counted.
            lock.lock();
            try {
                AbstractSftpFileService.sendMessage(service, service.closeRequest( AbstractSftpFileService.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();
                closeRequested = true;
                awaitDone();
                // A failure recorded on either thread is reported only after run() has finished.
                rethrowError();
            } finally {
                lock.unlock();
            }
        }

        private boolean isFinished() {
            // Checked by the sender; the receiving thread sets both fields.
            return eof || error != null;
        }

        private void writeData(byte[] data) {
            try {
                output.write(data);
                // bytesTransferred is touched only by the receiving thread.
                bytesTransferred += data.length;
                // Progress is reported after each block is written, with the running total.
                listener.onTransferProgress(bytesTransferred);
            } catch (Exception e) {
                // A failing output stream stops the transfer through the sender's isFinished
                // check.
                recordError(e);
            }
        }

        @Override
        void recordError(Exception error) {
            // Only the first error is kept; later ones are dropped.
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

        final private byte[] handle;
        final private OutputStream output;
        final private FileService.TransferListener listener;

        /**
         * offset is advanced only by the sending thread.
         */
        private long offset;
        private long bytesTransferred;
        private volatile boolean eof;
        private volatile Exception error;
    }

    /**
     * Uploads a stream by reading blocks of at most blockSize bytes and sending each as a write
     * request at the running offset.
     */
    public static class WriteOperation extends PipelinedOperation
    {
        public WriteOperation( AbstractSftpFileService service, InputStream inputDownloadStream, byte[] handle, long offset, FileService.TransferListener listener)
        {
            super(service);
            this.input = inputDownloadStream;
            this.handle = handle;
            this.offset = offset;
            this.listener = listener;
            error = new AtomicReference<Exception>();
            // One buffer is reused for every chunk, so each write request must be sent before the
            // next read refills it. sendChunk does both, in that order, on one thread.
            buffer = new byte[ AbstractSftpFileService.getBlockSize(service)];
        }

        public void execute() throws Exception {
            // Sends until cancelled, the input ends or an error is recorded, then always closes
            // the handle.
            while (!AbstractSftpFileService.isCancelled(service) && !hasStopped()) {
                sendChunk();
                waitForPending();
            }
            sendClose();
        }

        // All replies are expected to be status messages.
        @Override
        void received(Message message) {
            // The first non-OK status becomes the error that stops the sender.
            if (service.statusOf(message) != SSH_FX_OK) {
                recordError(service.errorOf(message));
            }
        }

        private boolean hasStopped() {
            return eof || error.get() != null;
        }

        private void sendChunk() throws Exception {
            try {
                int read = input.read(buffer);

                // A read of -1 marks the end of input; no write request is sent for it.
                if (read != -1) {
                    AbstractSftpFileService.sendMessage(service, service.writeRequest( AbstractSftpFileService.nextRequestId(service), handle, offset, buffer, read));
                    pendingRequests.incrementAndGet();
                    // offset advances by the bytes actually read, e.g. reads of 32768 and then 100
                    // give offsets 32768 and 32868.
                    offset += read;
                    bytesTransferred += read;
                    // Progress counts bytes sent, not bytes the server has acknowledged.
                    listener.onTransferProgress(bytesTransferred);
                } else {
                    eof = true;
                }
            } catch (IOException e) {
                // Failures to read the input or to send are recorded, so the loop stops and the
                // close still goes out.
                recordError(e);
            }
        }

        private void sendClose() throws Exception {
            lock.lock();
            try {
                // Set before the send, but the held lock keeps shouldReceive from seeing it until
                // awaitDone's await releases the lock, by which time the close is counted.
                closeRequested = true;

                AbstractSftpFileService.sendMessage(service, service.closeRequest( AbstractSftpFileService.nextRequestId(service), handle));
                pendingRequests.incrementAndGet();

                awaitDone();
                rethrowError();
            } finally {
                lock.unlock();
            }
        }

        @Override
        void recordError(Exception error) {
            // compareAndSet keeps only the first error, whichever thread records it first.
            this.error.compareAndSet(null, error);
        }

        private void rethrowError() throws Exception {
            Exception error = this.error.get();
            if (error != null) {
                throw error;
            }
        }

        final private InputStream input;
        final private byte[] handle;
        final private FileService.TransferListener listener;

        /**
         * An AtomicReference because both threads may record an error.
         */
        final private AtomicReference<Exception> error;
        final private byte[] buffer;
        /**
         * offset and bytesTransferred are changed only by the sending thread.
         */
        private long offset;
        private long bytesTransferred;
        private volatile boolean eof;
    }
}
