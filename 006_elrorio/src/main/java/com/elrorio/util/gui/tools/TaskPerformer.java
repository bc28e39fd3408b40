/*
 * Runs a list of tasks in order inside a LongTask, stopping at the first reported error or on
 * cancel. After the LongTask's start returns, any recorded error is thrown to the caller wrapped
 * in ExecutionException. A one-element array carries the error from each task's listener out of
 * the anonymous classes.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.task.AbstractTask;

/**
 * Runs tasks one after the other behind a progress dialog; start() returns when they are done and throws
 * ExecutionException with the first failure.
 */
public class TaskPerformer {

    private final String title;

    private final boolean cancelable;

    private final AbstractTask[] tasks;

    public TaskPerformer(String title, boolean cancelable, AbstractTask[] tasks) {
        this.title = title;
        this.cancelable = cancelable;
        this.tasks = tasks;
    }

    public void start() throws ExecutionException {
        final Throwable[] failure = new Throwable[1];
        LongTask work = new LongTask(title, cancelable) {
            protected void work() {
                // The loop ends after the task that reported an error, so later tasks do not run.
                for (int i = 0; i < tasks.length && failure[0] == null && !isCanceled(); i++) {
                    tasks[i].setListener(new AbstractTask.Listener() {
                        public void taskStarted(AbstractTask task) {
                        }

                        public void taskError(AbstractTask task, Throwable error) {
                            failure[0] = error;
                        }

                        public void taskDone(AbstractTask task) {
                        }
                    });
                    tasks[i].run();
                }
            }

            // Cancel is passed to every task, also to those already finished or not yet begun.
            public void cancel() {
                super.cancel();
                for (int i = 0; i < tasks.length; i++)
                    tasks[i].cancel();
            }
        };
        work.start();
        // A canceled run with no error returns normally.
        if (failure[0] != null) throw new ExecutionException(failure[0]);
    }

    /** A task failed; the cause is its error. */
    public static class ExecutionException extends Exception {

        public ExecutionException(Throwable cause) {
            super(cause.getMessage(), cause);
        }
    }
}
