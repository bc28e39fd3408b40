/*
 * Event that asks handlers which web interfaces are allowed for a scheme. A caller builds it with
 * a scheme that must pass Assert.isValidString, calls fire, and then reads the two flags. Handlers
 * set those flags through the setters while fire runs. Both flags start false, so if no handler
 * sets them, neither interface is reported as allowed.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class GetAllowedWebUiRequest extends Event {

    private String scheme;
    private boolean htmlUiAllowed;
    private boolean appletUiAllowed;

    public GetAllowedWebUiRequest(EventContext context, String scheme) {
        super(context);
        // The check runs before the field is set, so a rejected scheme never reaches a handler.
        Assert.isValidString(scheme);
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }

    public boolean isHtmlUiAllowed() {
        return htmlUiAllowed;
    }

    /**
     * Unlike the image and resource requests, these setters do not call setHandled, so answering
     * here does not mark the event handled.
     */
    public void setHtmlUiAllowed(boolean htmlUiAllowed) {
        this.htmlUiAllowed = htmlUiAllowed;
    }

    public boolean isAppletUiAllowed() {
        return appletUiAllowed;
    }

    public void setAppletUiAllowed(boolean appletUiAllowed) {
        this.appletUiAllowed = appletUiAllowed;
    }

    public GetAllowedWebUiRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Casts each handler to Handler, so a handler without that interface fails with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetAllowedWebUiRequest event);
    }
}
