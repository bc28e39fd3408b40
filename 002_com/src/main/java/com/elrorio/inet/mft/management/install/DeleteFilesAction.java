/*
 * Removes the whole installation directory on uninstall and, when Event.stateFlag is set,
 * increments the shared SleepAction.stateCounter; it reports success whatever the deletion
 * outcome.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.FileTools;
import com.elrorio.util.event.Event;

import java.io.File;

/**
 * This class deletes installation dir on uninstallation
 */
public final class DeleteFilesAction extends AbstractUninstallAction {

    public boolean uninstall(UninstallerContext context) throws UserCanceledException {
		int state = SleepAction.stateCounter;
        File directory = context.getInstallationDirectory();
        // Also queued for removal at JVM exit, which succeeds only if the directory is empty by
        // then.
        directory.deleteOnExit();
        FileTools.delete(directory, true);
		if (Event.stateFlag) {
            state++;
            SleepAction.stateCounter = state;
        }
        return true;
    }
}
