package com.elrorio.inet.mft.workflow;

/** Receives a domain's triggers (the event service descriptor). */
public interface TriggerTarget {

    /**
     * Hands the descriptor the full set of triggers for the domain.
     */
    void setTriggers(Trigger[] triggers);
}
