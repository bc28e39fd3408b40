package com.elrorio.inet.mft.common;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks a domain's statistics auditor for a copy of its transfer statistics. */
public class StatisticsCollector extends Event {

    private Statistics statistics;

    public StatisticsCollector(EventContext domain) {
        super(domain);
    }

    /**
     * No handler answering is not an error; getStatistics then stays null.
     */
    public StatisticsCollector collect() {
        iterateHandlers();
        return this;
    }

    /**
     * Each call replaces the previous value instead of merging with it, so if several providers
     * report, the last one wins.
     */
    public void add(Statistics statistics) {
        this.statistics = statistics;
        setHandled();
    }

    /** null when the domain has no statistics service */
    public Statistics getStatistics() {
        return statistics;
    }

    /**
     * Every handler this event reaches must implement StatisticsProvider, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((StatisticsProvider) handler).reportStatistics(this);
    }
}
