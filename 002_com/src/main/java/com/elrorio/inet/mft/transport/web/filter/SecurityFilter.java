/*
 * Sends unauthenticated users to a login page and, when the web configuration enables HTTPS with
 * HTTP redirection, moves plain-HTTP requests to HTTPS. init reads the login page and a
 * whitespace-separated list of excluded path prefixes, and it always adds the login page to that
 * list. init also builds an HttpRedirection, which reads the current WebConfiguration from the
 * application's event context and then listens for configuration-change events. doFilter passes a
 * request down the chain only when no HTTPS redirect is needed and the path is either excluded or
 * the session holds an AuthToken attribute. Otherwise it redirects to HTTPS or to the login page,
 * carrying the original URI as a parameter.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.mft.management.server.ConfigurationResponder;
import com.elrorio.inet.mft.management.server.WebResourcesUpdater;


import com.elrorio.inet.mft.management.common.WebConfiguration;
import com.elrorio.util.event.EventContext;
import com.elrorio.inet.mft.transport.web.context.WebApplicationContext;
import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SecurityFilter implements Filter
{

    public SecurityFilter()
    {
    }

    public void init(FilterConfig config)
        throws ServletException
    {
        boolean flag = OncePerRequestFilter.bypassFlag;
        loginPage = config.getInitParameter(LOGIN_PAGE_PARAM);
        // The login page is required, because getRedirectURL builds every login redirect from it
        // and it is added to the exclusions.
        Assert.notNull(loginPage);
        excludes = parseExcludes(config.getInitParameter(EXCLUDES_PARAM));
        // Excluding the login page keeps requests for it from being redirected back to itself in a
        // loop.
        excludes.add(loginPage);
        WebApplicationContext webapplicationcontext = WebTools.getWebAppContext(config.getServletContext());
        // The web application context supplies the event context that HttpRedirection binds to.
        if(webapplicationcontext == null)
            throw new ServletException(stringTable[1]);
        // The constructor binds the handler for configuration-change events; destroy must unbind
        // it.
        redirection = new SecurityFilter.HttpRedirection(webapplicationcontext.getApplicationContext());
        if(flag)
            Event.bypassFlag = !Event.bypassFlag;
    }

    public void destroy()
    {
        excludes.clear();
        // Unbinds the configuration listener before the references are dropped.
        redirection.destroy();
        excludes = null;
        redirection = null;
    }

    public void doFilter(ServletRequest servletrequest, ServletResponse servletresponse, FilterChain chain)
        throws ServletException, IOException
    {
        boolean flag = OncePerRequestFilter.bypassFlag;
        HttpServletRequest httpservletrequest = (HttpServletRequest)servletrequest;
        HttpServletResponse httpservletresponse = (HttpServletResponse)servletresponse;
        // The HTTPS test comes first, so even excluded pages such as the login page are moved to
        // HTTPS before they are served.
        if(!needsHttpsRedirection(httpservletrequest) && (isExcluded(httpservletrequest) || isAuthenticated(httpservletrequest)))
        {
            chain.doFilter(servletrequest, servletresponse);
            if(!flag)
                return;
        }
        // Re-evaluated against the current configuration, which handle may replace between
        // requests.
        if(needsHttpsRedirection(httpservletrequest))
        {
            redirect2Https(httpservletrequest, httpservletresponse);
            if(!flag)
                return;
        }
        // The last case is an unauthenticated request for a non-excluded path; encodeURL may add
        // the session id to the redirect URL.
        httpservletresponse.sendRedirect(httpservletresponse.encodeURL(getRedirectURL(httpservletrequest)));
    }

    private Set parseExcludes(String s)
    {
        boolean flag = OncePerRequestFilter.bypassFlag;
        // A null parameter still gives a mutable set, so init can add the login page to it.
        Set set = Collections.synchronizedSet(new HashSet());
        if(s != null)
        {
            for(StringTokenizer stringtokenizer = new StringTokenizer(s); stringtokenizer.hasMoreTokens();)
            {
                set.add(stringtokenizer.nextToken());
                if(flag)
                    break;
            }

        }
        return set;
    }

    private boolean needsHttpsRedirection(HttpServletRequest request)
    {
        // Redirection applies only to non-secure requests, and only when the current configuration
        // asks for it.
        return !request.isSecure() && redirection.redirectHttp();
    }

    private void redirect2Https(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse)
        throws IOException
    {
        URL url = new URL(httpservletrequest.getRequestURL().toString());
        // Keeps the original path from url.getFile and swaps in the scheme from the string table,
        // the host chosen by getHost and the configured HTTPS port; for example, with port 8443, a
        // request for /app/files moves to that host on port 8443 with /app/files.
        httpservletresponse.sendRedirect(httpservletresponse.encodeURL(new URL(stringTable[0], redirection.getHost(url.getHost()), redirection.getPort(), url.getFile()).toString()));
    }

    private String getRedirectURL(HttpServletRequest request)
    {
        UrlPathHelper urlpathhelper = new UrlPathHelper(request);
        // Starts from the context path so the login page resolves inside this application; then
        // the original query string, a parameter name and the URL-encoded request URI follow.
        StringBuffer stringbuffer = new StringBuffer(urlpathhelper.getContextPath());
        if(!loginPage.startsWith(""))
            stringbuffer.append("");
        stringbuffer.append(loginPage);
        stringbuffer.append("");
        String s = request.getQueryString();
        if(s != null)
        {
            stringbuffer.append(s);
            stringbuffer.append("");
        }
        stringbuffer.append(stringTable[3]);
        stringbuffer.append(encodeUrl(urlpathhelper.getRequestUri()));
        return stringbuffer.toString();
    }

    private boolean isAuthenticated(HttpServletRequest request)
    {
        // getSession() creates a session when none exists; a request counts as authenticated when
        // an attribute named after the AuthToken class is present, and that class is looked up
        // once and cached.
        return request.getSession().getAttribute((class$com$elrorio$inet$mft$transport$web$tokens$AuthToken != null ? class$com$elrorio$inet$mft$transport$web$tokens$AuthToken : (class$com$elrorio$inet$mft$transport$web$tokens$AuthToken = class$(stringTable[4]))).getName()) != null;
    }

    private boolean isExcluded(HttpServletRequest httpservletrequest)
    {
        boolean flag = OncePerRequestFilter.bypassFlag;
        String s = getPathWithinApplication(httpservletrequest);
        String s1;
        for(Iterator iterator = excludes.iterator(); iterator.hasNext();)
        {
            s1 = (String)iterator.next();
            // Exclusions are compared with a leading "/", so an exclusion "login.jsp" matches
            // "/login.jsp" and, because this is a prefix test, "/login.jspx" as well.
            if(s.startsWith(s1.startsWith("/") ? s1 : "/" + s1))
                return true;
            if(flag)
                break;
        }

        return false;
    }

    private static String getPathWithinApplication(HttpServletRequest request)
    {
        String path = request.getServletPath();
        String info = request.getPathInfo();
        if(path == null)
            path = "";
        // Leaves out the context path, so exclusions are written relative to the application; for
        // example, servlet path "/files" with path info "/a.txt" gives "/files/a.txt".
        return info != null ? path + info : path;
    }

    private String encodeUrl(String s)
    {
        try
        {
            // The encoding name comes from the string table.
            return URLEncoder.encode(s, stringTable[2]);
        }
        catch(UnsupportedEncodingException e)
        {
            return null;
        }
    }

    /**
     * Loads a class by name for the cached Class fields; a ClassNotFoundException is turned into a
     * NoClassDefFoundError and rethrown unchecked through rethrow$.
     */
    static Class class$(String s)
    {
        try
        {
            try
            {
                return Class.forName(s);
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError().initCause(classnotfoundexception);
            }
        }
        catch(Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    private static final String LOGIN_PAGE_PARAM;
    private static final String EXCLUDES_PARAM;
    private String loginPage;
    private SecurityFilter.HttpRedirection redirection;
    private Set excludes;
    /**
     * Lazily filled caches for the Class objects that class$ resolves.
     */
    static Class class$com$elrorio$inet$mft$transport$web$tokens$AuthToken;
    static Class class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent;

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'i';
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        // Each char is XORed with one of five key chars, chosen by its index mod 5; the result is
        // interned.
        for(int k = 0; k < ac.length; k++)
            ac[k] ^= k % 5 != 0 ? k % 5 != 1 ? k % 5 != 2 ? k % 5 != 3 ? 'i' : '^' : '\r' : '`' : '9';

        return (new String(ac)).intern();
    }

    /**
     * Because of erasure, the cast to T is not checked, so any Throwable can be thrown from a
     * method that declares no checked exceptions.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String stringTable[];

    static
    {
        stringTable = new String[5];
        EXCLUDES_PARAM = unmaskToString(toMaskedChars(""));
        LOGIN_PAGE_PARAM = unmaskToString(toMaskedChars(""));
        stringTable[0] = unmaskToString(toMaskedChars(""));
        stringTable[1] = unmaskToString(toMaskedChars(""));
        stringTable[2] = unmaskToString(toMaskedChars(""));
        stringTable[3] = unmaskToString(toMaskedChars(""));
        stringTable[4] = unmaskToString(toMaskedChars(""));
    }

    /**
     * Holds the latest WebConfiguration for SecurityFilter; each configuration-change event
     * delivered to handle replaces it.
     */
    static class HttpRedirection
            implements WebResourcesUpdater.Handler
    {

        public void handle(WebResourcesUpdater change)
        {
            configuration = change.getConfiguration();
        }

        public boolean redirectHttp()
        {
            // A null configuration means no redirection, so requests pass over plain HTTP until
            // settings are known.
            return configuration != null && configuration.getHttpsEnabled() && configuration.getRedirectHttp();
        }

        public String getHost(String s)
        {
            // getHost and getPort assume a non-null configuration; doFilter calls them only after
            // redirectHttp has returned true.
            String httpsaddress = configuration.getHttpsAddress();
            // If the configured address equals either of the two table entries, the request's own
            // host is kept; otherwise the configured address is used.
            return (httpsaddress.equals(stringTable[1]) || httpsaddress.equals(stringTable[2])) ? s : httpsaddress;
        }

        public int getPort()
        {
            return configuration.getHttpsPort();
        }

        public void destroy()
        {
            // Unbinds using the same event class that the constructor bound, so the handler stops
            // receiving configuration changes.
            context.unbind(SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent != null ? SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent : (SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent = SecurityFilter.class$(stringTable[0])), this);
        }

        private HttpRedirection(EventContext context)
        {
            this.context = context;
            // Reads the initial settings before binding, so redirectHttp has a value from the
            // first request on.
            configuration = new ConfigurationResponder(this.context).fire().getSettings();
            this.context.bind(SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent != null ? SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent : (SecurityFilter.class$com$elrorio$inet$mft$management$server$common$WebConfigurationChangedEvent = SecurityFilter.class$(stringTable[0])), this);
        }

        private final EventContext context;
        private WebConfiguration configuration;
        private static final String stringTable[];

        private static char[] toMaskedChars(String s) {
            char ac[] = s.toCharArray();
            // Single-character strings get an extra XOR with a fixed value before unmasking;
            // longer strings pass through unchanged.
            if(ac.length == 1)
                ac[0] ^= 'c';
            return ac;
        }

        // Reverses the XOR masking of the string constants.
        private static String unmaskToString(char ac[]) {
            int j = ac.length;
            int k;
            // Each char is XORed with one of five key chars, chosen by its index mod 5; the result
            // is interned.
            for(k = 0; k < j; k++) {
                ac[k] ^= k % 5 == 0 ? 'h' : k % 5 == 1 ? '2' : k % 5 == 2 ? '\035' : k % 5 == 3 ? '1' : 'c';
            }
            return (new String(ac)).intern();
        }

        static 
        {
            stringTable = new String[3];
            stringTable[0] = unmaskToString(toMaskedChars(""));
            stringTable[1] = unmaskToString(toMaskedChars(""));
            stringTable[2] = unmaskToString(toMaskedChars(""));
        }
    }
}
