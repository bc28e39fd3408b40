/*
 * Sends the client to getUrl(), prefixed with the request's context path when the URL starts with
 * the prefix checked in render. Model entries are added as URL-encoded query parameters, placed
 * ahead of any fragment. With http10Compatible, the default, the container's sendRedirect is used;
 * otherwise the code sets status 303 and the HEADER_LOCATION header itself. Both paths pass the
 * URL through encodeRedirectURL.
 */
package com.elrorio.inet.mft.transport.web.servlet.view;

import com.elrorio.inet.mft.transport.web.util.UrlPathHelper;
import com.elrorio.util.event.Event;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectView extends AbstractUrlBasedView {

    private static final String ENCODING = toString(toXorChars(""));
    private static final String HEADER_LOCATION = toString(toXorChars(""));
    /**
     * The one-argument constructor keeps this true, which selects sendRedirect.
     */
    private boolean http10Compatible = true;

    public RedirectView(String url) {
        this(url, true);
    }

    public RedirectView(String url, boolean http10Compatible) {
        super(url);
        this.http10Compatible = http10Compatible;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) {
        boolean branchFlag = AbstractView.branchFlag;
        StringBuffer url = new StringBuffer();
        if (getUrl().startsWith("")) {
            url.append(new UrlPathHelper(request).getContextPath());
        }
        url.append(getUrl());
        try {
            // Done after the context path and URL are joined, so the parameters follow the full
            // path.
            appenQueryString(getModel(), url);
            sendRedirect(response, url.toString(), http10Compatible);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (Event.eventFlag) {
            AbstractView.branchFlag = !branchFlag;
        }
    }

    /**
     * Cuts off the fragment, adds the query, and puts the fragment back, so with model {x="1 2",
     * y=null} the path P with fragment F becomes P, then '?', then x=1+2&y=, then F.
     */
    private void appenQueryString(Map model, StringBuffer sb) throws UnsupportedEncodingException {
        boolean branchFlag = AbstractView.branchFlag;
        String fragment = "";
        int anchorIdx = sb.indexOf("");
        // With no marker found (-1), the fragment stays empty and nothing is removed.
        if (anchorIdx != -1) {
            fragment = sb.substring(anchorIdx);
            sb.delete(anchorIdx, sb.length());
        }
        // '?' is added only when the URL has no query marker and the model has entries; an empty
        // model leaves the URL unchanged.
        if (sb.indexOf("") == -1 && !model.isEmpty()) {
            sb.append('?');
        }
        Set set = model.entrySet();
        Iterator i = set.iterator();
        while (i.hasNext()) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            sb.append(URLEncoder.encode(key, ENCODING));
            sb.append('=');
            // A null value gives "key=" with nothing after it; non-null values are encoded through
            // toString.
            sb.append(value != null ? URLEncoder.encode(value.toString(), ENCODING) : "");
            // '&' goes between entries, never after the last one.
            if (i.hasNext()) {
                sb.append('&');
            }
            if (branchFlag) {
                break;
            }
        }
        sb.append(fragment);
    }

    private void sendRedirect(HttpServletResponse response, String url, boolean http10Compatible) throws IOException {
        if (http10Compatible) {
            // The container picks the redirect status here; the else path sets 303 and the header
            // explicitly.
            response.sendRedirect(response.encodeRedirectURL(url));
            if (!AbstractView.branchFlag) {
                return;
            }
        }
        response.setStatus(HttpServletResponse.SC_SEE_OTHER);
        response.setHeader(HEADER_LOCATION, response.encodeRedirectURL(url));
    }

    // Reverses the XOR obfuscation of a string constant
    private static String toString(char[] v) {
        // XORs in place with five keys rotating by index modulo 5 (index 5 wraps to case 0) and
        // interns the result.
        for (int i = 0; i < v.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 69;
                    break;
                default:
                    key = 51;
                    break;
            }
            v[i] = (char) (v[i] ^ key);
        }
        return new String(v).intern();
    }

    private static char[] toXorChars(String v) {
        char[] chars = v.toCharArray();
        // A one-char string is first flipped with 51; longer and empty strings are returned as
        // they are.
        if (chars.length == 1) {
            chars[0] ^= 51;
        }
        return chars;
    }

}
