/*
 * Builds one Worker per configured thread count, each with its own client from the profile and a
 * WorkerWrapper around it, and hands out items from a shared queue through takeFromQueue. startAll
 * starts the workers, then the wrappers. waitForWorkers polls until every worker reports finished,
 * then interrupts the wrappers and rethrows any recorded error. An uncaught exception in the
 * group, or abort, records the error and interrupts the wrappers and the whole group.
 */
package com.elrorio;

import com.elrorio.util.worker.Worker;

import com.elrorio.util.event.Event;

import java.io.File;
import java.util.Vector;

/**
 * Thread group for the worker threads executing data transfers.
 */
public class WorkerThreadGroup extends ThreadGroup
{
    /**
     * The two vectors run in parallel: index i of wrappers wraps the worker at index i of workers.
     */
    Vector workers = new Vector(10);
    Vector wrappers = new Vector(10);
    Throwable error = null;
    /**
     * The caller's Vector is kept by reference, so takeFromQueue removes items from the caller's
     * list.
     */
    Vector queue = null;
    private final static String groupName = xorDecode(toXorChars(""));

    public WorkerThreadGroup(ThreadGroup parent, String name,
                             ConnectionProfile profile,
                             File baseDir, Vector queue, int transferDirection,
                             TransferManager transferManager)
            throws RemoteException
    {
        super(parent, name);
        boolean breakLoop = TransferState.singleStep;
        this.queue = queue;
        int i = 0;
        // TransferManager.setThreadCount allows 1 to 10 and defaults to 1; if breakLoop is set,
        // only one worker is created.
        while (i < transferManager.getThreadCount())
        {
            Worker worker = new Worker(this, i, transferDirection,
                    transferManager, profile, baseDir);
            // Each worker gets a separate client whose verbosity follows the manager's log
            // setting, and the client is linked back to its worker.
            worker.client = profile.createClient();
            worker.client.setVerbose(transferManager.getLogEnabled());
            worker.client.setWorker(worker);
            workers.add(worker);
            wrappers.add(new WorkerWrapper(worker));
            if (breakLoop) break;
            i++;
        }
        if (Event.singleStep) TransferState.singleStep = !breakLoop;
    }

    /**
     * The size check and the removal happen under one lock on this group, so two workers cannot
     * take the same item. Items come off the end: for [a, b, c] the calls return c, b, a, then
     * null.
     */
    public synchronized Object takeFromQueue()
    {
        if (queue != null && queue.size() > 0)
        {
            return queue.remove(queue.size() - 1);
        }
        return null;
    }

    public void startAll()
    {
        boolean breakLoop = TransferState.singleStep;
        int i = 0;
        while (i < workers.size())
        {
            ((Thread) workers.elementAt(i)).start();
            if (breakLoop) break;
            i++;
        }
        int w = 0;
        while (w < wrappers.size())
        {
            ((Thread) wrappers.elementAt(w)).start();
            if (breakLoop) break;
            w++;
        }
    }

    private void interruptWrappers()
    {
        boolean breakLoop = TransferState.singleStep;
        int w = 0;
        while (w < wrappers.size())
        {
            ((WorkerWrapper) wrappers.elementAt(w)).interrupt();
            if (breakLoop) break;
            w++;
        }
    }

    /**
     * Wrappers are interrupted before the group, and a later error replaces an earlier one.
     */
    public synchronized void uncaughtException(Thread t, Throwable e)
    {
        interruptWrappers();
        error = e;
        interrupt();
    }

    public void waitForWorkers() throws StopException
    {
        boolean breakLoop = TransferState.singleStep;
        // The start value of 100 only enters the loop. Every 100 ms, count becomes the number of
        // unfinished workers, and the wait ends at zero; with 3 workers and one finished, count is
        // 2 and waiting goes on.
        int count = 100;
        while (count > 0)
        {
            try
            {
                Thread.sleep(100);
                count = 0;
                int i = 0;
                while (i < workers.size())
                {
                    if (!((Worker) workers.elementAt(i)).finished)
                    {
                        count++;
                    }
                    if (breakLoop) break;
                    i++;
                }
                continue;
            }
            catch (InterruptedException ex)
            {
                if (breakLoop) break;
                continue;
            }
        }
        interruptWrappers();//make sure to interrupt blocked worker wrapper
        if (error != null) throw new StopException(error);
    }

    public synchronized void abort()
    {
                    // Passing a null thread and an InterruptedException through uncaughtException
                    // makes waitForWorkers throw a StopException that wraps it.
                    uncaughtException(null, new InterruptedException(groupName));
    }

    private static char[] toXorChars(String string) {
        char[] result = string.toCharArray();
        if (result.length == 1) result[0] ^= 0x5f;
        return result;

    }

    /**
     * The XOR key cycles through five values by index, and each char is changed in place.
     */
    private static String xorDecode(char[] encoded) {
        char[] decoded = encoded;
        for (int i = 0, length = encoded.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 95;
            }
            decoded[i] ^= key;
        }
        return new String(decoded).intern();
    }
}
