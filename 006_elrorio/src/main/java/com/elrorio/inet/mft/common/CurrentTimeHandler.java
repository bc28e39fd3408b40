package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Told the current time periodically (expiring lockouts, quotas and caches).
 */
public interface CurrentTimeHandler extends EventHandler {

    /**
     * When DomainTimerTask fires it, this runs on the Timer thread, so slow work delays later
     * ticks.
     */
    void onCurrentTime(CurrentTimeEvent event);
}
