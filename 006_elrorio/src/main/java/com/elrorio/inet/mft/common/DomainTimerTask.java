package com.elrorio.inet.mft.common;

import java.util.TimerTask;

/**
 * The domain's clock: tells the domain's services the current time every scheduled run
 * (lockouts, quotas and caches expire on it).
 */
class DomainTimerTask extends TimerTask {

    private final MftDomain domain;

    DomainTimerTask(MftDomain domain) {
        this.domain = domain;
    }

    public void run() {
        // A new event on each run keeps the time fresh; an exception escaping run stops the Timer.
        new CurrentTimeEvent(domain).fire();
    }
}
