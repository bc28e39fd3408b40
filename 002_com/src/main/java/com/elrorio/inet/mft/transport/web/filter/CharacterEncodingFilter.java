package com.elrorio.inet.mft.transport.web.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Character Encoding Filter, it sets request & response character encoding.
 */
public class CharacterEncodingFilter extends OncePerRequestFilter {

    private static final String ENCODING_PARAM;

    private static final String FORCE_ENCODING_PARAM = unmaskToString(toMaskedChars(""));

    private String encoding;

    private boolean forceEncoding;

    static {
        ENCODING_PARAM = unmaskToString(toMaskedChars(""));
    }

    /**
     * Reads the encoding and force-encoding init parameters.
     */
    public void init(FilterConfig config) throws ServletException {
        encoding = config.getInitParameter(ENCODING_PARAM);
        forceEncoding = Boolean.valueOf(config.getInitParameter(FORCE_ENCODING_PARAM));
    }

    /**
     * Destroys the Filter, cleans up internal state
     */
    public void destroy() {
        encoding = null;
        forceEncoding = false;
    }

    /**
     * Decides whether or not to skip the filtering. When this method returns true, no additional
     * filtering will be done for this request.
     */
    protected boolean isSkipFiltering(HttpServletRequest httpservletrequest) {
        return encoding == null || !forceEncoding;
    }

    /**
     * Does the work for the Filter: sets request & response character encoding.
     */
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        if(request.getCharacterEncoding() == null)
            request.setCharacterEncoding(encoding);
        response.setCharacterEncoding(encoding);
        chain.doFilter(request, response);
    }

    private static char[] toMaskedChars(String s) {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 54;
        return ac;
    }

    // Reverses the XOR masking of the string constants.
    private static String unmaskToString(char ac[]) {
        int c = 5;
        int d = 3;
        int i = 0;
        int j = 2;
        for(i = 0; i < ac.length; i++)
            ac[i] ^= i % c != 0 ? i % c != 1 ? i % c != j ? i % c != d ? '6' : '$' : '8' : '$' : '>';

        return (new String(ac)).intern();
    }
}
