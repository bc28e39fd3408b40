package com.elrorio.filetransfer;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Resumes an upload operation over a piped output stream.
 */
public class FileTransferPipedOutputStream extends PipedOutputStream implements Runnable {
    private final FileTransfer transfer;
    private final String remotePath;
    private final long offset;
    private final long size;
    private final PipedInputStream inputStream;
    private final Lock lock;
    private final Condition condition;

    private boolean finished;
    private volatile Exception error;

    /**
     * Factory method that constructs a piped output stream connected to a new
     * piped input stream. The returned stream is not started; it has to be run
     * as a {@link Runnable}.
     *
     * @param ftp        the target transfer
     * @param remotePath path to the target file on the remote system
     * @param offset     the resume offset, in bytes
     * @param size       the size passed to the resumed upload
     * @return the new piped output stream
     * @throws Exception if an error occurs during operation
     */
    public static FileTransferPipedOutputStream streamFor(FileTransfer ftp, String remotePath, long offset, long size) throws Exception {
        PipedInputStream inputStream = new PipedInputStream(65536);
        FileTransferPipedOutputStream outputStream = new FileTransferPipedOutputStream(
            ftp, remotePath, offset, size, inputStream);
        outputStream.connect(inputStream);
        return outputStream;
    }

    /**
     * Constructor for this class.
     *
     * @param ftp        the target transfer
     * @param remotePath path to the target file on the remote system
     * @param offset     the resume offset, in bytes
     * @param size       the size passed to the resumed upload
     * @param in         the input stream
     */
    private FileTransferPipedOutputStream(FileTransfer ftp, String remotePath, long offset, long size, PipedInputStream in) {
        ArgChecks.checkNotNull(ftp);
        transfer = ftp;
        ArgChecks.checkNotNull(remotePath);
        this.remotePath = remotePath;
        this.offset = offset;
        this.size = size;
        ArgChecks.checkNotNull(in);
        inputStream = in;
        lock = new ReentrantLock();
        condition = lock.newCondition();
    }

    /**
     * Resumes the upload from the connected input stream and records any error
     * that occurs, then signals that the upload has finished.
     */
    @Override
    public void run() {
        lock.lock();
        try {
            transfer.resumeUpload(inputStream, size, remotePath, offset);
        } catch (Exception ex) {
            error = ex;
        } finally {
            finished = true;
            condition.signalAll();
            lock.unlock();
        }
    }

    /**
     * @param bite the next byte written to the output stream
     * @throws IOException if writing fails or the upload has failed
     */
    @Override
    public void write(int bite) throws IOException {
        super.write(bite);
        checkError();
    }

    /**
     * @param byteArray the array to write from
     * @param off       the offset on the array to begin writing from
     * @param length    the length to be written
     * @throws IOException if writing fails or the upload has failed
     */
    @Override
    public void write(byte[] byteArray, int off, int length) throws IOException {
        super.write(byteArray, off, length);
        checkError();
    }

    /**
     * Closes the stream and waits for the upload to finish before returning.
     *
     * @throws IOException if closing fails or the upload has failed
     */
    @Override
    public synchronized void flush() throws IOException {
        super.close();
        awaitFinished();
        checkError();
    }

    /**
     * Closes the stream and waits for the upload to finish before
     * returning.
     *
     * @throws IOException if closing fails or the upload has failed
     */
    @Override
    public void close() throws IOException {
        super.close();
        awaitFinished();
        checkError();
    }

    private void awaitFinished() {
        lock.lock();
        try {
            while (!finished) {
                try {
                    condition.await(1, TimeUnit.MILLISECONDS);
                } catch (Exception ignored) {
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void checkError() throws IOException {
        if (error != null) {
            throw IoUtils.toIOException(error);
        }
    }
}
