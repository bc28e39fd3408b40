package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.Assert;
import com.elrorio.util.Destroyable;
import com.elrorio.util.event.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens in a domain for one type of event and runs the triggers registered for it
 * (each trigger checks its condition and runs its actions).
 */
public abstract class WorkflowTask implements Destroyable {

    /** A switch of the code paths (0: normal). */
    public static int checkFlag;

    protected final MftDomain context;

    private final List triggers = new ArrayList();

    protected WorkflowTask(MftDomain domain) {
        Assert.notNull(domain);
        this.context = domain;
    }

    /**
     * Synchronized with getTriggers, so a snapshot never sees a trigger list that is only half
     * updated.
     */
    public synchronized void addTrigger(Trigger trigger) {
        Assert.notNull(trigger);
        triggers.add(trigger);
    }

    public synchronized Trigger[] getTriggers() {
        // The copy is taken under the lock, and the caller owns the returned array.
        return (Trigger[]) triggers.toArray(new Trigger[triggers.size()]);
    }

    /** Offers the event to every trigger. */
    /** Runs the triggers of this task for the event. */
    protected void onEvent(Event event) {
        // Triggers run on a snapshot, outside the lock. A trigger added meanwhile waits for the
        // next event, and a slow trigger does not block addTrigger.
        Trigger[] current = getTriggers();
        for (int i = 0; i < current.length; i++)
            current[i].process(event);
    }
}
