/*
 * Passes a domain and its configurations to the service handlers: dispatch runs the inherited
 * handler iteration, accept calls each SessionBindHandler's handleRequest, which looks up its own
 * configuration with getConfiguration, and a failure set by a handler is thrown afterwards.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Hands the configurations of a domain to the service handlers, each storing the one of its class.
 */
public class SessionBindRequest extends Event {

    private final MftDomain domain;
    private final Configuration[] configurations;
    private Throwable failure;

    public SessionBindRequest(EventContext context, MftDomain domain, Configuration[] configurations) {
        super(context);
        Assert.notNull(domain);
        Assert.notNull(configurations);
        this.domain = domain;
        this.configurations = configurations;
    }

    public MftDomain getDomain() {
        return domain;
    }

    /** The configuration that is an instance of the class, or null. */
    public Configuration getConfiguration(Class cls) {
        // Returns the first match in array order and also matches subclasses; with {a, b} where
        // only b is an instance of cls, a is skipped and b returned.
        for (int i = 0; i < configurations.length; i++) {
            if (cls.isInstance(configurations[i]))
                return configurations[i];
        }
        return null;
    }

    public void setFailure(Throwable failure) {
        // There is no null check here, so passing null clears an earlier failure and dispatch then
        // returns normally.
        this.failure = failure;
    }

    public SessionBindRequest dispatch() throws HandleException {
        iterateHandlers();
        if (failure != null)
            throw new HandleException(failure, this);
        return this;
    }

    protected void accept(EventHandler handler) {
        ((SessionBindHandler) handler).handleRequest(this);
    }
}
