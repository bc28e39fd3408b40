/*
 * Works out the paths of one servlet request. Each basic getter first reads a request attribute
 * whose name is decoded at class load, and falls back to the request's own value only when that
 * attribute is null. getPathWithinApplication removes the context path from the request URI.
 * getPathWithinServletMapping also removes the servlet path. lookupPathForRequest picks between
 * those two results. The request is fixed at construction, so each helper serves exactly one
 * request.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {
    /**
     * These four attribute names are decoded together in the static block below and never change
     * after that.
     */
    private static final String INCLUDE_REQUEST_URI_ATTR;
    private static final String INCLUDE_CONTEXT_PATH_ATTR;
    private static final String INCLUDE_SERVLET_PATH_ATTR;
    private static final String INCLUDE_PATH_INFO_ATTR;
    private static final char SEMICOLON = ';';
    private HttpServletRequest request;

    public UrlPathHelper(HttpServletRequest request) {
        super();
        // Rejects a null request here, so the getters never need to check for one.
        Assert.notNull(request);
        this.request = request;
    }

    static {
        INCLUDE_SERVLET_PATH_ATTR = UrlPathHelper.xorDecode(UrlPathHelper.prepareKey(""));
        INCLUDE_PATH_INFO_ATTR = UrlPathHelper.xorDecode(UrlPathHelper.prepareKey(""));
        INCLUDE_CONTEXT_PATH_ATTR = UrlPathHelper.xorDecode(UrlPathHelper.prepareKey(""));
        INCLUDE_REQUEST_URI_ATTR = UrlPathHelper.xorDecode(UrlPathHelper.prepareKey(""));
    }

    public String getRequestUri() {
        // An attribute set on the request takes priority over the URI the request itself reports.
        String uri = ((String)this.request.getAttribute(UrlPathHelper.INCLUDE_REQUEST_URI_ATTR));
        if(uri == null) {
            uri = this.request.getRequestURI();
        }

        // Drops everything from the first semicolon onward. For example, "/app/a;x=1" becomes
        // "/app/a".
        int semicolonIndex = uri.indexOf(';');
        if(semicolonIndex != -1) {
            uri = uri.substring(0, semicolonIndex);
        }

        return uri;
    }

    public String getServletPath() {
        String servletPath = ((String)this.request.getAttribute(UrlPathHelper.INCLUDE_SERVLET_PATH_ATTR));
        if(servletPath == null) {
            servletPath = this.request.getServletPath();
        }

        return servletPath;
    }

    public String getContextPath() {
        String contextPath = ((String)this.request.getAttribute(UrlPathHelper.INCLUDE_CONTEXT_PATH_ATTR));
        if(contextPath == null) {
            contextPath = this.request.getContextPath();
        }

        return contextPath;
    }

    public String getPathInfo() {
        String pathInfo = ((String)this.request.getAttribute(UrlPathHelper.INCLUDE_PATH_INFO_ATTR));
        if(pathInfo == null) {
            pathInfo = this.request.getPathInfo();
        }

        return pathInfo;
    }

    public String getPathWithinServletMapping() {
        String path = this.getPathWithinApplication();
        String servletPath = this.getServletPath();
        // With servlet path "/svc", the path "/svc/x" becomes "/x". An empty servlet path matches
        // every path, so the whole path is returned.
        if(path.startsWith(servletPath)) {
            path = path.substring(servletPath.length());
        }
        else {
            // When the path does not start with the servlet path, the servlet path itself is
            // returned instead.
            path = servletPath;
        }

        return path;
    }

    public String getPathWithinApplication() {
        String contextPath = this.getContextPath();
        String requestUri = this.getRequestUri();
        // The prefix test ignores case, but the cut uses the context path's length. With context
        // "/App", the URI "/app/list" gives "/list". A URI outside the context is returned
        // unchanged.
        if(requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
            requestUri = requestUri.substring(contextPath.length());
        }

        return requestUri;
    }

    public String lookupPathForRequest() {
        String path = this.getPathWithinServletMapping();
        // An empty result means the servlet path covered the whole path, as when path and servlet
        // path are both "/list". In that case the path within the application ("/list") is
        // returned instead.
        if(!"".equals(path)) {
            return path;
        }

        return this.getPathWithinApplication();
    }

    // Prepares an encoded constant; single-character values get an extra XOR.
    private static char[] prepareKey(String encoded) {
        char[] chars = encoded.toCharArray();
        if(chars.length == 1) {
            int first = chars[0];
            first ^= 70;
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
                    key = 108;
                    break;
                }
                case 1: {
                    key = 97;
                    break;
                }
                case 2: {
                    key = 114;
                    break;
                }
                case 3: {
                    key = 110;
                    break;
                }
                default: {
                    key = 70;
                }
            }

            chars[i] = ((char)(c ^ key));
        }

        return new String(chars).intern();
    }
}
