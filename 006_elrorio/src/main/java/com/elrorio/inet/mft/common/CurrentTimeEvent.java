/*
 * Carries one timestamp to the CurrentTimeHandler handlers reached by fire. Each handler must
 * implement CurrentTimeHandler, or the cast in accept fails.
 */
package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Fired periodically with the current time.
 */
public class CurrentTimeEvent extends Event {

    private final long time;

    public CurrentTimeEvent(EventContext context) {
        super(context);
        // Captured once at construction, so every handler of one fire sees the same value however
        // long dispatch takes.
        this.time = System.currentTimeMillis();
    }

    public long getTime() {
        return time;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((CurrentTimeHandler) handler).onCurrentTime(this);
    }
}
