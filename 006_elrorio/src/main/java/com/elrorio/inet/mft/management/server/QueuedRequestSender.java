package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;

/**
 * Runs each failover request at once in the caller's thread; a request that fails is thrown.
 */
class QueuedRequestSender implements TaskSubmitter {

    /**
     * Blocks until the task has run. A failed task's failure becomes the cause of the
     * ServerException.
     */
    public void process(ManagerTask task) throws ServerException {
        task.run();
        if (!task.isSuccess()) {
            throw new ServerException(task.getFailure());
        }
    }

    /**
     * Nothing to release: no thread or queue is held.
     */
    public void destroy() {
    }
}
