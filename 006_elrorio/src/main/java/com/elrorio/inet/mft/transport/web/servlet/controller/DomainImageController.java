/*
 * Serves image bytes that belong to the domain of the auth token stored in the caller's session,
 * with support for conditional requests. Each request takes the image name from the path, fetches
 * the bytes by firing a GetDomainImageRequest on one shared static CommonEventContext, and then
 * answers 404, 304 or 200 with the body. Every DomainImage takes its modification time from
 * STARTED, which is fixed once per class load. Because of that, the ETag and Last-Modified values
 * are the same for all images and change only when the class is loaded again.
 */
package com.elrorio.inet.mft.transport.web.servlet.controller;

import com.elrorio.inet.mft.transport.web.common.GetDomainImageRequest;
import com.elrorio.inet.mft.transport.web.tokens.AuthToken;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.EventContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet controller responsible for rendering image files saved in the domain.
 *
 */
public class DomainImageController extends HttpServlet {
    /**
     * Created once in the static initializer and shared by every findImage call on every instance.
     */
    public static final EventContext EVENT_CONTEXT;
    private static final String HEADER_ETAG;
    private static final String HEADER_LAST_MODIFIED;
    private static final String HEADER_IF_NONE_MATCH;
    private static final String HEADER_IF_MODIFIED_SINCE;
    private static final String HEADER_CONTENT_LENGTH;
    /**
     * Set in init, so writeImage depends on the container calling init before serving.
     */
    private MimetypesFileTypeMap mimeTypes;
    /**
     * Holds the class whose name is used as the session attribute key for the AuthToken; it is
     * loaded lazily on the first findImage call.
     */
    static Class authTokenClass;
    private static final String authTokenClassName = decodeXorString(toXorChars(""));

    static {
        HEADER_LAST_MODIFIED = decodeXorString(toXorChars(""));
        HEADER_CONTENT_LENGTH = decodeXorString(toXorChars(""));
        HEADER_ETAG = decodeXorString(toXorChars(""));
        HEADER_IF_NONE_MATCH = decodeXorString(toXorChars(""));
        HEADER_IF_MODIFIED_SINCE = decodeXorString(toXorChars(""));
        EVENT_CONTEXT = new CommonEventContext();
    }

    @Override
    public void init(final ServletConfig config) throws ServletException {
        super.init(config);
        mimeTypes = new MimetypesFileTypeMap();
    }

    /**
     * Overriding service rather than doGet sends every HTTP method, POST and HEAD included, down
     * the same path.
     */
    @Override
    protected void service(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    /**
     * The answer is 404 when no image is found and 304 when the browser's copy is current;
     * otherwise the image is written with status 200.
     */
    private void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        boolean evtFiredCanceled = AbstractController.enabledFlag;
        final DomainImage img = findImage(request);
        if (img == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            if (!evtFiredCanceled) {
                return;
            }
        }
        if (!isBrowserCacheExpired(img, request)) {
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            if (!evtFiredCanceled) {
                return;
            }
        }
        writeImage(img, response);
    }

    private DomainImage findImage(final HttpServletRequest request) {
        final String imageName = getImageName(request);
        // getSession() creates a session when none exists, so a caller without one gets a fresh
        // session with no token and ends up with 404.
        final AuthToken authToken = (AuthToken) request.getSession().getAttribute((authTokenClass == null
                ? (authTokenClass = loadClass(authTokenClassName))
                : authTokenClass).getName());
        // Both the name and the token are needed before the domain is queried; if either is
        // missing, the result is null.
        if (!(imageName == null || authToken == null)) {
            final GetDomainImageRequest getDomainImageRequest = new GetDomainImageRequest(EVENT_CONTEXT, authToken.getDomain(), imageName);
            final byte[] data = getDomainImageRequest.fire().getImageData();
            // No image data for that domain and name also yields null, which becomes 404.
            return data == null ? null : new DomainImage(imageName, data);
        }
        return null;
    }

    private String getImageName(final HttpServletRequest request) {
        final UrlPathHelper helper = new UrlPathHelper(request);
        // For a path of /logo.png, the following steps give logo.png and then logo, because the
        // part from the last dot onward is removed.
        String pathInfo = helper.getPathWithinServletMapping();
        if (pathInfo.startsWith("")) {
            pathInfo = pathInfo.substring(1);
        }
        int extensionIndex = pathInfo.lastIndexOf('.');
        // A dot at index 0, as in .png, is not treated as an extension separator, so that name is
        // kept whole.
        if (extensionIndex > 0) {
            pathInfo = pathInfo.substring(0, extensionIndex);
        }
        // The name is returned only when StringTools.isValidString accepts what is left; otherwise
        // null.
        return StringTools.isValidString(pathInfo) ? pathInfo : null;
    }

    /**
     * The tag is the lastModified millis wrapped in double quotes, for example "12345" with the
     * quotes included, and it is compared as a whole string with If-None-Match.
     */
    private String getETag(final DomainImage image) {
        final StringBuffer etag = new StringBuffer();
        etag.append('"');
        etag.append(image.getLastModified());
        etag.append('"');
        return etag.toString();
    }

    private boolean isBrowserCacheExpired(final DomainImage image, final HttpServletRequest request) {
        final Calendar imageLastModified = Calendar.getInstance();
        imageLastModified.setTimeInMillis(image.getLastModified());
        // HTTP date headers carry whole seconds, so the milliseconds are cleared before
        // comparison; a lastModified of 12345 becomes 12000.
        imageLastModified.set(Calendar.MILLISECOND, 0);
        // getDateHeader returns -1 when the header is absent.
        final long reqIfModifiedSince = request.getDateHeader(HEADER_IF_MODIFIED_SINCE);
        final String reqIfNoneMatch = request.getHeader(HEADER_IF_NONE_MATCH);
        // A 304 is sent only when both validators are present and match; any missing or differing
        // header counts as expired and the full image is sent.
        if ((reqIfModifiedSince == -1L)
                || (reqIfModifiedSince != imageLastModified.getTimeInMillis())
                || (reqIfNoneMatch == null)
                || !getETag(image).equals(reqIfNoneMatch)) {
            return true;
        } else {
            return false;
        }
    }

    private void writeImage(final DomainImage image, final HttpServletResponse response) throws IOException {
        // The content type comes from the name passed to MimetypesFileTypeMap, which falls back to
        // its default type for names it does not recognise.
        response.setContentType(mimeTypes.getContentType(image.getName()));
        // Content-Length is the exact byte count of the data array.
        response.setHeader(HEADER_CONTENT_LENGTH, String.valueOf(image.getData().length));
        response.setDateHeader(HEADER_LAST_MODIFIED, image.getLastModified());
        response.setHeader(HEADER_ETAG, getETag(image));
        // All headers and the status are set before the output stream is requested, so they are in
        // place when the body is written.
        response.setStatus(HttpServletResponse.SC_OK);
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(
                    new ByteArrayInputStream(image.getData()));
            bufferedOutputStream = new BufferedOutputStream(response.getOutputStream());
            IOTools.copy(bufferedInputStream, bufferedOutputStream);
        } finally {
            // Both streams are closed in finally, so the response stream is released even when the
            // copy fails.
            IOTools.close(bufferedInputStream);
            IOTools.close(bufferedOutputStream);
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
            result[0] ^= 67;
        }
        return result;
    }

    // Decodes an XOR-encoded string
    private static String decodeXorString(char[] xoredChars) {
        char[] decodedChars = xoredChars;
        for (int i = 0; xoredChars.length > i; i++) {
            decodedChars[i] ^= i % 5 == 0 ? 104
                    : i % 5 == 1 ? 76
                    : i % 5 == 2 ? 122
                    : i % 5 == 3 ? 113
                    : 67;
        }
        return new String(decodedChars).intern();
    }

    /** An image of a domain (logo, icons) as sent to the browser. */
    private static final class DomainImage {
        private final String name;
        private final byte[] data;
        /**
         * Every image shares STARTED as its modification time.
         */
        private final long lastModified = STARTED;

        DomainImage(String name, byte[] data) {
            this.name = name;
            this.data = data;
        }

        String getName() {
            return name;
        }

        byte[] getData() {
            return data;
        }

        long getLastModified() {
            return lastModified;
        }
    }

    /** images change only when the web configuration is stored, which restarts the web server */
    private static final long STARTED = System.currentTimeMillis();
}
