/*
 * Runs a task on a new daemon thread and blocks the caller on a one-count latch until the thread
 * signals completion. The Runnable form returns the same task object. The Callable form collects
 * the result or exception through shared references. An InterruptedException from await is
 * swallowed, so an interrupted caller can return before the task ends.
 */
package com.elrorio.util.security;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class DaemonTaskRunner {
    public static <R extends Runnable> R runDaemonChecked(R task) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread thread = new SimpleDaemonThread(message, task, countDownLatch);
        thread.setDaemon(true);
        thread.start();

        try {
            countDownLatch.await();
        } catch (Exception e) {
        }

        return task;
    }

    public static <R, C extends Callable<R>> R callDaemonChecked(C task)
            throws Exception {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicReference<R> resultReference = new AtomicReference<R>();
        AtomicReference<Exception> errorReference = new AtomicReference<Exception>();
        Thread thread = new CallableThread(message, task, resultReference, errorReference, countDownLatch);
        thread.setDaemon(true);
        thread.start();

        try {
            countDownLatch.await();
        } catch (Exception e) {
        }

        Exception error = errorReference.get();
        Object ret = error;

        // When CryptoProviders.fipsOnly is false, an exception thrown by the task is rethrown in
        // the caller's thread; otherwise the stored result is returned.
        if (!CryptoProviders.fipsOnly) {
            if (error != null)
                throw error;
            ret = resultReference.get();
        }

        return (R) ret;
    }

    private DaemonTaskRunner() {
    }

    private static final String message = "".intern();
}
