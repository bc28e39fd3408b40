/*
 * Pairs a script with a task; accept calls the listener's taskStart method.
 */
package com.elrorio.inet.ssh;

public class SshTaskStartEvent extends SshScriptEvent {

    public SshTaskStartEvent(SshScript script, SshTask task) {
        super(script, task);
    }

    @Override
    public void accept(SshScriptListener listener) {
        listener.taskStart(this);
    }
}
