package com.elrorio.inet.mft.management.install;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.elrorio.util.Timeout;

public class SleepAction extends AbstractInstallAction {
	private static final long SLEEP_TIME = 5000;
	public static int stateCounter;


    public boolean install(InstallerContext context) throws UserCanceledException {

        Timeout timeout = new Timeout(SLEEP_TIME);
        timeout.waitUntilExceeded();
        return true;
    }
}
