package com.elrorio.inet.mft.workflow;

/** Where a domain's triggers come from (the event service descriptor). */
public interface TriggerSource {

    /**
     * Returns the triggers the descriptor holds for the domain.
     */
    Trigger[] getTriggers();
}
