/*
 * Wraps multipart requests using a pluggable MultipartResolver and releases the resolver's
 * resources after the chain has run. init creates the resolver class named by an init parameter
 * through reflection, configures its maximum upload size and temporary directory, and reads an
 * error page path. doFilterInternal replaces the request with the resolver's wrapper when the
 * resolver recognises multipart content. If a MultipartException is thrown, it forwards to the
 * error page. In a finally block it hands any wrapper back to the resolver for cleanup. The
 * resolver and error page are shared by all requests and are set to null by destroy.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.transport.web.multipart.MultipartException;
import com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest;
import com.elrorio.inet.mft.transport.web.multipart.MultipartResolver;
import com.elrorio.util.event.Event;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter to perform multipart resolution, wrapping each request in a
 *  {@link com.elrorio.inet.mft.transport.web.multipart.MultipartHttpServletRequest} if it encounters a multipart request.
 *  Finally, it cleans up any resources allocated in a multipart resolution.
 */
public class MultipartFilter extends OncePerRequestFilter {

    /**
     * Init parameter naming the MultipartResolver implementation; the class needs a public
     * no-argument constructor because it is created with newInstance.
     */
    private static final String RESOLVER_CLASS_PARAM;

    private static final String MAX_UPLOAD_SIZE_PARAM;

    private static final String UPLOAD_TMP_DIR_PARAM;

    private static final String ERROR_PAGE_PARAM;

    private static final String SERVLET_TMP_DIR_KEY;

    /**
     * Passed to the resolver when the size parameter is missing or not a number.
     */
    private static final long DEFAULT_UPLOAD_SIZE = -1L;

    /**
     * Created once in init and shared by all requests; it is null after destroy.
     */
    private MultipartResolver resolver;

    private String errorPage;

    private static final String errorMessagePrefix = unmaskToString(toMaskedChars(""));

    static {
        MAX_UPLOAD_SIZE_PARAM = unmaskToString(toMaskedChars(""));
        SERVLET_TMP_DIR_KEY = unmaskToString(toMaskedChars(""));
        UPLOAD_TMP_DIR_PARAM = unmaskToString(toMaskedChars(""));
        ERROR_PAGE_PARAM = unmaskToString(toMaskedChars(""));
        RESOLVER_CLASS_PARAM = unmaskToString(toMaskedChars(""));
    }

    /**
     * Creates the multipart resolver from the init parameters and reads the error page.
     */
    public void init(FilterConfig config) throws ServletException {
        boolean flag = OncePerRequestFilter.bypassFlag;
        try {
            // A missing parameter, an unknown class, a class that is not a MultipartResolver or
            // one without a usable constructor all throw here, and the catch block reports every
            // case as a ServletException.
            resolver = (MultipartResolver)Class.forName(config.getInitParameter(RESOLVER_CLASS_PARAM)).newInstance();
            // For example, "10485760" gives 10485760 bytes, while "10MB" or no value gives -1.
            resolver.setMaxUploadSize(getMaxUploadSize(config));
            resolver.setUploadTempDir(getUploadTempDir(config));
            errorPage = config.getInitParameter(ERROR_PAGE_PARAM);
        }
        catch(Exception e) {
            throw new ServletException(e);
        }
        if(Event.bypassFlag)
            OncePerRequestFilter.bypassFlag = !flag;
    }

    /**
     * Destroys the Filter, cleans up internal state
     */
    public void destroy() {
        resolver = null;
        errorPage = null;
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            // The request is reassigned so that the chain and the finally block both see the
            // wrapper.
            if(resolver.isMultipart(request))
                request = resolver.resolveMultipart(request);
            chain.doFilter(request, response);
        }
        catch(MultipartException multiparterror) {
            // If resolveMultipart itself failed, this receives the original request, not a
            // wrapper.
            handleMultipartError(request, response);
            return;
        }
        finally {
            // Runs on normal return, after the error forward and when exceptions escape, so
            // uploaded temporary data is released in each of these cases.
            cleanupMultipart(request);
        }
    }

    private void handleMultipartError(ServletRequest request, ServletResponse response) throws IOException, ServletException {
        // getRequestDispatcher returns null when the path cannot be resolved; that case is
        // reported as a ServletException whose message ends with the error page path.
        RequestDispatcher requestdispatcher = request.getRequestDispatcher(errorPage);
        if(requestdispatcher == null)
            throw new ServletException((new StringBuilder(errorMessagePrefix)).append(errorPage).toString());
        requestdispatcher.forward(request, response);
    }

    private void cleanupMultipart(HttpServletRequest request) {
        // Plain requests were never wrapped, so only wrappers are passed to the resolver.
        if(request instanceof MultipartHttpServletRequest)
            resolver.cleanupMultipart((MultipartHttpServletRequest)request);
    }

    private long getMaxUploadSize(FilterConfig config) {
        try {
            // Long.parseLong throws NumberFormatException for null as well as for malformed text,
            // so both cases fall back to the default.
            return Long.parseLong(config.getInitParameter(MAX_UPLOAD_SIZE_PARAM));
        }
        catch(NumberFormatException numberformatexception) {
            return DEFAULT_UPLOAD_SIZE;
        }
    }

    // The init parameter takes precedence over the servlet container's temp directory.
    private File getUploadTempDir(FilterConfig config) {
        String s = config.getInitParameter(UPLOAD_TMP_DIR_PARAM);
        File file = (File)config.getServletContext().getAttribute(SERVLET_TMP_DIR_KEY);
        // If neither the init parameter nor the context attribute is set, null is passed to the
        // resolver.
        return s != null ? new File(s) : file;
    }

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        // Single-character strings get an extra XOR with a fixed value before unmasking; longer
        // strings pass through unchanged.
        if(ac.length == 1)
            ac[0] ^= 37;
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        int c = 5;
        int d = 3;
        int k = 0;
        int l = 2;
        // Each char is XORed with one of five key chars, chosen by its index mod 5; the result is
        // interned.
        for(k = 0; k < ac.length; k++)
            ac[k] ^= k % c != 0 ? k % c != 1 ? k % c != l ? k % c != d ? '%' : '`' : '2' : '\003' : '\017';

        return (new String(ac)).intern();
    }

}
