package com.elrorio.util.task;

import com.elrorio.util.BooleanLock;
import com.elrorio.util.event.Event;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Derive task from this abstract adapter to receive task progress
 * notifications.
 * 
 */
public abstract class AbstractTask implements Runnable {

    protected final String name;
    protected final BooleanLock inProgress;
    protected final BooleanLock canceled;
    protected final Logger logger;
    protected volatile Listener listener;

    static {
        String[] strArr = {
                decodeString(toCharsForDecoding("")),
                decodeString(toCharsForDecoding(""))};
        decodedStrings = strArr;
    }

    /**
     * Creates a new AbstractTask object.
     * 
     * @param name task's name.
     */
    protected AbstractTask(String name) {
        this.name = name;
        this.inProgress = new BooleanLock(false);
        this.canceled = new BooleanLock(false);
        this.logger = Logger.getLogger(decodedStrings[1]);
    }

    /**
     * Creates a new AbstractTask object.
     */
    protected AbstractTask() {
        this("");
    }

    public String getName() {
        return name;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isStarted() {
        return inProgress.isTrue();
    }

    public boolean waitUntilStarted(long timeout) {
        return inProgress.waitUntilTrue(timeout);
    }

    public void waitUntilStarted() {
        inProgress.waitUntilTrue();
    }

    public boolean isDone() {
        return inProgress.isFalse();
    }

    public boolean waitUntilDone(long timeout) {
        return inProgress.waitUntilFalse(timeout);
    }

    public void waitUntilDone() {
        inProgress.waitUntilFalse();
    }

    public void waitUntilDoneOrCanceled() throws TaskCanceledException {
        boolean flag = toggleFlag;
        synchronized (inProgress) {
            while (!isDone() && !isCanceled()) {
                try {
                    inProgress.wait(100);
                }
                catch (Exception e) {
                    if (flag) break;
                }
            }
            if (isCanceled()) {
                throw new TaskCanceledException();
            }
        }
    }

    public void cancel() {
        canceled.setValue(true);
    }

    public boolean isCanceled() {
        return canceled.isTrue();
    }

    public void resetCancel() {
        canceled.setValue(false);
    }

    public synchronized void run() {
        boolean flag = toggleFlag;
        inProgress.setValue(true);
        try {
            onStart();
            fireStarted();
            execute();
        }
        catch (Throwable e) {
            logger.log(Level.WARNING, decodedStrings[0], e);
            onError(e);
            fireError(e);
        }
        finally {
            onDone();
            inProgress.setValue(false);
            fireDone();
        }
        if (Event.flag) {
            toggleFlag = !flag;
        }
    }

    /**
     * Execute task's job.
     * 
     * @throws Exception if error occurred during task execution.
     */
    protected abstract void execute() throws Exception;

    /**
     * Callback method that is called when task started.
     */
    protected void onStart() {
    }

    /**
     * Callback method that is called when an error occurred during task execution.
     * 
     * @param e exception.
     */
    protected void onError(Throwable e) {
    }

    /**
     * Callback method that is called when task finished.
     */
    protected void onDone() {
    }

    /**
     * Notifies listener that task started.
     * 
     */
    protected void fireStarted() {
        Listener l = this.listener; if (l != null) l.taskStarted(this);
    }

    /**
     * Notifies listener that error occurred during task execution.
     * 
     * @param e error passed to listener.
     */
    protected void fireError(Throwable e) {
        Listener l = this.listener; if (l != null) l.taskError(this, e);
    }

    /** Notifies listener that task finished. */
    protected void fireDone() {
        Listener l = this.listener; if (l != null) l.taskDone(this);
    }

    /** Receives the progress of a task. */
    public interface Listener {
        void taskStarted(AbstractTask task);

        void taskError(AbstractTask task, Throwable error);

        void taskDone(AbstractTask task);
    }

    private static char[] toCharsForDecoding(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1) buffer[0] ^= '=';
        return buffer;
    }

    private static String decodeString(char[] s) {
        for (int i = 0, len = s.length; i < len; ++i) {
            int c;
            switch (i % 5) {
            case 0:  c = ',';
                break;
            case 1:  c = 'T';
                break;
            case 2:  c = '_';
                break;
            case 3:  c = 21;
                break;
            default: c = '=';
            }
            s[i] ^= c;
        }
        return new String(s).intern();
    }

    private static final String[] decodedStrings;
    public static boolean toggleFlag;
}
