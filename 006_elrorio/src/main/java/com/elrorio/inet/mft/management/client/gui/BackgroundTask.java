package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.LongTask;

/**
 * Runs a management task behind a progress dialog; start() returns when it is done, assertSuccess()
 * then throws its failure.
 */
public class BackgroundTask {

    protected final EventContext context;

    protected final ManagerTask operation;

    private final String title;

    private final boolean cancelable;

    protected Throwable error;

    protected BackgroundTask(EventContext context, String title, ManagerTask operation) {
        this(context, title, true, operation);
    }

    protected BackgroundTask(EventContext context, String title, boolean cancelable, ManagerTask operation) {
        Assert.notNull(context);
        Assert.notNull(operation);
        this.context = context;
        this.title = title;
        this.cancelable = cancelable;
        this.operation = operation;
    }

    public void start() {
        new LongTask(title, cancelable) {
            protected void work() {
                operation.run();
            }

            public void cancel() {
                super.cancel();
                operation.cancel();
            }
        }.start();
        error = operation.getFailure();
    }

    public boolean isSuccess() {
        return error == null;
    }

    protected void assertSuccess() throws Throwable {
        if (error != null) throw error;
    }
}
