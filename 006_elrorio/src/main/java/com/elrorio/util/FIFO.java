/*
 * Thread-safe unbounded queue whose monitor coordinates producers and consumers. add wakes every
 * waiting thread, and remove and the wait methods block on the same lock until an element is
 * present.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;

public class FIFO
{
    public static final long INFINITE_TIMEOUT = 0;

    private final List queue = new ArrayList();

    public synchronized int getSize()
    {
        return queue.size();
    }

    public synchronized boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public synchronized void add(Object o)
    {
        queue.add(o);
        notifyAll();
    }

    /**
     * The lock is held for the whole loop, so waiting consumers cannot take anything until every
     * element has been added.
     */
    public synchronized void addAll(Object[] o)
    {
        for (int i = 0; i < o.length; i++) add(o[i]);
    }

    public synchronized Object remove() throws InterruptedException
    {
        waitWhileEmpty();
        return queue.remove(0);
    }

    public synchronized Object[] removeAll() throws InterruptedException
    {
        waitWhileEmpty();
        return queue.toArray(new Object[queue.size()]);
    }

    public synchronized void clear()
    {
        queue.clear();
    }

    public synchronized boolean waitWhileEmpty(long t) throws InterruptedException
    {
        // A t of 0 blocks indefinitely. A negative t skips the loop and just reports whether the
        // queue is non-empty right now.
        if (t == INFINITE_TIMEOUT)
        {
            waitWhileEmpty();
            return true;
        }
        else
        {
            long start = System.currentTimeMillis();
            // The remaining wait is recomputed after each wakeup so the total stays near t. With
            // t=500 and a wakeup at 200 ms on an empty queue, it waits 300 more. The wait > 0
            // guard keeps wait(0) from blocking forever.
            for (long wait = t; isEmpty() && wait > 0; wait = t - (System.currentTimeMillis() - start))
            {
                wait(wait);
            }

            return !isEmpty();
        }
    }

    public synchronized void waitWhileEmpty() throws InterruptedException
    {
        while (isEmpty()) wait();
    }
}
