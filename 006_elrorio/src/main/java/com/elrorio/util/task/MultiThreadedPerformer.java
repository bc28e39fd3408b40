/*
 * Starts a new thread for each task; tasks added before start are queued, and those added later
 * run at once. The thread list and the started flag are guarded by the performer's monitor. Each
 * thread also takes that monitor to remove itself when its task ends, so stop interrupts only
 * threads still listed.
 */
package com.elrorio.util.task;

import com.elrorio.util.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs every task on a thread of its own; tasks added before start() wait for it.
 */
public class MultiThreadedPerformer implements TaskPerformer {

    private final boolean daemon;
    private final List pending = new ArrayList();
    /**
     * Threads still running; each removes itself in a finally block, also when its task throws.
     */
    private final List threads = new ArrayList();
    private boolean started;

    public MultiThreadedPerformer(boolean daemon) {
        this.daemon = daemon;
    }

    public synchronized void addTask(Runnable task) {
        Assert.notNull(task);
        if (started) {
            run(task);
        } else {
            pending.add(task);
        }
    }

    public synchronized void start() {
        if (started)
            return;
        started = true;
        for (int i = 0; i < pending.size(); i++) {
            run((Runnable) pending.get(i));
        }
        pending.clear();
    }

    /** Stops taking tasks and interrupts the running ones. */
    public synchronized void stop() {
        // After stop, addTask queues tasks again until the next start.
        started = false;
        for (int i = 0; i < threads.size(); i++) {
            ((Thread) threads.get(i)).interrupt();
        }
        threads.clear();
    }

    private void run(final Runnable task) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (MultiThreadedPerformer.this) {
                        threads.remove(Thread.currentThread());
                    }
                }
            }
        });
        thread.setDaemon(daemon);
        // Added while the caller holds the monitor, so the thread cannot remove itself before it
        // is listed.
        threads.add(thread);
        thread.start();
    }
}
