/*
 * Holds the request and response of a login attempt. The WebRequest's servlet objects are wrapped
 * in a RequestContext and a ResponseContext, both created once in the constructor, and the login
 * form fields are read from request parameters. Parameter names and the applet UI marker are
 * constants built once at class load. getPassword substitutes an empty string for a missing value,
 * while the other field getters return the parameter exactly as RequestContext gives it.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {

    private static final String LOGIN_PARAM;
    private static final String URL_PARAM;
    private static final String DOMAIN_PARAM;
    private static final String APPLET_UI;
    private static final String UI_PARAM = fromXorChars(toXorChars(""));
    private static final String PASSWORD_PARAM;

    static {
        LOGIN_PARAM = fromXorChars(toXorChars(""));
        URL_PARAM = fromXorChars(toXorChars(""));
        DOMAIN_PARAM = fromXorChars(toXorChars(""));
        APPLET_UI = fromXorChars(toXorChars(""));
        PASSWORD_PARAM = fromXorChars(toXorChars(""));
    }

    /**
     * Both contexts are final and created once, so every getter on this object works through the
     * same wrappers.
     */
    private final RequestContext requestContext;
    private final ResponseContext responseContext;

    public LoginRequest(WebRequest request) {
        requestContext = new RequestContext(request.getRequest());
        responseContext = new ResponseContext(request.getResponse());
    }

    public RequestContext getRequestContext() {
        return requestContext;
    }

    public HttpServletRequest getRequest() {
        return requestContext.getRequest();
    }

    public ResponseContext getResponseContext() {
        return responseContext;
    }

    public HttpServletResponse getResponse() {
        return responseContext.getResponse();
    }

    public ResponseResult getResponseResult() {
        return responseContext.getResult();
    }

    public String getDomain() {
        return requestContext.getParameter(DOMAIN_PARAM);
    }

    public String getLogin() {
        return requestContext.getParameter(LOGIN_PARAM);
    }

    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        return password != null ? password : "";
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    public boolean isAppletUi() {
        // Calling equals on the constant makes a missing ui parameter give false rather than an
        // exception.
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * Changes only a single-character input; any other input is returned as a plain char array.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 71;
        }
        return chars;
    }

    /**
     * XORs each character in place with a value selected by its index modulo 5 and interns the
     * resulting string.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            int v = 71;
            switch (i % 5) {
                case 3:
                    v = 40;
                    break;
                case 2:
                    v = 108;
                    break;
                case 1:
                    v = 10;
                    break;
                case 0:
                    v = 95;
                    break;
            }
            chars[i] ^= v;
        }
        return new String(chars).intern();
    }
}
