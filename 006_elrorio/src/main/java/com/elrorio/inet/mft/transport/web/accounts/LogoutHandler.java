/*
 * Handles logout in two stages. On a connection event it records the LogoutMsg class under a
 * session option and binds itself in the session as the handler for that class. When a LogoutMsg
 * arrives later it reads the logout URL from the session, closes the session held by the request
 * context, invalidates the request's own session, renders a redirect and marks the message
 * handled. The redirect URL must be read first, because the later steps end the session it is
 * stored in.
 */
package com.elrorio.inet.mft.transport.web.accounts;

import com.elrorio.inet.mft.transport.web.common.RequestContext;

import com.elrorio.inet.ConnectionHandler2;
import com.elrorio.inet.RequestEvent;
import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.util.StringTools;

public class LogoutHandler implements ConnectionHandler2, LogoutMsg.Handler
{
    //-- Constants: private scope ---------------------------------------------

    private static final String DEFAULT_URL = "";

    // all the looked-up string values in this class
    private static final String[] lookupStrings = new String[]
            {
                    decodeString(stringToChars("")),
                    decodeString(stringToChars(""))
            };

    // index into lookupStrings array
    private static final int LOGOUT_URL = 0;
    /**
     * Both indexes select keys into session options; their order must match lookupStrings.
     */
    private static final int LOGOUT_HANDLER_ATTRIBUTE = 1;

    //-- Methods: ConnectionHandler2 methods (public) --------------------------

    public void handle(RequestEvent event)
    {
        Session session = event.getSession();

        // Records which message class this session handles for logout, next to the binding below
        // that registers this object for it.
        session.setOption(lookupStrings[LOGOUT_HANDLER_ATTRIBUTE], LogoutMsg.class);
        session.bind(LogoutMsg.class, this);
    }

    public void handle(LogoutMsg logoutMsg)
    {
        // Read before closing the session, since the URL is kept as a session option.
        String url = getRedirectUrl(logoutMsg.getSession());

        RequestContext requestContext = logoutMsg.getRequestContext();
        requestContext.closeSession();

        // Closing the request context's session alone is not relied on; the request's session is
        // invalidated as well.
        logoutMsg.getRequest().getSession().invalidate();

        RedirectView redirectView = new RedirectView(url);
        redirectView.render(logoutMsg.getRequest(), logoutMsg.getResponse());

        // Marking the message handled happens after the redirect has been rendered.
        logoutMsg.setHandled();
    }

    //-- Methods: private scope ------------------------------------------------

    private String getRedirectUrl(Session session)
    {
        // The option is cast to String, so a value of another type throws ClassCastException.
        String url = (String)session.getOption(lookupStrings[LOGOUT_URL]);
        // Falls back to DEFAULT_URL when the option is missing or not accepted by
        // StringTools.isValidString.
        return StringTools.isValidString(url) ? url : DEFAULT_URL;
    }

    // decoding of the encoded string constants
    private static char[] stringToChars(String s)
    {
        char[] chars = s.toCharArray();

        if(chars.length == 1)
        {
            chars[0] ^= 110;
        }

        return chars;
    }

    private static String decodeString(char[] chars)
    {
        final char[] keyChars = new char[]{105, 102, 62, 26, 110};
        for(int i = 0, length = chars.length; i < length; i++)
        {
            // Each character is XORed with the key entry at its index modulo 5, then interned.
            chars[i] ^= keyChars[i % 5];
        }

        return new String(chars).intern();
    }

}
