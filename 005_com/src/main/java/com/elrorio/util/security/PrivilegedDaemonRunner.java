/*
 * Reaches a class loaded by name through reflection, calling one static method with true
 * (allowAccess) and a no-argument static method returning a Boolean (isAvailable). Reflection
 * failures are swallowed: allowAccess then does nothing and isAvailable returns false. runDaemon
 * and callDaemon run a task on a named daemon thread that calls allowAccess first, wait on a
 * latch, and return the task or its result.
 */
package com.elrorio.util.security;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class PrivilegedDaemonRunner {
    static void allowAccess() {
        try {
            Class<?> clazz = Class.forName(strings[1]);
            // The receiver passed to invoke is ignored for static methods, so passing the Class
            // object has no effect.
            clazz.getMethod(strings[3], new Class<?>[]{boolean.class}).invoke(clazz, new Object[]{true});
        } catch (Exception e) {
        }
    }

    public static boolean isAvailable() {
        try {
            Class<?> clazz = Class.forName(strings[1]);
            return (Boolean) clazz.getMethod(strings[0], new Class<?>[]{}).invoke(clazz, new Object[]{});
        } catch (Exception e) {
            return false;
        }
    }

    public static <R extends Runnable> R runDaemon(R task) {

        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread thread = new DaemonRunnableThread(strings[2], task, countDownLatch);
        thread.setDaemon(true);
        thread.start();

        try {
            // An interrupted wait is swallowed, so the task object may be returned while the
            // thread is still running.
            countDownLatch.await();
        } catch (Exception e) {
        }

        return task;
    }

    public static <R, C extends Callable<R>> R callDaemon(C task)
            throws Exception {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicReference<R> resultReference = new AtomicReference<R>();
        AtomicReference<Exception> errorReference =
                new AtomicReference<Exception>();
        Thread thread = new DaemonCallableThread(strings[2], task,
                resultReference, errorReference, countDownLatch);

        thread.setDaemon(true);
        thread.start();

        try {
            countDownLatch.await();
        } catch (Exception e) {
        }

        Exception error = errorReference.get();
        // An exception caught on the worker thread is rethrown here in the caller's thread. A null
        // result can mean the task returned null or that an interrupt ended the wait early.
        if (error != null)
            throw error;

        return resultReference.get();
    }


    private PrivilegedDaemonRunner() {
    }
    private static final String[] strings = { "".intern(),
            "".intern(), "".intern(), "".intern() };
}
