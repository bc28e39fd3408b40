/*
 * Static helpers for servlet requests. They cover JSTL localisation, recording forward attributes,
 * detecting include requests, and fetching shared objects that are stored as attributes. Every
 * attribute and parameter name is a constant decoded once in the static initializer, so all
 * helpers rely on class initialisation having finished. Localisation works in two steps:
 * getJstlAwareProperties can add bundle defaults to a properties set, and setLocalizationContext
 * publishes such a set to the request as a LocalizationContext and a locale.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.Event;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.jstl.fmt.LocalizationContext;

public class WebTools {
    public static final String REQUEST_SCOPE_SUFFIX;
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE;
    public static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE;
    public static final String INCLUDE_SERVLET_PATH_ATTRIBUTE;
    public static final String INCLUDE_PATH_INFO_ATTRIBUTE;
    public static final String INCLUDE_QUERY_STRING_ATTRIBUTE;
    public static final String FORWARD_REQUEST_URI_ATTRIBUTE;
    public static final String FORWARD_CONTEXT_PATH_ATTRIBUTE;
    public static final String FORWARD_SERVLET_PATH_ATTRIBUTE;
    public static final String FORWARD_PATH_INFO_ATTRIBUTE;
    public static final String FORWARD_QUERY_STRING_ATTRIBUTE;
    private static final String RESPONSE_RESULT_ATTRIBUTE;
    public static boolean toggleState;
    /**
     * Four names shared by the two localisation helpers. Index 0 is used both as a servlet-context
     * init parameter name and as a request attribute name.
     */
    private static final String[] attributeNames;

    static {
        // The array is filled completely before it is assigned to the final field, so readers only
        // ever see all four names.
        String[] names = new String[4];
        INCLUDE_CONTEXT_PATH_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        FORWARD_SERVLET_PATH_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        INCLUDE_QUERY_STRING_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        REQUEST_SCOPE_SUFFIX = WebTools.xorDecode(WebTools.prepareKey(""));
        FORWARD_PATH_INFO_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        INCLUDE_SERVLET_PATH_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        INCLUDE_PATH_INFO_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        INCLUDE_REQUEST_URI_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        FORWARD_CONTEXT_PATH_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        RESPONSE_RESULT_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        FORWARD_REQUEST_URI_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        FORWARD_QUERY_STRING_ATTRIBUTE = WebTools.xorDecode(WebTools.prepareKey(""));
        names[0] = WebTools.xorDecode(WebTools.prepareKey(""));
        names[1] = WebTools.xorDecode(WebTools.prepareKey(""));
        names[2] = WebTools.xorDecode(WebTools.prepareKey(""));
        names[3] = WebTools.xorDecode(WebTools.prepareKey(""));
        attributeNames = names;
    }

    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties props) {
        // Looks up an init parameter of the servlet context reached through the session, so
        // calling this creates a session if none exists.
        String localizationContextClass = request.getSession().getServletContext().getInitParameter(WebTools.attributeNames[0]);
        if(localizationContextClass != null) {
            // The parameter value is used as a bundle base name, resolved for the client's locale
            // through the thread's context class loader. Throws MissingResourceException if no
            // such bundle exists.
            ResourceBundle bundle = ResourceBundle.getBundle(localizationContextClass, request.getLocale(), Thread.currentThread().getContextClassLoader());
            // Fills in values that props lacks. The same props object is returned, changed only
            // when the parameter is set.
            props.setDefaults(new TaggedProperties(bundle));
        }

        return props;
    }

    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties configProperties) {
        boolean flag = WebTools.toggleState;
        Locale locale = request.getLocale();
        // Presents the configuration properties as a resource bundle, paired with the request's
        // locale.
        LocalizationContext context = new LocalizationContext(configProperties.asResourceBundle(), locale);
        // The same context goes under names 0 and 3, and the same locale under names 1 and 2.
        request.setAttribute(WebTools.attributeNames[0], context);
        request.setAttribute(WebTools.attributeNames[1], locale);
        request.setAttribute(WebTools.attributeNames[3], context);
        request.setAttribute(WebTools.attributeNames[2], locale);
        if(flag) {
            Event.toggleState = !Event.toggleState;
        }
    }

    public static void setForwardRequestAttributes(HttpServletRequest request) {
        boolean flag = WebTools.toggleState;
        // Each value is stored only if its attribute is absent. The values recorded by the first
        // forward therefore survive later forwards of the same request.
        WebTools.setRequestAttributeIfEmpty(request, WebTools.FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        WebTools.setRequestAttributeIfEmpty(request, WebTools.FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        WebTools.setRequestAttributeIfEmpty(request, WebTools.FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        WebTools.setRequestAttributeIfEmpty(request, WebTools.FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        // Path info and query string can be null. The servlet API treats setting a null value like
        // removing the attribute, so it stays absent.
        WebTools.setRequestAttributeIfEmpty(request, WebTools.FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if(Event.toggleState) {
            WebTools.toggleState = !flag;
        }
    }

    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
        // Checks for an absent or null attribute. A value that is already set is never
        // overwritten.
        if(request.getAttribute(name) == null) {
            request.setAttribute(name, value);
        }
    }

    public static boolean isIncludeRequest(HttpServletRequest request) {
        // Only the include URI attribute is checked. Its presence alone marks the request as an
        // include.
        boolean includeRequest = request.getAttribute(WebTools.INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
        return includeRequest;
    }

    public static WebApplicationContext getWebAppContext(ServletContext ctx) {
        // Returns null if nothing was stored under the key. Throws ClassCastException if the
        // stored object has another type.
        return ((WebApplicationContext)ctx.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY));
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        // Returns null when no result has been stored on this request.
        return ((ResponseResult)request.getAttribute(WebTools.RESPONSE_RESULT_ATTRIBUTE));
    }

    // Prepares an encoded constant; single-character values get an extra XOR.
    private static char[] prepareKey(String encoded) {
        // An empty input gives an empty array, and xorDecode turns that into an empty string.
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = chars[0];
            first ^= 27;
            chars[0] = ((char)first);
        }

        return chars;
    }

    // Decodes a prepared constant with a repeating five-value XOR key.
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        int i;
        for(i = 0; length > i; ++i) {
            char c = chars[i];
            int key;
            switch(i % 5) {
                case 0: {
                    key = 56;
                    break;
                }
                case 1: {
                    key = 100;
                    break;
                }
                case 2: {
                    key = 90;
                    break;
                }
                case 3: {
                    key = 92;
                    break;
                }
                default: {
                    key = 27;
                }
            }

            chars[i] = ((char)(c ^ key));
        }

        return new String(chars).intern();
    }
}
