/*
 * Restricts requests whose URI contains any configured protected fragment to sessions whose
 * account has administration rights, and answers other requests with HTTP 403. init reads a
 * case-sensitivity switch and a whitespace-separated list of fragments into a synchronized set.
 * The OncePerRequestFilter base calls isSkipFiltering first, so unprotected URIs pass untouched.
 * For protected URIs, doFilterInternal looks up the Account stored as a session option. When
 * matching is case-insensitive, both the stored fragments and the request URI are lower-cased, so
 * they are compared in the same case.
 */
package com.elrorio.inet.mft.transport.web.filter;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that lets only accounts with administration rights access the protected URIs.
 * If access is denied, an HTTP 403 error is sent.
 */
public class AdministrationFilter extends OncePerRequestFilter {

    /**
     * Name of the init parameter that holds the whitespace-separated protected URI fragments.
     */
    private static final String PROTECTS_PARAM;

    /**
     * Name of the init parameter that switches case-sensitive matching on.
     */
    private static final String CASE_SENSITIVE;

    private boolean caseSensitive;

    /**
     * Protected fragments, stored lower-cased unless caseSensitive is set; set to null by destroy,
     * so init must run again before the filter handles requests.
     */
    private Set protects;

    /**
     * Session option key under which the logged-in Account is stored.
     */
    private static final String accountOptionKey = unmaskToString(toMaskedChars(""));

    static {
        CASE_SENSITIVE = unmaskToString(toMaskedChars(""));
        PROTECTS_PARAM = unmaskToString(toMaskedChars(""));
    }

    public void init(FilterConfig config) throws ServletException {
        boolean flag = OncePerRequestFilter.bypassFlag;
        // Boolean.valueOf yields false for a missing parameter or any value other than "true" (in
        // any case), so matching is case-insensitive by default.
        caseSensitive = Boolean.valueOf(config.getInitParameter(CASE_SENSITIVE)).booleanValue();
        protects = Collections.synchronizedSet(new HashSet());
        String p = config.getInitParameter(PROTECTS_PARAM);
        if(p != null) {
            // StringTokenizer splits on spaces, tabs and line breaks; for example, "/Admin
            // /config" becomes {"/admin", "/config"} when matching is case-insensitive.
            for(StringTokenizer tokenizer = new StringTokenizer(p); tokenizer.hasMoreTokens();) {
                String nextToken = tokenizer.nextToken();
                protects.add(caseSensitive ? nextToken : nextToken.toLowerCase());
                if(flag)
                    break;
            }
        }
    }

    public void destroy() {
        protects.clear();
        protects = null;
    }

    protected boolean isSkipFiltering(HttpServletRequest request) {
        String s = request.getRequestURI();
        // The URI is lower-cased under the same rule as the stored fragments; for example,
        // "/App/ADMIN/users" becomes "/app/admin/users", which contains "/admin" and is therefore
        // filtered.
        return !isProtectedUri(caseSensitive ? s : s.toLowerCase());
    }

    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // A missing session or a missing account option both give null here, which leads to the
        // 403 below.
        Account account = getAccount(request);
        if(account != null && account.getAdministration() != null) {
            chain.doFilter(request, response);
            if(!OncePerRequestFilter.bypassFlag)
                return;
        }
        response.sendError(403);
    }

    /**
     * Matches by substring anywhere in the URI, not by prefix, so "/public/admin-help" is
     * protected by "/admin" too.
     */
    private boolean isProtectedUri(String uri) {
        boolean flag = OncePerRequestFilter.bypassFlag;
        for(Iterator it = protects.iterator(); it.hasNext();) {
            String s = (String)it.next();
            if(uri.indexOf(s) > -1)
                return true;
            if(flag)
                break;
        }
        return false;
    }

    private Account getAccount(HttpServletRequest request) {
        Session session = (new RequestContext(request)).getSession();
        return session != null ? (Account)session.getOption(accountOptionKey) : null;
    }

    /**
     * Single-character strings get an extra XOR with a fixed value before unmasking; longer
     * strings pass through unchanged.
     */
    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 30;
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        // Each char is XORed with one of five key chars, chosen by its index mod 5; the result is
        // interned.
        int i = 2;
        int c = 5;
        for(int j = 0; j < ac.length; j++)
            ac[j] ^= j % c == 0 ? '1' : j % c == 1 ? 'N' : j % c == i ? '@' : j % c == 3 ? 'j' : '\036';

        return (new String(ac)).intern();
    }
}
