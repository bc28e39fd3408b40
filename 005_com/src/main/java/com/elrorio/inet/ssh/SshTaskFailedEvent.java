/*
 * Pairs a script with a task; accept calls the listener's taskFailed method.
 */
package com.elrorio.inet.ssh;

public class SshTaskFailedEvent extends SshScriptEvent {

    public SshTaskFailedEvent(SshScript script, SshTask task) {
        super(script, task);
    }

    @Override
    public void accept(SshScriptListener listener) {
        listener.taskFailed(this);
    }
}
