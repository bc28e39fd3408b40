package com.elrorio.inet.mft.workflow;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

/**
 * Asks the workflow factories (AbstractWorkflowListener subclasses, bound in the server context) for the
 * task that runs a domain's triggers on events of one class.
 */
public class TriggerHandlerFactory extends Event {

    private final MftDomain domain;
    private final Class eventClass;
    private WorkflowTask task;

    public TriggerHandlerFactory(EventContext context, MftDomain domain, Class eventClass) {
        super(context);
        this.domain = domain;
        this.eventClass = eventClass;
    }

    public MftDomain getDomain() {
        return domain;
    }

    public Class getEventClass() {
        return eventClass;
    }

    /**
     * Setting the task marks the event handled, which execute requires.
     */
    public void setTask(WorkflowTask task) {
        this.task = task;
        setHandled();
    }

    /**
     * Returns the task a factory set, or null until one has called setTask.
     */
    public WorkflowTask getHandler() {
        return task;
    }

    /** HandleException when no factory knows the event class. */
    public TriggerHandlerFactory execute() throws HandleException {
        // If no factory set a task once all handlers have run, assertHandled throws
        // HandleException.
        iterateHandlers();
        assertHandled();
        return this;
    }

    /**
     * Handlers of this event must implement WorkflowListener; any other type fails the cast.
     */
    protected void accept(com.elrorio.util.event.EventHandler handler) {
        ((WorkflowListener) handler).onEvent(this);
    }
}
