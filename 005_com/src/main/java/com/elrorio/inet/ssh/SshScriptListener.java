package com.elrorio.inet.ssh;

import java.util.EventListener;

/** Receives the task events of an {@link SshScript}. */
public interface SshScriptListener extends EventListener {

    /**
     * The accept method of each task event calls exactly one of these four methods.
     */
    void taskStart(SshTaskStartEvent event);

    void taskEnd(SshTaskEndEvent event);

    void taskFailed(SshTaskFailedEvent event);

    void taskTimeout(SshTaskTimeoutEvent event);
}
