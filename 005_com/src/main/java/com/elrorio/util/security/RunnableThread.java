/*
 * Runs a Runnable on its own thread and counts down the latch in finally, so PlainRunner.runThread
 * stops waiting even if the task throws.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class RunnableThread extends Thread {

    final Runnable task;
    final CountDownLatch countDownLatch;

    RunnableThread(String name, Runnable task, CountDownLatch countDownLatch) {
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
