package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Answers the directory of a domain (ConnectTask).
 */
public interface ConnectTaskHandler extends EventHandler {

    /**
     * An implementation answers through task.setDirectory. If no handler does, ConnectTask.execute
     * fails.
     */
    void replyWithDomainDirectory(ConnectTask task);
}
