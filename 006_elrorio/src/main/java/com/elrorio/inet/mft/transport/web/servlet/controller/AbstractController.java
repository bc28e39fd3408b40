package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.servlet.AbstractServlet;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.event.EventContext;

import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract base class for Controller implementations. Retrieves the application context on initialization and
 * supports a "cacheSeconds" property for setting the cache headers.
 */
public abstract class AbstractController extends AbstractServlet implements Controller {
    private static final String METHOD_GET;
    private static final String METHOD_POST;
    private static final String HEADER_PRAGMA;
    private static final String HEADER_EXPIRES;
    private static final String HEADER_CACHE_CONTROL;
    private EventContext applicationContext;
    private boolean useExpiresHeader;
    private boolean useCacheControlHeader;
    private int cacheSeconds;
    static Class controllerClass;
    public static boolean enabledFlag;
    private static final String[] lookupStrings;

    static {
        String[] decryptedLookupStrings = new String[6];
        HEADER_PRAGMA = decodeXorString(toXorChars(""));
        METHOD_GET = decodeXorString(toXorChars(""));
        HEADER_EXPIRES = decodeXorString(toXorChars(""));
        HEADER_CACHE_CONTROL = decodeXorString(toXorChars(""));
        METHOD_POST = decodeXorString(toXorChars(""));
        decryptedLookupStrings[0] = decodeXorString(toXorChars(""));
        decryptedLookupStrings[1] = decodeXorString(toXorChars(""));
        decryptedLookupStrings[2] = decodeXorString(toXorChars(""));
        decryptedLookupStrings[3] = decodeXorString(toXorChars(""));
        decryptedLookupStrings[4] = decodeXorString(toXorChars(""));
        decryptedLookupStrings[5] = decodeXorString(toXorChars(""));
        lookupStrings = decryptedLookupStrings;
    }

    protected AbstractController() {
        this(Logger.getLogger((controllerClass == null
                ? (controllerClass = loadClass(AbstractController.lookupStrings[1]))
                : controllerClass).getName()));
    }

    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        applicationContext = WebTools.getWebAppContext(config.getServletContext()).getApplicationContext();
        if (applicationContext == null) {
            throw new ServletException(lookupStrings[2]);
        }
    }

    @Override
    public void destroy() {
        applicationContext = null;
        super.destroy();
    }

    protected AbstractController(final Logger logger) {
        super(logger);
        setUseExpiresHeader(true);
        setUseCacheControlHeader(true);
        setCacheSeconds(-1);
    }

    /**
     * True if this controller should use the "Expires" HTTP header in its responses.
     *
     * @return true if Expires header should be set
     */
    public boolean isUseExpiresHeader() {
        return useExpiresHeader;
    }

    /**
     * Set whether this controller should use the "Expires" HTTP header in its responses.
     *
     * @param useExpiresHeader boolean flag indicating if the Expires header should be set
     */
    public void setUseExpiresHeader(final boolean useExpiresHeader) {
        this.useExpiresHeader = useExpiresHeader;
    }

    /**
     * True if this controller should use the "Cache-Control" HTTP header in its responses.
     */
    public boolean isUseCacheControlHeader() {
        return useCacheControlHeader;
    }

    /**
     * Sets whether this controller should use the "Cache-Control" HTTP header in its responses.
     */
    public void setUseCacheControlHeader(final boolean useCacheControlHeader) {
        this.useCacheControlHeader = useCacheControlHeader;
    }

    /**
     * Sets how long responses may be cached: a positive value allows caching for that many seconds,
     * zero prevents caching and a negative value adds no caching headers.
     *
     * @param cacheSeconds number of seconds into the future that the response should be cacheable for
     */
    public void setCacheSeconds(final int cacheSeconds) {
        this.cacheSeconds = cacheSeconds;
    }

    /**
     * Return the ApplicationContext used by this object.
     */
    protected EventContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Prepare the response and call handleRequest, implemented by a subclass.
     *
     * @throws Exception thrown in case of errors
     * @see #handleRequest(HttpServletRequest, HttpServletResponse)
     */
    protected void doService(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        applyCacheSeconds(response, cacheSeconds);
        final View v = handleRequest(request, response);
        v.render(request, response);
    }

    /**
     * Apply the given cache seconds to the response: a positive value allows caching, zero prevents it.
     *
     * @param seconds number of seconds into the future that the response should be cacheable for
     * @param response current HTTP response
     */
    protected final void applyCacheSeconds(final HttpServletResponse response, final int seconds) {
        if (seconds > 0) {
            cacheForSeconds(response, seconds);
            if (!enabledFlag) {
                return;
            }
        }
        if ((seconds == 0)) {
            preventCaching(response);
        }
    }

    /**
     * Returns whether the request is a GET method.
     *
     * @param req HttpServletRequest instance
     */
    protected boolean isGetMethod(final HttpServletRequest req) {
        final String method = req.getMethod();
        return METHOD_GET.equals(method);
    }

    /**
     * Returns whether the request is a POST method.
     *
     * @param req HttpServletRequest instance
     */
    protected boolean isPostMethod(final HttpServletRequest req) {
        final String method = req.getMethod();
        return METHOD_POST.equals(method);
    }

    /**
     * Apply the given cache seconds to the response object.
     *
     * @param response HttpServletResponse instance
     * @param seconds  int specifying number of seconds
     */
    private void cacheForSeconds(final HttpServletResponse response, final int seconds) {
        if (isUseExpiresHeader()) {
            response.setDateHeader(HEADER_EXPIRES, System.currentTimeMillis() + seconds * 1000L);
        }
        if (isUseCacheControlHeader()) {
            response.setHeader(HEADER_CACHE_CONTROL, new StringBuilder(64).append(lookupStrings[0]).append(seconds).toString());
        }
    }

    /**
     * Prevent the response from being cached.
     *
     * @param response HttpServletResponse instance
     */
    private void preventCaching(final HttpServletResponse response) {
        response.setHeader(HEADER_PRAGMA, lookupStrings[3]);
        if (isUseExpiresHeader()) {
            response.setDateHeader(HEADER_EXPIRES, 1L);
        }
        if (isUseCacheControlHeader()) {
            response.setHeader(HEADER_CACHE_CONTROL, lookupStrings[5]);
            response.addHeader(HEADER_CACHE_CONTROL, lookupStrings[4]);
        }
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Converts the encoded source to chars; a source shorter than two chars has its first char XORed
    private static char[] toXorChars(String source) {
        char[] result = source.toCharArray();
        if (result.length == 1) {
            result[0] ^= 3;
        }
        return result;
    }

    // Decodes an XOR-encoded string
    private static String decodeXorString(char[] xoredChars) {
        char[] decodedChars = xoredChars;
        for (int i = 0; xoredChars.length > i; i++) {
            decodedChars[i] ^=
                    i % 5 == 0 ? 54
                            : i % 5 == 1 ? 78
                            : i % 5 == 2 ? 77
                            : i % 5 == 3 ? 125
                            : 3;
        }
        return new String(decodedChars).intern();
    }
}
