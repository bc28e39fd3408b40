package com.elrorio.inet.mft.workflow;

import java.util.TimerTask;

/** Cancels a trigger action that runs longer than the trigger allows. */
public class ActionTimeoutTask extends TimerTask {

    private final AbstractAction action;

    public ActionTimeoutTask(AbstractAction action) {
        this.action = action;
    }

    /**
     * Runs on the timer's thread, so cancel reaches the action while the action is still running
     * on its own thread.
     */
    public void run() {
        action.cancel();
    }
}
