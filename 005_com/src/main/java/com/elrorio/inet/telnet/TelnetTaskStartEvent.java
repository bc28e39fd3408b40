/*
 * Tells script listeners that a task became active; the script is the event source and the task is
 * carried.
 */
package com.elrorio.inet.telnet;

import java.util.EventObject;

public class TelnetTaskStartEvent extends EventObject {

    private final TelnetTask task;

    public TelnetTaskStartEvent(TelnetScript script, TelnetTask task) {
        super(script);
        this.task = task;
    }

    public TelnetTask getTask() {
        return task;
    }
}
