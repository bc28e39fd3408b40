/*
 * InternalResourceView whose getUrl wraps the configured URL between two fixed constants,
 * strings[1] before it and strings[0] after it, so the configured value is only the middle part of
 * the dispatch path. Before dispatching, render installs a JSTL localization context built from
 * the request's domain resources. Because InternalResourceView.render calls getUrl, the wrapped
 * URL is the one actually dispatched.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    private static final String[] strings = { decryptString(toXorChars("")),
                                              decryptString(toXorChars(""))
                                             };

    public JstlView(String url) {
        super(url);
    }
    
    public String getUrl() {
        // Rebuilt on every call, so getUrl never returns the raw stored URL.
        return new StringBuffer().append(strings[1]).append(super.getUrl()).append(strings[0]).toString();
    }
    
    public void render(HttpServletRequest request, HttpServletResponse response) {
        // The localization context must be in place before super.render dispatches, so that the
        // target page sees it.
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties domainMessages = createRequestContext(request).getDomainResources();
        if (domainMessages == null) {
            // A request with no domain resources gets empty properties, so WebTools always
            // receives a non-null object.
            domainMessages = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, domainMessages));
    }

    // First stage of decoding an obfuscated string constant.
    private static char[] toXorChars(String obfString) {
        char[] chars = obfString.toCharArray();
        if (chars.length == 1) {
            // A one-character input takes one extra XOR before the rolling key.
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Second stage: XOR with a five-value rolling key.
    private static String decryptString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The key entry for each character is chosen by i % 5.
            chars[i] ^= new int[]{36, 117, 95, 103, 104}[i % 5];
        }
        return new String(chars).intern();
    }
}
