package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One HTTP request to the web client (FrontController), offered to the domains' web services
 * (HttpService, WebDavService). Its login fields are read by LoginRequest.
 */
public class WebRequest extends Event {

    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final LoginRequest login;

    public WebRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context);
        Assert.notNull(request);
        // request and response are assigned before this is handed to LoginRequest, so its
        // constructor can already read them.
        this.request = request;
        Assert.notNull(response);
        this.response = response;
        // Built once per request; the login getters below all delegate to it.
        login = new LoginRequest(this);
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public RequestContext getRequestContext() {
        return login.getRequestContext();
    }

    public ResponseResult getResponseResult() {
        return login.getResponseResult();
    }

    public String getDomain() {
        return login.getDomain();
    }

    public String getLogin() {
        return login.getLogin();
    }

    public String getPassword() {
        return login.getPassword();
    }

    public String getUiType() {
        return login.getUiType();
    }

    public boolean isAppletUi() {
        return login.isAppletUi();
    }

    public String getUrl() {
        return login.getUrl();
    }

    /** true for plain HTTP, false for HTTPS */
    public boolean isHttpScheme() {
        // Decided by isSecure alone; the request's scheme string is not read.
        return !request.isSecure();
    }

    /** Offers the request to the web services; HandleException when none handled it. */
    public void fire() throws HandleException {
        iterateHandlers();
        assertHandled();
    }

    /**
     * The handler must implement WebRequest.Handler, or the cast throws ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(WebRequest request);
    }
}
