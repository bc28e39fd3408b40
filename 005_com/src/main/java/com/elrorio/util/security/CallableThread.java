/*
 * Runs a Callable on its own thread and passes its outcome back through shared references. run
 * stores the returned value in the result reference, or stores a thrown Exception in the error
 * reference, so a caller blocked on the latch can read whichever was set.
 */
package com.elrorio.util.security;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

final class CallableThread extends Thread {

    final Callable task;
    final AtomicReference resultReference;
    final AtomicReference errorReference;
    final CountDownLatch countDownLatch;

    CallableThread(String name, Callable task, AtomicReference resultReference, AtomicReference errorReference, CountDownLatch countDownLatch) {
        super(name);
        this.task = task;
        this.resultReference = resultReference;
        this.errorReference = errorReference;
        this.countDownLatch = countDownLatch;
        if (FtpException.getMessageState() == null) {
            Message.setStateTag("");
        }
    }

    @Override
    public void run() {
        try {
            resultReference.set(task.call());
        } catch (Exception e) {
            errorReference.set(e);
        } finally {
            // Counting down in finally releases the waiting caller even when call throws an Error,
            // which neither reference records.
            countDownLatch.countDown();
        }
    }
}
