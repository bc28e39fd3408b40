package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Accepts a domain visitor.
 */
public interface Visitable extends EventHandler {

    void accept(DomainVisitor visitor);
}
