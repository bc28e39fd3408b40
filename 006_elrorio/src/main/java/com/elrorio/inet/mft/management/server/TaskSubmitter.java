/*
 * Destroyable contract that accepts ManagerTask objects for processing and reports failure by
 * throwing ServerException.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.ManagerTask;
import com.elrorio.util.Destroyable;

public interface TaskSubmitter extends Destroyable
{
    void process (ManagerTask task) throws ServerException;
}
