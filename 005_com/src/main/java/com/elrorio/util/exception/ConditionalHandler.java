/*
 * An event that stores the EventException given to handle and marks itself handled. A later
 * throwIfNeeded call then rethrows that same stored instance while shouldThrow holds.
 */
package com.elrorio.util.exception;

import com.elrorio.util.ArgChecks;

public abstract class ConditionalHandler extends AbstractEvent {

    private EventException failure;

    protected ConditionalHandler(Context event) {
        super(event);
    }

    public void handle(EventException failure) {
        ArgChecks.checkNotNull(failure);
        this.failure = failure;
        setHandled();
    }

    protected boolean shouldThrow() {
        return isHandled();
    }

    protected void throwIfNeeded() throws EventException {
        if (shouldThrow()) {
            throw failure;
        }
    }
}
