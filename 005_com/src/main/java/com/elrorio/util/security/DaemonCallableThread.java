/*
 * A thread that calls PrivilegedDaemonRunner.allowAccess and then runs a Callable. It stores the
 * result or the thrown Exception in the shared references and releases the caller's latch. Only
 * Exception is caught: an Error leaves both references empty but still counts down through
 * finally, so the waiting caller sees a null result.
 */
package com.elrorio.util.security;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class DaemonCallableThread extends Thread {
    final Callable task;
    final AtomicReference resultReference;
    final AtomicReference errorReference;
    final CountDownLatch countDownLatch;

    DaemonCallableThread(String name, Callable task,
            AtomicReference resultReference, AtomicReference errorReference,
            CountDownLatch countDownLatch) {
        super(name);
        this.task = task;
        this.resultReference = resultReference;
        this.errorReference = errorReference;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {

        PrivilegedDaemonRunner.allowAccess();

        try {
            Object result = task.call();
            resultReference.set(result);
        } catch (Exception e) {
            errorReference.set(e);
        } finally {
            // Counting down in finally guarantees the thread blocked in await is released however
            // the task ends.
            countDownLatch.countDown();
        }
    }
}
