package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the heartbeat (HeartbeatTask) for the last time it recorded, the trusted "now" of the licence
 * limits; 0 when no heartbeat runs.
 */
public class DurationCalculator extends Event {

    /**
     * This stays 0 when no handler calls setTime.
     */
    private long time;

    public DurationCalculator(EventContext context) {
        super(context);
    }

    public void setTime(long time) {
        this.time = time;
        setHandled();
    }

    /**
     * Returns the value given to setTime, unchanged.
     */
    public long getDuration() {
        return time;
    }

    public DurationCalculator process() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((ServiceEventHandler2) handler).handleDuration(this);
    }
}
