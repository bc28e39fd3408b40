package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Answers a domain lookup by name.
 */
public interface LookupHandler extends EventHandler {

    /**
     * Calls setDomain when it holds the named domain; otherwise leaves the lookup unanswered.
     */
    void dispatch(DomainLookup lookup);
}
