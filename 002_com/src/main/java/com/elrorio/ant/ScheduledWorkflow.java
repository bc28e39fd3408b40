/*
 * Node for "wait": seconds comes from Integer.parseInt of the argument after any surrounding
 * quotes are stripped; apply calls listener.scheduleWait.
 */
package com.elrorio.ant;

/** Waits a number of seconds. */
public class ScheduledWorkflow extends SyntaxNode {
    private int seconds;

    public ScheduledWorkflow(int seconds) {
        this.seconds = seconds;
    }

    public int getSeconds() {
        return seconds;
    }

    public Object apply(ParseListener listener, Object data) throws TaskException {
        return listener.scheduleWait(this, data);
    }
}
