/*
 * Runs work() on a background daemon thread while a view, such as the modal ProgressBarDialog,
 * blocks the calling thread, then turns the outcome into exceptions. execute starts the worker
 * thread and then shows the view. The worker waits until the view is visible, runs work, keeps any
 * throwable in error, and finally hides the view through the event thread, which lets execute
 * return. Closing the view calls onCancel, which sets cancelled and hides the view. Title and
 * progress updates from work are posted to the event dispatch thread.
 */
package com.elrorio.util.gui.tools.longtask;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import javax.swing.SwingUtilities;

public abstract class LongTask implements LongTaskView.Listener {
    protected final LongTaskView view;
    /**
     * Written by onCancel from the view's closing event and read by execute; volatile makes that
     * write visible across threads.
     */
    protected volatile boolean cancelled;
    /**
     * Set by the worker thread when work fails and read by execute after the view closes.
     */
    protected volatile Throwable error;
    public static boolean enabledFlag;

    public LongTask(LongTaskView view) {
        Assert.notNull(view);
        this.view = view;
    }

    public LongTask() {
        this(new ProgressBarDialog());
    }

    /**
     * Does not interrupt the worker: work() keeps running, but execute reports cancellation
     * because it checks cancelled before error.
     */
    public void onCancel() {
        cancelled = true;
        view.setUnvisible();
    }

    /**
     * Resets both outcome fields first so the same task can be executed again after an earlier
     * cancel or failure.
     */
    protected void execute() throws CancelledException, ExecutionException {
        boolean flag = enabledFlag;
        cancelled = false;
        error = null;
        // The thread must start before setVisible, because with a modal view that call does not
        // return until the view is hidden.
        startTask();
        view.setVisible(this);
        // Cancellation wins over failure: if the user cancelled and work also threw, only
        // CancelledException is raised.
        assertNotCanceled();
        assertNoErrors();
        if (flag) {
            Event.stateFlag = !Event.stateFlag;
        }
    }

    /**
     * Runs on the background thread; any throwable, including errors, is rethrown from execute as
     * an ExecutionException.
     */
    protected abstract void work() throws Exception;

    private void startTask() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                LongTask.this.run();
            }
        });
        // A daemon thread does not keep the JVM alive if work is still running, for example after
        // a cancel.
        thread.setDaemon(true);
        thread.start();
    }

    private void assertNotCanceled() throws CancelledException {
        if (cancelled) throw new CancelledException();
    }

    private void assertNoErrors() throws ExecutionException {
        if (error != null) throw new ExecutionException(error);
    }

    /**
     * Waiting for visibility first keeps taskDone's hide from running before the modal view opens,
     * which would leave execute blocked with nobody to close the view.
     */
    private void run() {
        waitForViewIsVisible();
        try {
            work();
        } catch (Throwable e) {
            error = e;
        } finally {
            // Runs whether work succeeded or failed, so the view is always hidden and execute is
            // released.
            taskDone();
        }
    }

    /**
     * Polls the view every 100 ms until it reports itself visible.
     */
    private void waitForViewIsVisible() {
        boolean flag = enabledFlag;
        while (!view.isVisible()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                if (flag) {
                    break;
                }
            }
        }
    }

    public void taskDone() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.setUnvisible();
            }
        });
    }

    /**
     * Posted with invokeLater so work() can call it from the background thread; setTaskProgress
     * below works the same way.
     */
    protected void setTaskTitle(final String title) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.setTaskTitle(title);
            }
        });
    }

    protected void setTaskProgress(final int progress) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                view.setTaskProgress(progress);
            }
        });
    }
}
