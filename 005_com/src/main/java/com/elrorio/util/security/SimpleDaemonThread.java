/*
 * A thread that runs a Runnable and counts down the latch in finally, releasing a waiting caller
 * even if the task throws. Unlike DaemonRunnableThread, it makes no allowAccess call first.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class SimpleDaemonThread extends Thread {
    final Runnable task;
    final CountDownLatch countDownLatch;

    SimpleDaemonThread(String name, Runnable task,
            CountDownLatch countDownLatch) {
        super(name);
        this.task = task;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {
        try {
            task.run();
        } finally {
            countDownLatch.countDown();
        }
    }
}
