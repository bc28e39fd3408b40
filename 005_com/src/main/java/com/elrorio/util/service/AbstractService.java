/*
 * Base lifecycle for a service that moves between STOPPED, STARTED and DISPOSED under the instance
 * lock. Subclasses supply the work through the actualStart, actualStop and release hooks. start
 * stores the config, runs actualStart, and only then marks the service STARTED. stop does nothing
 * unless the service is running, and dispose does nothing once disposed. dispose stops a running
 * service before releasing it, and after disposal start always fails.
 */
package com.elrorio.util.service;

public abstract class AbstractService<T> implements Service<T> {

    protected ServiceState status;
    protected T config;
    /**
     * Index 0 is used for a start after disposal, 1 as the toString prefix, 2 for starting twice,
     * and 3 when a running service is required.
     */
    private static final String[] MESSAGES = {decode(""), decode(""), decode(""), decode("")};

    // Restores the text of an encoded constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    protected AbstractService() {
        this.status = ServiceState.STOPPED;
    }

    @Override
    public synchronized boolean isRunning() {
        return status == ServiceState.STARTED;
    }

    @Override
    public synchronized void start(T config) throws ServiceException {
        ensureNotStarted();
        ensureNotDisposed();
        // config is set before actualStart so the hook can read it. If the hook fails, the field
        // keeps the new value while status stays unchanged.
        this.config = config;
        try {
            actualStart();
            status = ServiceState.STARTED;
        } catch (Throwable e) {
            // Any Throwable, Errors included, leaves status as it was and reaches the caller as a
            // ServiceException.
            throw ServiceException.wrap(e);
        }
    }

    @Override
    public synchronized void stop() {
        if (!isRunning()) {
            return;
        }
        // Status flips before actualStop runs, so the hook already sees isRunning() as false.
        status = ServiceState.STOPPED;
        actualStop();
    }

    @Override
    public synchronized void dispose() {

        if (status == ServiceState.DISPOSED) {
            return;
        }
        if (status == ServiceState.STARTED) {
            stop();
        }

        status = ServiceState.DISPOSED;
        release();
    }

    @Override
    public String toString() {
        return MESSAGES[1] + status + '}';
    }

    protected void actualStart() throws Exception {
    }

    protected void actualStop() {
    }

    /**
     * Called once when the service is disposed.
     */
    protected void release() {
    }

    protected void ensureStarted() throws ServiceException {
        if (!isRunning()) {
            throw new ServiceException(MESSAGES[3]);
        }
    }

    protected void ensureNotStarted() throws ServiceException {
        if (isRunning()) {
            throw new ServiceException(MESSAGES[2]);
        }
    }

    protected void ensureNotDisposed() throws ServiceException {
        if (status == ServiceState.DISPOSED) {
            throw new ServiceException(MESSAGES[0]);
        }
    }
}
