/*
 * Holds the server's event context so the web application can reach it through the
 * WebApplicationContext interface.
 */
package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public class WebApplicationContextImpl implements WebApplicationContext {

    private final EventContext applicationContext;

    public WebApplicationContextImpl(EventContext applicationContext) {
        // A null context is rejected here, so getApplicationContext never returns null.
        Assert.notNull(applicationContext);
        this.applicationContext = applicationContext;
    }

    public EventContext getApplicationContext() {
        return applicationContext;
    }
}
