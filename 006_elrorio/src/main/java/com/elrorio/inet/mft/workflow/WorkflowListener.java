package com.elrorio.inet.mft.workflow;

import com.elrorio.util.event.EventHandler;

/** A workflow factory: creates the task (the trigger handler) for the event classes it accepts. */
public interface WorkflowListener extends EventHandler {

    /**
     * An implementation that accepts the event class answers by calling setTask.
     */
    void onEvent(TriggerHandlerFactory event);
}
