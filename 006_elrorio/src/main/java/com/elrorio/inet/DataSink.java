package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An open FTP data connection of a session and the one transfer running over it. The transfer runs in its
 * own thread while the control connection goes on reading commands (ABOR: {@link #cancel}); the connection
 * is closed when it ends. The listener replies to the client (226/426/451).
 */
public class DataSink {

    private final Session session;
    private final Connection connection;
    private final TransferStrategy strategy;
    /**
     * Guarded by this; null until send or receive starts the transfer.
     */
    private Thread worker;
    /**
     * Volatile because cancel() runs on the control thread while the transfer thread and callers
     * read these flags.
     */
    private volatile boolean aborted;
    private volatile boolean done;

    public DataSink(Session session, Connection connection, TransferStrategy strategy) {
        Assert.notNull(session);
        this.session = session;
        Assert.notNull(connection);
        this.connection = connection;
        Assert.notNull(strategy);
        this.strategy = strategy;
    }

    /** Sends the data (a file, a listing) to the client; closes <code>data</code> when done. */
    public void send(final InputStream data, final TransferListener listener) {
        start(new Runnable() {
            public void run() {
                strategy.transfer(data, connection.getOutputStream(), listener);
            }
        });
    }

    /** Receives the client's data into <code>data</code>; closes it when done. */
    public void receive(final OutputStream data, final TransferListener listener) {
        start(new Runnable() {
            public void run() {
                strategy.receive(connection.getInputStream(), data, listener);
            }
        });
    }

    /**
     * Synchronized so that cancel and waitUntilDone see worker either unset or already started. A
     * second call replaces worker.
     */
    private synchronized void start(final Runnable copy) {
        worker = new Thread(new Runnable() {
            public void run() {
                try {
                    copy.run();
                } finally {
                    // In finally, so the connection is closed and done is set even when the
                    // strategy throws; done only turns true after the close.
                    connection.close();
                    done = true;
                }
            }
        });
        // Daemon, so a transfer blocked on a dead socket cannot keep the JVM running.
        worker.setDaemon(true);
        worker.start();
    }

    public boolean isDone() {
        return done;
    }

    public boolean isAborted() {
        return aborted;
    }

    /** Whether the data connection is closed at the end of the transfer (it always is here: 226, not 250). */
    public boolean closesConnection() {
        return true;
    }

    /** Aborts the transfer: closes the data connection. */
    public void cancel() {
        aborted = true;
        // Closing the socket is what unblocks a worker stuck in a read or write; aborted is set
        // first so it is already visible then.
        connection.close();
        synchronized (this) {
            // With no worker running, nothing else would ever set done.
            if (worker == null) done = true;
        }
    }

    public void waitUntilDone() {
        Thread t;
        synchronized (this) {
            t = worker;
        }
        // Joining the current thread would never return, for example when a listener running on
        // the worker waits here.
        if (t == null || t == Thread.currentThread()) return;
        try {
            t.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the method then returns before the transfer has ended.
            Thread.currentThread().interrupt();
        }
    }
}
