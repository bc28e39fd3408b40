/*
 * Runs tasks on daemon threads that first apply a reflective setting, and reads a flag by
 * reflection. The static block decodes six lookup strings from two packed blocks, giving the class
 * and method names and the thread names. runDaemon and callDaemon start a provider thread and
 * block on a one-count latch until it finishes.
 */
package com.elrorio.util.security;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

class ProviderRunner {

    private static final String[] lookupStrings;

    static {
        // Decodes the lookup strings, which are packed in two blocks
        String[] decoded = new String[6];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0013';
        int index = -1;
        int key = 48;
        boolean lastBlock = false;
        // Chunks of the first block are decoded until its end. The second block then replaces it,
        // with its own first chunk length and key, and lastBlock stops the loop after that block.
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 81;
                        break;
                    case 2:
                        mask = 65;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 121;
                        break;
                }
                // Each char is XORed with the block's key combined with a mask that cycles every 7
                // positions.
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0014';
            index = -1;
            key = 24;
            lastBlock = true;
        }
        lookupStrings = decoded;
    }

    /**
     * Loads the class named by lookupStrings[5] and invokes its method named lookupStrings[0] with
     * true. invoke ignores the Class argument only if that method is static. Any failure, such as
     * a missing class, is silently ignored.
     */
    private static void configure() {
        try {
            Class<?> fipsClass = Class.forName(lookupStrings[5]);
            Method m = fipsClass.getMethod(lookupStrings[0], boolean.class);
            m.invoke(fipsClass, true);
        } catch (Exception e) {
        }
    }

    /**
     * Runs configure again on every call, and every provider thread calls this at its start.
     */
    static void ensureInitialized() {
        configure();
    }

    private ProviderRunner() {
    }

    /**
     * Any reflection failure returns false, including a null result, which throws
     * NullPointerException when unboxed and is then caught.
     */
    public static boolean isFipsMode() {
        try {
            Class<?> fipsClass = Class.forName(lookupStrings[1]);
            Method m = fipsClass.getMethod(lookupStrings[4]);
            return ((boolean) (Boolean) m.invoke(fipsClass));
        } catch (Exception e) {
            return false;
        }
    }

    public static <R extends Runnable> R runDaemon(R runnable) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ProviderRunnableThread t = new ProviderRunnableThread(lookupStrings[3], runnable, countDownLatch);
        t.setDaemon(true);
        t.start();
        try {
            // An interrupt here is swallowed, so the method may return while the task is still
            // running.
            countDownLatch.await();
        } catch (Exception e) {
        }
        return runnable;
    }

    public static <R, C extends Callable<R>> R callDaemon(C callable) throws Exception {
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        final AtomicReference<R> rAtomicReference = new AtomicReference<R>();
        final AtomicReference<Exception> eAtomicReference = new AtomicReference<Exception>();
        ProviderCallableThread t = new ProviderCallableThread(lookupStrings[2], callable, rAtomicReference, eAtomicReference, countDownLatch);
        t.setDaemon(true);
        t.start();
        try {
            countDownLatch.await();
        } catch (Exception e) {
        }
        Exception e = eAtomicReference.get();
        // The task's exception is rethrown on the caller's thread. Otherwise the stored value is
        // returned, which may be null.
        if (e != null) throw e;
        return rAtomicReference.get();
    }
}
