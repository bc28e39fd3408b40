/*
 * Servlet that feeds every HTTP method, including WebDAV verbs, into one WebDavRequest event,
 * because it overrides service itself rather than the doGet-style dispatch of HttpServlet. When
 * either the login or the password is missing, it replies 401 and sets the header named by
 * AUTHENTICATE_HEADER to AUTHENTICATE_BASIC, so the client can retry with credentials. Otherwise
 * it fires the request in its own static event context, which is separate from FrontController's.
 * Any Throwable from firing is logged and answered with 501.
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

    /**
     * This instance field reads the static strings array, which is initialised before any instance
     * exists.
     */
    private final Logger logger = Logger.getLogger(strings[1]);

    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String AUTHENTICATE_HEADER = decryptString(toXorChars(""));
    private static final String AUTHENTICATE_BASIC = decryptString(toXorChars(""));

    private static final String[] strings = { decryptString(toXorChars("")),
                                           decryptString(toXorChars("")) };
    
    public void init(ServletConfig servletConfig) throws ServletException {
        // Only delegates, so the servlet keeps HttpServlet's standard config handling.
        super.init(servletConfig);
    }
    
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebDavRequest webRequest = new WebDavRequest(EVENT_CONTEXT, request, response);
        String login = webRequest.getLogin();
        String password = webRequest.getPassword();
        // Only null fails this check, so an empty login or password still fires the request.
        if (login == null || password == null) {
            (webRequest.getResponse()).setHeader(AUTHENTICATE_HEADER, AUTHENTICATE_BASIC);
            (webRequest.getResponse()).setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        } else {
            try {
                webRequest.fire();
            } catch (Throwable ex) {
                logger.log(Level.WARNING, strings[0], ex);
                // sendError throws IllegalStateException if fire already committed the response.
                response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
            }
        }
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        if (chars.length == 1) {
            // A one-character input gets this extra XOR before the rolling key.
            chars[0] ^= 3;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The key entry repeats every five characters through i % 5.
            chars[i] ^= new int[]{0x66, 0x40, 0x3c, 0x07, 0x03}[i % 5];
        }
        return new String(chars).intern();
    }
}
