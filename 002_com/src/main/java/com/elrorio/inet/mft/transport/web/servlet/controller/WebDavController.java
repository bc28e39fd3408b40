/*
 * Servlet that serves each request through a WebDavRequest fired on the shared EVENT_CONTEXT. When
 * the login or the password is missing, it skips firing and answers 401, setting
 * AUTHENTICATE_HEADER to AUTHENTICATE_BASIC so the client can retry with credentials. Any
 * Throwable raised while firing is logged at WARNING and answered with 501. Constants come from
 * the static initializer.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.WebDavRequest;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WebDavController extends HttpServlet {

    private static final String AUTHENTICATE_HEADER;
    private static final String AUTHENTICATE_BASIC;
    public static final EventContext EVENT_CONTEXT;

    /**
     * An instance field, so it is set after the static block has filled strings.
     */
    private final Logger logger = Logger.getLogger(strings[1]);
    private static final String[] strings;

    /**
     * Adds nothing beyond the superclass's init.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

    protected void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {
        WebDavRequest webRequest = new WebDavRequest(EVENT_CONTEXT, httpServletRequest, httpServletResponse);
        String login = webRequest.getLogin();
        String password = webRequest.getPassword();
        // A missing login or password triggers the challenge; both must be non-null before the
        // request is fired.
        if (login == null || password == null) {
            webRequest.getResponse().setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            webRequest.getResponse().setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            try {
                webRequest.fire();
            } catch (Throwable e) {
                logger.log(Level.WARNING, strings[0], e);
                // Per the servlet API, sendError throws IllegalStateException if the response is
                // already committed, and that exception leaves this method.
                httpServletResponse.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        }
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // Changes the given array in place, XORing each char with the key chosen by i % 5 (index 4
        // falls to the default case), then interns the result.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 104;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // Only one-char inputs are flipped with 104 here first; longer and empty inputs pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 104;
        }
        return chars;
    }

    static {
        // The array is created before any entry is assigned; EVENT_CONTEXT is set last.
        strings = new String[2];
        AUTHENTICATE_HEADER = toString(toXorChars(""));
        AUTHENTICATE_BASIC = toString(toXorChars(""));
        strings[0] = toString(toXorChars(""));
        strings[1] = toString(toXorChars(""));
        EVENT_CONTEXT = new CommonEventContext();
    }

}
