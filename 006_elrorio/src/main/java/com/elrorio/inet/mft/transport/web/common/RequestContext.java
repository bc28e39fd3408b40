package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.controller.FrontController;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.tokens.UiToken;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.Assert;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * One HTTP request of the web client with the state kept in its HTTP session:
 * the server session (the user's file system session) and the sign-in token.
 * Parameters may be overridden by the handlers (e.g. the path of a "cdup").
 */
public class RequestContext {

    private static final String SESSION_KEY = Session.class.getName();

    private final HttpServletRequest request;

    /**
     * Values set by handlers; they take precedence over the request's own parameters.
     */
    private final Map parameters = new HashMap();

    public RequestContext(HttpServletRequest request) {
        Assert.notNull(request);
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public String getParameter(String name) {
        // containsKey rather than a null check: an override set to null hides the request's value,
        // and both getters then return null.
        if (parameters.containsKey(name))
            return (String) parameters.get(name);
        return request.getParameter(name);
    }

    public String[] getParameters(String name) {
        if (parameters.containsKey(name)) {
            String value = (String) parameters.get(name);
            // An override stands for exactly one value, so a multi-valued request parameter
            // becomes a one-element array.
            return value == null ? null : new String[]{value};
        }
        return request.getParameterValues(name);
    }

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public boolean isPostMethod() {
        return "POST".equalsIgnoreCase(request.getMethod());
    }

    /** The command: the last segment of the request path, without its extension. */
    public String getCommandName() {
        // Example: servlet path "/web" with path info "/files/list.do" gives "/web/files/list.do"
        // and the command "list". A path ending in '/' gives "", and a name with no dot is
        // returned whole.
        String path = request.getServletPath();
        if (request.getPathInfo() != null)
            path = (path == null ? "" : path) + request.getPathInfo();
        if (path == null)
            return "";
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public String getContextPath() {
        return request.getContextPath();
    }

    public Object getHttpSessionAttribute(String name) {
        // getSession(false): reading never creates an HTTP session; only setHttpSessionAttribute
        // does.
        HttpSession session = request.getSession(false);
        return session == null ? null : session.getAttribute(name);
    }

    public void setHttpSessionAttribute(String name, Object value) {
        request.getSession(true).setAttribute(name, value);
    }

    public void removeHttpSessionAttribute(String name) {
        HttpSession session = request.getSession(false);
        if (session != null)
            session.removeAttribute(name);
    }

    /** The server session of the signed-in user, or null. */
    public Session getSession() {
        return (Session) getHttpSessionAttribute(SESSION_KEY);
    }

    public void setSession(Session session) {
        setHttpSessionAttribute(SESSION_KEY, session);
    }

    /** Closes the server session and forgets it. */
    public void closeSession() {
        // The attribute is removed before closing, so the session is forgotten even when close
        // throws.
        Session session = getSession();
        removeHttpSessionAttribute(SESSION_KEY);
        if (session != null)
            session.close();
    }

    public AuthToken getAuthentication() {
        return (AuthToken) getHttpSessionAttribute(AuthToken.class.getName());
    }

    public void setAuthentication(AuthToken token) {
        setHttpSessionAttribute(AuthToken.class.getName(), token);
    }

    /** The signed-in domain's language resources (with the web application's own as defaults), or null. */
    public TaggedProperties getDomainResources() {
        AuthToken token = getAuthentication();
        if (token == null)
            return null;
        UiToken ui = (UiToken) getHttpSessionAttribute(UiToken.class.getName());
        // Fetched anew on every call, so every getMessage fires a GetDomainResourcesRequest.
        TaggedProperties resources = new GetDomainResourcesRequest(FrontController.EVENT_CONTEXT, token.getDomain(),
                request.getLocale(), ui != null && ui.isAppletUi()).fire().getResources();
        return resources == null ? null : WebTools.getJstlAwareProperties(request, resources);
    }

    /** The domain's message for the key, its arguments put in; the key itself when there is none. */
    public String getMessage(String key, Object[] arguments) {
        TaggedProperties resources = getDomainResources();
        String pattern = resources == null ? null : resources.getProperty(key);
        // MessageFormat treats single quotes in a pattern as quoting, so a literal quote must be
        // doubled in the resources.
        return pattern == null ? key : MessageFormat.format(pattern, arguments);
    }

    public String getMessage(String key, Object argument) {
        // A null argument becomes one null element, which MessageFormat shows as "null".
        return getMessage(key, new Object[]{argument});
    }

    public String getMessage(String key) {
        return getMessage(key, new Object[0]);
    }
}
