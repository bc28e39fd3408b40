/*
 * Pauses for SLEEP_TIME (5000) through Deadline.waitFor and returns true even if the wait is
 * interrupted; it also holds stateCounter, which other install classes share.
 */
package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.Deadline;

public class SleepAction extends AbstractInstallAction {
	private static final long SLEEP_TIME = 5000;
	public static int stateCounter;


    public boolean install(InstallerContext context) throws UserCanceledException {

        try {
            Deadline.waitFor(SLEEP_TIME);
        } catch (InterruptedException e) {
        }
        return true;
    }
}
