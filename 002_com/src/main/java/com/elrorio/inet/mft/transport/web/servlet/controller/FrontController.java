/*
 * Handles each web request by firing a WebRequest on the shared EVENT_CONTEXT, and falls back to a
 * login page when firing throws. For POST requests, renderLoginView first puts an error key on the
 * request's ResponseResult, choosing between two domain messages and a service-name message.
 * createLoginView then builds a JstlView from that result, the outcome of a UiSelectionRequest and
 * values read from the server's web configuration. All string constants are filled in the static
 * initializer, which runs before the constructor reads strings[12] as the logger name.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.common.DomainLookup;
import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.inet.mft.management.server.ServerConfigReader;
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
     * Created last in the static block and shared by every instance; the same context carries both
     * the WebRequest and the UiSelectionRequest.
     */
    public static final EventContext EVENT_CONTEXT;
    private static final String PARAM_DOMAIN;
    private static final String[] strings;

    public FrontController() {
        super(Logger.getLogger(strings[12]));
    }

    /**
     * Always throws: this controller does its work in doService instead.
     */
    public View handleRequest(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        throw new UnsupportedOperationException();
    }

    protected void doService(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        // Applied before firing, so it holds no matter which branch ends up writing the response.
        applyCacheSeconds(httpServletResponse, 0);
        // Wraps the servlet request and response; the same object later supplies the
        // ResponseResult and the parameters for the login view.
        WebRequest webRequest = new WebRequest(EVENT_CONTEXT, httpServletRequest, httpServletResponse);
        try {
            webRequest.fire();
        } catch (HandleException e) {
            // A HandleException is logged at FINE without its stack trace, while any other
            // Throwable below is logged at INFO with it; both paths end in the login view.
            logger.log(Level.FINE, strings[14]);
            renderLoginView(webRequest);
        } catch (Throwable e) {
            logger.log(Level.INFO, strings[13], e);
            renderLoginView(webRequest);
        }
    }

    private void renderLoginView(WebRequest webRequest) throws IOException, ServletException {
        ResponseResult responseResult = webRequest.getResponseResult();
        String domain = webRequest.getRequest().getParameter(PARAM_DOMAIN);
        // Only POST requests get an error key; any other method renders the bare login form.
        if (isPostMethod(webRequest.getRequest())) {
            if (isBadDomain(domain)) {
                // Uses strings[5] when StringTools.isValidString accepts the parameter and
                // strings[4] otherwise, so a missing parameter and an unknown domain get different
                // keys.
                responseResult.setErrorKey(StringTools.isValidString(domain) ? strings[5] : strings[4]);
                if (AbstractController.controllerFlag) {
                    responseResult.setErrorKey(strings[6], new Object[]{getServiceName(webRequest)});
                }
            } else {
                // The domain resolved, so the error key instead carries the service name from
                // getServiceName as its single argument.
                responseResult.setErrorKey(strings[6], new Object[]{getServiceName(webRequest)});
            }
        }
        createLoginView(webRequest).render(webRequest.getRequest(), webRequest.getResponse());
    }

    private View createLoginView(WebRequest webRequest) {
        // Configuration is read anew through a fresh ServerConfigReader on every call, so changes
        // show on the next login page.
        ServerConfigReader configReader = new ServerConfigReader(getApplicationContext());
        WebConfiguration configuration = configReader.getConfiguration().getWebConfiguration();
        View view = new JstlView(strings[8]).addObject(webRequest.getResponseResult());
        // Fires a separate UiSelectionRequest on the same context and stores only its isDenied
        // result as a Boolean.
        view.addObject(strings[7], Boolean.valueOf(new UiSelectionRequest(EVENT_CONTEXT).fire().isDenied()));
        view.addObject(strings[10], Boolean.valueOf(configuration.getLostPasswordEnabled()));
        view.addObject(strings[9], Boolean.valueOf(configuration.getDomainVisible()));
        view.addObject(strings[11], configuration.getDefaultDomain());
        return view;
    }

    private boolean isBadDomain(String domainName) {
        // The null check short-circuits, so no DomainLookup is built for a missing parameter;
        // otherwise the domain is bad when the lookup finds none.
        return domainName == null
                || new DomainLookup(getApplicationContext(), domainName).lookup().getDomain() == null;
    }

    private String getServiceName(WebRequest webRequest) {
        // Two booleans pick one of four names: applet UI with HTTP scheme gives strings[3], applet
        // without gives strings[1], non-applet with HTTP gives strings[2], and the rest give
        // strings[0].
        if (webRequest.isAppletUi()) {
            return (webRequest.isHttpScheme()) ? strings[3] : strings[1];
        } else {
            return (webRequest.isHttpScheme()) ? strings[2] : strings[0];
        }
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // Works in place on the given array: each char is XORed with a key picked by its index
        // modulo 5, so index 7 uses case 2. The result is interned.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 38;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // Only a one-char input is flipped with 38 here, before toString applies its own key; any
        // other length is returned unchanged.
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    static {
        // PARAM_DOMAIN and the fifteen entries of strings are filled before EVENT_CONTEXT is
        // created.
        PARAM_DOMAIN = toString(toXorChars(""));
        strings = new String[15];
        strings[0] = toString(toXorChars(""));
        strings[1] = toString(toXorChars(""));
        strings[2] = toString(toXorChars(""));
        strings[3] = toString(toXorChars(""));
        strings[4] = toString(toXorChars(""));
        strings[5] = toString(toXorChars(""));
        strings[6] = toString(toXorChars(""));
        strings[7] = toString(toXorChars(""));
        strings[8] = toString(toXorChars(""));
        strings[9] = toString(toXorChars(""));
        strings[10] = toString(toXorChars(""));
        strings[11] = toString(toXorChars(""));
        strings[12] = toString(toXorChars(""));
        strings[13] = toString(toXorChars(""));
        strings[14] = toString(toXorChars(""));
        EVENT_CONTEXT = new CommonEventContext();
    }

}
