/*
 * Base for a runnable task. run sets the stateLock flag, calls onStart, notifies the listener and
 * runs doWork. Any Throwable from those steps is logged at FINE and passed to onError and the
 * listener. The finally block then calls onFinish, clears the flag and reports completion.
 * stopFlag only records a stop request, which doWork can poll through isStopRequested. Other
 * threads follow the task through the wait methods on the two StateFlag objects.
 */
package com.elrorio.util.task;

import com.elrorio.util.StateFlag;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractTask implements Task {

    private static final String LOGGER_NAME = decode("");
    private static final String ERROR_LOG_MESSAGE = decode("");

    protected final String name;

    protected final StateFlag stateLock;
    protected final StateFlag stopFlag;

    /**
     * The field is volatile so a listener set from another thread is seen by the thread running
     * run.
     */
    protected volatile TaskListener listener;

    protected final Logger logger;

    protected AbstractTask(String name) {
        this.name = name;
        this.stateLock = new StateFlag(false);
        this.stopFlag = new StateFlag(false);
        this.logger = Logger.getLogger(LOGGER_NAME);
    }

    protected AbstractTask() {
        this("");
    }

    public String getName() {
        return name;
    }

    public TaskListener getListener() {
        return listener;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isActive() {
        return stateLock.isSet();
    }

    public boolean waitUntilActive(long timeout) {
        return stateLock.waitUntilSet(timeout);
    }

    public void acquireLock() {
        stateLock.awaitSet();
    }

    @Override
    public boolean isStopped() {
        return stateLock.isCleared();
    }

    public boolean waitUntilInactive(long timeout) {
        return stateLock.waitUntilCleared(timeout);
    }

    public void releaseLock() {
        stateLock.awaitCleared();
    }

    public void awaitStop() throws TaskInterruptedException {
        // Holding the stateLock monitor is required before calling wait on it.
        synchronized(stateLock) {
            // Loops until the task is inactive or a stop has been requested.
            while (!isStopped() && !isStopRequested()) {
                try {
                    // The 100 ms timeout makes the loop re-check both flags even if no notify ever
                    // arrives on this monitor.
                    stateLock.wait(100L);
                } catch(Exception e) {
                    // keep polling
                }
            }
            // A pending stop request wins even when the task has also finished, so the caller gets
            // TaskInterruptedException in that case.
            if (isStopRequested()) {
                throw new TaskInterruptedException();
            }
        }
    }

    @Override
    public void requestStop() {
        stopFlag.set(true);
    }

    public boolean isStopRequested() {
        return stopFlag.isSet();
    }

    public void clearStopRequest() {
        // Resets the request so the same instance can run again without stopping at once.
        stopFlag.set(false);
    }

    @Override
    public synchronized void run() {
        // The flag is set before onStart, so isActive is already true inside onStart and doWork.
        stateLock.set(true);
        try {
        	
        	onStart();
            notifyStarted();
            doWork();
            
        } catch(Throwable t) {
        	
        	// Exceptions thrown by onStart or notifyStarted also land here, not just those from
        	// doWork.
        	logError(t);
        	onError(t);
            notifyError(t);
            
        } finally {
        	
            // onFinish runs while the task still counts as active, after any error handling.
            onFinish();
            // The flag is cleared before notifyFinished, so a listener receiving taskFinished sees
            // isActive as false.
            stateLock.set(false);
            notifyFinished();
            
        }
    }

    protected abstract void doWork() throws Exception;
    
    protected void onStart() {
    	// to be extended.
    }

    protected void onError(Throwable t) {
    	// to be extended.
    }

    protected void onFinish() {
    	// to be extended.
    }

    protected void notifyStarted() {
        // Reading the volatile field once means a concurrent setListener(null) cannot cause a null
        // call between the check and the use.
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.taskStarted(this);
        }
    }

    protected void notifyError(Throwable t) {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.taskFailed(this, t);
        }
    }

    protected void notifyFinished() {
        TaskListener listener = this.listener;
        if (listener != null) {
            listener.taskFinished(this);
        }
    }

    protected void logError(Throwable t) {
        // The isLoggable check skips the log call entirely unless FINE output is enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, ERROR_LOG_MESSAGE, t);
        }
    }

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five, so index 0 and index 5 use the same key.
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 18;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
