package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One WebDAV request (WebDavController), offered to the domains' WebDavService. The login and password come
 * from the request's Basic credentials; the login holds the user name and the domain name, as the applet view
 * writes them (webdav AbstractMessageHandler.createAppletView), joined by a separator hidden there (blank).
 */
public class WebDavRequest extends WebRequest {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String BASIC = "Basic ";
    private static final String DOMAIN_SEPARATOR = "";

    private String login;
    private String password;
    private String domain;

    public WebDavRequest(EventContext context, HttpServletRequest request, HttpServletResponse response) {
        super(context, request, response);
        String header = request.getHeader(AUTHORIZATION_HEADER);
        // "Basic " is matched case-insensitively. Any other scheme, or no header, leaves login,
        // password and domain null.
        if (header != null && header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            // The decoded bytes become text in the platform's default charset.
            String credentials = new String(new Base64().decode(header.substring(BASIC.length()).trim().toCharArray()));
            // Splits at the first colon, so the password may contain colons; credentials without a
            // colon leave all three fields null.
            int colon = credentials.indexOf(':');
            if (colon != -1) {
                login = credentials.substring(0, colon);
                password = credentials.substring(colon + 1);
                int separator = login.lastIndexOf(DOMAIN_SEPARATOR);
                // The domain is the text after the last separator. Math.min keeps the start index
                // within the login's length.
                domain = login.substring(Math.min(login.length(), separator + DOMAIN_SEPARATOR.length()));
                // The login is cut only when a non-empty separator is found after its first
                // character; otherwise it keeps its full text.
                if (separator > 0 && DOMAIN_SEPARATOR.length() > 0) {
                    login = login.substring(0, separator);
                }
            }
        }
    }

    /**
     * These override WebRequest's getters, so a WebDAV request reports the Basic credentials, not
     * what LoginRequest reads.
     */
    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(WebDavRequest request);
    }
}
