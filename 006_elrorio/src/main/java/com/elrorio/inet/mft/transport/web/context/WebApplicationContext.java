package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * The server's event context as the web application sees it: kept as a servlet context attribute
 * (WebServer sets it on its WebAppContext), read by the controllers and filters (WebTools.getWebAppContext).
 */
public interface WebApplicationContext {

    /**
     * The key of the servlet context attribute is this interface's class name, so the writer and
     * every reader share one string.
     */
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
