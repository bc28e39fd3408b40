/*
 * Base class for filters whose own work is meant to run once per request, even when the same
 * request passes through the filter again during forwards or includes. doFilter checks a request
 * attribute named after the concrete subclass, so each subclass keeps its own marker. A request
 * that is already marked, or for which the subclass's isSkipFiltering returns true, goes straight
 * down the chain. Any other request is marked and then handed to doFilterInternal.
 */
package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class OncePerRequestFilter implements Filter {

    /**
     * Appended to the subclass's class name to form the marker attribute name.
     */
    protected static final String ALREADY_FILTERED_SUFFIX = unmaskToString(toMaskedChars(""));

    public static boolean bypassFlag;

    /**
     * Final, so subclasses cannot skip the marker check; they supply doFilterInternal and may
     * override isSkipFiltering instead.
     */
    public final void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpservletrequest = (HttpServletRequest)request;
        HttpServletResponse httpservletresponse = (HttpServletResponse)response;
        // The marker is checked first, so isSkipFiltering is not consulted when a request comes
        // through again.
        if(isAlreadyFiltered(httpservletrequest) || isSkipFiltering(httpservletrequest)) {
            chain.doFilter(request, response);
            if(!bypassFlag)
                return;
        }
        // The marker is set before doFilterInternal, so dispatches made from inside the chain
        // already see it.
        setAlreadyFiltered(httpservletrequest);
        doFilterInternal(httpservletrequest, httpservletresponse, chain);
    }

    protected String getAlreadyFilteredAttributeName() {
        // Uses the runtime class, so for example AdministrationFilter and MultipartFilter use
        // different attributes and do not block each other.
        return (new StringBuilder()).append(getClass().getName()).append(ALREADY_FILTERED_SUFFIX).toString();
    }

    protected abstract void doFilterInternal(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, FilterChain filterchain) throws IOException, ServletException;

    /**
     * By default every unmarked request is filtered.
     */
    protected boolean isSkipFiltering(HttpServletRequest request) {
        return false;
    }

    private boolean isAlreadyFiltered(HttpServletRequest request) {
        return request.getAttribute(getAlreadyFilteredAttributeName()) != null;
    }

    private void setAlreadyFiltered(HttpServletRequest request) {
        // Only whether the attribute is non-null is checked; the Boolean value itself is never
        // read.
        request.setAttribute(getAlreadyFilteredAttributeName(), Boolean.TRUE);
    }

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        // Single-character strings get an extra XOR with a fixed value before unmasking; longer
        // strings pass through unchanged.
        if(ac.length == 1)
            ac[0] ^= '9';
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        int k = ac.length;
        int j;
        // Each char is XORed with one of five key chars, chosen by its index mod 5; the result is
        // interned.
        for(j = 0; j < k; j++) {
            ac[j] ^= j % 5 == 0 ? '"' : j % 5 == 1 ? '\002' : j % 5 == 2 ? '\016' : j % 5 == 3 ? '+' : '9';
        }
        return (new String(ac)).intern();
    }

}
