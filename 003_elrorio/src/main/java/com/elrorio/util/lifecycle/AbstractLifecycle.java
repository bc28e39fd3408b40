/*
 * Base for a one-shot lifecycle that moves among NEW, DONE and STOPPED, with every state change
 * here made under the object's lock. start stores the payload and runs execute, and it marks DONE
 * only on success. reset turns DONE back into NEW and calls onReset. run stops the lifecycle for
 * good: once it is STOPPED, start is refused and reset has no effect.
 */
package com.elrorio.util.lifecycle;

public abstract class AbstractLifecycle<T> implements Lifecycle<T> {

    protected LifecycleState state = LifecycleState.NEW;
    protected T payload;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
    }

    // String constants are stored XOR-masked with a five-position key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 76;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected AbstractLifecycle() {
    }

    @Override
    public synchronized boolean isDone() {
        return state == LifecycleState.DONE;
    }

    @Override
    public synchronized <S extends Lifecycle<T>> S start(T payload) throws LifecycleException {
        ensureNotDone();
        ensureNotStopped();

        this.payload = payload;

        try {
            execute();
            // Reached only when execute returns normally; on failure the state stays as it was,
            // payload keeps the new value, and the cause is wrapped in LifecycleException.
            state = LifecycleState.DONE;
        } catch (Exception e) {
            throw new LifecycleException(STRINGS[0], e);
        }

        // Unchecked cast: the S the caller picks is not verified, so a wrong type fails only where
        // the result is assigned or used.
        return (S) this;
    }

    @Override
    public synchronized <S extends Lifecycle<T>> S reset() {
        if (isDone()) {
            state = LifecycleState.NEW;
            onReset();
        }

        return (S) this;
    }

    @Override
    public synchronized void run() {
        if (state == LifecycleState.STOPPED) {
            return;
        }

        if (state == LifecycleState.DONE) {
            // A DONE lifecycle is reset first so that onReset runs before onStop; a NEW one goes
            // straight to STOPPED without onReset.
            reset();
        }

        state = LifecycleState.STOPPED;
        onStop();
    }

    @Override
    public String toString() {
        return STRINGS[1] + state + '}';
    }

    protected void execute() throws Exception {
    }

    protected void onReset() {
    }

    protected void onStop() {
    }

    /**
     * isDone is also synchronized, and the lock is reentrant, so calling it from start does not
     * block.
     */
    protected void ensureNotDone() throws LifecycleException {
        if (isDone()) {
            throw new LifecycleException(STRINGS[3]);
        }
    }

    protected void ensureNotStopped() throws LifecycleException {
        if (state == LifecycleState.STOPPED) {
            throw new LifecycleException(STRINGS[2]);
        }
    }

}
