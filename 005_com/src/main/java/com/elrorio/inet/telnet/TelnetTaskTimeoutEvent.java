/*
 * Tells script listeners that a task's prompt timeout expired; the script is the event source and
 * the task is carried.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetTaskTimeoutEvent extends EventObject {

    private final TelnetTask task;

    public TelnetTaskTimeoutEvent(TelnetScript script, TelnetTask task) {
        super(script);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
