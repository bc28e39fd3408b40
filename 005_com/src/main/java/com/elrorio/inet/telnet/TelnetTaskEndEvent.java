/*
 * Tells script listeners that a task ended normally; the script is the event source and the task
 * is carried.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetTaskEndEvent extends EventObject {

    private final TelnetTask task;

    public TelnetTaskEndEvent(TelnetScript script, TelnetTask task) {
        super(script);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
