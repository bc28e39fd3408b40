/*
 * Runs tasks on a new daemon thread and blocks the caller until the task ends, using
 * RunnableThread or CallableThread with a one-count latch. The static block fills lookupStrings
 * once at class load, and the thread names come from it. callThread reads the task's value or
 * exception from the shared references after the latch opens.
 */
package com.elrorio.util.security;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ssh.protocol.messages.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class PlainRunner {

    private static final String[] lookupStrings;

    static {
        // Decodes the lookup strings
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001a';
        int index = -1;
        // Each pass decodes one chunk. The first chunk's length comes from chunkLength, and each
        // later length is the char just after the previous chunk, which the index++ at the top of
        // the loop then skips.
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask cycles every 7 characters by position within the chunk and is combined
                // with the fixed 77, so applying the XOR twice gives back the input.
                switch (k % 7) {
                    case 0:
                        mask = 90;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (77 ^ mask));
            }
            // decoded has exactly two slots, so packed data yielding more chunks would throw
            // ArrayIndexOutOfBoundsException during class initialization.
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            break;
        }
        lookupStrings = decoded;
    }

    public static <R extends Runnable> R runThread(R runnable) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        RunnableThread t = new RunnableThread(lookupStrings[1], runnable, countDownLatch);
        // A daemon thread does not keep the JVM alive if the task is still running at shutdown.
        t.setDaemon(true);
        t.start();
        try {
            // An interrupt while waiting is swallowed, so the method can return before the task
            // has finished.
            countDownLatch.await();
        } catch (Exception e) {
        }
        return runnable;
    }

    public static <R, C extends Callable<R>> R callThread(C callable) throws Exception {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicReference<R> rAtomicReference = new AtomicReference<R>();
        Message[] messages = FtpException.getMessageState();
        final AtomicReference<Exception> eAtomicReference = new AtomicReference<Exception>();
        CallableThread t = new CallableThread(lookupStrings[0], callable, rAtomicReference, eAtomicReference, countDownLatch);
        t.setDaemon(true);
        t.start();
        try {
            countDownLatch.await();
        } catch (Exception e) {
        }
        Exception e = eAtomicReference.get();
        if (messages == null) {
            return (R) e;
        }
        // A task exception is rethrown unchanged on the caller's thread.
        if (e != null) throw e;
        return rAtomicReference.get();
    }

    private PlainRunner() {
    }
}
