/*
 * Base for runnable tasks. run marks the completion latch active, calls onStart, tells the
 * listener, then runs the subclass's execute. On any Throwable it logs it, calls onError and
 * reports the failure; it then always calls onDone, clears the latch and reports the finish.
 * Cancellation is a separate latch that is only flagged, and nothing in run checks it, so execute
 * has to poll isCancelled itself. join polls both latches while holding the completion monitor.
 */
package com.elrorio.util.async;

import com.elrorio.util.CompletionLatch;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    protected final String name;
    protected final CompletionLatch completion;
    protected final CompletionLatch cancelled;
    protected final Logger logger;

    /**
     * Volatile so a listener set from another thread is seen by the running task; null means no
     * notifications are sent.
     */
    protected volatile TaskListener listener;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[2];
        strings[0] = decode("");
        strings[1] = decode("");
        STRINGS = strings;
    }

    // String constants are stored XOR-masked with a five-position key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected AbstractTask(String name) {
        this.name = name;
        this.completion = new CompletionLatch(false);
        this.cancelled = new CompletionLatch(false);
        this.logger = Logger.getLogger(STRINGS[0]);
    }

    protected AbstractTask() {
        this("");
    }

    public String getName() {
        return name;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return completion.isActive();
    }

    public boolean awaitFor(long timeout) {
        return completion.awaitFor(timeout);
    }

    public void notifyWaiters() {
        completion.notifyWaiters();
    }

    @Override
    public boolean isDone() {
        return completion.isComplete();
    }

    public boolean waitUntilDone(long timeout) {
        return completion.waitUntilComplete(timeout);
    }

    public void resetCompletion() {
        completion.reset();
    }

    public void join() throws CancelledException {
        boolean cancelled = false;

        synchronized (completion) {
            // Rechecks both conditions every 100 ms instead of relying on a notify alone; the
            // assignment inside the condition records a cancellation that ends the loop.
            while (!isDone() && !(cancelled = isCancelled())) {
                try {
                    completion.wait(100);
                } catch (Exception ignore) {
                }
            }
            // Read again after the loop so that a task that is both done and cancelled still makes
            // join throw.
            cancelled = isCancelled();
        }

        if (cancelled) {
            throw new CancelledException();
        }
    }

    public void cancel() {
        cancelled.set(true);
    }

    public boolean isCancelled() {
        return cancelled.isActive();
    }

    public void uncancel() {
        cancelled.set(false);
    }

    @Override
    public synchronized void run() {
        completion.set(true);
        try {
            // A throw from onStart or from the listener's onStarted also takes the failure path,
            // and then execute never runs.
            onStart();
            notifyStarted();
            execute();
        } catch (Throwable throwable) {
            logError(throwable);
            onError(throwable);
            notifyFailed(throwable);
        } finally {
            onDone();
            // Cleared in finally so the task stops counting as running even when execute throws;
            // onFinished is called only after this.
            completion.set(false);
            notifyFinished();
        }
    }

    protected abstract void execute() throws Exception;

    protected void onStart() {
    }

    protected void onError(Throwable ignore) {
    }

    protected void onDone() {
    }

    protected void notifyStarted() {
        // Copied into a local so that a concurrent setListener(null) between the check and the
        // call cannot cause a NullPointerException.
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onStarted(AbstractTask.this);
        }
    }

    protected void notifyFailed(Throwable throwable) {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onFailed(AbstractTask.this, throwable);
        }
    }

    protected void notifyFinished() {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.onFinished(AbstractTask.this);
        }
    }

    protected void logError(Throwable throwable) {
        // Failures are logged only at FINE and only when that level is enabled, with the throwable
        // attached to the record.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, STRINGS[1], throwable);
        }
    }

}
