/*
 * A query event for the resource pool. The bound handler answers through setPool, and fire doesn't
 * check that anyone did.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourcePool;

/**
 * Asks the domain's resource service (ResourceService) for its pool of open resources.
 */
public class GetResourcePoolRequest extends Event {

    /**
     * Null until a handler calls setPool.
     */
    private ResourcePool pool;

    public GetResourcePoolRequest(EventContext context) {
        super(context);
    }

    public ResourcePool getPool() {
        return pool;
    }

    /**
     * Storing the pool also marks the request handled.
     */
    public void setPool(ResourcePool pool) {
        this.pool = pool;
        setHandled();
    }

    /**
     * There is no handled check, so a null pool means no handler answered.
     */
    public GetResourcePoolRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetResourcePoolRequest request);
    }
}
