package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * A component (service) of a domain; it answers a {@link ComponentCollector}.
 */
public interface MftComponent extends EventHandler {

    /**
     * Should call collector.add(this); adding twice does no harm because duplicates are dropped.
     */
    void accept(ComponentCollector collector);
}
