package com.elrorio.inet.mft.transport.web.storage.webdav.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * A WebDAV request (PROPFIND, PROPPATCH, GET, PUT, MKCOL, COPY, MOVE, DELETE, OPTIONS ...) of a signed-in session.
 */
public abstract class WebDavMsg extends WebMsg {

    protected WebDavMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    /**
     * The parameters shown for a WebDAV request are its request URI, which the servlet API gives
     * without the query string.
     */
    public String getParametersString() {
        return getRequest().getRequestURI();
    }
}
