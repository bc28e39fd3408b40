/*
 * Runs a synchronized state machine over STOPPED, STARTED and DISPOSED. start stores the target
 * and runs the actualStart hook, stop runs actualStop, and dispose stops if needed before
 * releaseResources. Subclasses override these hooks and call the ensure methods to guard their own
 * operations, and a disposed object can never start again.
 */
package com.elrorio.util.lifecycle;

public abstract class AbstractLifecycle<T> implements Lifecycle<T> {

    protected AbstractLifecycle() {
    }

    @Override
    public synchronized boolean isStarted() {
        return state == State.STARTED;
    }

    @Override
    public synchronized void start(final T target) throws LifecycleException {
        ensureNotStarted();
        ensureNotDisposed();
        this.target = target;
        try {
            actualStart();
            state = State.STARTED;
        } catch (final Throwable e) {
            throw LifecycleException.wrap2(e);
        }
    }

    @Override
    public synchronized void stop() {
        if (!isStarted()) {
            return;
        }
        // The state is set before actualStop runs, so isStarted already reports false inside the
        // hook.
        state = State.STOPPED;
        actualStop();
    }

    @Override
    public synchronized void dispose() {
        if (state == State.DISPOSED) {
            return;
        }
        // Stopping first makes actualStop run before releaseResources.
        if (state == State.STARTED) {
            stop();
        }
        state = State.DISPOSED;
        releaseResources();
    }

    @Override
    public String toString() {
        return strings[1] + state + '}';
    }

    protected void actualStart() throws Exception {
    }

    protected void actualStop() {
    }

    protected void releaseResources() {
    }

    protected void ensureStarted() throws LifecycleException {
        if (!isStarted()) {
            throw new LifecycleException(strings[3]);
        }
    }

    protected void ensureNotStarted() throws LifecycleException {
        if (isStarted()) {
            throw new LifecycleException(strings[2]);
        }
    }

    protected void ensureNotDisposed() throws LifecycleException {
        if (state == State.DISPOSED) {
            throw new LifecycleException(strings[0]);
        }
    }

    protected State state = State.STOPPED;

    protected enum State { STARTED, STOPPED, DISPOSED }

    protected T target;

    private static final String[] strings;

    // Decodes the string table from two length-prefixed encoded parts.
    static {
        String[] decoded = new String[4];
        int count = 0;
        count = decodeStrings(decoded, count, "", 20, 43);
        decodeStrings(decoded, count, "", 27, 48);
        strings = decoded;
    }

    /**
     * Fills decoded from index count. Each chunk's chars are XORed with partKey combined with a
     * key that cycles over seven positions, and the char after a chunk gives the next chunk's
     * length. Returns the next free index.
     */
    private static int decodeStrings(String[] decoded, int count, String string, int j, int partKey) {
        int n = string.length();
        int k = -1;
        while (true) {
            k++;
            char[] data = string.substring(k, Math.min(k + j, string.length())).toCharArray();
            for (int m = 0; m < data.length; m++) {
                int key = m % 7 == 0 ? 104 : m % 7 == 1 ? 58 : m % 7 == 2 ? 64 : m % 7 == 3 ? 17 : m % 7 == 4 ? 121 : m % 7 == 5 ? 103 : 50;
                data[m] = (char) (data[m] ^ (partKey ^ key));
            }
            decoded[count++] = new String(data).intern();
            if ((k += j) >= n) {
                return count;
            }
            j = string.charAt(k);
        }
    }
}
