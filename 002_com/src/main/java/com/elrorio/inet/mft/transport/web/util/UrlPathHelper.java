/*
 * Resolves URI parts of one wrapped request, preferring values held in request attributes named by
 * the constants and falling back to the request's own getters. getPathWithinApplication strips the
 * context path from the cleaned request URI, getPathWithinServletMapping strips the servlet path
 * from that, and lookupPathForRequest picks between the two.
 */
package com.elrorio.inet.mft.transport.web.util;

import com.elrorio.util.Assert;

import javax.servlet.http.HttpServletRequest;

public class UrlPathHelper {

	private static final String INCLUDE_CONTEXT_PATH_ATTR = decodeString(encodeChars(""));
	private static final String INCLUDE_SERVLET_PATH_ATTR = decodeString(encodeChars(""));
	private static final String INCLUDE_PATH_INFO_ATTR = decodeString(encodeChars(""));
	private static final String INCLUDE_REQUEST_URI_ATTR = decodeString(encodeChars(""));
	private static final char SEMICOLON = ';';

	private HttpServletRequest request;

	public UrlPathHelper(HttpServletRequest request) {
		Assert.notNull(request);
		this.request = request;
	}

	public String getRequestUri() {
		String uri = (String)request.getAttribute(INCLUDE_REQUEST_URI_ATTR);
		if (uri == null) {
			uri = request.getRequestURI();
		}
		// Cuts everything from the first semicolon, so "/app/files/list;jsessionid=ab" becomes
		// "/app/files/list".
		int pathParamIndex = uri.indexOf(SEMICOLON);
		return (pathParamIndex != -1) ? uri.substring(0, pathParamIndex) : uri;
	}

	public String getServletPath() {
		String servletPath = (String)request.getAttribute(INCLUDE_SERVLET_PATH_ATTR);
		if (servletPath == null) {
			servletPath = request.getServletPath();
		}
		return servletPath;
	}

	public String getContextPath() {
		String contextPath = (String)request.getAttribute(INCLUDE_CONTEXT_PATH_ATTR);
		if (contextPath == null) {
			contextPath = request.getContextPath();
		}
		return contextPath;
	}

	public String getPathInfo() {
		String pathInfo = (String)request.getAttribute(INCLUDE_PATH_INFO_ATTR);
		if (pathInfo == null) {
			pathInfo = request.getPathInfo();
		}
		return pathInfo;
	}

	public String getPathWithinServletMapping() {
		String pathWithinApp = getPathWithinApplication();
		String servletPath = getServletPath();
		// With path within application "/files/list" and servlet path "/files" this returns
		// "/list"; when the servlet path equals the whole path it returns "".
		if (pathWithinApp.startsWith(servletPath)) {
			// Normal case: URI contains servlet path.
			return pathWithinApp.substring(servletPath.length());
		}
		else {
			// Special case: URI is different from servlet path.
			return servletPath;
		}
	}

	public String getPathWithinApplication() {
		String contextPath = getContextPath();
		String requestUri = getRequestUri();
		// The match ignores case but cuts by the context path's length, so URI "/App/x" with
		// context path "/app" gives "/x".
		if (requestUri.toLowerCase().startsWith(contextPath.toLowerCase())) {
			// Normal case: URI contains context path.
			return requestUri.substring(contextPath.length());
		}
		else {
			// Special case: URI does not contain context path.
			return requestUri;
		}
	}

	public String lookupPathForRequest() {
		String pathWithinServletMapping = getPathWithinServletMapping();
		// An empty servlet-mapping path, as when the servlet path covers the whole URI, falls back
		// to the full path within the application.
		return (!"".equals(pathWithinServletMapping)) ? pathWithinServletMapping : getPathWithinApplication();
	}


	private static char[] encodeChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0x5e;
        }
        return c;
    }

    /**
     * Applies one of five XOR keys to each character by its index modulo 5 and interns the result;
     * the constants above are built this way at class load.
     */
    private static String decodeString(char[] c) {
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char)(c[i] ^ ')');
                    break;
                case 1: c[i] = (char)(c[i] ^ '|');
                    break;
                case 2: c[i] = (char)(c[i] ^ '{');
                    break;
                case 3: c[i] = (char)(c[i] ^ 'v');
                    break;
                default: c[i] = (char)(c[i] ^ '^');
            }
        }	
        return new String(c).intern();
    }
}
