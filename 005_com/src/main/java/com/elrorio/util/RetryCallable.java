package com.elrorio.util;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;

/**
 * Callable that retries a number of times provided. If the underlying Callable completes normally, the result of
 * the Callable is returned. If the underlying Callable fails and managed to call the <code>retries</code> number
 * of times, the last exception is rethrown.
 * <p/>
 * A delay can be set between retries.
 */
public class RetryCallable<T> implements Callable<T> {

    private final Callable<T> callable;
    private final Time        delay;
    private final int         retries;

    private boolean succeeded;
    private int     failures;
    private T       result;
    private volatile boolean cancelled;
    private Exception lastError;

    private static final String[] strings;

    // Decodes the string constants of this class.
    static {
        String[] decoded = new String[10];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u000e';
        int position = -1;
        int key = 101;
        boolean secondPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, Math.min(position + chunkLength, data.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 88;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 26;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 53;
                        break;
                    default:
                        mask = 117;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\t';
            position = -1;
            key = 84;
            secondPart = true;
        }
        strings = decoded;
    }

    /**
     * Calls the provided callable a number of times with an optional delay.
     * <p/>
     * Equivalent to calling:
     * <code>new RetryCallable(callable, delayMillis, retries).call()</code>.
     *
     * @param callable    original callable
     * @param delayMillis delay in milliseconds between retries
     * @param retries     number of retries
     * @param <T>         the type of return value
     * @return return value of callable
     * @see RetryCallable
     * @see RetryCallable#call
     */
    public static <T> T callWithRetry(Callable<T> callable, long delayMillis, int retries) throws Exception {
        RetryCallable<T> retryCallable = new RetryCallable<T>(callable, delayMillis, retries);
        return retryCallable.call();
    }

    /**
     * Creates an instance of this retry callable.
     *
     * @param callable    original callable
     * @param delayMillis delay in milliseconds between retries
     * @param retries     number of retries
     * @see RetryCallable
     * @see RetryCallable#call
     */
    public RetryCallable(Callable<T> callable, final long delayMillis, final int retries) {
        ArgChecks.checkNotNull(callable);
        this.callable = callable;

        ArgChecks.checkGreaterOrEqual(delayMillis, 0L, strings[3]);
        this.delay = Time.millis(delayMillis);

        ArgChecks.checkGreaterThan(retries, 0L, strings[7]);
        this.retries = retries;
    }

    /**
     * Performs the retry. If this call completes normally, the result of the underlying callable is returned.
     * <p/>
     * If this call fails, the last exception that was thrown is rethrown.
     *
     * @return result of this call
     * @throws Exception if the call fails
     */
    @Override
    public T call() throws Exception {
        reset();

        while (shouldRetry()) {
            if (failures > 0) {
                delay.sleepSafe();
            }

            attempt();
        }

        checkCancelled();
        rethrowFailure();

        return result;
    }

    /**
     * Cancels an ongoing <code>call</code>. The <code>call</code> will finish after the current attempt.
     *
     * @see #call()
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(strings[4]).append(callable);
        sb.append(strings[5]).append(delay);
        sb.append(strings[0]).append(retries);
        sb.append(strings[1]).append(succeeded);
        sb.append(strings[6]).append(failures);
        sb.append(strings[8]).append(result);
        sb.append(strings[2]).append(cancelled);
        sb.append(strings[9]).append(lastError);
        sb.append('}');
        return sb.toString();
    }

    private void reset() {
        succeeded = false;
        failures = 0;
        result = null;
        lastError = null;
    }

    private boolean shouldRetry() {
        return !succeeded && failures < retries && !cancelled;
    }

    private void attempt() throws Exception {
        try {
            result = callable.call();
            succeeded = true;
        } catch (Exception e) {
            lastError = e;
            failures++;
        }
    }

    private void checkCancelled() {
        if (!succeeded && cancelled) {
            throw new CancellationException();
        }
    }

    private void rethrowFailure() throws Exception {
        if (!succeeded && lastError != null) {
            throw lastError;
        }
    }
}
