/*
 * Runs a Runnable on its own thread after ProviderRunner.ensureInitialized, counting down the
 * latch in finally so ProviderRunner.runDaemon stops waiting even when the task throws.
 */
package com.elrorio.util.security;

import java.util.concurrent.CountDownLatch;

final class ProviderRunnableThread extends Thread {

    final Runnable task;
    final CountDownLatch countDownLatch;

    ProviderRunnableThread(String name, Runnable task, CountDownLatch countDownLatch) {
        super(name);
        this.task = task;
        this.countDownLatch = countDownLatch;
    }

    @Override
    public void run() {
        ProviderRunner.ensureInitialized();
        try {
            task.run();
        } finally {
            countDownLatch.countDown();
        }
    }
}
