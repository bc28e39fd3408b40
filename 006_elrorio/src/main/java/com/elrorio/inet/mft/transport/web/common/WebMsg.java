package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A command of the web client (list, cwd, upload, download, delete, mkdir, rename, e-mail file ...), fired in the
 * user's server session and handled by the message handler bound there for its class.
 */
public abstract class WebMsg extends Event {

    protected final RequestContext requestContext;

    protected final ResponseContext responseContext;

    protected WebMsg(Session session, RequestContext requestContext, ResponseContext responseContext) {
        super(session);
        // Both contexts are required; the session is not checked and may be null.
        Assert.notNull(requestContext);
        Assert.notNull(responseContext);
        this.requestContext = requestContext;
        this.responseContext = responseContext;
    }

    /** A command of the session kept in the request's HTTP session. */
    protected WebMsg(RequestContext requestContext, ResponseContext responseContext) {
        // The session is whatever the HTTP session holds, null when none is stored; it is passed
        // to Event unchanged.
        this(requestContext.getSession(), requestContext, responseContext);
    }

    public Session getSession() {
        // The context given to Event is the session, hence the cast.
        return (Session) context;
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResult() {
        return responseContext.getResult();
    }

    /** The command's parameters as text, for the log. */
    public abstract String getParametersString();

    /** Runs the command; HandleException when no handler took it. */
    public void execute() throws HandleException {
        iterateHandlers();
        if (!isHandled())
            throw new HandleException(this);
    }
}
