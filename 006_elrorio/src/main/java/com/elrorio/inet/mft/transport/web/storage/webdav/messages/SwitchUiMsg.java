/*
 * A web message, with no parameters, that asks for a switch of the user interface. Like every
 * WebMsg, it runs in the server session stored in the request's HTTP session and passes itself to
 * a matching Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

/** The applet UI's user asks to switch to the HTML UI (SwitchUiMsgHandler). */
public class SwitchUiMsg extends WebMsg {

    public SwitchUiMsg(RequestContext requestContext, ResponseContext responseContext) {
        // The two-argument WebMsg constructor takes the session from the HTTP session, so that
        // session must be set before this message is built.
        super(requestContext, responseContext);
    }

    public String getName() {
        return "";
    }

    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(SwitchUiMsg message);
    }
}
