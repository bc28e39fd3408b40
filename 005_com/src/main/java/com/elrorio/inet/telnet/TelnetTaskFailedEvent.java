/*
 * Tells script listeners that a task failed, with its cause: a write error, or an IOException
 * built from the host name on disconnect.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetTaskFailedEvent extends EventObject {

    private final TelnetTask task;
    private final Exception exception;

    public TelnetTaskFailedEvent(TelnetScript script, TelnetTask task, Exception exception) {
        super(script);
        this.task = task;
        this.exception = exception;
    }

    public TelnetTask getTask() {
        return task;
    }

    public Exception getException() {
        return exception;
    }
}
