/*
 * Carries a required name and Statistics object to event handlers. fire delegates to the inherited
 * iterateHandlers. accept casts each handler it is given to ServiceEventHandler5 and passes itself
 * to handle, so a handler of another type raises ClassCastException there.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StatisticsEvent extends Event {

    private final String     name;
    private final Statistics statistics;

    public StatisticsEvent(EventContext context, String name, Statistics statistics) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        Assert.notNull(statistics);
        this.statistics = statistics;
    }

    public String getName() {
        return name;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler eventHandler) {
        ((ServiceEventHandler5)eventHandler).handle(this);
    }
}
