/*
 * Handles each request by firing a WebRequest in the shared static event context and, if the
 * handler throws anything, renders a fallback JSTL view instead of letting the exception escape.
 * doService first calls applyCacheSeconds with zero and then builds the request. The fallback
 * path, renderLoginView, gets the ResponseResult for the response and sets an error key on it only
 * for POST requests. The error key depends on whether the posted domain parameter resolves through
 * DomainLookup, and the service name depends on the applet UI and the HTTP scheme. The view then
 * receives that result plus two flags, one fetched from a UiSelectionRequest event and one from a
 * ConfigurationResponder.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.management.server.ConfigurationResponder;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.UiSelectionRequest;
import com.elrorio.inet.mft.transport.web.common.WebRequest;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrontController extends AbstractController {

    /**
     * Shared by every instance and passed to both WebRequest and UiSelectionRequest, so the main
     * event and the UI-selection query fire in the same context.
     */
    public static final EventContext EVENT_CONTEXT = new CommonEventContext();

    private static final String PARAM_DOMAIN = decodeXorString(toXorChars(""));

    private static final String[] strings = { decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")),
                                           decodeXorString(toXorChars("")) };

    public FrontController() {
        // The logger name comes from strings, which is static and so is already initialised when
        // this constructor runs.
        super(Logger.getLogger(strings[10]));
    }

    /**
     * This controller does its work in doService, so calling handleRequest always throws.
     */
    public View handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, 0);
        WebRequest webRequest = new WebRequest(EVENT_CONTEXT, request, response);
        try {
            webRequest.fire();
        } catch (HandleException e) {
            // A HandleException is logged at FINE without its stack trace, while any other
            // Throwable is logged at INFO with it. Both cases end in the same view, and only an
            // IOException or ServletException from rendering can leave doService.
            logger.log(Level.FINE, strings[11]);
            renderLoginView(webRequest);
        } catch (Throwable e) {
            logger.log(Level.INFO, strings[12], e);
            renderLoginView(webRequest);
        }
    }

    private void renderLoginView(WebRequest request) throws IOException, ServletException {
        ResponseResult result = new ResponseContext(request.getResponse()).getResult();
        // The parameter is null when the request does not carry it, and isBadDomain treats that
        // null as a bad domain.
        String domain = request.getRequest().getParameter(PARAM_DOMAIN);
        // A GET shows the view with no error key, so the error branches apply only to posted
        // forms.
        if (isPostMethod(request.getRequest())) {
            if (isBadDomain(domain)) {
                // strings[1] is used when StringTools.isValidString accepts the unresolved domain,
                // and strings[5] when it does not.
                result.setErrorKey((StringTools.isValidString(domain)) ? strings[1] : strings[5]);
                if (enabledFlag)
                    result.setErrorKey(strings[4], new Object[]{getServiceName(request)});
            } else {
                // The domain resolved, so the error is reported with strings[4], and the service
                // name fills its single argument.
                result.setErrorKey(strings[4], new Object[]{getServiceName(request)});
            }
        }
        View view = new JstlView(strings[2]);
        // The single-argument addObject stores the result under its lowercase simple class name,
        // for example "responseResult".
        view.addObject(result);
        view.addObject(strings[3], isUiSelectionDenied());
        view.addObject(strings[0], isShowLostPassword());
        view.render(request.getRequest(), request.getResponse());
    }

    private boolean isBadDomain(String domain) {
        // The null check short-circuits, so no DomainLookup is built for a missing parameter.
        // Otherwise a lookup whose getDomain returns null counts as bad.
        return domain == null ||
               new DomainLookup(getApplicationContext(), domain)
                    .lookup()
                    .getDomain() == null;
    }

    private String getServiceName(WebRequest request) {
        // The applet flag and the HTTP scheme flag give four combinations, and each maps to its
        // own entry in strings: 9, 6, 7 or 8.
        if (request.isAppletUi()) {
            return (request.isHttpScheme()) ?
                    strings[9] :
                    strings[6];
        }
        return (request.isHttpScheme()) ?
                strings[7] :
                strings[8];
    }

    private Boolean isShowLostPassword() {
        // The setting is read freshly on every render by firing a new ConfigurationResponder
        // against the application context.
        return new ConfigurationResponder(getApplicationContext())
                .fire()
                .getSettings()
                .getLostPasswordEnabled();
    }

    private Boolean isUiSelectionDenied() {
        // The flag is re-queried on every render through a new event in EVENT_CONTEXT.
        return new UiSelectionRequest(EVENT_CONTEXT)
                .fire()
                .isDenied();
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        // A one-character input is XORed with an extra value before the rolling pass.
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decodeXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The index i % 5 cycles through the five key entries, so the sixth character reuses
            // the first entry.
            chars[i] ^= new int[]{0x68, 0x52, 0x21, 0x1d, 0x49}[i % 5];
        }
        // Interning returns the pooled canonical instance of the decoded text.
        return new String(chars).intern();
    }
}
