/*
 * Holds request attribute names, built once in the static initializer, and static helpers that use
 * them on servlet requests. getJstlAwareProperties and setLocalizationContext prepare message
 * bundles and locale attributes for JSTL tags, setForwardRequestAttributes records the original
 * request's path parts, and the getters read back the include flag, the web application context
 * and the response result. syncFlag is a public static value read by two of the methods and also
 * changed alongside Event.syncFlag.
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

/**
 * Web utilities.
 *
 */
public class WebTools {

	public static final String
		REQUEST_SCOPE_SUFFIX,
		INCLUDE_REQUEST_URI_ATTRIBUTE,
		INCLUDE_CONTEXT_PATH_ATTRIBUTE,
		INCLUDE_SERVLET_PATH_ATTRIBUTE,
		INCLUDE_PATH_INFO_ATTRIBUTE,
		INCLUDE_QUERY_STRING_ATTRIBUTE,
		FORWARD_REQUEST_URI_ATTRIBUTE,
		FORWARD_CONTEXT_PATH_ATTRIBUTE,
		FORWARD_SERVLET_PATH_ATTRIBUTE,
		FORWARD_PATH_INFO_ATTRIBUTE,
		FORWARD_QUERY_STRING_ATTRIBUTE;

	private static final String RESPONSE_RESULT_ATTRIBUTE;

    public static boolean syncFlag;

    private static final String[] attributeNames;

    static {
        // Every blank final constant must be assigned exactly once here. attributeNames[1] serves
        // both as a context init parameter name and as a request attribute key.
        String[] names = new String[4];
        INCLUDE_REQUEST_URI_ATTRIBUTE = decodeString(encodeChars(""));
        FORWARD_QUERY_STRING_ATTRIBUTE = decodeString(encodeChars(""));
        FORWARD_PATH_INFO_ATTRIBUTE = decodeString(encodeChars(""));
        FORWARD_SERVLET_PATH_ATTRIBUTE = decodeString(encodeChars(""));
        FORWARD_CONTEXT_PATH_ATTRIBUTE = decodeString(encodeChars(""));
        REQUEST_SCOPE_SUFFIX = decodeString(encodeChars(""));
        INCLUDE_PATH_INFO_ATTRIBUTE = decodeString(encodeChars(""));
        INCLUDE_QUERY_STRING_ATTRIBUTE = decodeString(encodeChars(""));
        FORWARD_REQUEST_URI_ATTRIBUTE = decodeString(encodeChars(""));
        RESPONSE_RESULT_ATTRIBUTE = decodeString(encodeChars(""));
        INCLUDE_SERVLET_PATH_ATTRIBUTE = decodeString(encodeChars(""));
        INCLUDE_CONTEXT_PATH_ATTRIBUTE = decodeString(encodeChars(""));
        names[0] = decodeString(encodeChars(""));
        names[1] = decodeString(encodeChars(""));
        names[2] = decodeString(encodeChars(""));
        names[3] = decodeString(encodeChars(""));
        attributeNames = names;
    }

    public static TaggedProperties getJstlAwareProperties(HttpServletRequest request, TaggedProperties messages) {
        // getSession() creates a session when none exists; a missing init parameter leaves
        // messages unchanged.
        String jstlBundleName = request.getSession().getServletContext().getInitParameter(attributeNames[1]);
        if (jstlBundleName != null) {
            Locale jstlLocale = request.getLocale();
            // Uses the thread's context class loader so bundles in the web application are found;
            // a missing bundle throws MissingResourceException.
            ResourceBundle jstlBundle = ResourceBundle.getBundle(jstlBundleName, jstlLocale, Thread.currentThread().getContextClassLoader());
            messages.setDefaults(new TaggedProperties(jstlBundle));
        }
        return messages;
    }

    public static void setLocalizationContext(HttpServletRequest request, TaggedProperties messages) {
        boolean sync = syncFlag;
        //set request attributes so that JSTL tags can understand
        Locale locale = request.getLocale();
        // One LocalizationContext and one locale are each stored under two attribute keys, all
        // taken from the request's preferred locale.
        LocalizationContext lc = new LocalizationContext(messages.asResourceBundle(), locale);
        request.setAttribute(attributeNames[1], lc);
        request.setAttribute(attributeNames[2], locale);
        request.setAttribute(attributeNames[3], lc);
        request.setAttribute(attributeNames[0], locale);
        if (sync) {
            Event.syncFlag = !Event.syncFlag;
        }
    }

    public static void setForwardRequestAttributes(HttpServletRequest request) {
        boolean sync = syncFlag;
        // Values already present are kept, so after several forwards the attributes still describe
        // the first request.
        setRequestAttributeIfEmpty(request, FORWARD_REQUEST_URI_ATTRIBUTE, request.getRequestURI());
        setRequestAttributeIfEmpty(request, FORWARD_CONTEXT_PATH_ATTRIBUTE, request.getContextPath());
        setRequestAttributeIfEmpty(request, FORWARD_SERVLET_PATH_ATTRIBUTE, request.getServletPath());
        // Path info and query string may be null, and setAttribute with a null value removes the
        // attribute rather than storing it, so these can stay absent.
        setRequestAttributeIfEmpty(request, FORWARD_PATH_INFO_ATTRIBUTE, request.getPathInfo());
        setRequestAttributeIfEmpty(request, FORWARD_QUERY_STRING_ATTRIBUTE, request.getQueryString());
        if (Event.syncFlag) {
            syncFlag = !sync;
        }
    }

    public static void setRequestAttributeIfEmpty(HttpServletRequest request, String name, Object value) {
            if (request.getAttribute(name) == null) {
                request.setAttribute(name, value);
            }
    }

    public static boolean isIncludeRequest(HttpServletRequest request) {
        // True for any non-null value under that attribute, whatever its type.
        return request.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;
    }

    public static WebApplicationContext getWebAppContext(ServletContext servletContext) {
        // Returns null when no context has been registered under APPLICATION_CONTEXT_KEY.
        return (WebApplicationContext)servletContext.getAttribute(WebApplicationContext.APPLICATION_CONTEXT_KEY);
    }

    public static ResponseResult getResponseResult(HttpServletRequest request) {
        return (ResponseResult)request.getAttribute(RESPONSE_RESULT_ATTRIBUTE);
    }

    private static char[] encodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x14;
        }
        return c;
    }

    /**
     * Applies one of five XOR keys per character by index modulo 5 and interns the result, so
     * equal names share one String instance.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char)(c[i] ^ 'W');
                    break;
                case 1: c[i] = (char)(c[i] ^ 'S');
                    break;
                case 2: c[i] = (char)(c[i] ^ '<');
                    break;
                case 3: c[i] = (char)(c[i] ^ 'm');
                    break;
                default: c[i] = (char)(c[i] ^ 20);
            }
        }	
        return new String(c).intern();
    }
}
