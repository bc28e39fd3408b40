/*
 * A thread that calls PrivilegedDaemonRunner.allowAccess and then runs a Runnable, counting down
 * the shared latch in finally so the caller waiting on it is released even if the task throws.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class DaemonRunnableThread extends Thread {
    final Runnable task;
    final CountDownLatch countDownLatch;

    DaemonRunnableThread(String name, Runnable task,
            CountDownLatch countDownLatch) {
        super(name);
        this.task = task;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {

        PrivilegedDaemonRunner.allowAccess();

        try {
            task.run();
        } finally {
            countDownLatch.countDown();
        }
    }
}
