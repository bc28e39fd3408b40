/*
 * Pairs a script with a task; accept calls the listener's taskEnd method.
 */
package com.elrorio.inet.ssh;

public class SshTaskEndEvent extends SshScriptEvent {

    public SshTaskEndEvent(SshScript script, SshTask task) {
        super(script, task);
    }

    @Override
    public void accept(SshScriptListener listener) {
        listener.taskEnd(this);
    }
}
