/*
 * An event announcing that a reverse proxy resource was removed from a domain. It passes the
 * descriptor with its host and port to each bound Handler.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/** A reverse proxy was deleted. */
public class ReverseProxyDeletedEvent extends Event {

    private final ResourceDescriptor reverseProxy;
    /**
     * Host and port travel beside the descriptor, whose type here exposes neither.
     */
    private final String host;
    private final int port;

    public ReverseProxyDeletedEvent(EventContext context, ResourceDescriptor reverseProxy, String host, int port) {
        super(context);
        this.reverseProxy = reverseProxy;
        this.host = host;
        this.port = port;
    }

    public ResourceDescriptor getReverseProxy() {
        return reverseProxy;
    }

    /**
     * Delegates to the descriptor, so a null reverseProxy would fail here.
     */
    public String getReverseProxyName() {
        return reverseProxy.getName();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Derived from the event's context on each call rather than stored, unlike the directory
     * monitor events, which carry the domain name as a field.
     */
    public String getDomainName() {
        return getContext().getName();
    }

    /**
     * Runs the handlers without checking that any handled the event.
     */
    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReverseProxyDeletedEvent event);
    }
}
