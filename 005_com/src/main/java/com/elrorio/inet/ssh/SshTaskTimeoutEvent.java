/*
 * Pairs a script with a task; accept calls the listener's taskTimeout method.
 */
package com.elrorio.inet.ssh;

public class SshTaskTimeoutEvent extends SshScriptEvent {

    public SshTaskTimeoutEvent(SshScript script, SshTask task) {
        super(script, task);
    }

    @Override
    public void accept(SshScriptListener listener) {
        listener.taskTimeout(this);
    }
}
