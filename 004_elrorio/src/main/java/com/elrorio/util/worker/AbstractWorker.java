/*
 * Base for runnable workers. run sets the run flag, calls onStart, notifies the listener and then
 * calls the subclass's execute. Any throwable is logged, passed to onError and reported as a
 * failure, and the finally block calls onDone, clears the run flag and notifies completion. Other
 * threads follow progress through the run flag (isRunning, isDone and the wait methods) and ask
 * for a stop through a separate cancel flag, which execute has to poll itself because nothing here
 * interrupts it. run is synchronized, so two threads calling run on one instance run it one after
 * the other.
 */
package com.elrorio.util.worker;

import com.elrorio.util.Flag;
import com.elrorio.util.async.CancelledException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractWorker implements Worker {

    protected final String name;
    protected final Flag runLock;
    protected final Flag cancelFlag;
    protected final Logger logger;
    /**
     * volatile so that a listener set from one thread is seen by the thread inside run. The notify
     * methods copy it to a local before the null check, so a concurrent setListener(null) cannot
     * cause a NullPointerException between the check and the call.
     */
    protected volatile WorkerListener listener;

    private static final String[] strings;

    // XOR-decoded string constants: logger name and log message
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 45;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 108;
                        break;
                    default:
                        key = 60;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

    protected AbstractWorker(String name) {
        this.name = name;
        // Both flags start clear: the worker is not running and no cancel has been requested.
        runLock = new Flag(false);
        cancelFlag = new Flag(false);
        // Every instance shares one logger, whatever the worker's name.
        logger = Logger.getLogger(strings[0]);
    }

    protected AbstractWorker() {
        this("");
    }

    public String getName() {
        return name;
    }

    public WorkerListener getListener() {
        return listener;
    }

    public void setListener(WorkerListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return runLock.isSet();
    }

    public boolean waitFor(long timeout) {
        return runLock.waitUntilSet(timeout);
    }

    public void pause() {
        runLock.waitUntilSet();
    }

    public boolean isDone() {
        return runLock.isClear();
    }

    /**
     * The run flag clears in run's finally block, after onDone and before notifyDone.
     */
    public boolean waitUntil(long timeout) {
        return runLock.waitUntilClear(timeout);
    }

    public void resume() {
        runLock.waitUntilClear();
    }

    /**
     * Loops under the runLock monitor until the worker is done or a cancel has been requested,
     * then throws CancelledException if a cancel was requested, even when the worker also
     * finished. Because the run flag starts clear, await returns at once on a worker that has not
     * started, unless a cancel is pending.
     */
    public void await() throws CancelledException {
        synchronized (runLock) {
            boolean b;
            do {
                if(isDone()) {
                    b = isCancelRequested();
                    break;
                }
                b = isCancelRequested();
                if(b) {
                    break;
                }
                try {
                    // wait releases the runLock monitor while it waits, so it does not block
                    // others who synchronize on it; the 100 ms timeout rechecks state even when no
                    // notify arrives.
                    runLock.wait(100);
                } catch (Exception e) {
                    // keep polling
                }
            } while(true);
            if(b) {
                throw new CancelledException();
            }
        }
    }

    public void cancel() {
        cancelFlag.set(true);
    }

    public boolean isCancelRequested() {
        return cancelFlag.isSet();
    }

    public void clearCancel() {
        // Clearing the flag means later isCancelRequested and await calls no longer see the
        // earlier request.
        cancelFlag.set(false);
    }

    public synchronized void run() {
        // Set before onStart, so isRunning reports true during start, execute and error handling.
        runLock.set(true);

        try {
            onStart();
            notifyStart();
            execute();
        } catch (Throwable t) {
            logError(t);
            onError(t);
            notifyError(t);
        } finally {
            // onDone runs before the flag clears, so threads waiting for completion see its
            // effects; notifyDone runs after, so a listener's finished callback already sees
            // isDone as true.
            onDone();
            runLock.set(false);
            notifyDone();
        }

    }

    protected abstract void execute() throws Exception;

    protected void onStart() { }

    protected void onError(Throwable tb) { }

    protected void onDone() { }

    protected void notifyStart() {
        WorkerListener l = listener;
        if(l != null) {
            l.started(this);
        }
    }

    protected void notifyError(Throwable tb) {
        WorkerListener l = listener;
        if(l != null) {
            l.failed(this, tb);
        }
    }

    protected void notifyDone() {
        WorkerListener l = listener;
        if(l != null) {
            l.finished(this);
        }
    }

    protected void logError(Throwable tb) {
        Logger log = logger;
        // Failures are logged at FINE, which default logging settings do not show; the isLoggable
        // check skips the call when FINE is disabled.
        Level level = Level.FINE;
        if(log.isLoggable(level)) {
            logger.log(level, strings[1], tb);
        }
    }

}
