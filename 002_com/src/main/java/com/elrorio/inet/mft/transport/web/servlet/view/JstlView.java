/*
 * InternalResourceView whose dispatch path is super.getUrl() placed between two fixed parts, and
 * which installs a localization context from the request's domain resources before dispatching.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.TaggedProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JstlView extends InternalResourceView {

    /**
     * Prefix and suffix, in that order, placed around the configured URL by getUrl.
     */
    private static final String[] wrapperParts = {
        toString(toXorChars("")), toString(toXorChars(""))
    };

    public JstlView(String url) {
        super(url);
    }

    public String getUrl() {
        StringBuffer sb = new StringBuffer();
        // For example, a view built with "login" dispatches to wrapperParts[0] + "login" +
        // wrapperParts[1]; a new string is built on each call.
        sb.append(wrapperParts[0]).append(super.getUrl()).append(wrapperParts[1]);
        return sb.toString();
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        // Runs before super.render so the dispatched page already has the localization context.
        setDomainMessages(request);
        super.render(request, response);
    }

    private void setDomainMessages(HttpServletRequest request) {
        TaggedProperties resources = createRequestContext(request).getDomainResources();
        if (resources == null) {
            // Falls back to an empty TaggedProperties, so a localization context is set even when
            // the request has no domain resources.
            resources = new TaggedProperties();
        }
        WebTools.setLocalizationContext(request, WebTools.getJstlAwareProperties(request, resources));
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // XORs in place, cycling five keys by index modulo 5 (index 3 takes key 85), then interns.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 2;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // A single-char input is flipped with 2 first; other lengths are untouched.
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

}
