/*
 * Wraps one web login request, giving typed access to its form parameters and response. The
 * constructor builds a RequestContext and a ResponseContext from the WebRequest. Each getter then
 * reads one named parameter, using names set up once when the class loads. isAppletUi compares the
 * UI parameter against a fixed value.
 */
package com.elrorio.inet.mft.transport.web.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest {
    /**
     * Both contexts are made once per LoginRequest and shared by every getter, so parameter reads
     * and the response result use the same objects.
     */
    private final RequestContext requestContext;
    private final ResponseContext responseContext;
    /**
     * These two names are set in their declarations. The other four are set in the static block
     * below, and all six are ready before any constructor runs.
     */
    private static final String PASSWORD_PARAM = decodeString(toXorChars(""));
    private static final String URL_PARAM = decodeString(toXorChars(""));
    private static final String LOGIN_PARAM;
    private static final String DOMAIN_PARAM;
    private static final String APPLET_UI;
    private static final String UI_PARAM;

    static {
        APPLET_UI = decodeString(toXorChars(""));
        LOGIN_PARAM = decodeString(toXorChars(""));
        DOMAIN_PARAM = decodeString(toXorChars(""));
        UI_PARAM = decodeString(toXorChars(""));
    }

    /**
     * The servlet request and response are wrapped right away. Later getters go through these
     * wrappers rather than through the WebRequest.
     */
    public LoginRequest(WebRequest request) {
        this.requestContext = new RequestContext(request.getRequest());
        this.responseContext = new ResponseContext(request.getResponse());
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

    /**
     * Turns a missing password into an empty string, so callers can use the result without a null
     * check. The other getters return whatever getParameter gives.
     */
    public String getPassword() {
        String password = requestContext.getParameter(PASSWORD_PARAM);
        return ((password != null) ? password : "");
    }

    public String getUiType() {
        return requestContext.getParameter(UI_PARAM);
    }

    /**
     * Calling equals on the constant means a missing UI parameter gives false, with no
     * NullPointerException.
     */
    public boolean isAppletUi() {
        return APPLET_UI.equals(getUiType());
    }

    public String getUrl() {
        return requestContext.getParameter(URL_PARAM);
    }

    /**
     * For a one-character input, XORs it with 42 before decodeString. There index 0 is XORed with
     * 38, so the net mask on a lone character is 12.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if(chars.length==1) chars[0]^=42;
        return chars;
    }

    // XOR-decodes a constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] result = chars;
        for(int index=0;length>index;index++) { char[] target = result;
            int position = index;
            char current = target[position];
            char key;
            switch(index%5) {
                case 0:
                    key = (char)38;
                    break;
                case 1:
                    key = (char)96;
                    break;
                case 2:
                    key = (char)107;
                    break;
                case 3:
                    key = (char)122;
                    break;
                default:
                    key = (char)42;
                    break;
            }
            target[position] = (char)(current^key);
        }
        return new String(result).intern();
    }
}
